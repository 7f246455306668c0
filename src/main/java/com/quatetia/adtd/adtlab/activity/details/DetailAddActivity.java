/*
 * Drives the first stage of creating an order. On start it clears leftover temp folders, then
 * shows the prosthesis-type list directly or first routes the user through sign-up or login,
 * depending on stored preferences and the not_launcher extra. LoadTypeProsthesisList fills the
 * shared typeProsthesisList in the background and hands it to DetailAddFragment. Picking a type
 * either asks for a price, edited in TypeProsthesisEditActivity and saved on return, or shows
 * DetailAddFragmentPart1 with a copy of the type. A finished selection leads to more choices or to
 * DetailAddTabsActivity with the params string.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragment;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragmentPart1;
import com.quatetia.adtd.adtlab.activity.security.fragment.LoginFragment;
import com.quatetia.adtd.adtlab.activity.security.fragment.SignUpFragment;
import com.quatetia.adtd.adtlab.activity.security.utils.AddAdminTechnician;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.TypeProsthesisEditActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.loginMail.SendMailTask;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper;
import com.quatetia.adtd.adtlab.appCore.utils.working_actions.UpdateTypeProsthesisTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DetailAddActivity extends ADTD_Activity implements DetailAddFragment.OnDetailAddFragmentListener,
        DetailAddFragment.OnTypeProsthesisItemClickListener,
        DetailAddFragmentPart1.OnDetailAddFragmentPart1Listener,
        LoginFragment.OnLoginListener,
        SignUpFragment.OnSignUpListener {
    public final static String NOT_LAUNCHER = "launcher";
    private final static String TAG_DEBUG = ".adtd.adtd.activity.details.DetailAddActivity";
    private DetailAddFragment detailAddFragment;
    private DetailAddFragmentPart1 detailAddFragmentPart1;
    private Doctor doctor;
    /**
     * One list instance serves every reload: LoadTypeProsthesisList clears and refills it, and the
     * same reference is handed to the fragment.
     */
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();
    /**
     * Teeth and type selection string; empty means nothing is selected yet, and onBackPressed uses
     * that to decide whether to ask before leaving. onFinishSelection maps null to empty, so it is
     * never null.
     */
    private String params = "";
    /**
     * Created with the activity and executed by onSignUp; forgotten-password mails use a fresh
     * task instead.
     */
    SendMailTask mailTask = new SendMailTask();

    /**
     * Fetches all prosthesis types from TypesProsthesisDataSource off the main thread and fills
     * the activity's list back on the main thread.
     */
    private class LoadTypeProsthesisList extends AsyncTask<Void, Integer, List<TypeProsthesis>> {
        private TypesProsthesisDataSource dataSource = TypesProsthesisDataSource.getInstance();
        private List<TypeProsthesis> typesProsthesis;

        /**
         * Clears the given list at once on the calling thread, so the list stays empty until the
         * query finishes; a null result leaves it empty.
         */
        LoadTypeProsthesisList(List<TypeProsthesis> list) {
            typesProsthesis = list;
            typesProsthesis.clear();
        }

        @Override
        protected List<TypeProsthesis> doInBackground(Void... params) {
            return dataSource.getTypesProsthesis();
        }

        @Override
        protected void onPostExecute(List<TypeProsthesis> result) {
            // заносим сюда наши данные из полученного массива
            if (result != null) {

                // Results are stored only when the list fragment exists; if loadFragments has not
                // run yet, the fetched rows are dropped.
                if (detailAddFragment != null) {
                    typesProsthesis.addAll(result);
                    detailAddFragment.setTypesProsthesis(typesProsthesis);
                    Log.d(TAG_DEBUG, "onPostExecute " + typesProsthesis.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_detail_add_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_detail_add_activity_toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The temp order and voice folders are wiped before any fragment starts, so a new order
        // never picks up files from an earlier unfinished one.
        deleteDirsIfExist();

        Intent intent = getIntent();
        if (intent != null) {
            // A returned teeth selection is restored into params, so the back button asks for
            // confirmation again.
            if (intent.hasExtra("teeth_returned")) {
                Log.d("my_logs", "intent.hasExtra(\"teeth_returned\")");
                params = intent.getStringExtra("teeth_returned");
            }

            // With the not_launcher extra the login step is skipped; without it the
            // preference-driven flow in loadFragmentsWithLogining decides what comes first.
            if (intent.hasExtra("not_launcher")) {
                loadFragments();
            } else {
                loadFragmentsWithLogining();
            }

            // Read after the fragments are queued; it is only needed later, when forwarding to
            // DetailAddTabsActivity.
            if (intent.hasExtra("doctor")) {
                doctor = intent.getParcelableExtra("doctor");
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // With a selection made, leaving needs confirmation: yes deletes the temp_order directory
        // and finishes, cancel keeps the screen. With nothing selected it is a plain back press.
        if (!params.equals("")) {
            AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
            quitDialog.setTitle(ADTD_Application.getResString(R.string.dialog_exit_title));

            quitDialog.setPositiveButton(ADTD_Application.getResString(android.R.string.yes), (dialog, which) -> {
                /* Удаляем временный каталог заказа*/
                File deleteTemp = new File(FileManager.FILES_DIRECTORY("temp_order"));
                FileManager.deleteRecursive(deleteTemp);
                finish();
            });

            quitDialog.setNegativeButton(ADTD_Application.getResString(android.R.string.cancel), (dialog, which) -> {});

            quitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentAddDetailSelectTypeProsthesisLoaded() {
        Log.d(TAG_DEBUG, "onFragmentAddDetailSelectTypeProsthesisLoaded");
        // Triggered by the list fragment once it is ready, so the fragment exists when the results
        // arrive.
        new LoadTypeProsthesisList(typeProsthesisList).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned data, whatever the request or result code, is treated as a type edited from
        // the price dialog and saved by UpdateTypeProsthesisTask.
        if (data != null) {
            TypeProsthesis updatedTypeProsthesis = data.getParcelableExtra("updated_TypeProsthesis");
            new UpdateTypeProsthesisTask(this, updatedTypeProsthesis).execute();
        }
    }

    @Override
    public void onFinishSelection(String params) {
        // A null selection resets params to empty, shows a hint and puts the type list back; a
        // non-null one opens the two-choice dialog below.
        if (params != null) {
            this.params = params;
        } else {
            this.params = "";
        }
        //just go back and show, why nothing selected
        if (params == null) {
            Toast.makeText(getApplicationContext(), ADTD_Application.getResString(R.string.details_add_selectTypeProsthesisAndTeeth), Toast.LENGTH_LONG).show();
            getSupportFragmentManager().beginTransaction().replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragment).commit();
        } else {
            String items[] = new String[]{
                    ADTD_Application.getResString(R.string.details_add_dialog_btn_chooseMore),
                    ADTD_Application.getResString(R.string.details_add_dialog_btn_nextStep)};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(ADTD_Application.getResString(R.string.details_add_dialog_title_add_moreTypeProsthesis));
            builder.setIcon(R.mipmap.ic_launcher);

            // Item 0 returns to the type list to add more; item 1 opens DetailAddTabsActivity at
            // Step1 with the teeth string and the doctor if one arrived, then finishes this
            // activity.
            builder.setItems(items, (dialog, which) -> {
                if (which == 0) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragment).commit();
                }
                if (which == 1) {
                    Intent intent = new Intent(getApplicationContext(), DetailAddTabsActivity.class);
                    intent.putExtra("teeth", params);
                    intent.putExtra("page", "Step1");
                    if (doctor != null) {
                        intent.putExtra("doctor", doctor);
                    }
                    startActivity(intent);
                    finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Reloads the type list with the same task, refreshing the fragment after a type has changed.
     */
    public void onTypeProsthesisUpdated() {
        new LoadTypeProsthesisList(typeProsthesisList).execute();
    }

    /**
     * Creates both fragments but shows only the list. The Part1 fragment is kept for
     * onChooseTypeProsthesis to fill and show, so this method must have run before any type is
     * chosen.
     */
    private void loadFragments() {
        detailAddFragment = new DetailAddFragment();
        detailAddFragmentPart1 = new DetailAddFragmentPart1();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragment)
                .commit();
    }

    /**
     * request_password true shows the detail fragments at once. If it is false, a saved password
     * shows LoginFragment with a splash flag, and no saved password shows SignUpFragment. Both of
     * the latter reach loadFragments later, through onLogin or the sign-up dialog.
     */
    private void loadFragmentsWithLogining() {
        Boolean isPasswordNeeded = SharedPreferenceHelper.getBoolean(this, "request_password", false);

        if (!isPasswordNeeded) {
            Boolean isPasswordSaved = SharedPreferenceHelper.getBoolean(this, "passwordSaved", false);

            if (isPasswordSaved) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("show_splash", true);
                LoginFragment lf = new LoginFragment();
                lf.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.v2_detail_add_activity_fragmentContainer, lf)
                        .commit();
            } else {
                SignUpFragment signupFragment = new SignUpFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.v2_detail_add_activity_fragmentContainer, signupFragment)
                        .commit();
            }
        } else {
            loadFragments();
        }
    }

    @Override
    public void onChooseTypeProsthesis(TypeProsthesis selectedTypeProsthesis) {
        // The Part1 fragment gets a clone, so edits there leave the object in the shared list
        // untouched. If cloning fails the error is only printed and the screen stays as it is.
        try {
            boolean noPrice = checkTypeProsthesis(selectedTypeProsthesis);

            if (noPrice) {
                showMsgNeedPutPrice(selectedTypeProsthesis);

            } else {
                TypeProsthesis typeProsthesis = (TypeProsthesis) selectedTypeProsthesis.clone();
                detailAddFragmentPart1.setTypeProsthesis(typeProsthesis);
                detailAddFragmentPart1.setParams(params);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragmentPart1)
                        .commit();
            }

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to open TypeProsthesisEditActivity in price-edit mode with request code 1; the data
     * it returns is handled in onActivityResult.
     */
    private void showMsgNeedPutPrice(TypeProsthesis selectedTypeProsthesis) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.sorry));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);

        alertDialogBuilder
                .setMessage(R.string.need_put_price_message)
                .setNegativeButton(getString(R.string.cancel),
                        (dialog, id) -> dialog.cancel())
                .setPositiveButton(getString(R.string.add),
                        (dialog, id) -> {
                            dialog.cancel();
                            Intent intent = new Intent(this, TypeProsthesisEditActivity.class);
                            intent.putExtra("editedTypeProsthesis", selectedTypeProsthesis);
                            intent.putExtra("working_action", TypeProsthesisEditActivity.PRICE_EDIT);
                            startActivityForResult(intent, 1);
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Only types with id at most 3 and a zero price are checked, and they need a price unless
     * their id is in the stored set of edited ids. Example: id "2", price 0 and stored set {"2"}
     * give false; the same with an empty set gives true; id "5" always gives false. A non-numeric
     * id makes Integer.valueOf throw NumberFormatException, which onChooseTypeProsthesis does not
     * catch.
     */
    private boolean checkTypeProsthesis(TypeProsthesis typeProsthesis) {
        boolean isNeedPutPrice = false;
        if ((Integer.valueOf(typeProsthesis._id) <= 3) && (typeProsthesis.price == 0)) {

            Set<String> editedIds = SharedPreferenceHelper.getNeedPutPriceTypeProsthesis(this);

            boolean hasPrice = editedIds.contains(typeProsthesis._id);

            Log.e("my_logs", "typeProsthesis._id =" + typeProsthesis._id);
            Log.e("my_logs", "hasPrice =" + hasPrice);
            Log.e("my_logs", "editedIds.size =" + editedIds.size());

            for (String id : editedIds) {
                Log.e("my_logs", "TypeProsthesis id =" + id);
            }

            isNeedPutPrice = !hasPrice;
        }
        return isNeedPutPrice;
    }


    @Override
    public void onSignUp(String login, String password) {
        // Stores the credentials and sets is_admin and passwordSaved, so the next launch goes to
        // LoginFragment instead of sign-up.
        SharedPreferenceHelper.setString(this, "prefLogin", login);
        SharedPreferenceHelper.setString(this, "prefPassword", password);
        SharedPreferenceHelper.setBoolean(this, "is_admin", true);
        SharedPreferenceHelper.setBoolean(this, "passwordSaved", true);

        String technicianId = "-1";
        String technicianSoname = "admin";
        String technicianName = "";
        String technicianPatronymic = "";
        String technicianPhone = "";
        String technicianEmail = login;
        String technicianAddress = "";
        String technicianInformation = "";
        String technicianTaskField = "";
        String technicianAvatar = "";
        int technicianEnabled = 0;
        double percentEarn = 0;
        int technicianSync = 1;
        int createdFromLogining = 1;
        int isAdmin = 1;


        // The admin technician gets id "-1" and uses the login as its e-mail.
        Technician technician = new Technician(technicianId, technicianSoname, technicianName, technicianPatronymic, technicianPhone, technicianEmail, technicianAddress, technicianInformation, technicianTaskField, technicianAvatar, technicianEnabled, percentEarn, technicianSync, createdFromLogining, isAdmin, password, isAdmin);

        new AddAdminTechnician(this, technician).execute();

        // Mails the login and password to the login address; the confirmation dialog below then
        // leads to loadFragments.
        mailTask.execute(getString(R.string.sign_up_data), getString(R.string.current_login_title) + " " + login + "\n"
                + getString(R.string.current_password) + " " + password, login);

        createMessageAlertDialog();

    }

    @Override
    public void onLogin() {
        // Refreshes the application-wide admin flag from preferences before the detail fragments
        // are shown.
        ADTD_Application.isAdmin = SharedPreferenceHelper.isAdmin(this);
        loadFragments();
    }

    @Override
    public void onSendMailForgetPassword(String email, String password) {
        try {
            // Each request uses a new SendMailTask; an IllegalStateException from execute is
            // printed and no mail is sent.
            new SendMailTask().execute(getString(R.string.subject), getString(R.string.need_password) + " " + password, email);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the sign-up confirmation and then loads the detail fragments.
     */
    private void createMessageAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setTitle(getString(R.string.congratulations));

        // Back presses and outside taps can't close the dialog, so the Close button, which loads
        // the fragments, is the only way forward.
        alertDialogBuilder
                .setMessage(getString(R.string.sign_up_message))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close), (dialog, id) -> {
                    dialog.cancel();
                    loadFragments();
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Removes the temp_voice and temp_order directories with their contents.
     */
    private void deleteDirsIfExist() {
        /* This 2 param need for handling file system*/
        String temp_order = FileManager.FILES_DIRECTORY("temp_order");
        String temp_voice = FileManager.FILES_DIRECTORY("temp_voice");
        File tempVoiceDir = new File(temp_voice);
        File tempOrderDir = new File(temp_order);
        CopyFilesHelper.deleteRecursive(tempVoiceDir);
        CopyFilesHelper.deleteRecursive(tempOrderDir);
    }
}
