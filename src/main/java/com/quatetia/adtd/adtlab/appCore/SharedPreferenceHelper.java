/*
 * Wraps the default SharedPreferences. Every read and write goes through getPreferences, so all
 * keys live in one store. Writes use apply(), which updates memory at once and saves to disk in
 * the background. The typed getters and setters are built on generic ones such as getBoolean and
 * setString, each with its own default for a missing key. setMainDevice also copies its value into
 * a static field of ADTD_Application, so the two stay equal only when writes go through it.
 */
package com.quatetia.adtd.adtlab.appCore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quatetia.adtd.adtlab.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Static access to the app's settings, all kept in the default SharedPreferences.
 */
public class SharedPreferenceHelper {
    /**
     * Put before the stored code by getShortCurrency.
     */
    private static final String CURRENCY_SEPARATOR = " ";
    private static final String DEFAULT_SHORT_CURRENCY = "UAH";
    private static final String DEFAULT_FULL_CURRENCY = "Hryvnia";
    /**
     * Fallback for both the current and the admin technician ID.
     */
    private static final String DEFAULT_TECHNICIAN_ID = "1";

    /**
     * Fetched on each call; the framework caches the instance, so repeat calls are cheap.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply() returns at once; a read right afterwards already sees the new value from memory.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        // A value of another type stored under the same key makes these getters throw
        // ClassCastException.
        return getPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static boolean isNearbySyncEnabled(Context context) {
        // The nearby sync switch is stored under the PREFERENCE_IS_WIFI_SYNC_ENABLED key and is
        // off when unset.
        return getBoolean(context, ConstantsValues.PREFERENCE_IS_WIFI_SYNC_ENABLED, false);
    }

    public static void setNearbySyncEnabled(Context context, boolean enabled) {
        setBoolean(context, ConstantsValues.PREFERENCE_IS_WIFI_SYNC_ENABLED, enabled);
    }

    public static boolean isNearbySyncRunning(Context context) {
        // Kept apart from the enabled switch; both default to false.
        return getBoolean(context, ConstantsValues.PREFERENCE_IS_WIFI_SYNC_RUNNING, false);
    }

    public static void setNearbySyncRunning(Context context, boolean running) {
        setBoolean(context, ConstantsValues.PREFERENCE_IS_WIFI_SYNC_RUNNING, running);
    }

    public static boolean isSMSSyncEnabled(Context context) {
        return getBoolean(context, ConstantsValues.PREFERENCE_IS_SMS_SYNCH_CREATE_ENABLED, false);
    }

    public static void setSMSSyncEnabled(Context context, boolean enabled) {
        setBoolean(context, ConstantsValues.PREFERENCE_IS_SMS_SYNCH_CREATE_ENABLED, enabled);
    }

    public static boolean hasSMSSyncPossibility(Context context) {
        // hasSMSSyncPossibility and setSyncPossibility share this key.
        return getBoolean(context, ConstantsValues.HAS_SMS_SYNCHRONIZATION_POSSIBILITY, false);
    }

    public static void setSyncPossibility(Context context, boolean possibility) {
        setBoolean(context, ConstantsValues.HAS_SMS_SYNCHRONIZATION_POSSIBILITY, possibility);
    }

    public static boolean isAdmin(Context context) {
        return getBoolean(context, ConstantsValues.PREFERENCE_IS_ADMIN, false);
    }

    public static boolean isMainDevice(Context context) {
        // Defaults to true, unlike the other flags, so a fresh install counts as the main device.
        return getBoolean(context, ConstantsValues.IS_MAIN_DEVICE, true);
    }

    public static void setMainDevice(Context context, boolean isMainDevice) {
        setBoolean(context, ConstantsValues.IS_MAIN_DEVICE, isMainDevice);
        // Copied into the static field so code reading ADTD_Application.isMainDevice sees the
        // change without reading preferences.
        ADTD_Application.isMainDevice = isMainDevice;
    }

    public static String getCurrentTechnicianID(Context context) {
        // Both technician IDs fall back to "1" when unset.
        return getString(context, ConstantsValues.PREFERENCE_CURRENT_TECHNICIAN_ID, DEFAULT_TECHNICIAN_ID);
    }

    public static String getAdminTechnicianId(Context context) {
        return getString(context, ConstantsValues.ADMIN_TECHNICIAN_ID, DEFAULT_TECHNICIAN_ID);
    }

    public static void setAdminTechnicianId(Context context, String id) {
        setString(context, ConstantsValues.ADMIN_TECHNICIAN_ID, id);
    }

    public static int getLastDetailIdForSync(Context context) {
        return getInt(context, ConstantsValues.LAST_DETAIL_ID_FOR_SYNC, 0);
    }

    public static void setLastDetailIdForSync(Context context, int id) {
        setInt(context, ConstantsValues.LAST_DETAIL_ID_FOR_SYNC, id);
    }

    public static String getPairedDevicePhone(Context context) {
        // Empty string when no phone is stored.
        return getString(context, ConstantsValues.PAIRED_DEVICE_PHONE, "");
    }

    public static void setPairedDevicePhone(Context context, String phone) {
        setString(context, ConstantsValues.PAIRED_DEVICE_PHONE, phone);
    }

    /**
     * The value starts with a separator: callers append it right after a formatted amount, and
     * CurrencyActivity shows it without its first character.
     */
    public static String getShortCurrency(Context context) {
        // With nothing stored this returns " UAH", and with "EUR" stored it returns " EUR";
        // setShortCurrency stores the code without the separator.
        return CURRENCY_SEPARATOR + getString(context, ConstantsValues.PREFERENCE_SHORT_CURRENCY,
                DEFAULT_SHORT_CURRENCY);
    }

    public static void setShortCurrency(Context context, String shortCurrency) {
        setString(context, ConstantsValues.PREFERENCE_SHORT_CURRENCY, shortCurrency);
    }

    public static String getFullCurrency(Context context) {
        return getString(context, ConstantsValues.PREFERENCE_FULL_CURRENCY, DEFAULT_FULL_CURRENCY);
    }

    public static void setFullCurrency(Context context, String fullCurrency) {
        setString(context, ConstantsValues.PREFERENCE_FULL_CURRENCY, fullCurrency);
    }

    /**
     * Returns a copy: the set held by SharedPreferences must not be changed in place.
     */
    public static Set<String> getNeedPutPriceTypeProsthesis(Context context) {
        // The empty default means a missing key yields an empty, editable copy.
        return new HashSet<>(getPreferences(context).getStringSet(
                ConstantsValues.NEED_PUT_PRICE_FOR_TYPE_PROSTHESIS, new HashSet<String>()));
    }

    public static void setNeedPutPriceTypeProsthesis(Context context, Set<String> ids) {
        // Stores a copy, so later changes to the caller's set do not alter what was saved.
        getPreferences(context).edit()
                .putStringSet(ConstantsValues.NEED_PUT_PRICE_FOR_TYPE_PROSTHESIS, new HashSet<>(ids))
                .apply();
    }

    public static boolean needShowSyncMessage(Context context) {
        // Defaults to true, so the message shows until it is turned off.
        return getBoolean(context, ConstantsValues.NEED_SHOW_SYNC_MESSAGE, true);
    }

    public static void setNeedShowSyncMessage(Context context, boolean needShow) {
        setBoolean(context, ConstantsValues.NEED_SHOW_SYNC_MESSAGE, needShow);
    }

    public static boolean getNeedShowSyncAdvantageMessage(Context context) {
        return getBoolean(context, ConstantsValues.NEED_SHOW_SYNC_ADVANTAGE_MESSAGE, true);
    }

    public static void setNeedShowSyncAdvantageMessage(Context context, boolean needShow) {
        setBoolean(context, ConstantsValues.NEED_SHOW_SYNC_ADVANTAGE_MESSAGE, needShow);
    }

    public static boolean needSyncAfterStartAdvertising(Context context) {
        return getBoolean(context, ConstantsValues.NEARBY_NEED_TRY_SYNC_AFTER_ADVERTISING_STARTED, false);
    }

    public static void setNeedSyncAfterStartAdvertising(Context context, boolean needSync) {
        setBoolean(context, ConstantsValues.NEARBY_NEED_TRY_SYNC_AFTER_ADVERTISING_STARTED, needSync);
    }

    public static String getLocalServerName(Context context) {
        // Uses a literal key instead of a ConstantsValues constant, and falls back to
        // LOCAL_SERVER_NAME.
        return getString(context, "local_server_name", ConstantsValues.LOCAL_SERVER_NAME);
    }

    public static void setLocalServerName(Context context, String name) {
        setString(context, "local_server_name", name);
    }

    public static String getRemoteServerName(Context context) {
        // Read-only in this class; it falls back to REMOTE_SERVER_NAME.
        return getString(context, "remote_server_name", ConstantsValues.REMOTE_SERVER_NAME);
    }

    public static int getTheme(Context context) {
        // Holds a style resource ID and falls back to MyMaterialTheme when unset.
        return getInt(context, ConstantsValues.THEME_ID, R.style.MyMaterialTheme);
    }

    public static void setTheme(Context context, int themeId) {
        setInt(context, ConstantsValues.THEME_ID, themeId);
    }

    public static boolean useFingerprint(Context context) {
        // Off unless it has been set.
        return getBoolean(context, ConstantsValues.PREFERENCE_USE_FINGERPRINT, false);
    }

    public static void setUseFingerprint(Context context, boolean use) {
        setBoolean(context, ConstantsValues.PREFERENCE_USE_FINGERPRINT, use);
    }
}
