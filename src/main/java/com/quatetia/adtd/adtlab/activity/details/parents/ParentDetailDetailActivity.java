/*
 * Base activity for screens that show one detail or a set of them, with a navigation drawer of
 * actions on them. Tapping a drawer item stores its position in the static navItemIndex, and
 * navItemClicked then reads that index to open the matching dialog or screen. Most dialogs confirm
 * the choice, run the action and then finish the activity. Price changes go through
 * UpdateDetailTask and may queue a sync element, while part payments are spread over the unpaid
 * details. Subclasses supply the data through getDetail, getDetails and getFragment, and supply
 * decomposition through decomposeOrders.
 */
package com.quatetia.adtd.adtlab.activity.details.parents;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailEditTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.PaymentTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.UpdateDetailTask;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ActionsActivity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for detail screens; by default getDetails returns an empty list, getDetail returns a new
 * Detail and getFragment returns null, so subclasses must override these for the actions to affect
 * real data.
 */
public class ParentDetailDetailActivity extends ActionsActivity {

    /**
     * These views and tvDoctor are read by showImageOrderState and showDoctor without null checks,
     * so a subclass must assign them before calling either method.
     */
    protected ImageView imgViewOrderNeedSync;
    protected ImageView imgViewOrderDone;
    protected ImageView imgViewOrderNotDone;
    protected ImageView imgViewOrderInDebt;
    protected TextView tvDoctor;

    /**
     * Static, so its value is shared by every instance; the drawer listener writes it and
     * navItemClicked reads it straight after, and its starting value 0 selects the edit action.
     */
    public static int navItemIndex = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the edit screen on its first page with the detail as an extra, using request code 1 so
     * that the result can be told apart in onActivityResult.
     */
    protected void editDetail(Detail detail) {
        Intent intent = new Intent(this, DetailEditTabsActivity.class);
        intent.putExtra("page", "Step1");
        intent.putExtra("editedDetail", detail);
        startActivityForResult(intent, 1);
    }

    /**
     * The dialog is offered only for details with isSended equal to 0; for any other value nothing
     * is shown and the tap does nothing.
     */
    private void showDeleteDialog(final ADTD_Activity activity, final Detail detail) {
        if (detail.isSended  == 0) {
            final String[] items = new String[] {
                    ADTD_Application.getResString(android.R.string.ok),
                    ADTD_Application.getResString(android.R.string.cancel) };

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));
            builder.setIcon(R.mipmap.ic_launcher);
            // Item 0 is OK; tapping Cancel at position 1 only closes the list dialog.
            // deleteDetails takes a list, so the single detail is wrapped in a one-element list.
            builder.setItems(items,(dialog, which) -> {
                if (which == 0) {
                    ArrayList<Detail> list = new ArrayList<>(1);
                    list.add(detail);
                    deleteDetails(list);
                    finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Validates the entered price in this order: empty text, then a failed parse, then a value not
     * above zero, with a toast for each case. A button set through setPositiveButton closes the
     * dialog even when the input is rejected, so the user must reopen it to try again.
     */
    protected void showChangePriceDialog(final DetailDetailFragment fragment, final Detail detail) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(ADTD_Application.getResString(R.string.details_btn_changePrice));
        alert.setMessage(ADTD_Application.getResString(R.string.price_dialog_enter_new_price_text));

        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // String.valueOf on a double always adds a fraction, so a price of 150 shows as "150.0".
        // Double.parseDouble reads that text back as 150 without error.
        input.setText(String.valueOf(detail.endPrice));
        input.setHint(ADTD_Application.getResString(R.string.price_enter_new_price));

        alert.setView(input);

        alert.setNegativeButton(ADTD_Application.getResString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
        alert.setPositiveButton(ADTD_Application.getResString(android.R.string.ok), (dialog, which) -> {
            String newValue = input.getText().toString();
            if (!newValue.equals("")) {
                try {
                    double price = Double.parseDouble(newValue);
                    if (price > 0) {
                        // The detail is changed in place before changePrice runs, so both
                        // UpdateDetailTask and the sync message see the new price.
                        detail.endPrice = price;
                        Log.d("change_price", "new Price =" + price);
                        changePrice(fragment, detail);
                        dialog.dismiss();
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(),
                                ADTD_Application.getResString(R.string.price_not_correct_value),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (NumberFormatException ex) {
                    Toast.makeText(getApplicationContext(),
                            ADTD_Application.getResString(R.string.price_incorrect_numeric),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        ADTD_Application.getResString(R.string.price_not_entered),
                        Toast.LENGTH_LONG).show();
            }
        });
        alert.show();
    }

    /**
     * Starts UpdateDetailTask for the changed detail and then chooses how to spread the change.
     * Only details of type DEFAULT_DETAIL are synced, and only if nearby or SMS sync is on. In
     * that case a change-price NeedSyncElement is recorded first.
     */
    private void changePrice(DetailDetailFragment fragment, Detail detail) {
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
        boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(this);
        Log.d("my_logs", "isNearbySyncEnabled = " + isWifiSyncEnabled +
                " isSMSSyncDeleteAndPayEnabled = " + isSMSSyncCreateEnabled);
        UpdateDetailTask updateDetailTask = new UpdateDetailTask(fragment, detail);
        updateDetailTask.execute();
            if (detail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
                if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {

                    String changePriceStr = SyncMessageGenerator.getChangePriceMessage(detail);
                    NeedSyncElement syncElement =
                            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_CHANGE_PRICE, ConstantsValues.MODE_SYNC_EDIT,
                                    Integer.valueOf(detail._id), changePriceStr);

                    // Nearby sync is preferred when both modes are on. It only flags that a sync
                    // is possible and refreshes the app, while the SMS path sends the queued
                    // element at once and skips ADTD_Application.update.
                    if (isWifiSyncEnabled) {
                        ADTD_Application.haveSyncPossibility = true;
                        ADTD_Application.update();
                    } else {
                        GSMSyncSender gsmSyncSender = new GSMSyncSender(syncElement);
                        gsmSyncSender.sendSyncSMS(true);
                    }
                } else {
                    ADTD_Application.update();
                }
            } else {
                ADTD_Application.update();
            }

    }

    /**
     * Confirming with OK passes the whole list to confirmPayment and closes the activity; Cancel
     * only closes the dialog.
     */
    private void showConfirmPaymentDialog(ADTD_Activity activity, ArrayList<Detail> list) {
        final String[] items = new String[] {
                ADTD_Application.getResString(android.R.string.ok),
                ADTD_Application.getResString(android.R.string.cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(ADTD_Application.getResString(R.string.payment_confirm_payment_dialog));
        builder.setItems(items,(dialog, which) -> {
            if (which == 0) {
                confirmPayment(list);
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Spreads the amount over the list in list order: each detail not counted as paid by
     * isDetailPayed gets the smaller of its remaining debt and what is left. For example, 100 over
     * debts of 70 and 50 gives 70 and 30, and a third detail would get 0.
     */
    protected void makePrepaidExpense(final ArrayList<Detail> list, double price) {
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
        boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(this);
        Log.d("my_logs", "isNearbySyncEnabled = " + isWifiSyncEnabled + " isSMSSyncEnabled = " + isSMSSyncCreateEnabled);

        double maxAllowedPrice = price;
        Log.e("my_logs", "maxAllowedPrice = " + maxAllowedPrice);
        HashMap<Detail, Double> cashMap = new HashMap<>();
        for (Detail detail : list ) {
            if(! isDetailPayed(detail)) {
                double tmpPrice;
                // A detail whose payed already meets or exceeds endPrice counts as owing 0, so an
                // overpayment never gives a negative share.
                if (detail.endPrice > detail.payed){
                    tmpPrice = detail.endPrice - detail.payed;
                } else {
                    tmpPrice = 0;
                }
                Log.e("my_logs", "tmpPrice = " + tmpPrice);
                // Caps the share at the amount still left to hand out, so the sum of all shares
                // never exceeds price.
                if (!(maxAllowedPrice >= tmpPrice)) {
                    tmpPrice = maxAllowedPrice;
                }
                Log.e("my_logs", "payment = " + tmpPrice);
                maxAllowedPrice -= tmpPrice;
                Log.e("my_logs", "maxAllowedPrice = " + maxAllowedPrice);
                // Only non-zero shares go into the map, so details left with nothing are not
                // passed to PaymentTask. The HashMap keeps no order, but the amounts were already
                // fixed in list order above.
                if (tmpPrice != 0) {
                    cashMap.put(detail, tmpPrice);
                }
            }
        }
            // The isAdmin used here is the inherited field, not a local value; onActionFinish runs
            // as the callback that PaymentTask is given.
            PaymentTask payment = new PaymentTask(cashMap, isAdmin, () -> onActionFinish(),
                    ConstantsValues.PAYMENT_PREPAID_EXPANSE);
            payment.execute();
    }

    /**
     * Pre-fills the dialog with the full outstanding debt and accepts any amount above zero and up
     * to that debt. Any other number produces a toast that shows the maximum.
     */
    protected void showPrepaidExpenseDialog(final ArrayList<Detail> list) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(ADTD_Application.getResString(R.string.payment_not_full_dialog_title));
        alert.setMessage(ADTD_Application.getResString(R.string.payment_not_full_amount));

        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(ADTD_Application.getResString(R.string.price_enter_new_price));

        // The maximum is the sum of positive endPrice minus payed remainders over details not
        // counted as paid by isDetailPayed, the same rule used when the amount is spread.
        double tmp = 0;
        for(Detail detail : list){
            if(!isDetailPayed(detail) && detail.endPrice > detail.payed) {
                tmp += detail.endPrice - detail.payed;
            }
        }
        // If every detail counts as paid, maxPrice is 0, so every positive input fails the range
        // check and only the toast appears. With debts of 70 and 50 the field shows "120.0".
        final double maxPrice = tmp;
        input.setText(String.valueOf(tmp));
        alert.setView(input);

        alert.setNegativeButton(ADTD_Application.getResString(android.R.string.cancel),(dialog, which) -> dialog.cancel());
        alert.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String newValue = input.getText().toString();
            if (!newValue.equals("")) {
                try {
                    double price = Double.parseDouble(newValue);
                    if (price > 0 && price <= maxPrice) {
                        makePrepaidExpense(list, price);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), ADTD_Application.getContext().getResources().getString(R.string.to_big_sum) + " " + maxPrice, Toast.LENGTH_LONG).show();
                    }
                } catch (NumberFormatException ex) {
                    Toast.makeText(getApplicationContext(),
                            ADTD_Application.getResString(R.string.price_incorrect_numeric),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        ADTD_Application.getResString(R.string.price_not_entered),
                        Toast.LENGTH_LONG).show();
            }
        });
        alert.show();
    }

    /**
     * Same OK and Cancel list as the payment dialog; OK passes the list to onCredit and then
     * finishes the activity.
     */
    private void showOnCreditDialog(final ADTD_Activity activity, final ArrayList<Detail> list){
        final String[] items = new String[] {
                ADTD_Application.getResString(android.R.string.ok),
                ADTD_Application.getResString(android.R.string.cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(ADTD_Application.getResString(R.string.payment_confirm_credit_dialog));
        builder.setItems(items,(dialog, which) -> {
            if (which == 0) {
                onCredit(list);
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Unlike the other action dialogs, continuing does not finish the activity; it hands the list
     * to decomposeOrders, which a subclass must override to do anything.
     */
    private void showDecomposeDialog(final ADTD_Activity activity, final ArrayList<Detail> list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.mipmap.ic_launcher).setTitle(ADTD_Application.getResString(R.string.decomposed_message))
                .setPositiveButton(getString(R.string.action_continue), (dialog, id) -> {
                    decomposeOrders(list);
                    dialog.cancel();
                }).setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // Hook for subclasses; does nothing by default
    protected void decomposeOrders(ArrayList<Detail> detailList) {

    }

    /**
     * Maps each drawer menu ID to a fixed index from 0 to 7 that navItemClicked understands. An ID
     * not in the switch leaves navItemIndex as it was, so the dispatch reuses the last stored
     * index.
     */
    protected void setUpNavigationView(NavigationView navigationView,
                                       final DrawerLayout drawer,
                                       final Toolbar toolbar){
        navigationView.setNavigationItemSelectedListener(menuItem -> {

            switch (menuItem.getItemId()){
                case R.id.edit_detail:
                    navItemIndex = 0;
                    break;
                case R.id.delete_detail:
                    navItemIndex = 1;
                    break;
                case R.id.change_price:
                    navItemIndex = 2;
                    break;
                case R.id.confirm_payment:
                    navItemIndex = 3;
                    break;
                case R.id.not_full_payment:
                    navItemIndex = 4;
                    break;
                case R.id.credit_payment:
                    navItemIndex = 5;
                    break;
                case R.id.decompose_details:
                    navItemIndex = 6;
                    break;
                case R.id.to_pdf:
                    navItemIndex = 7;
                    break;
            }

            //Uncheck the item if it is in checked state
            if (menuItem.isChecked()) {
                menuItem.setChecked(false);
            }

            // The index must be set before this call, because navItemClicked reads it rather than
            // the menu item. Returning true marks the selection as handled.
            navItemClicked(drawer);
            return true;
        });

        //Setup drawer view
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we dont want anything to happen so we leave this blank

                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    /**
     * Closes the drawer and refreshes the options menu before the action, so dialogs open over a
     * closed drawer. The local isAdmin is read again from preferences on every click.
     */
    private void navItemClicked(DrawerLayout drawer) {

        //Closing drawer on item click
        drawer.closeDrawers();

        //refresh toolbar menu
        invalidateOptionsMenu();

        DetailDetailFragment tmpFragment = getFragment();
        boolean isAdmin = SharedPreferenceHelper.isAdmin(this);
        switch (navItemIndex){
            case 0:
                editDetail(getDetail());
                break;
            case 1:
                showDeleteDialog(this,getDetail());
                break;
            case 2:
                showChangePriceDialog(tmpFragment, getDetail());
                break;
            case 3:
                // Payment actions (indices 3 to 5) are refused with a toast when an admin uses a
                // device that is not the main one; a non-admin or the main device proceeds.
                if (isAdmin && !ADTD_Application.isMainDevice) {
                   makeToast(getResources().getString(R.string.not_allowed_on_secondary_device));
               } else {
                    showConfirmPaymentDialog(this, getDetails());
               }
                break;
            case 4:
                if (isAdmin && !ADTD_Application.isMainDevice) {
                   makeToast(getResources().getString(R.string.not_allowed_on_secondary_device));
                } else {
                    showPrepaidExpenseDialog(getDetails());
                }
                break;
            case 5:
                if (isAdmin && !ADTD_Application.isMainDevice) {
                   makeToast(getResources().getString(R.string.not_allowed_on_secondary_device));
                } else {
                    showOnCreditDialog(this, getDetails());
                }
                break;
            case 6:
                showDecomposeDialog(this, getDetails());
                break;
            case 7:
                // Case 7 is last, so the missing break has no effect.
                createPDF(getDetails());
        }
    }


    protected ArrayList<Detail> getDetails(){
     return new ArrayList<>();
    }

    protected Detail getDetail() {
        return new Detail();
    }

    protected DetailDetailFragment getFragment() {
        return null;
    }

    /**
     * Builds a short form of the doctor's name: surname plus initials when a surname exists,
     * otherwise the full first name plus the patronymic initial. For example, "Smith", "John",
     * "Lee" gives "Smith J. L.", and with no surname gives "John L.". getDoctorById's result is
     * used without a null check, so a doctor must exist for detail.doctor.
     */
    protected void showDoctor(Detail detail) {
        DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
        Doctor tempDoctor = doctorsDataSource.getDoctorById(detail.doctor);
        String name = "";
        if (tempDoctor.soname != null && tempDoctor.soname.length() > 0) {
            name = name + tempDoctor.soname + " ";
        }
        if (name.length() > 0) {
            name = (tempDoctor.name != null && tempDoctor.name.length() > 0)
                    ? name + tempDoctor.name.substring(0, 1) + ". "
                    : name;
        } else {
            name = name + (tempDoctor.name != null && tempDoctor.name.length() > 0 ?
                    tempDoctor.name + " " : "");
        }
        name = name + (tempDoctor.patronymic != null && tempDoctor.patronymic.length() > 0 ?
                tempDoctor.patronymic.substring(0, 1) + "." : "");
        tvDoctor.setText(name);

    }

    protected void showImageOrderState(Detail detail) {
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
        boolean isSMSSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
        // The need-sync icon appears only when some sync mode is on and the detail is marked
        // needSync 1; in all other cases it is hidden.
        if (isWifiSyncEnabled || isSMSSyncEnabled) {
            if (detail.needSync == 1) {
                imgViewOrderNeedSync.setVisibility(View.VISIBLE);
            } else {
                imgViewOrderNeedSync.setVisibility(View.GONE);
            }
        } else {
            imgViewOrderNeedSync.setVisibility(View.GONE);
        }
        // secondDate is parsed as epoch milliseconds, so a non-numeric value throws
        // NumberFormatException here. secondCriterion holds when isSecondDate is 1 and more than
        // 10 hours, or 36,000,000 ms, have passed since that time.
        long firstDateLong = Long.parseLong(detail.secondDate);
        final long HOUR_AS_LONG = 3600000;
        boolean secondCriterion = detail.isSecondDate == 1
                && (firstDateLong + 10 * HOUR_AS_LONG) < System.currentTimeMillis();
        // Admins see done when a sent detail has endPrice equal to payed, in debt when a sent
        // detail differs, and not done when an unsent detail is overdue. Non-admins go only by
        // fullPayment, and this branch never changes the in-debt icon.
        if (isAdmin) {
            if (detail.isSended == 1){
                if (detail.endPrice == detail.payed) {
                    imgViewOrderDone.setVisibility(View.VISIBLE);
                    imgViewOrderInDebt.setVisibility(View.GONE);
                } else {
                    imgViewOrderDone.setVisibility(View.GONE);
                    imgViewOrderInDebt.setVisibility(View.VISIBLE);
                }
            } else {
                imgViewOrderDone.setVisibility(View.GONE);
                imgViewOrderInDebt.setVisibility(View.GONE);
            }
            imgViewOrderNotDone.setVisibility(detail.isSended == 0 && secondCriterion ? View.VISIBLE : View.GONE);
        } else {
            imgViewOrderDone.setVisibility(detail.fullPayment == 1 ? View.VISIBLE : View.GONE);
            imgViewOrderNotDone.setVisibility(detail.fullPayment == 0 && secondCriterion ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the same paid test that showImageOrderState uses for its icons. For admins, a detail
     * counts as paid only if it was sent and endPrice exactly equals payed, compared as doubles.
     * For non-admins, only the fullPayment flag is checked. Both prepaid methods use this test, so
     * the dialog's maximum and the later spread agree.
     */
    private boolean isDetailPayed(Detail detail) {
        boolean isDetailPayed = false;

        if (isAdmin && detail.isSended == 1 &&
                detail.endPrice == detail.payed) {
            isDetailPayed = true;
        } else if (!isAdmin && detail.fullPayment == 1) {
            isDetailPayed = true;
        }
        return isDetailPayed;
    }

}
