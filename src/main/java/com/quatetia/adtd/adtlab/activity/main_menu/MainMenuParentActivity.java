/*
 * Runs the app's main screen, which first routes the user through sign-up or login and then shows
 * the main menu. The password-request preference and the saved-password flag decide which fragment
 * fills the fragment2 container: SignUpFragment, LoginFragment, or the menu list fragment. The
 * fragment callbacks (onSignUp, onLogin, onMenuItemClicked) drive navigation, with the static
 * HIDE_MENU_ITEMS_STATE flag and invalidateOptionsMenu keeping the toolbar menu in step. The
 * activity also starts and binds the core service, shows a sync button whose click action depends
 * on the sync preferences, and makes at most one database backup per calendar day once storage
 * permission is granted.
 */
package com.quatetia.adtd.adtlab.activity.main_menu;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.AccountMoneyMainActivity;
import com.quatetia.adtd.adtlab.activity.db_work.backUp.data.BackupData;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.doctors.DoctorsListActivity;
import com.quatetia.adtd.adtlab.activity.group_facebook.GroupFacebookActivity;
import com.quatetia.adtd.adtlab.activity.help.HelpActivity;
import com.quatetia.adtd.adtlab.activity.links.LinksActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.fragment.InstructionFragment;
import com.quatetia.adtd.adtlab.activity.main_menu.fragment.MainMenuListFragment;
import com.quatetia.adtd.adtlab.activity.security.fragment.LoginFragment;
import com.quatetia.adtd.adtlab.activity.security.fragment.SignUpFragment;
import com.quatetia.adtd.adtlab.activity.security.utils.AddAdminTechnician;
import com.quatetia.adtd.adtlab.activity.settings.SettingsActivity;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticMainActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.SyncSettingsListActivity;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianListActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.loginMail.SendMailTask;
import com.quatetia.adtd.adtlab.appCore.models.Param;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.service.ADTD_MainService;
import com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService;
import com.quatetia.adtd.adtlab.appCore.service.ParamListener;
import com.quatetia.adtd.adtlab.appCore.utils.NeedSyncChecker;

import java.util.Calendar;

/**
 * Main screen activity that acts as the listener for its menu, instruction, login, sign-up and
 * backup fragments and helpers, so all navigation decisions are made here.
 */
public class MainMenuParentActivity extends ADTD_Activity implements MainMenuListFragment.onMenuItemClickListener,
        InstructionFragment.OnInstructionFragmentInteractionListener, LoginFragment.OnLoginListener,
        SignUpFragment.OnSignUpListener, BackupData.OnBackupListener {

    /**
     * Menu ids 1 to 8 that MainMenuListFragment passes to onMenuItemClicked; the admin branch
     * accepts all eight, the non-admin branch only 1 to 6.
     */
    private static final int ITEM_MainMENU_MYWORK = 1;
    private static final int ITEM_MainMENU_CALENDAR = 2;
    private static final int ITEM_MainMENU_DOCTORS = 3;
    private static final int ITEM_MainMENU_TECHNICIANS = 4;
    private static final int ITEM_MainMENU_MONEY = 5;
    private static final int ITEM_MainMENU_STATISTIC = 6;
    private static final int ITEM_MainMENU_SETTINGS = 7;
    private static final int ITEM_MainMENU_LINKS = 8;
    /**
     * Static, so its value is shared by every instance of this activity and survives re-creation;
     * true hides help, logout and group items in onCreateOptionsMenu until createMainMenu sets it
     * to false.
     */
    private static boolean HIDE_MENU_ITEMS_STATE = true;
    private static final String TAG_DEBUG = "MMlifecicle";

    Toolbar toolbar;
    SharedPreferences mPrefs;
    private Boolean welcomeScreenShown;
    private Boolean newVersion;
    public static final String WELCOME_SCREEN_SHOWN = "welcomeScreenShown";
    public static final String PREFERENCE_REQUEST_PASSWORD = "request_password";
    IADTD_MainCoreService mainCoreService = null;
    Intent coreIntent;
    /**
     * Cached copy of the "is_admin" preference; onLogin and onMenuItemClicked refresh it before
     * they use it.
     */
    private boolean isAdmin = false;
    /**
     * Sync shortcut button; onResume and onLogin set its visibility and click action from the SMS
     * and nearby sync preferences.
     */
    private ImageButton imgBtnSynch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_main_menu_activity);

        Log.d(TAG_DEBUG, "MainMenuActivity onCreate");
        imgBtnSynch = (ImageButton) findViewById(R.id.img_btn_sms_synch_advantage);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read here so createMainMenu can decide whether to show the welcome instructions if
        // onLogin is reached straight from onCreate.
        isAdmin = SharedPreferenceHelper.getBoolean(MainMenuParentActivity.this, "is_admin", false);
        boolean isMainDevice = SharedPreferenceHelper.isMainDevice(this);
        android.util.Log.e("my_logs", "IS_MAIN_DEVICE = " + isMainDevice + "++++++++++++++++++++++++++++++++++++++++");
        //create toolbar
        toolbar = (Toolbar) findViewById(R.id.main_menu_toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden, so the toolbar shows only the options menu.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Stays false until the instruction dialog reports a checked box through
        // onInstructionFragmentInteraction.
        welcomeScreenShown = mPrefs.getBoolean(WELCOME_SCREEN_SHOWN, false);
        newVersion = mPrefs.getBoolean(WELCOME_SCREEN_SHOWN, false);

        final Boolean isPasswordNeeded = SharedPreferenceHelper.getBoolean(this, PREFERENCE_REQUEST_PASSWORD, false);

        // When the request_password flag is false the user must authenticate first; when it is
        // true the login step is skipped and the menu is built at once through onLogin.
        if (!isPasswordNeeded) {
            final Boolean isPasswordSaved = SharedPreferenceHelper.getBoolean(this, "passwordSaved", false);
            // A saved password means an account already exists, so login is shown with the splash
            // enabled; without one, sign-up is shown instead.
            if (isPasswordSaved) {
                // Both auth branches hide the logged-in menu items before the auth fragment
                // replaces the container.
                HIDE_MENU_ITEMS_STATE = true;
                invalidateOptionsMenu();
                Bundle bundle = new Bundle();
                bundle.putBoolean("show_splash", true);
                LoginFragment loginFragment = new LoginFragment();
                loginFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment2, loginFragment).commit();
            } else {
                HIDE_MENU_ITEMS_STATE = true;
                invalidateOptionsMenu();
                SignUpFragment signupFragment = SignUpFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment2, signupFragment).commit();
            }
        } else {
            onLogin();
        }
        // The service is started as well as bound, so it can keep running after this activity
        // unbinds in onPause.
        coreIntent = new Intent(this, ADTD_MainService.class);
        startService(coreIntent);
        bindService(coreIntent, coreConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        Log.d(TAG_DEBUG, "MainMenuActivity onCreate(Bundle savedInstanceState, PersistableBundle persistentState)");
        setContentView(R.layout.v2_main_menu_activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG_DEBUG, "MainMenuActivity onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG_DEBUG, "MainMenuActivity onRestart");
    }

    /**
     * Listener passed to the core service; both callbacks are empty, so it is registered and
     * unregistered but ignores every parameter it receives.
     */
    ParamListener paramListener = new ParamListener.Stub() {
        @Override
        public void onParamLoaded(Param param) throws RemoteException {

        }

        @Override
        public void onParamsLoaded(Bundle params) throws RemoteException {

        }
    };

    /**
     * Holds the binder proxy while bound; mainCoreService is null before the first connection and
     * after a disconnect, which onPause checks before calling it.
     */
    ServiceConnection coreConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mainCoreService = IADTD_MainCoreService.Stub.asInterface(service);
            try {
                // Registering the listener can fail across processes; the RemoteException is only
                // printed, and mainCoreService stays set.
                mainCoreService.setParamListener(paramListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(TAG_DEBUG, "created connection core:1");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mainCoreService = null;
        }
    };

    @Override
    public void onResume() {
        Log.d(TAG_DEBUG, "MainMenuActivity onResume");
        super.onResume();
        // A new intent is built and bound on each resume; onPause unbinds coreConnection on each
        // pause, so the binding follows the foreground lifetime.
        coreIntent = new Intent(this, ADTD_MainService.class);
        startService(coreIntent);
        bindService(coreIntent, coreConnection, Context.BIND_AUTO_CREATE);
        // Tells the application object this screen is in the foreground; onPause reports the
        // matching pause.
        ADTD_Application.activityResumed();

        boolean hasSMSSyncPossibility = SharedPreferenceHelper.hasSMSSyncPossibility(MainMenuParentActivity.this);
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(MainMenuParentActivity.this);
        // Nearby sync takes priority: the button opens the need-sync dialog and is visible only
        // when NeedSyncChecker reports pending data. Otherwise it offers SMS sync and is visible
        // only if that option exists.
        if (isWifiSyncEnabled) {
            imgBtnSynch.setOnClickListener(v -> showMsgNeedSyncDialog());
            if (NeedSyncChecker.needSync()) {
                imgBtnSynch.setVisibility(View.VISIBLE);
            } else {
                imgBtnSynch.setVisibility(View.GONE);
            }
        } else {
            imgBtnSynch.setOnClickListener(v -> showMsgHaveSyncPossibilityDialog());
            if (hasSMSSyncPossibility) {
                imgBtnSynch.setVisibility(View.VISIBLE);
            } else {
                imgBtnSynch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG_DEBUG, "MainMenuActivity onPause");
        // The listener is removed before unbinding, while mainCoreService is still usable; a
        // RemoteException is printed and the unbind still runs.
        try {
            if (mainCoreService != null) {
                mainCoreService.unsetParamListener(paramListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        unbindService(coreConnection);
        Log.d(TAG_DEBUG, "disconnection core:1");
        ADTD_Application.activityPaused();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the registration dialog created by onSignUp so it is not left attached to a
        // stopped window; the dialog from showMsgHaveSyncPossibilityDialog uses its own local
        // variable and is not dismissed here.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        Log.d(TAG_DEBUG, "MainMenuActivity onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ADTD_Application) getApplication()).unregisterReceiver();
        Log.d(TAG_DEBUG, "MainMenuActivity onDestroy");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The static flag is read each time the menu is rebuilt, so every path that changes it
        // calls invalidateOptionsMenu to apply the change. Exit stays visible in both states.
        if (HIDE_MENU_ITEMS_STATE) {
            MenuItem itemHelp = menu.findItem(R.id.menu_help);
            MenuItem itemLogout = menu.findItem(R.id.menu_logout);
            MenuItem itemGroupFacebook = menu.findItem(R.id.menu_group_facebook);
            itemHelp.setVisible(false);
            itemLogout.setVisible(false);
            itemGroupFacebook.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_exit:
                this.finish();
                result = true;
                break;
            // Logout does not clear stored credentials; it hides the logged-in items and shows
            // LoginFragment again, with the splash disabled, unlike the start-up login.
            case R.id.menu_logout:
                HIDE_MENU_ITEMS_STATE = true;
                invalidateOptionsMenu();
                Bundle bundle = new Bundle();
                bundle.putBoolean("show_splash", false);
                LoginFragment loginFragment = new LoginFragment();
                loginFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment2, loginFragment).commit();
                result = true;
                break;
            case R.id.menu_help:
                Intent intentHelp = new Intent(this, HelpActivity.class);
                startActivity(intentHelp);
                result = true;
                break;
            case R.id.menu_group_facebook:
                Intent intentGroupFacebook = new Intent(this, GroupFacebookActivity.class);
                startActivity(intentGroupFacebook);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onMenuItemClicked(int id, View view) {
        Log.d(TAG_DEBUG, "pressed " + id);
        isAdmin = SharedPreferenceHelper.getBoolean(MainMenuParentActivity.this, "is_admin", false);
        if (isAdmin) {
            switch (id) {
                case ITEM_MainMENU_MYWORK:
                    Intent intent = new Intent(MainMenuParentActivity.this, DetailTabsActivity.class);
                    // Orders and Calendar open the same tabbed activity; the "page" extra picks
                    // the tab.
                    intent.putExtra("page", "Orders");
                    startActivity(intent);
                    break;
                case ITEM_MainMENU_CALENDAR:
                    intent = new Intent(MainMenuParentActivity.this, DetailTabsActivity.class);
                    intent.putExtra("page", "Calendar");
                    startActivity(intent);
                    break;
                case ITEM_MainMENU_DOCTORS:
                    intent = new Intent(MainMenuParentActivity.this, DoctorsListActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_MainMENU_TECHNICIANS:
                    intent = new Intent(MainMenuParentActivity.this, TechnicianListActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_MainMENU_MONEY:
                    intent = new Intent(MainMenuParentActivity.this, AccountMoneyMainActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_MainMENU_STATISTIC:
                    intent = new Intent(MainMenuParentActivity.this, StatisticMainActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_MainMENU_SETTINGS:
                    intent = new Intent(MainMenuParentActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_MainMENU_LINKS:
                    intent = new Intent(MainMenuParentActivity.this, LinksActivity.class);
                    startActivity(intent);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown id");
            }
        } else {
            // For non-admins the ids map to a shorter list of screens: 4 opens money, 5 settings
            // and 6 links, and ids 7 and 8 fall to the default branch and throw.
            switch (id) {
                case ITEM_MainMENU_MYWORK:
                    Intent intent = new Intent(MainMenuParentActivity.this, DetailTabsActivity.class);
                    intent.putExtra("page", "Orders");
                    startActivity(intent);
                    break;
                case ITEM_MainMENU_CALENDAR:
                    intent = new Intent(MainMenuParentActivity.this, DetailTabsActivity.class);
                    intent.putExtra("page", "Calendar");
                    startActivity(intent);
                    break;
                case ITEM_MainMENU_DOCTORS:
                    intent = new Intent(MainMenuParentActivity.this, DoctorsListActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_MainMENU_TECHNICIANS:
                    intent = new Intent(MainMenuParentActivity.this, AccountMoneyMainActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_MainMENU_MONEY:
                    intent = new Intent(MainMenuParentActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_MainMENU_STATISTIC:
                    intent = new Intent(MainMenuParentActivity.this, LinksActivity.class);
                    startActivity(intent);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown id");
            }
        }

    }

    /**
     * Shows the instructions as a dialog fragment; its checkbox result comes back through
     * onInstructionFragmentInteraction.
     */
    private void showWelcomeScreen() {
        InstructionFragment fragment = InstructionFragment.newInstance();
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onInstructionFragmentInteraction(Boolean checked) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(WELCOME_SCREEN_SHOWN, checked);
        editor.apply();
    }

    private void createMainMenu() {
        // Unhides the logged-in menu items before the menu list fragment replaces the auth
        // fragment in the shared container.
        HIDE_MENU_ITEMS_STATE = false;
        invalidateOptionsMenu();
        MainMenuListFragment mainMenuListFragment = new MainMenuListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment2, mainMenuListFragment).commit();
        // The instructions are shown only to admins who have not checked the box;
        // welcomeScreenShown is the value read in onCreate, so a change made during this run does
        // not stop a second display.
        if (!welcomeScreenShown && isAdmin) {
            showWelcomeScreen();
        }
    }

    @Override
    public void onSignUp(String login, String password) {
        SharedPreferenceHelper.setString(this, "prefLogin", login);
        SharedPreferenceHelper.setString(this, "prefPassword", password);
        SharedPreferenceHelper.setBoolean(this, "is_admin", true);
        SharedPreferenceHelper.setBoolean(this, "passwordSaved", true);
        // The admin record uses id "-1", surname "admin", empty text fields, zero salary, all
        // three criteria set to 1 and account id 1; the login becomes the technician's email
        // field.
        final String technicianId = String.valueOf(-1);
        final String technicianSoname = "admin";
        final String technicianName = "";
        final String technicianPatronymic = "";
        final String technicianPhone = "";
        final String technicianAddress = "";
        final String technicianInformation = "";
        final String technicianTaskField = "";
        final String technicianAvatar = "";
        String technicianSalary = String.valueOf(0);
        // Parsing "0" gives a salary of 0.0 for the Technician constructor.
        double salary = Double.parseDouble(technicianSalary);
        final int technicianCriterionQualityWork = 1;
        final int technicianCriterionSpeedWork = 1;
        final int technicianCriterionProfitability = 1;
        final int technicianAccountId = 1;
        Technician technician = new Technician(technicianId, technicianSoname, technicianName, technicianPatronymic, technicianPhone, login, technicianAddress, technicianInformation, technicianTaskField, technicianAvatar, 0, salary, technicianCriterionQualityWork, technicianCriterionSpeedWork, technicianCriterionProfitability, password, technicianAccountId);
        AddAdminTechnician addAdminTechnician = new AddAdminTechnician(this, technician);
        addAdminTechnician.execute();
        // SendMailTask receives subject, body and recipient in that order, here the sign-up
        // subject, the login and password lines, and the login as address.
        String[] mailTo = new String[3];
        mailTo[0] = getString(R.string.sign_up_data);
        String messageLogin = getString(R.string.current_login_title) + " " + login + "\n" + getString(R.string.current_password) + " " + password;
        mailTo[1] = messageLogin;
        mailTo[2] = login;
        SendMailTask smt = new SendMailTask();
        smt.execute(mailTo);
        createMessageRegistrationAlertDialog();
    }

    @Override
    public void onLogin() {
        isAdmin = SharedPreferenceHelper.isAdmin(this);
        ADTD_Application.isAdmin = isAdmin;
        createMainMenu();
        boolean hasSMSSyncPossibility = SharedPreferenceHelper.hasSMSSyncPossibility(MainMenuParentActivity.this);
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(MainMenuParentActivity.this);
        // SMS sync is offered only when nearby sync is off. With nearby sync on, the button is
        // made visible only if sync is needed; it is not hidden here when no sync is needed.
        if (hasSMSSyncPossibility && !isWifiSyncEnabled) {
            imgBtnSynch.setVisibility(View.VISIBLE);
            imgBtnSynch.setOnClickListener(v -> showMsgHaveSyncPossibilityDialog());
        } else if (isWifiSyncEnabled) {
            if (NeedSyncChecker.needSync()){
                imgBtnSynch.setVisibility(View.VISIBLE);
            }

            imgBtnSynch.setOnClickListener(v -> showMsgNeedSyncDialog());
        } else {
            imgBtnSynch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSendMailForgetPassword(String email, String password) {
        String[] userMail = new String[3];
        userMail[0] = getString(R.string.subject);
        userMail[1] = getString(R.string.need_password) + " " + password;
        userMail[2] = email;
        SendMailTask smt = new SendMailTask();
        smt.execute(userMail);
    }

    /**
     * Holds the registration dialog so onStop can dismiss it.
     */
    AlertDialog alertDialog;

    private void createMessageRegistrationAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialogBuilder.setTitle(getString(R.string.congratulations));
        // Setting Icon to Dialog
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        // Setting Dialog Message
        alertDialogBuilder.setMessage(getString(R.string.sign_up_message)).setCancelable(false)
                .setNegativeButton(getString(R.string.close),
                        (dialog, id) -> {
                            dialog.cancel();
                            onLogin();
                        });
        alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Returns true while the app has never been updated, since install and update times are equal
     * then; if the package lookup fails it logs and returns false.
     */
    public boolean isFirstInstall() {
        boolean result = false;
        long firstInstallTime = 0;
        long lastUpdateTime = 0;
        try {
            firstInstallTime = getPackageManager().
                    getPackageInfo(getPackageName(), 0).firstInstallTime;
            lastUpdateTime = getPackageManager().
                    getPackageInfo(getPackageName(), 0).lastUpdateTime;
            if (firstInstallTime == lastUpdateTime) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true once per update: it compares the stored update time, defaulting to the install
     * time, with the package's last update time and saves the new time on a mismatch. Example:
     * installed at time 100 and never updated, the stored default 100 equals 100, giving false;
     * after an update at 500 it gives true and stores 500, then false on later calls.
     */
    public boolean isInstallFromUpdate() {
        boolean result = false;
        long firstInstallTime = 0;
        long lastUpdateTime = 0;
        long timeFromPreferences;

        try {
            firstInstallTime = getPackageManager().
                    getPackageInfo(getPackageName(), 0).firstInstallTime;
            timeFromPreferences = SharedPreferenceHelper.
                    getLong(this, "time_last_update", firstInstallTime);
            lastUpdateTime = getPackageManager().
                    getPackageInfo(getPackageName(), 0).lastUpdateTime;
            if (timeFromPreferences != lastUpdateTime) {
                SharedPreferenceHelper.setLong(this, "time_last_update", lastUpdateTime);
                result = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void jobAfterGrantedStoragePermission() {
        // backup database if today have not been backuped
        Calendar today = Calendar.getInstance();
        int tmpDayOfYear = today.get(Calendar.DAY_OF_YEAR);
        int currentDayOfYear = SharedPreferenceHelper.getInt(MainMenuParentActivity.this,
                "day_of_year", 0);

        if (tmpDayOfYear != currentDayOfYear) {
            // The progress dialog is shown before the export starts, so onFinishExport has a
            // dialog to dismiss.
            onStartExport();
            BackupData backupData = new BackupData(this, ConstantsValues.TYPE_BACKUP);
            backupData.setOnBackupListener(this);
            backupData.exportToSD();

            // The day is saved right after the export is started, not when it finishes, so a
            // failed export is not retried that day.
            SharedPreferenceHelper.setInt(MainMenuParentActivity.this, "day_of_year", tmpDayOfYear);
        }
    }

    private ProgressDialog progressBar;

    @Override
    public void onFinishExport(String error) {
        String notify = getResources().getString(R.string.export_error);
        if (error == null) {
            notify = getResources().getString(R.string.export_success);
        }
        if (progressBar != null) {
            progressBar.dismiss();
        }
        Toast.makeText(getApplicationContext(), notify, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinishImport(String error) {
        //do nothing;
    }

    @Override
    public void onStartImport() {
        //do nothing;
    }

    /**
     * Replaces progressBar with a new dialog on each export start; onFinishExport dismisses the
     * latest one.
     */
    public void onStartExport() {
        progressBar = new ProgressDialog(this);
        progressBar.setTitle(getString(R.string.progress_bar_export_db_title));
        progressBar.setMessage(getString(R.string.progress_bar_export_db_message));
        progressBar.show();
    }

    /**
     * Explains that SMS sync is available; continue opens the sync settings list, close only
     * cancels the dialog.
     */
    private void showMsgHaveSyncPossibilityDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        // Setting Icon to Dialog
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        // Setting Dialog Message
        alertDialogBuilder.setMessage(R.string.msg_sms_synch_possibility).setCancelable(false)
                .setNegativeButton(getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(getString(R.string.action_continue),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent intent = new Intent(MainMenuParentActivity.this, SyncSettingsListActivity.class);
                                startActivity(intent);
                            }
                        });
        // This local dialog is separate from the alertDialog field, so onStop does not dismiss it.
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show Alert Dialog
        alertDialog.show();
    }

}
