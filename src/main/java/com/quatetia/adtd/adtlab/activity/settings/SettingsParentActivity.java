/*
 * Hosts the settings screen: it sets up a toolbar with an up button, reads the admin flag once at
 * creation, and receives item clicks from SettingsListFragment through onSettingsClickListener.
 * Each click's string id is turned into a launch of the matching settings screen. On every resume
 * it starts and binds ADTD_MainService, and on every pause it unbinds. When the connection
 * callback arrives, paramListener is registered with the service, and onPause unregisters it
 * before unbinding. The admin flag decides which screens a click may open.
 */
package com.quatetia.adtd.adtlab.activity.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.CAD_CAMsListActivity;
import com.quatetia.adtd.adtlab.activity.casts.CastsListActivity;
import com.quatetia.adtd.adtlab.activity.currency.CurrencyActivity;
import com.quatetia.adtd.adtlab.activity.db_work.WorkWithDBActivity;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.ElementsProsthesisListActivity;
import com.quatetia.adtd.adtlab.activity.riseElement.RiseElementsListActivity;
import com.quatetia.adtd.adtlab.activity.security.SettingsSecurityActivity;
import com.quatetia.adtd.adtlab.activity.settings.fragment.SettingsListFragment;
import com.quatetia.adtd.adtlab.activity.settings.theme.ThemeActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.SyncSettingsListActivity;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.TypesProsthesisListActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Param;
import com.quatetia.adtd.adtlab.appCore.service.ADTD_MainService;
import com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService;
import com.quatetia.adtd.adtlab.appCore.service.ParamListener;

public class SettingsParentActivity extends ADTD_Activity implements SettingsListFragment.onSettingsClickListener{

    /**
     * Set only in onCreate, so a change to the stored is_admin flag takes effect only after the
     * activity is recreated.
     */
    public boolean isAdmin;
    SharedPreferences mPrefs;
    /**
     * The remote service interface. It stays null until onServiceConnected first runs and is reset
     * only in onServiceDisconnected, which is why onPause checks it before unregistering.
     */
    IADTD_MainCoreService mainCoreService = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_settings_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden while the up arrow is shown; onSupportNavigateUp sends the up arrow
        // to onBackPressed.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Read with a default of false, so a missing key behaves as a non-admin user.
        isAdmin = SharedPreferenceHelper.getBoolean(this, "is_admin", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new intent is built on each resume. startService keeps the service running beyond the
        // binding. bindService with BIND_AUTO_CREATE delivers the binder asynchronously to
        // coreConnection, so mainCoreService may still be null right after this method returns.
        coreIntent = new Intent(this, ADTD_MainService.class);
        startService(coreIntent);
        bindService(coreIntent, coreConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        // The listener is unregistered before unbinding so that the service stops calling
        // paramListener while this screen is paused. A RemoteException is only printed, and the
        // unbind still runs.
        try {
            if (mainCoreService != null)
                mainCoreService.unsetParamListener(paramListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Balances the bindService call made in every onResume.
        unbindService(coreConnection);
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly as Back; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    private static final String TAG_DEBUG = ".activity.settings.SettingsActivity";

    // items for admins
    private static final String ITEM_Settings_ADMIN_CadCams = "1";
    /**
     * These values must equal the decimal strings of the int ids in SettingsItemsData, because
     * SettingsListFragment converts the clicked int by string concatenation. For example, item id
     * 7 arrives here as "7" and matches ITEM_SETTINGS_ADMIN_DB.
     */
    private static final String ITEM_Settings_ADMIN_Casts = "2";
    private static final String ITEM_Settings_ADMIN_ElementsProsthesis = "3";
    private static final String ITEM_Settings_ADMIN_RiseElements = "4";
    private static final String ITEM_Settings_ADMIN_TypesProsthesis = "5";
    private static final String ITEM_SETTINGS_SECURITY = "6";
    private static final String ITEM_SETTINGS_ADMIN_DB = "7";
    private static final String ITEM_SETTINGS_ADMIN_SYNC = "8";
    private static final String ITEM_SETTINGS_ADMIN_CURRENCY = "9";
    private static final String ITEM_SETTINGS_ADMIN_THEME = "10";

    /** Callback for the list items */
    @Override
    public void onSettingsItemClicked(String id) {
        Log.d(TAG_DEBUG, "pressed " + id);
        // For admins, each id opens its own screen. Any id outside "1" to "10" reaches default and
        // throws IllegalArgumentException, so an admin list item added without a matching case
        // here crashes on click.
        if(isAdmin) {
        Intent intent;
            switch (id) {
                case ITEM_Settings_ADMIN_CadCams:
                    intent = new Intent(this, CAD_CAMsListActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_Settings_ADMIN_Casts:
                    intent = new Intent(this, CastsListActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_Settings_ADMIN_ElementsProsthesis:
                    intent = new Intent(this, ElementsProsthesisListActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_Settings_ADMIN_RiseElements:
                    intent = new Intent(this, RiseElementsListActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_Settings_ADMIN_TypesProsthesis:
                    intent = new Intent(this, TypesProsthesisListActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_SETTINGS_SECURITY:
                    intent = new Intent(this, SettingsSecurityActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_SETTINGS_ADMIN_DB:
                    intent = new Intent(this, WorkWithDBActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_SETTINGS_ADMIN_SYNC:
                    intent = new Intent(this, SyncSettingsListActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_SETTINGS_ADMIN_CURRENCY:
                    intent = new Intent(this, CurrencyActivity.class);
                    startActivity(intent);
                    break;
                case ITEM_SETTINGS_ADMIN_THEME:
                    intent = new Intent(this, ThemeActivity.class);
                    startActivity(intent);
                    break;
                default: throw new IllegalArgumentException("Unknown id");
            }
        }else
        {
            // Non-admins go to the security screen whatever id arrives, which fits the non-admin
            // list, whose only entry has id 6.
            Intent intent = new Intent(this, SettingsSecurityActivity.class);
            startActivity(intent);
        }
    }

    ServiceConnection coreConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in the AIDL proxy. If setParamListener throws
            // RemoteException, the service stays bound but the listener is not registered.
            mainCoreService = IADTD_MainCoreService.Stub.asInterface(service);
            try {
                mainCoreService.setParamListener(paramListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the connection to the service is lost; clearing the field makes onPause
            // skip the unregister call.
            mainCoreService = null;
        }
    };

    /**
     * onPause passes this same instance to unsetParamListener, so it must not be replaced between
     * setParamListener and unsetParamListener.
     */
    ParamListener paramListener = new ParamListener.Stub() {

        @Override
        public void onParamsLoaded(Bundle params) throws RemoteException {
        }

        @Override
        public void onParamLoaded(Param param) throws RemoteException {
        }
    };

    /**
     * Rebuilt in each onResume before startService and bindService use it.
     */
    Intent coreIntent;
}
