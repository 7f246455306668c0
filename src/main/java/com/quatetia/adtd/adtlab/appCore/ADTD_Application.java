/*
 * Holds process-wide state for the app: constructing it creates the database data-source
 * singletons, onCreate reads role flags from shared preferences, and static lists hold cached
 * doctors and list rows that screens read. The Updater AsyncTask rebuilds those lists off the main
 * thread, putting each doctor row before that doctor's order rows. When it finishes, it broadcasts
 * so a details screen can refresh, and it may also broadcast a sync request.
 * isUpdateCashOrderRunning and isLoadedOrderCash report whether a rebuild is in progress or done.
 * getContext and getResString depend on s_instance, which the constructor sets, so they work only
 * once the application object exists.
 */
package com.quatetia.adtd.adtlab.appCore;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Debug;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CalculationsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ConfirmedDetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ParamsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.CashOrder;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Param;
import com.quatetia.adtd.adtlab.appCore.models.items.DoctorItem;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.receivers.AlarmReceiverDTDLab;
import com.quatetia.adtd.adtlab.appCore.receivers.WifiReceiver;
import com.quatetia.adtd.adtlab.appCore.utils.NeedSyncChecker;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ADTD_Application extends MultiDexApplication {

    public final static String LENGUAGE = "lenguage";
    /**
     * Set in the constructor so static helpers can reach a Context without being handed one.
     */
    private volatile static ADTD_Application s_instance;
    private static final String TAG_DEBUG = "ADTD_Application";
    /**
     * Filled from SharedPreferenceHelper in onCreate and false before that; updateListItems uses
     * it to pick the admin or the technician queries.
     */
    public static boolean isAdmin;
    /**
     * Also read in onCreate; when false, updateListItems merges in orders still waiting for
     * confirmation.
     */
    public static boolean isMainDevice;
    /**
     * Set elsewhere. When true, Updater replaces it with the result of NeedSyncChecker.needSync(),
     * and onPostExecute resets it to false after sending one sync broadcast.
     */
    public static boolean haveSyncPossibility = false;
    private static boolean activityVisible; // Variable that will check the
    // current activity state
    public volatile static boolean isLoadedOrderCash = false;
    /**
     * Checked by update() and Updater before a rebuild starts, so a second request is dropped
     * while one is marked running.
     */
    private static volatile boolean isUpdateCashOrderRunning = false;
    public static volatile CacheManager cacheManager;
    /**
     * Doctors in the order returned by getDoctorsByRating; refilled in place on each rebuild.
     */
    public static volatile List<Doctor> cashDoctors = new ArrayList<>();
    /**
     * Mixed DoctorItem and OrderItem rows in display order; cleared and refilled in place, so code
     * holding this reference sees the new contents.
     */
    public static volatile ArrayList<ListItem> listItems = new ArrayList<>();
    public static volatile List<List<CashOrder>> cashCreditOrders = new ArrayList<>();
    /**
     * Null unless onCreate registered it; unregisterReceiver() checks for null first.
     */
    WifiReceiver wifiReceiver;
    /**
     * Used only to reschedule alarms after an update install.
     */
    AlarmReceiverDTDLab alarmReceiverDTDLab = new AlarmReceiverDTDLab();

    public ADTD_Application() {
        s_instance = this;
        Log.d(TAG_DEBUG, "constructor");

        // Ends the process at once when a debugger is attached while the application object is
        // being built.
        if (Debug.isDebuggerConnected()) {
            Log.d(TAG_DEBUG, "DEBUG_MODE");
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Log.d(TAG_DEBUG, "NOT DEBUG_MODE");
        }

        // An exception from any newInstance call is printed, and every data source after the
        // failing one is left uncreated.
        try {
            ADTD_LocalDBHelper.newInstance(this);
            CAD_CAMsDataSource.newInstance(this);
            CalculationsDataSource.newInstance(this);
            CastsDataSource.newInstance(this);
            ColorsDataSource.newInstance(this);
            ColorThemesDataSource.newInstance(this);
            DetailsDataSource.newInstance(this);
            TempDetailsForConfirmingDataSource.newInstance(this);
            DoctorsDataSource.newInstance(this);
            TechniciansDataSource.newInstance(this);
            ElementsProsthesisDataSource.newInstance(this);
            ParamsDataSource.newInstance(this);
            PricesDataSource.newInstance(this);
            PricesForTechniciansDataSource.newInstance(this);
            RiseElementsDataSource.newInstance(this);
            TypesProsthesisDataSource.newInstance(this);
            CacheManager.newInstance();
            ConfirmedDetailsDataSource.newInstance(this);
            NeedSyncElsDataSource.newInstance(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("my_logs", "onCreate() ADTD_Application");

        // The receiver is registered only on Android 7.0 and higher with nearby sync enabled. On
        // those versions, manifest-declared receivers no longer get CONNECTIVITY_CHANGE, so
        // registering at runtime is the way to hear it.
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && isWifiSyncEnabled) {
            wifiReceiver = new WifiReceiver();
            IntentFilter intentWIFIFilter = new IntentFilter();
            intentWIFIFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(wifiReceiver, intentWIFIFilter);
        }

        // The roles are read before the first Updater starts, so its first rebuild uses the right
        // queries.
        isAdmin = SharedPreferenceHelper.isAdmin(this);
        isMainDevice = SharedPreferenceHelper.isMainDevice(this);
        Log.d(TAG_DEBUG, "IS_MAIN_DEVICE =" + isMainDevice);

        updateToVersion3_0_1();

        // Plain execute() runs AsyncTasks one at a time on a shared background thread, so
        // InitCacheManager starts only after this Updater finishes.
        try {
            new Updater().execute();
            new InitCacheManager().execute();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs once after each app update, because isInstallFromUpdate records the new timestamp the
     * first time it reports one.
     */
    private void updateToVersion3_0_1(){
        if (isInstallFromUpdate()){
            SharedPreferenceHelper.setBoolean(this, "request_password", false);

            // Alarms are set again for active details after an update.
            alarmReceiverDTDLab.setAllAlarmsForActiveDetail(this);
            // To version 3.0.1
            if (getVersionName(this)
                    .equals("3.0.1")) {

                Set<String> tempSet;
                tempSet = SharedPreferenceHelper
                        .getNeedPutPriceTypeProsthesis(this);

                // Because this is a Set, adding an id that is already present changes nothing.
                tempSet.add("1");
                tempSet.add("2");
                tempSet.add("3");

                SharedPreferenceHelper.setNeedPutPriceTypeProsthesis(this,
                        tempSet);
            }
        }
    }

    /**
     * Overloads Context.unregisterReceiver with no argument. The platform throws
     * IllegalArgumentException for a receiver that is not registered; it is swallowed here, so a
     * repeated call does no harm.
     */
    public void unregisterReceiver() {
        try {
            if (wifiReceiver != null) {
                unregisterReceiver(wifiReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the stored time_last_update, which defaults to firstInstallTime, with the package's
     * lastUpdateTime. On a fresh install both times are equal, so it returns false and stores
     * nothing. After an update, lastUpdateTime differs, so the new time is stored and it returns
     * true, then false on later launches. A failed package lookup returns false.
     */
    public boolean isInstallFromUpdate() {
        try {
            long firstInstallTime = getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).firstInstallTime;
            long timeLastUpdate =
                    SharedPreferenceHelper.getLong(this, "time_last_update",
                            firstInstallTime);

            long lastUpdateTime = getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).lastUpdateTime;

            if (timeLastUpdate != lastUpdateTime) {
                SharedPreferenceHelper.setLong(this,
                        "time_last_update",
                        lastUpdateTime);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Returned as "0" when the package lookup fails.
        String versionName = "0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            Log.e("TAG", "Version NAME =" + packageInfo.versionName);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        return versionName;
    }

    /**
     * Reflects the last activityResumed or activityPaused call; activities must call these from
     * their own lifecycle methods.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static Context getContext() {
        return s_instance;
    }

    /**
     * Works only after the constructor has set s_instance.
     */
    public static String getResString(int id) {
        return getContext().getString(id);
    }

    public static void update() {
        Log.d(TAG_DEBUG, "update:!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // Skipped while a rebuild is marked running; the Updater checks the flag again on its
        // background thread.
        if (!isUpdateCashOrderRunning) {
            Log.d(TAG_DEBUG, "update:start");
            new Updater().execute();
        }
    }

    /**
     * For each doctor, stores the sum of that doctor's debts on the Doctor and loads that doctor's
     * orders. A doctor with orders is added followed by its sorted OrderItems; doctors with none
     * are held back and appended at the end. Example: A with two orders, B with none and C with
     * one give [A, a1, a2, C, c1, B]. It always returns false.
     */
    private static boolean updateListItems() {
        Log.d("my_logs", "!!!!!!!!!!!!!!!!!!!!!!!!!! updateListItems");
        isUpdateCashOrderRunning = true;
        isLoadedOrderCash = false;
        DoctorsDataSource doctorDS = DoctorsDataSource.getInstance();
        DetailsDataSource detailDS = DetailsDataSource.getInstance();
        TempDetailsForConfirmingDataSource tempDetailDS = TempDetailsForConfirmingDataSource
                .getInstance();
        cashDoctors.clear();
        cashDoctors.addAll(doctorDS.getDoctorsByRating());

        listItems.clear();

        ArrayList<ListItem> emptyDoctors = new ArrayList<>();
        // Sort detail orders on categories
        for (Doctor innerDoctor : cashDoctors) {
            List<Detail> tempOrders;

            innerDoctor.doctorsCredit = detailDS.getSumDoctorsDebts(innerDoctor._id);

            if (isAdmin) {
                tempOrders = detailDS
                        .getOrdersByDoctorForAdmin(innerDoctor._id);
            } else {
                tempOrders = detailDS
                        .getOrdersByDoctorForTechnician(innerDoctor._id);
            }

            // Details waiting for confirmation are merged in only on a device that is not the main
            // device.
            if (!isMainDevice) {
                List<Detail> tempTempOrders;
                if (isAdmin) {
                    tempTempOrders = tempDetailDS
                            .getAddedOrdersByDoctorForAdmin(innerDoctor._id);
                } else {
                    tempTempOrders = tempDetailDS
                            .getAddedOrdersByDoctorForTechnician(innerDoctor._id);
                }
                tempOrders.addAll(tempTempOrders);
            }

            if (tempOrders.size() > 0) {

                listItems.add(new DoctorItem(innerDoctor));
            } else {
                emptyDoctors.add(new DoctorItem(innerDoctor));
            }

            // OrderVisualiser groups the orders first; Collections.sort then applies Detail's
            // natural ordering to the result.
            List<Detail> sortedTempOrders = OrderVisualiser.sortCombinedOrders(tempOrders);

            tempOrders.clear();

            Collections.sort(sortedTempOrders);

            for (Detail detail : sortedTempOrders) {

                OrderItem temp = OrderVisualiser.makeOrderItem(detail);

                listItems.add(temp);
            }
        }
        if (!emptyDoctors.isEmpty()) {
            listItems.addAll(emptyDoctors);
        }
        isLoadedOrderCash = true;
        isUpdateCashOrderRunning = false;

        return false;
    }

    private static class Updater extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("my_logs", "doInBackground UUUUUUUUUUUUUUUUUUUUUUUUU Updater");
            if (!isUpdateCashOrderRunning) {
                try {
                    // A RuntimeException clears the running flag so later updates can start;
                    // isLoadedOrderCash stays false.
                    updateListItems();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    isUpdateCashOrderRunning = false;
                }
            }

            Log.d("my_logs", "haveSyncPossibility = " + haveSyncPossibility);

            // The sync check runs even when the rebuild was skipped.
            if (haveSyncPossibility) {
                haveSyncPossibility = NeedSyncChecker.needSync();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Intent broadcastIntent = new Intent(
                    "com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity");

            ADTD_Application.getContext().sendBroadcast(broadcastIntent);

            if (!isUpdateCashOrderRunning) {
                Log.d(TAG_DEBUG, "UPDATE: FINISH -> " + this);
            }
            if (haveSyncPossibility) {

                // Cleared before broadcasting, so each sync request yields one broadcast until
                // something sets the flag again.
                haveSyncPossibility = false;

                Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);

                ADTD_Application.getContext().sendBroadcast(intent);
            }

        }
    }

    /**
     * Unselects every OrderItem in listItems; DoctorItem rows are left as they are.
     */
    public static void clearCheckMarks() {
        for (ListItem item : listItems) {
            if (item instanceof OrderItem) {
                OrderItem tmpOrderItem = (OrderItem) item;
                if (tmpOrderItem.isSelected()) {
                    tmpOrderItem.setSelected(false);
                }
            }
        }
    }
    /**
     * Loaded from assets on first use and reused after that.
     */
    private static Typeface mTypeface;
    public static Typeface getTypeFace(){
        if(mTypeface == null)
            mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        return mTypeface;
    }
    /**
     * Stores the CacheManager singleton in the static field, which stays null until this task
     * runs. If no moneyChar parameter exists, it seeds one from the moneyFormat string followed by
     * the short currency from preferences.
     */
    private static class InitCacheManager extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            cacheManager = CacheManager.getInstance();

            // Update default currency value
            if (cacheManager.getParamValue("moneyChar") == null) {

                cacheManager.updateParam(
                        new Param("moneyChar",
                                getResString(R.string.moneyFormat)
                                        + SharedPreferenceHelper
                                        .getShortCurrency(getContext()), 1, 1));
            }
            return null;
        }
    }

    /* Check whether the device supports telephony */
    public static boolean hasTelephony() {
        boolean telephonySupported = ADTD_Application.getContext()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        return telephonySupported;
    }

}
