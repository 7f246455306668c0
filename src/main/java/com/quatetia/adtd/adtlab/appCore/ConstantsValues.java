/*
 * Central table of shared string keys and integer codes: preference and intent keys, detail kinds,
 * sync message types and modes, event and message codes, payment modes and statistic param keys.
 * Integer codes are unique only within their own group. For example, 100 is both COMBINE_ACTION
 * and CAN_NOT_SEND_SMS, and 1 is shared by MODE_SYNC_CREATE, TEMP_DETAIL and MESSAGE_STATE_CHANGE.
 * A value therefore has meaning only next to the field it is compared with. For string keys, the
 * value is what gets looked up, not the field name.
 */
package com.quatetia.adtd.adtlab.appCore;

public class ConstantsValues {
    /**
     * File name of the local database.
     */
    public static final String DB_LOCAL_NAME = "ADTDLocal.db";

    public static final String ADMIN_TECHNICIAN_ID = "admin_technician_id";

    /**
     * Keys for stored settings; renaming a field leaves them unchanged, but changing a string
     * value changes the key itself.
     */
    public static final String PREFERENCE_PASSWORD_SAVED = "passwordSaved";
    public static final String PREFERENCE_EMAIL = "prefLogin";
    public static final String PREFERENCE_PASSWORD = "prefPassword";
    public static final String PREFERENCE_IS_ADMIN = "is_admin";
    public static final String PREFERENCE_DAY_OF_YEAR = "day_of_year";
    public static final String PREFERENCE_TIME_LAST_UPDATE = "time_last_update";
    public static final String PREFERENCE_FULL_CURRENCY = "full_currency";
    public static final String PREFERENCE_SHORT_CURRENCY = "short_currency";
    public static final String PREFERENCE_REQUEST_PASSWORD = "request_password";
    public static final String PREFERENCE_IS_WIFI_SYNC_ENABLED = "is_wifi_sync_enabled";
    public static final String PREFERENCE_IS_WIFI_SYNC_RUNNING = "is_wifi_sync_running";
    public static final String PREFERENCE_CURRENT_TECHNICIAN_ID = "technician_id";
    public static final String PREFERENCE_USE_FINGERPRINT = "use_fingerprint";
    public static final String PREFERENCE_IS_SMS_SYNCH_CREATE_ENABLED = "is_sms_synch_create_enabled";
    public static final String PREFERENCE_IS_FILES_UPDATED = "is_files_updated";

    public static final String SHOW_SPLASH = "show_splash";
    public static final int DATA_LOADED = 1;
    /**
     * The values 0 and 1 tell the technician and doctor variants of a details list apart.
     */
    public static final int TECHNICIANS_DETAILS_LIST = 0;
    public static final int DOCTORS_DETAILS_LIST = 1;

    /**
     * Sync modes 1 to 3. ActionsActivity pairs MODE_SYNC_DELETE with TYPE_SYNC_DELETE_DETAIL when
     * queueing a deletion.
     */
    public static final int MODE_SYNC_CREATE = 1;
    public static final int MODE_SYNC_EDIT = 2;
    public static final int MODE_SYNC_DELETE = 3;

    public static final String MODE_DETAILS_LIST = "mode_details_list";
    /**
     * Values of Detail.typeDetail. ActionsActivity pays only DEFAULT_DETAIL, collects only their
     * ids for sync and refuses to combine any TEMP_DETAIL.
     */
    public static final int DEFAULT_DETAIL = 0;
    public static final int TEMP_DETAIL = 1;
    /**
     * Item view kinds 0 and 1, the same numbers as the detail kinds above.
     */
    public static final int TYPE_ITEM_DOCTOR = 0;
    public static final int TYPE_ITEM_ORDER = 1;

    /**
     * Values 1 and 2 for the backup and synchronization kinds.
     */
    public static final int TYPE_BACKUP = 1;
    public static final int TYPE_SYNCHRONIZATION = 2;

    /**
     * Sync message types. The values are not contiguous: 8, 10 and 12 are skipped, and the highest
     * is 44.
     */
    public static final int TYPE_SYNC_CREATE_DETAIL = 1;
    public static final int TYPE_SYNC_CONFIRM_DETAIL = 2;
    public static final int TYPE_SYNC_HANDSHAKE_PROPOSAL = 3;
    public static final int TYPE_SYNC_HANDSHAKE_CONFIRM = 4;
    public static final int TYPE_SYNC_EDIT_DETAIL = 5;
    public static final int TYPE_SYNC_CACHE = 6;
    public static final int TYPE_SYNC_DELETE_DETAIL = 7;
    public static final int TYPE_SYNC_PAYMENT = 9;
    public static final int TYPE_SYNC_MULTIPLE_PAYMENT = 11;
    public static final int TYPE_SYNC_COMBINE = 13;
    public static final int TYPE_SYNC_CHANGE_PRICE = 14;
    public static final int TYPE_SYNC_TYPE_PROSTHESIS = 15;
    public static final int TYPE_SYNC_DELETE_TYPE_PROSTHESIS = 16;
    public static final int TYPE_SYNC_CAD_CAM = 17;
    public static final int TYPE_SYNC_DELETE_CAD_CAM = 18;
    public static final int TYPE_SYNC_CAST = 19;
    public static final int TYPE_SYNC_DELETE_CAST = 20;
    public static final int TYPE_SYNC_DOCTOR = 21;
    public static final int TYPE_SYNC_DELETE_DOCTOR = 22;
    public static final int TYPE_SYNC_EL_PROSTHESIS = 23;
    public static final int TYPE_SYNC_DELETE_EL_PROSTHESIS = 24;
    public static final int TYPE_SYNC_FULL_DB = 25;
    public static final int TYPE_SYNC_PRICE = 26;
    public static final int TYPE_SYNC_DELETE_PRICE = 27;
    public static final int TYPE_SYNC_PRICE_FOR_TECHNICIAN = 28;
    public static final int TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN = 29;
    public static final int TYPE_SYNC_RISE_ELEMENT = 30;
    public static final int TYPE_SYNC_DELETE_RISE_ELEMENT = 31;
    public static final int TYPE_SYNC_TECHNICIAN = 32;
    public static final int TYPE_SYNC_DELETE_TECHNICIAN = 33;
    public static final int TYPE_SYNC_CHANGE_PASSWORD = 34;
    public static final int TYPE_SYNC_IMAGE = 35;
    public static final int TYPE_SYNC_RECORD = 36;
    public static final int TYPE_SYNC_DECOMPOSE = 37;
    public static final int TYPE_SYNC_CHANGE_LOGIN = 38;
    public static final int TYPE_SYNC_TECHNICIAN_PRICES = 39;
    public static final int TYPE_SYNC_TYPE_PROSTHESIS_PRICES = 40;
    public static final int TYPE_SYNC_ELEMENT_PROSTHESIS_PRICES = 41;
    public static final int TYPE_SYNC_RISE_ELEMENT_PRICES = 42;
    /**
     * The no-sync type is an ordinary value inside the numbered range, 43, not 0 or a negative
     * number.
     */
    public static final int TYPE_SYNC_NONE = 43;
    public static final int TYPE_SYNC_FILE_NAME = 44;

    public static final String NOTIFICATION_SERVICE_NAME = "DTDLabNotificationService";
    public static final String LAUNCH_CALENDAR_ACTIVITY_FROM_NOTIFICATION = "launchCalendarActivityFromNotification";

    public static final String PRISE = "price_for";
    public static final String TYPE_PRISE = "type_price";
    /**
     * Values for the TYPE_PRISE key: 1 for doctor prices, 2 for technician prices.
     */
    public static final int TYPE_PRISE_DOCTOR = 1;
    public static final int TYPE_PRISE_TECHNICIAN = 2;

    public static final String DEVICE_NAME = "device_name";
    public static final String NEED_PUT_PRICE_FOR_TYPE_PROSTHESIS = "need_put_price";
    public static final String NEED_SHOW_SYNC_MESSAGE = "need_show_sync_message";
    public static final String NEED_SHOW_SYNC_ADVANTAGE_MESSAGE = "need_sync_advantage_message";

    public static final String NEARBY_SERVICE_ACTION = "nearby_service_action";
    public static final String NEARBY_NEED_TRY_SYNC_AFTER_ADVERTISING_STARTED = "try_sync_after_advertising_started";

    /**
     * Event codes 50 to 77 form one block without gaps, clear of the 1 to 44 sync types.
     */
    public static final int FAILED_DISCOVERY_SERVICE = 50;
    public static final int SET_PORT = 51;
    public static final int SYNC_ELEMENT_LOADED = 52;
    public static final int WIFI_SYNC_HANDSHAKE_MADE = 53;
    public static final int SHOW_PROGRESS_WAIT = 54;
    public static final int NEXT_DETAIL_ID_RECEIVED = 55;
    public static final int DISCOVERY_STOPPED = 56;
    public static final int NEED_SYNC = 57;
    public static final int ELEMENT_DELIVERED = 58;
    public static final int All_ELEMENTS_RECEIVED = 59;

    public static final int All_ELEMENTS_DELIVERED = 60;
    public static final int REGISTER_WIFI_SERVICE = 61;

    public static final int NSD_SERVICE_REGISTERED = 62;
    public static final int NSD_SERVICE_REGISTER_FAILED = 63;
    public static final int NEARBY_ADVERTISING_STARTED = 64;

    public static final int SENT_FAILURE = 65;
    public static final int NEARBY_ADVERTISING_FAILED = 66;
    public static final int STOP_ADVERTISING = 67;
    public static final int DISCOVERY_STARTED = 68;
    public static final int DISCOVERY_FAILED = 69;
    public static final int DEVICE_CONNECTED = 70;
    public static final int CONNECTION_FAILED = 71;
    public static final int DATA_RECEIVED = 72;
    public static final int HANDSHAKE_PROPOSAL_RECEIVED = 73;
    public static final int NEARBY_ADVERTISING_NEED_RECREATE = 74;
    public static final int DB_DELIVERED = 75;
    public static final int DB_RECEIVED = 76;
    public static final int BLUETOOTH_ENABLED = 77;

    /**
     * Message codes 1 to 7 overlap the low sync types and modes, so they only make sense where
     * they are compared as message codes.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_SENT_DB = 6;
    public static final int MESSAGE_RECEIVED_DB = 7;
    public static final String TOAST = "toast";
    public static final String CHECKED_ACTION = "checked_action";
    //Files keys
    public static final String NUMBER_FILES = "number_files";
    //Settings parameters
    public static final String THEME_ID = "theme";
    /**
     * Local and remote server names used for network service discovery.
     */
    public static final String LOCAL_SERVER_NAME = "DTLab";
    public static final String REMOTE_SERVER_NAME = "DTLabNSD1";
    public static final String SERVICE_ID = "com.quatetia.adtd.adtlab.SERVICE_ID.";

    //Actions
    public static final String STOP_SERVICE = "Stop_Service";
    public static final String NSD_SERVICE_ACTION = "nsd_service_action";
    public static final String DATA_LOADING = "data_loading";
    public static final String MUST_BE_MAIN_DEVICE = "must_be_main_device";
    public static final String IS_MAIN_DEVICE = "main_device";
    public static final String LAST_DETAIL_ID_FOR_SYNC = "detail_id";
    public static final String HAS_SMS_SYNCHRONIZATION_POSSIBILITY = "has_sms_synch_possibility";
    public static final String SEND_GSM_SYNCHRONIZATION_PROPOSAL = "proposal";


    /**
     * Action codes 100 and 101. These are the same numbers as CAN_NOT_SEND_SMS and
     * FAILED_TO_SEND_SMS, and 101 is also ActionsActivity.ACTION_PAYMENT.
     */
    public static final int COMBINE_ACTION = 100;
    public static final int PRINT_ACTION = 101;

    /**
     * Payment modes passed to PaymentTask. ActionsActivity uses PAYMENT_FULL and PAYMENT_DEBT, and
     * only PAYMENT_FULL makes getCash return a non-zero amount.
     */
    public static final int PAYMENT_FULL = 1;
    public static final int PAYMENT_PREPAID_EXPANSE = 2;
    public static final int PAYMENT_DEBT = 3;

    /**
     * Result codes 100 to 103, overlapping the action codes above.
     */
    public static final int CAN_NOT_SEND_SMS = 100;
    public static final int FAILED_TO_SEND_SMS = 101;
    public static final int MULTIPLE_PDF_FILES_GENERATED = 102;
    public static final int ONE_PDF_FILE_GENERATED = 103;

    public static final String PAIRED_DEVICE_PHONE = "+paired_device_phone";
    public static final String SMS_PREFIX = "dtLab";

    //Параметры статистики
    public static final String STATISTIC_WORKS_FIRST_DATE_PARAM_KEY = "STWFirstDateKey";
    /**
     * Date keys come in pairs, a first and a second date for each statistic.
     */
    public static final String STATISTIC_WORKS_SECOND_DATE_PARAM_KEY = "STWSecondDateKey";
    public static final String ACCOUNT_MONEY_WORKS_STATISTIC_FIRST_DATE_PARAM_KEY = "ACMWStatisticFirstDateKey";
    public static final String ACCOUNT_MONEY_WORKS_STATISTIC_SECOND_DATE_PARAM_KEY = "ACMWStatisticSecondDateKey";
}
