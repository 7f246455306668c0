/*
 * Lists the lab orders still awaiting confirmation, grouped under their doctors, and lets the user
 * open, delete or resend any of them. Each resume starts a DataLoader task that rebuilds the
 * shared item list on a worker thread: a doctor header, then one row per order with a date label
 * and an HTML summary of prosthesis types and counts. On the main thread, fillListOrders then
 * either creates the adapter or refreshes it, restoring the scroll position that onPause saved. A
 * long press opens a dialog that starts a Deleter, which reloads the list when done, or a
 * Synchronizer. The cash loader tasks fill static lists of per-doctor rows with the same
 * row-building steps.
 */
package com.quatetia.adtd.adtlab.activity.detailsForConfirming;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailsByDoctorListActivity;
import com.quatetia.adtd.adtlab.activity.details.data.DetailsListCASH_RVAdapter;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.decorators.model.MainOrdersItemDecoration;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CashOrder;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.items.DoctorItem;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempDetailsListActivity extends ADTD_Activity {
    public static final String TAG = "TempDetailsListActivity";
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private DetailsListCASH_RVAdapter doctorsListRVAdapter;
    /**
     * Adapter position of the first visible row, saved in onPause and restored after each fill; -1
     * means there is no saved position to restore.
     */
    public int index = -1;
    /**
     * Pixel offset of that first row from the list's top padding, passed with index to
     * scrollToPositionWithOffset.
     */
    public int top = -1;
    /**
     * When set at pause time, onPause drops the saved position instead of recording it; onPause
     * resets it to false in both branches, so it covers only one pause.
     */
    public boolean backPressed = false;
    /**
     * Counter raised by each cash loader's onPostExecute through jobAfterLoad.
     */
    private int timesLoad = 0;
    /**
     * True until the first fill has created the adapter and added the item decoration, so neither
     * is created again on later reloads.
     */
    boolean isFirstLoad = true;
    /**
     * Read once in onCreate from the "is_admin" preference; DataLoader uses it to choose between
     * the admin and the technician query for each doctor's orders.
     */
    private boolean isAdmin;
    /**
     * Rows shown by the list: each doctor header is followed by that doctor's order rows.
     * DataLoader clears and refills this same list object on its worker thread, and it is the
     * object passed to the adapter on the first fill.
     */
    private List<ListItem> listItems = new ArrayList<>();
    private List<ListItem> listItemsForTechnicians = new ArrayList<>();
    /**
     * Static, so shared across instances of this activity: one inner list of rows per doctor in
     * the ADTD_Application.cashDoctors snapshot, in that order. It is cleared and refilled by
     * LoadCashOrders.
     */
    public static List<List<CashOrder>> cashOrders = new ArrayList<>();
    /**
     * Same layout as cashOrders, filled by LoadCashOrdersForTechnician from the technician query.
     */
    public static List<List<CashOrder>> cashOrdersForTechnician = new ArrayList<>();
    /**
     * One inner list per cash doctor, in snapshot order; doctors with zero credit get an empty
     * list, so index i still matches doctor i.
     */
    public static List<List<CashOrder>> cashCreditOrders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_details_list);
        isAdmin = SharedPreferenceHelper.getBoolean(this, "is_admin", false);

        final Toolbar toolbar = findViewById(R.id.detail_for_confirming_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.details_for_confirming_list_rv);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // No adapter until the first load finishes; fillListOrders attaches it.
        recyclerView.setAdapter(null);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not just on create, so rows added, edited or deleted on the
        // screens opened from here show up on return.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records where the list was scrolled so the reload in onResume can put the user back
        // there.
        if (!backPressed) {
            index = linearLayoutManager.findFirstVisibleItemPosition();
            View v = recyclerView.getChildAt(0);
            // A null child means the list has no rows on screen; the offset then becomes 0, so any
            // later restore lands at the row's top edge.
            top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
            backPressed = false;
        } else {
            index = -1;
            backPressed = false;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through the normal back handling, and true marks the event
        // as handled.
        onBackPressed();
        return true;
    }

    public void fillListOrders() {
        // Shows the loaded items in the recycler view
        Log.e(TAG, "ADD PART DOCTOR "+listItems.size());
        // An empty list still goes through the steps below, so the adapter exists and later
        // reloads can refresh it.
        if (listItems.size() < 1) {
            makeToast(getResources().getString(R.string.list_empty));
        }
        // Decorations stack if added more than once, so the decoration and listener are set up
        // only on the first fill. Later fills just swap the data and notify the adapter.
        if (isFirstLoad) {
            doctorsListRVAdapter = new DetailsListCASH_RVAdapter(listItems);
            // This local admin check goes through SharedPreferenceHelper.isAdmin and shadows the
            // field read in onCreate, so the divider choice and the query choice come from
            // separate reads.
            boolean isAdmin = SharedPreferenceHelper.isAdmin(this);
            if (isAdmin) {
                recyclerView.addItemDecoration(new MainOrdersItemDecoration(doctorsListRVAdapter, getResources().getDrawable(R.drawable.abc_list_divider_mtrl_alpha_gray), isAdmin));
            } else {
                recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
            }
            doctorsListRVAdapter.setDetailsDoctorsListRVAdapterListener(new DetailsListCASH_RVAdapter.OnItemClickListener() {
                @Override
                public void onDetailItemClicked(Detail detail) {
                    onTempDetailItemClicked(detail);
                }

                @Override
                public void onDetailItemChecked(int position) {
                }

                @Override
                public void onDoctorItemClicked(Doctor doctor) {
                    onDoctorClicked(doctor);
                }

                @Override
                public void onDetailItemLongClicked(Detail detail) {
                    onTempDetailItemLongClicked(detail);
                }
            });
            if (recyclerView != null) {
                recyclerView.setAdapter(doctorsListRVAdapter);
                // Restores the position saved in onPause; index stays -1 on the very first open or
                // after a pause with backPressed set.
                if (index != -1) {
                    linearLayoutManager.scrollToPositionWithOffset(index, top);
                }
            }
            isFirstLoad = false;
        } else {
            // The adapter receives the same list object again after DataLoader has refilled it.
            // notifyDataSetChanged then redraws every row, because the loader gives no per-item
            // change information.
            doctorsListRVAdapter.setListItems(listItems);
            doctorsListRVAdapter.notifyDataSetChanged();
            if (recyclerView != null && index != -1) {
                linearLayoutManager.scrollToPositionWithOffset(index, top);
            }
        }
    }

    public void onDoctorClicked(Doctor doctor) {
        // Opens the doctor's order list; the "not_confirmed_details" extra set to 1 is passed on
        // with the chosen doctor.
        Intent intent = new Intent(this, DetailsByDoctorListActivity.class);
        intent.putExtra("not_confirmed_details", 1);
        intent.putExtra("selectedDoctor", doctor);
        startActivity(intent);
    }

    public void onTempDetailItemClicked(Detail detail) {
        // Opens the single order screen with the "not_confirmed_detail" extra set to 1 and the
        // Detail attached.
        Intent intent = new Intent(this, DetailDetailsActivity.class);
        intent.putExtra("not_confirmed_detail", 1);
        intent.putExtra("detail_data", detail);
        startActivity(intent);
    }

    public void onTempDetailItemLongClicked(Detail detail) {
        showActionDialog(detail);
    }

    public void loadData() {
        // The timing below covers only queuing the task with execute(), which returns at once, not
        // the loading work itself.
        long startTime = System.currentTimeMillis();
        DataLoader dataLoader = new DataLoader();
        dataLoader.execute();
        try {
            long endTime = System.currentTimeMillis();
            long totalTime = endTime - startTime;
            Log.d(TAG, "Time for Execute cash = " + totalTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the rows in doInBackground, off the main thread, and hands them to fillListOrders in
     * onPostExecute, which AsyncTask runs on the main thread. The result is the listItems field
     * itself, not a copy.
     */
    private class DataLoader extends AsyncTask<Object, Object, List<ListItem>> {
        /**
         * Once remove() has set this, onPostExecute skips filling the list, so a result that
         * arrives late does not touch the views.
         */
        private boolean removed = false;

        protected void remove() {
            removed = true;
            Log.e(TAG, "removed");
        }

        @Override
        protected List<ListItem> doInBackground(Object... params) {
            Log.d("my_logs", "!!!!!!!!!!!!!!!!!!!!!!!!!! updateListItems");
            DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            TempDetailsForConfirmingDataSource tempDetailsDataSource = TempDetailsForConfirmingDataSource.getInstance();
            // Doctors come in the order given by getDoctorsByRating, and that order sets the order
            // of the header groups on screen.
            List<Doctor> listDoctors = doctorsDataSource.getDoctorsByRating();
            listItems.clear();
            for (Doctor doctor : listDoctors) {
                List<Detail> tempDetails;
                if (isAdmin) {
                    tempDetails = tempDetailsDataSource.getAddedOrdersByDoctorForAdmin(doctor._id);
                } else {
                    tempDetails = tempDetailsDataSource.getAddedOrdersByDoctorForTechnician(doctor._id);
                }
                Log.d("my_logs", "doctorId =" + doctor._id + " tempDetails.size =" + tempDetails.size());
                // A doctor with no pending orders gets no header at all, so empty groups never
                // appear.
                if (tempDetails.size() >= 1) {
                    listItems.add(new DoctorItem(doctor));
                    List<Detail> tempDetailss;
                    tempDetailss = new ArrayList<>();
                    // date holds the sort date of the first member of the current combined group,
                    // and combinedDetailId is the id of that group. Both carry across iterations
                    // so that later members of the same group can reuse them.
                    long date = 0;
                    long firstDateLong = 0;
                    long secondDateLong = 0;
                    int combinedDetailId = 0;
                    // The first date is used until 10 hours after it, then the second date;
                    // details of one combined order share the date of the first of them
                    for (Detail detail : tempDetails) {
                        firstDateLong = Long.parseLong(detail.firstDate);
                        // The 10-hour window is 36,000,000 ms. For example, with isFirstDate 1 and
                        // firstDate 5 hours ago the first date is the sort key; at 11 hours ago
                        // the second date is used instead.
                        if (detail.isFirstDate == 1 && (firstDateLong + TimeUnit.HOURS.toMillis(10) > System.currentTimeMillis())) {
                            // Example: combined details X and Y with group id 5 and own dates 100
                            // and 200 arrive in that order. X sets date to 100 and
                            // combinedDetailId to 5, so Y also sorts at 100 and the pair stays
                            // together.
                            if (detail.isCombined == 1 && combinedDetailId != detail.combinedDetailId) {
                                date = firstDateLong;
                                combinedDetailId = detail.combinedDetailId;
                            } else if (detail.isCombined == 1 && combinedDetailId == detail.combinedDetailId) firstDateLong = date;
                            tempDetailss.add(detail.withSortDate(firstDateLong));
                        } else {
                            secondDateLong = Long.parseLong(detail.secondDate);
                            if (detail.isCombined == 1 && combinedDetailId != detail.combinedDetailId) {
                                date = secondDateLong;
                                combinedDetailId = detail.combinedDetailId;
                            } else if (detail.isCombined == 1 && combinedDetailId == detail.combinedDetailId) secondDateLong = date;
                            tempDetailss.add(detail.withSortDate(secondDateLong));
                        }
                    }
                    tempDetails.clear();
                    // Sorts by Detail's own ordering over the sort dates attached above, so each
                    // doctor's orders appear in that order under the header.
                    Collections.sort(tempDetailss);
                    String teethTESTText;
                    for (Detail detail : tempDetailss) {
                        // All five maps are rebuilt for each order, so counts, jaw flags, names
                        // and colours never carry over between orders. Every map is keyed by
                        // prosthesis type id.
                        final HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
                        final HashMap<String, Integer> tempTeethNumbersUpper = new HashMap<>();
                        final HashMap<String, Integer> tempTeethNumbersDown = new HashMap<>();
                        final HashMap<String, String> typeProsthesisList = new HashMap<>();
                        final HashMap<String, Integer> typeProsthesisColorList = new HashMap<>();
                        try {
                            // detail.teeth is expected to be a JSON object whose "teeth" array
                            // holds entries with "typeProsthesis" and "tooth" string fields.
                            JSONObject dataJsonObj = new JSONObject(detail.teeth);
                            JSONArray teeth = dataJsonObj.getJSONArray("teeth");
                            for (int i = 0; i < teeth.length(); i++) {
                                JSONObject tooth = teeth.getJSONObject(i);
                                String typeProsthesisIdTemp = tooth.getString("typeProsthesis");
                                String teethNumberTemp = tooth.getString("tooth");
                                int typeProsthesisTeethCount = 0;
                                // Every tooth flags its jaw. A number outside 11–28 and 31–48 sets
                                // neither flag. A non-numeric tooth throws NumberFormatException,
                                // which the JSONException handler below does not catch.
                                if (tempTypesProsthesis.containsKey(typeProsthesisIdTemp)) {
                                    typeProsthesisTeethCount = tempTypesProsthesis.get(typeProsthesisIdTemp);
                                }
                                int teethNumberInt = Integer.parseInt(teethNumberTemp);
                                if (teethNumberInt >= 11 && teethNumberInt <= 28) {
                                    tempTeethNumbersUpper.put(typeProsthesisIdTemp, 1);
                                }
                                if (teethNumberInt >= 31 && teethNumberInt <= 48) {
                                    tempTeethNumbersDown.put(typeProsthesisIdTemp, 1);
                                }
                                // Raises the raw tooth count for this type. The loop below then
                                // replaces every type's stored value with what
                                // TempCalculationTeeth.start returns for it.
                                tempTypesProsthesis.put(typeProsthesisIdTemp, ++typeProsthesisTeethCount);
                                // Every type seen so far is recomputed after each tooth. For a
                                // non-removable type start returns the count, so the value just
                                // grows. For a removable type the stored value is overwritten with
                                // the number of jaws flagged, so the final value is 0, 1 or 2
                                // rather than a tooth count.
                                for (String key : tempTypesProsthesis.keySet()) {
                                    TempCalculationTeeth tempCalculation = new TempCalculationTeeth();
                                    tempCalculation.idTypeProsthesis = key;
                                    tempCalculation.count = tempTypesProsthesis.get(key);

                                    if (tempTeethNumbersUpper.containsKey(key)) {
                                        tempCalculation.upper_removable = tempTeethNumbersUpper.get(key);
                                    }
                                    if (tempTeethNumbersDown.containsKey(key)) {
                                        tempCalculation.down_removable = tempTeethNumbersDown.get(key);
                                    }
                                    // Example: removable type B with teeth 14, 15 and 44 ends at
                                    // 2, because both the upper and lower flags are set. A
                                    // non-removable type A with teeth 11, 12 and 36 ends at 3.
                                    tempTypesProsthesis.put(key, tempCalculation.start());
                                }
                                // The type's name and colour are fetched once per type per order
                                // and used only when building the HTML below.
                                if (!typeProsthesisList.containsKey(typeProsthesisIdTemp)) {
                                    TypeProsthesis tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(typeProsthesisIdTemp);
                                    typeProsthesisList.put(typeProsthesisIdTemp, tempTypeProsthesis.name);
                                    typeProsthesisColorList.put(typeProsthesisIdTemp, tempTypeProsthesis.colorTypeProsthesis);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        teethTESTText = "<html><body><b>";
                        for (String key : tempTypesProsthesis.keySet()) {
                            // Masking with 0xFFFFFF drops the alpha byte so the colour fits a
                            // six-digit hex font tag. For example, 0xFF336699 becomes "#336699".
                            // Each type adds its name, a dash and its formatted count.
                            teethTESTText = teethTESTText + "<font color=\"" + String.format("#%06X", (0xFFFFFF & typeProsthesisColorList.get(key))) + "\">" + typeProsthesisList.get(key) + "</font>" + " - " + String.format(ADTD_Application.getResString(R.string.countFormat), tempTypesProsthesis.get(key)) + ", <br>";
                        }
                        if (teethTESTText.endsWith(", <br>")) {
                            // Removes the trailing ", <br>", which is six characters, left by the
                            // last type, so the summary does not end with a separator.
                            teethTESTText = teethTESTText.substring(0, teethTESTText.length() - 6);
                        }
                        teethTESTText = teethTESTText + "</b></body></html>";

                        // The date shown is recomputed from the detail's own fields with the same
                        // 10-hour rule. Members of a combined group sort together but each still
                        // shows its own date.
                        firstDateLong = Long.parseLong(detail.firstDate);
                        Date dateextracted;
                        boolean configTextViewDate;
                        String typeDateText;
                        if (detail.isFirstDate == 1 && (firstDateLong + TimeUnit.HOURS.toMillis(10) > System.currentTimeMillis())) {
                            dateextracted = new Date(firstDateLong);
                            // In this branch the flag is always true, since the test above already
                            // requires isFirstDate to be 1. In the other branch it follows
                            // isSecondDate.
                            configTextViewDate = detail.isFirstDate == 1;
                            typeDateText = ADTD_Application.getResString(R.string.details_firstDateTextSmall);
                        } else {
                            dateextracted = new Date(Long.parseLong(detail.secondDate));
                            configTextViewDate = detail.isSecondDate == 1;
                            typeDateText = ADTD_Application.getResString(R.string.details_secondDateTextSmall);
                        }
                        // Formatting uses the device's default locale and time zone for the month
                        // name and the hours.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM.yy HH:mm");
                        String dateText = sdf.format(dateextracted);
                        // Each order row carries the date label, formatted date, HTML summary and
                        // date flag, plus the Detail that the click and long-click handlers
                        // receive back.
                        OrderItem orderItem = new OrderItem(typeDateText, dateText, teethTESTText, configTextViewDate, detail);
                        listItems.add(orderItem);
                    }
                }
            }
            return listItems;
        }

        @Override
        protected void onPostExecute(List<ListItem> list) {
            super.onPostExecute(list);
            Log.d(TAG, "count doctors " + list.size());
            // The list size is logged either way, but the views are touched only when the task has
            // not been marked removed.
            if (!removed) {
                Log.d(TAG, "onPostExecute if (!removed) ");
                fillListOrders();
            }
        }
    }

    private void jobAfterLoad() {
        timesLoad++;
        if (timesLoad > 1) {
        }
    }


    private void showActionDialog(final Detail detail) {
        String[] items;
        // The item order matters: index 0 deletes and index 1 resends, matching the `which` checks
        // in the click listener.
        items = new String[2];
        items[0] = ADTD_Application.getResString(R.string.item_delete);
        items[1] = ADTD_Application.getResString(R.string.item_try_to_sync_again);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ADTD_Application.getResString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Both actions run as background tasks, and the dialog is cancelled right
                    // after the task is queued, without waiting for it to finish.
                    new Deleter(detail).execute();
                    dialog.cancel();
                }
                if (which == 1) {
                    new Synchronizer(detail).execute();
                    dialog.cancel();
                }
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private class Synchronizer extends AsyncTask<Void, Void, Void> {
        private Detail detail;

        Synchronizer(Detail detail) {
            this.detail = detail;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A new order is sent as a create with an empty old id. When detail.videos differs
            // from the literal "videos", its value is sent as the old id and the message type
            // becomes edit.
            String oldId = "";
            int typeSMS = ConstantsValues.TYPE_SYNC_CREATE_DETAIL;
            if (!detail.videos.equals("videos")) {
                oldId = detail.videos;
                typeSMS = ConstantsValues.TYPE_SYNC_EDIT_DETAIL;
            }
            boolean isAdmin = SharedPreferenceHelper.isAdmin(TempDetailsListActivity.this);
            // The admin flag passed to the helper is read fresh from preferences rather than taken
            // from the field.
            GSMSyncHelper gsmSyncHelper = new GSMSyncHelper(isAdmin);
            gsmSyncHelper.sendCreateDetailSMS(detail, typeSMS, oldId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private class Deleter extends AsyncTask<Void, Void, Void> {
        private Detail detail;

        Deleter(Detail detail) {
            this.detail = detail;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            TempDetailsForConfirmingDataSource detailsDataSource = TempDetailsForConfirmingDataSource.getInstance();
            // The row is removed from the pending-orders table by its _id on the worker thread.
            detailsDataSource.deleteDetail(detail._id);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the delete has finished, so the reload cannot read the
            // row that was just removed.
            loadData();
        }
    }

    /**
     * Builds one list of cash rows per doctor in the ADTD_Application.cashDoctors snapshot, using
     * the admin order query, sorted like DataLoader but without the combined-group handling. The
     * result goes into the static cashOrders.
     */
    private class LoadCashOrders extends AsyncTask<Object, Object, List<List<CashOrder>>> {
        private boolean removed = false;

        protected void remove() {
            removed = true;
            Log.e(TAG, "removed");
        }

        @Override
        protected List<List<CashOrder>> doInBackground(Object... params) {
            TempDetailsForConfirmingDataSource detailsDataSource = TempDetailsForConfirmingDataSource.getInstance();
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            // Copies the application's doctor list before iterating, so changes made elsewhere
            // during the loop do not disturb this pass.
            CopyOnWriteArrayList<Doctor> cashDoctors = new CopyOnWriteArrayList<>();
            cashDoctors.addAll(ADTD_Application.cashDoctors);
            // The static list is cleared before the loop so that entry i matches the i-th doctor
            // of this snapshot; a doctor with no orders still adds an empty list.
            cashOrders.clear();

            for (Doctor doctor : cashDoctors) {
                List<CashOrder> tempCashOrder = new ArrayList<>();
                List<Detail> tempDetails;
                tempDetails = detailsDataSource.getOrdersByDoctorForAdmin(doctor._id);
                List<Detail> tempDetailss = new ArrayList<>();
                for (Detail detail : tempDetails) {
                    long firstDateLong = Long.parseLong(detail.firstDate);
                    // Same 10-hour choice between the first and second date as in DataLoader. Each
                    // detail gets its own date as sort key, with no sharing within combined
                    // groups.
                    if (detail.isFirstDate == 1 && (firstDateLong + TimeUnit.HOURS.toMillis(10) > System.currentTimeMillis())) {
                        tempDetailss.add(detail.withSortDate(firstDateLong));
                    } else {
                        tempDetailss.add(detail.withSortDate(Long.parseLong(detail.secondDate)));
                    }
                }
                tempDetails.clear();
                Collections.sort(tempDetailss);

                for (Detail detail : tempDetailss) {
                    final HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
                    final HashMap<String, Integer> tempTeethNumbersUpper = new HashMap<>();
                    final HashMap<String, Integer> tempTeethNumbersDown = new HashMap<>();
                    final HashMap<String, String> typeProsthesisList = new HashMap<>();
                    final HashMap<String, Integer> typeProsthesisColorList = new HashMap<>();
                    try {
                        JSONObject dataJsonObj = new JSONObject(detail.teeth);
                        JSONArray teeth = dataJsonObj.getJSONArray("teeth");
                        for (int i = 0; i < teeth.length(); i++) {
                            JSONObject tooth = teeth.getJSONObject(i);
                            String typeProsthesisIdTemp = tooth.getString("typeProsthesis");
                            String teethNumberTemp = tooth.getString("tooth");
                            int typeProsthesisTeethCount = 0;
                            if (tempTypesProsthesis.containsKey(typeProsthesisIdTemp)) {
                                typeProsthesisTeethCount = tempTypesProsthesis.get(typeProsthesisIdTemp);
                            }
                            int teethNumberInt = Integer.parseInt(teethNumberTemp);
                            if (teethNumberInt >= 11 && teethNumberInt <= 28) {
                                tempTeethNumbersUpper.put(typeProsthesisIdTemp, 1);
                            }
                            if (teethNumberInt >= 31 && teethNumberInt <= 48) {
                                tempTeethNumbersDown.put(typeProsthesisIdTemp, 1);
                            }
                            tempTypesProsthesis.put(typeProsthesisIdTemp, ++typeProsthesisTeethCount);
                            for (String key : tempTypesProsthesis.keySet()) {
                                TempCalculationTeeth tempCalculation = new TempCalculationTeeth();
                                tempCalculation.idTypeProsthesis = key;
                                tempCalculation.count = tempTypesProsthesis.get(key);
                                if (tempTeethNumbersUpper.containsKey(key)) {
                                    tempCalculation.upper_removable = tempTeethNumbersUpper.get(key);
                                }
                                if (tempTeethNumbersDown.containsKey(key)) {
                                    tempCalculation.down_removable = tempTeethNumbersDown.get(key);
                                }
                                tempTypesProsthesis.put(key, tempCalculation.start());
                            }
                            if (!typeProsthesisList.containsKey(typeProsthesisIdTemp)) {
                                TypeProsthesis tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(typeProsthesisIdTemp);
                                typeProsthesisList.put(typeProsthesisIdTemp, tempTypeProsthesis.name);
                                typeProsthesisColorList.put(typeProsthesisIdTemp, tempTypeProsthesis.colorTypeProsthesis);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The summary HTML, colour masking and trailing-separator trim are built
                    // exactly as in DataLoader, so a change to one copy has to be made in the
                    // others.
                    String teethTESTText = "<html><body><b>";
                    for (String key : tempTypesProsthesis.keySet()) {
                        teethTESTText = teethTESTText + "<font color=\"" + String.format("#%06X", (0xFFFFFF & typeProsthesisColorList.get(key))) + "\">" + typeProsthesisList.get(key) + "</font>" + " - " + String.format(ADTD_Application.getResString(R.string.countFormat), tempTypesProsthesis.get(key)) + ", <br>";
                    }
                    if (teethTESTText.endsWith(", <br>")) {
                        teethTESTText = teethTESTText.substring(0, teethTESTText.length() - 6);
                    }
                    teethTESTText = teethTESTText + "</b></body></html>";

                    long firstDateLong = Long.parseLong(detail.firstDate);
                    Date dateextracted;
                    boolean configTextViewDate;
                    String typeDateText;
                    if (detail.isFirstDate == 1 && (firstDateLong + TimeUnit.HOURS.toMillis(10) > System.currentTimeMillis())) {
                        dateextracted = new Date(firstDateLong);
                        configTextViewDate = detail.isFirstDate == 1;
                        typeDateText = ADTD_Application.getResString(R.string.details_firstDateTextSmall);
                    } else {
                        dateextracted = new Date(Long.parseLong(detail.secondDate));
                        configTextViewDate = detail.isSecondDate == 1;
                        typeDateText = ADTD_Application.getResString(R.string.details_secondDateTextSmall);
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM.yy HH:mm");
                    String dateText = sdf.format(dateextracted);
                    // Instead of a list item, the row is stored as a CashOrder carrying the same
                    // date label, date text, date flag, summary and Detail.
                    CashOrder cashOrder = new CashOrder();
                    cashOrder.configTextViewDate = configTextViewDate;
                    cashOrder.textDate = dateText;
                    cashOrder.typeDate = typeDateText;
                    cashOrder.teethText = teethTESTText;
                    cashOrder.detail = detail;
                    tempCashOrder.add(cashOrder);
                }
                cashOrders.add(tempCashOrder);
            }

            return cashOrders;
        }

        @Override
        protected void onPostExecute(List<List<CashOrder>> list) {
            super.onPostExecute(list);
            // Only raises the load counter; nothing is drawn from these results here.
            jobAfterLoad();
        }
    }


    /**
     * Builds per-doctor rows of orders with outstanding credit, using getCreditOrdersByDoctor.
     * Unlike the other loaders, it keeps the order the data source returns, with no date sort.
     */
    private class LoadCashCreditOrders extends AsyncTask<Object, Object, List<List<CashOrder>>> {
        private boolean removed = false;

        protected void remove() {
            removed = true;
            Log.e(TAG, "removed");
        }

        @Override
        protected List<List<CashOrder>> doInBackground(Object... params) {
            TempDetailsForConfirmingDataSource detailsDataSource = TempDetailsForConfirmingDataSource.getInstance();
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            CopyOnWriteArrayList<Doctor> cashDoctors = new CopyOnWriteArrayList<>();
            cashDoctors.addAll(ADTD_Application.cashDoctors);
            cashCreditOrders.clear();

            for (Doctor doctor : cashDoctors) {
                // A doctor with zero doctorsCredit is not queried at all, and an empty list keeps
                // the per-doctor indexes aligned.
                if (doctor.doctorsCredit != 0) {
                    List<CashOrder> tempCashOrder = new ArrayList<>();
                    List<Detail> tempDetails;
                    tempDetails = detailsDataSource.getCreditOrdersByDoctor(doctor._id);
                    for (Detail detail : tempDetails) {
                        final HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
                        final HashMap<String, Integer> tempTeethNumbersUpper = new HashMap<>();
                        final HashMap<String, Integer> tempTeethNumbersDown = new HashMap<>();
                        final HashMap<String, String> typeProsthesisList = new HashMap<>();
                        final HashMap<String, Integer> typeProsthesisColorList = new HashMap<>();
                        try {
                            JSONObject dataJsonObj = new JSONObject(detail.teeth);
                            JSONArray teeth = dataJsonObj.getJSONArray("teeth");
                            for (int i = 0; i < teeth.length(); i++) {
                                JSONObject tooth = teeth.getJSONObject(i);
                                String typeProsthesisIdTemp = tooth.getString("typeProsthesis");
                                String teethNumberTemp = tooth.getString("tooth");
                                int typeProsthesisTeethCount = 0;
                                if (tempTypesProsthesis.containsKey(typeProsthesisIdTemp)) {
                                    typeProsthesisTeethCount = tempTypesProsthesis.get(typeProsthesisIdTemp);
                                }
                                int teethNumberInt = Integer.parseInt(teethNumberTemp);
                                if (teethNumberInt >= 11 && teethNumberInt <= 28) {
                                    tempTeethNumbersUpper.put(typeProsthesisIdTemp, 1);
                                }
                                if (teethNumberInt >= 31 && teethNumberInt <= 48) {
                                    tempTeethNumbersDown.put(typeProsthesisIdTemp, 1);
                                }
                                tempTypesProsthesis.put(typeProsthesisIdTemp, ++typeProsthesisTeethCount);
                                for (String key : tempTypesProsthesis.keySet()) {
                                    TempCalculationTeeth tempCalculation = new TempCalculationTeeth();
                                    tempCalculation.idTypeProsthesis = key;
                                    tempCalculation.count = tempTypesProsthesis.get(key);
                                    if (tempTeethNumbersUpper.containsKey(key)) {
                                        tempCalculation.upper_removable = tempTeethNumbersUpper.get(key);
                                    }
                                    if (tempTeethNumbersDown.containsKey(key)) {
                                        tempCalculation.down_removable = tempTeethNumbersDown.get(key);
                                    }
                                    tempTypesProsthesis.put(key, tempCalculation.start());
                                }
                                if (!typeProsthesisList.containsKey(typeProsthesisIdTemp)) {
                                    TypeProsthesis tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(typeProsthesisIdTemp);
                                    typeProsthesisList.put(typeProsthesisIdTemp, tempTypeProsthesis.name);
                                    typeProsthesisColorList.put(typeProsthesisIdTemp, tempTypeProsthesis.colorTypeProsthesis);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String teethTESTText = "<html><body><b>";
                        for (String key : tempTypesProsthesis.keySet()) {
                            teethTESTText = teethTESTText + "<font color=\"" + String.format("#%06X", (0xFFFFFF & typeProsthesisColorList.get(key))) + "\">" + typeProsthesisList.get(key) + "</font>" + " - " + String.format(ADTD_Application.getResString(R.string.countFormat), tempTypesProsthesis.get(key)) + ", <br>";
                        }
                        if (teethTESTText.endsWith(", <br>")) {
                            teethTESTText = teethTESTText.substring(0, teethTESTText.length() - 6);
                        }
                        teethTESTText = teethTESTText + "</b></body></html>";

                        long firstDateLong = Long.parseLong(detail.firstDate);
                        Date dateextracted;
                        boolean configTextViewDate;
                        String typeDateText;
                        if (detail.isFirstDate == 1 && (firstDateLong + TimeUnit.HOURS.toMillis(10) > System.currentTimeMillis())) {
                            dateextracted = new Date(firstDateLong);
                            configTextViewDate = detail.isFirstDate == 1;
                            typeDateText = ADTD_Application.getResString(R.string.details_firstDateTextSmall);
                        } else {
                            dateextracted = new Date(Long.parseLong(detail.secondDate));
                            configTextViewDate = detail.isSecondDate == 1;
                            typeDateText = ADTD_Application.getResString(R.string.details_secondDateTextSmall);
                        }

                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM.yy HH:mm");
                        String dateText = sdf.format(dateextracted);
                        CashOrder cashOrder = new CashOrder();
                        cashOrder.configTextViewDate = configTextViewDate;
                        cashOrder.textDate = dateText;
                        cashOrder.typeDate = typeDateText;
                        cashOrder.teethText = teethTESTText;
                        // The amount shown is endPrice minus payed, formatted with the moneyFormat
                        // pattern with the short currency symbol appended. For example, a price of
                        // 500 with 200 paid shows 300 followed by the symbol.
                        cashOrder.creditText = String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(TempDetailsListActivity.this), detail.endPrice - detail.payed);
                        cashOrder.detail = detail;
                        tempCashOrder.add(cashOrder);
                    }
                    cashCreditOrders.add(tempCashOrder);
                } else {
                    cashCreditOrders.add(new ArrayList<CashOrder>());
                }
            }

            return cashCreditOrders;
        }

        @Override
        protected void onPostExecute(List<List<CashOrder>> list) {
            super.onPostExecute(list);
            jobAfterLoad();
        }
    }

    /**
     * Same as LoadCashOrders except that each doctor's orders come from the technician query, and
     * the result goes into the static cashOrdersForTechnician.
     */
    private class LoadCashOrdersForTechnician extends AsyncTask<Object, Object, List<List<CashOrder>>> {
        private boolean removed = false;

        protected void remove() {
            removed = true;
            Log.e(TAG, "removed");
        }

        @Override
        protected List<List<CashOrder>> doInBackground(Object... params) {
            TempDetailsForConfirmingDataSource detailsDataSource = TempDetailsForConfirmingDataSource.getInstance();
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            CopyOnWriteArrayList<Doctor> cashDoctors = new CopyOnWriteArrayList<>();
            cashDoctors.addAll(ADTD_Application.cashDoctors);
            cashOrdersForTechnician.clear();

            for (Doctor doctor : cashDoctors) {
                List<CashOrder> tempCashOrder = new ArrayList<>();
                List<Detail> tempDetails;
                // Only the query differs from LoadCashOrders; the date sort and row building that
                // follow are the same.
                tempDetails = detailsDataSource.getOrdersByDoctorForTechnician(doctor._id);
                List<Detail> tempDetailss = new ArrayList<>();

                for (Detail detail : tempDetails) {
                    long firstDateLong = Long.parseLong(detail.firstDate);
                    if (detail.isFirstDate == 1 && (firstDateLong + TimeUnit.HOURS.toMillis(10) > System.currentTimeMillis())) {
                        tempDetailss.add(detail.withSortDate(firstDateLong));
                    } else {
                        tempDetailss.add(detail.withSortDate(Long.parseLong(detail.secondDate)));
                    }
                }
                tempDetails.clear();
                Collections.sort(tempDetailss);

                for (Detail detail : tempDetailss) {
                    final HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
                    final HashMap<String, Integer> tempTeethNumbersUpper = new HashMap<>();
                    final HashMap<String, Integer> tempTeethNumbersDown = new HashMap<>();
                    final HashMap<String, String> typeProsthesisList = new HashMap<>();
                    final HashMap<String, Integer> typeProsthesisColorList = new HashMap<>();
                    try {
                        JSONObject dataJsonObj = new JSONObject(detail.teeth);
                        JSONArray teeth = dataJsonObj.getJSONArray("teeth");
                        for (int i = 0; i < teeth.length(); i++) {
                            JSONObject tooth = teeth.getJSONObject(i);
                            String typeProsthesisIdTemp = tooth.getString("typeProsthesis");
                            String teethNumberTemp = tooth.getString("tooth");
                            int typeProsthesisTeethCount = 0;
                            if (tempTypesProsthesis.containsKey(typeProsthesisIdTemp)) {
                                typeProsthesisTeethCount = tempTypesProsthesis.get(typeProsthesisIdTemp);
                            }
                            int teethNumberInt = Integer.parseInt(teethNumberTemp);
                            if (teethNumberInt >= 11 && teethNumberInt <= 28) {
                                tempTeethNumbersUpper.put(typeProsthesisIdTemp, 1);
                            }
                            if (teethNumberInt >= 31 && teethNumberInt <= 48) {
                                tempTeethNumbersDown.put(typeProsthesisIdTemp, 1);
                            }
                            tempTypesProsthesis.put(typeProsthesisIdTemp, ++typeProsthesisTeethCount);

                            for (String key : tempTypesProsthesis.keySet()) {
                                TempCalculationTeeth tempCalculation = new TempCalculationTeeth();
                                tempCalculation.idTypeProsthesis = key;
                                tempCalculation.count = tempTypesProsthesis.get(key);
                                if (tempTeethNumbersUpper.containsKey(key)) {
                                    tempCalculation.upper_removable = tempTeethNumbersUpper.get(key);
                                }
                                if (tempTeethNumbersDown.containsKey(key)) {
                                    tempCalculation.down_removable = tempTeethNumbersDown.get(key);
                                }
                                tempTypesProsthesis.put(key, tempCalculation.start());
                            }
                            if (!typeProsthesisList.containsKey(typeProsthesisIdTemp)) {
                                TypeProsthesis tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(typeProsthesisIdTemp);
                                typeProsthesisList.put(typeProsthesisIdTemp, tempTypeProsthesis.name);
                                typeProsthesisColorList.put(typeProsthesisIdTemp, tempTypeProsthesis.colorTypeProsthesis);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String teethTESTText = "<html><body><b>";
                    for (String key : tempTypesProsthesis.keySet()) {
                        teethTESTText = teethTESTText + "<font color=\"" + String.format("#%06X", (0xFFFFFF & typeProsthesisColorList.get(key))) + "\">" + typeProsthesisList.get(key) + "</font>" + " - " + String.format(ADTD_Application.getResString(R.string.countFormat), tempTypesProsthesis.get(key)) + ", <br>";
                    }
                    if (teethTESTText.endsWith(", <br>")) {
                        teethTESTText = teethTESTText.substring(0, teethTESTText.length() - 6);
                    }
                    teethTESTText = teethTESTText + "</b></body></html>";

                    long firstDateLong = Long.parseLong(detail.firstDate);
                    Date dateextracted;
                    boolean configTextViewDate;
                    String typeDateText;
                    if (detail.isFirstDate == 1 && (firstDateLong + TimeUnit.HOURS.toMillis(10) > System.currentTimeMillis())) {
                        dateextracted = new Date(firstDateLong);
                        configTextViewDate = detail.isFirstDate == 1;
                        typeDateText = ADTD_Application.getResString(R.string.details_firstDateTextSmall);
                    } else {
                        dateextracted = new Date(Long.parseLong(detail.secondDate));
                        configTextViewDate = detail.isSecondDate == 1;
                        typeDateText = ADTD_Application.getResString(R.string.details_secondDateTextSmall);
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM.yy HH:mm");
                    String dateText = sdf.format(dateextracted);
                    CashOrder cashOrder = new CashOrder();
                    cashOrder.configTextViewDate = configTextViewDate;
                    cashOrder.textDate = dateText;
                    cashOrder.typeDate = typeDateText;
                    cashOrder.teethText = teethTESTText;
                    cashOrder.detail = detail;
                    tempCashOrder.add(cashOrder);
                }
                cashOrdersForTechnician.add(tempCashOrder);
            }

            return cashOrdersForTechnician;
        }

        @Override
        protected void onPostExecute(List<List<CashOrder>> list) {
            super.onPostExecute(list);
            jobAfterLoad();
        }
    }

    /**
     * Works out the number to show for one prosthesis type in an order. Callers fill in the type
     * id, the tooth count and the two jaw flags, then call start.
     */
    private static class TempCalculationTeeth {
        private static TempCalculationTeeth mInstance = null;
        /**
         * Must be set before start, because start looks the type up by this id.
         */
        String idTypeProsthesis;
        int count = 0;
        /**
         * Set to 1 when the type has at least one tooth numbered 31–48; any other value counts as
         * unset.
         */
        int down_removable = 0;
        /**
         * Set to 1 when the type has at least one tooth numbered 11–28.
         */
        int upper_removable = 0;
        private TypeProsthesis tempTypeProsthesis;

        public static TempCalculationTeeth getInstance() {
            if (mInstance == null) {
                mInstance = new TempCalculationTeeth();
            }
            return mInstance;
        }

        /**
         * Looks up the type on every call. Non-removable types return the tooth count; removable
         * types return one per flagged jaw, for example 1 for upper only and 2 for both.
         */
        public int start() {
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(idTypeProsthesis);
            // The removable field decides whether the count or the jaw total is shown; any
            // non-zero value takes the jaw path.
            if (tempTypeProsthesis.removable == 0) {
                return count;
            } else {
                return (down_removable == 1 ? 1 : 0) + (upper_removable == 1 ? 1 : 0);
            }
        }
    }
}
