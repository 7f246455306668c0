/*
 * Reads and writes technician rows through the technicians content provider, with one process-wide
 * instance that callers reach through getInstance once newInstance has been given a Context.
 * Creating, updating, soft-deleting and changing a counter all set needSync and needGSync to 1, so
 * the row is picked up by later synchronisation. replace instead writes a row straight into the
 * SQLite table and keeps whatever flags it is given. Rows become Technician objects through
 * cursorToTechnician, which depends on the column order in allColumns. Creating a technician also
 * moves the staged avatar file into place, seeds a price for every prosthesis type, element and
 * rise element, and may start an SMS price sync.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.contentProviders.TechniciansContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.prices.TechnicianPricesGSMSync;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TechniciansDataSource {

    private static final String TAG_DEBUG = "TechniciansDataSource";

    /**
     * Every query, insert and update in this class goes to this provider URI, except replace,
     * which writes to the database directly.
     */
    Uri mUri = TechniciansContentProvider.CONTENT_URI;
    /**
     * The order here is a contract with cursorToTechnician, which reads columns by position (0 is
     * _id, 11 is doctorsCredit, 16 is is_admin), so a column added or moved here must be matched
     * there.
     */
    private String[] allColumns = {
            "_id",
            "soname",
            "name",
            "patronymic",
            "phone",
            "email",
            "address",
            "inform",
            "taskField",
            "avatar",
            "activeOrders_count",
            "doctorsCredit",
            "visible",
            "needSync",
            "needGSync",
            "password",
            "is_admin"
    };

    /**
     * A projection of only _id, used where just the row count matters.
     */
    private String[] idColumn = {"_id"};

    /**
     * Static and set by the constructor, so every instance method uses the Context passed to the
     * first newInstance call.
     */
    private static Context context;

    /**
     * Stays null until newInstance runs, so getInstance returns null before that call.
     */
    private static TechniciansDataSource mInstance;

    public static TechniciansDataSource getInstance() {
        return mInstance;
    }

    /**
     * Only the first call creates the instance; later calls are ignored, including their Context
     * argument.
     */
    public static void newInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TechniciansDataSource(context);
        }
    }

    private TechniciansDataSource(Context context) {
        TechniciansDataSource.context = context;
    }

    /**
     * Inserts a new visible technician with zero active orders and zero credit, then re-reads it,
     * fixes its avatar name and seeds its default prices; when the insert or the read-back yields
     * nothing, an empty Technician is returned instead.
     */
    public Technician createTechnician(final Technician technician) {
        ContentValues values = new ContentValues();
        values.put("soname", technician.soname);
        values.put("name", technician.name);
        values.put("patronymic", technician.patronymic);
        values.put("phone", technician.phone);
        values.put("email", technician.email);
        values.put("address", technician.address);
        values.put("inform", technician.inform);
        values.put("taskField", technician.tackField);
        values.put("avatar", technician.avatar);
        values.put("activeOrders_count", 0);
        values.put("doctorsCredit", 0);
        values.put("visible", 1);
        values.put("needSync", 1);
        values.put("needGSync", 1);
        values.put("password", technician.password);
        values.put("is_admin", technician.isAdmin);

        Uri inserted = context.getContentResolver().insert(mUri, values);

        Technician newTechnician;

        if (inserted != null) {
            // The new row id is taken from path segment 1 of the returned URI, so this depends on
            // the provider answering with a URI of the form table/id.
            String newId = inserted.getPathSegments().get(1);

            // The avatar chosen before the row existed sits at a staging path and can only be
            // named after the technician once the id is known; a failed rename is logged and
            // creation goes on.
            File newAvatar = new File(FilePaths.NEW_TECHNICIAN_AVATAR);

            Log.e("TAG", "newTechnician avatar is exists="+newAvatar.exists());

            if (!newAvatar.renameTo(new File(FilePaths.AVATARS_DIRECTORY,
                    "avatarTechnician" + newId + ".png"))) {
                Log.e(TAG_DEBUG, "Error renaming avatar file");
            }

            // Re-reading the row gives back the values as stored, including the defaults set
            // above.
            Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                    "_id = ?", new String[]{newId}, null);

            if (cursor != null) {
                cursor.moveToFirst();
                newTechnician = cursorToTechnician(cursor);
                newTechnician.avatar = "avatarTechnician" + newId + ".png";
                // Routing through updateTechnician stores the avatar file name and also queues the
                // avatar for nearby sync when that is enabled.
                newTechnician = updateTechnician(newTechnician);
                cursor.close();

                // Prices are seeded only after the technician has a real id, because every price
                // row refers to that id.
                addPricesForTechnician(newTechnician);

            } else {
                newTechnician = new Technician();
            }
        } else {
            newTechnician = new Technician();
        }
        return newTechnician;
    }

    /**
     * Writes every field of the given technician to the row with the same _id, re-reads it and
     * queues its avatar for nearby sync, returning an empty Technician if the read-back query
     * gives no cursor.
     */
    public Technician updateTechnician(Technician technician) {
        Log.i("my_logs", "updateTechnician = ");

        Technician upTechnician;

        String id = technician._id;

        // If a staged avatar exists, it replaces the stored one under the same per-id name; when
        // there is none, the rename fails, that is logged, and the old file stays.
        File newAvatar = new File(FilePaths.NEW_TECHNICIAN_AVATAR);


        Log.e("TAG","NEW_TECHNICIAN_AVATAR is exists ="+newAvatar.exists());
        if (!newAvatar.renameTo(new File(FilePaths.AVATARS_DIRECTORY,
                "avatarTechnician" + id + ".png"))) {
            Log.d(TAG_DEBUG, "Error renaming avatar file");
        }

        ContentValues values = new ContentValues();
        values.put("soname", technician.soname);
        values.put("name", technician.name);
        values.put("patronymic", technician.patronymic);
        values.put("phone", technician.phone);
        values.put("email", technician.email);
        values.put("address", technician.address);
        values.put("inform", technician.inform);
        values.put("taskField", technician.tackField);
        // The avatar column is always set to the per-id file name, whatever the model's avatar
        // field holds.
        values.put("avatar", "avatarTechnician" + id + ".png");
        values.put("activeOrders_count", technician.activeOrdersCount);
        values.put("doctorsCredit", technician.techniciansCredit);
        // Updating also makes a hidden technician visible again, since visible is forced to 1.
        values.put("visible", 1);
        values.put("needSync", 1);
        values.put("needGSync", 1);
        values.put("password", technician.password);
        values.put("is_admin", technician.isAdmin);

        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            upTechnician = cursorToTechnician(cursor);
            cursor.close();

            // Uses the freshly read row, so the queued path matches the stored id.
            addAvatarToNeedSyncElements(upTechnician);

        } else {
            upTechnician = new Technician();
        }

        return upTechnician;
    }

    /**
     * A soft delete: the row stays in the table with visible set to 0, so every list and count
     * here that filters on visible = 1 leaves it out, while getTechnicianById can still find it.
     */
    public void deleteTechnician(Technician technician) {
        String id = technician._id;

        ContentValues values = new ContentValues();
        values.put("soname", technician.soname);
        values.put("name", technician.name);
        values.put("patronymic", technician.patronymic);
        values.put("phone", technician.phone);
        values.put("email", technician.email);
        values.put("address", technician.address);
        values.put("inform", technician.inform);
        values.put("taskField", technician.tackField);
        values.put("avatar", technician.avatar);
        values.put("activeOrders_count", technician.activeOrdersCount);
        values.put("doctorsCredit", technician.techniciansCredit);
        values.put("visible", 0);
        // The sync flags are raised so that the hidden state reaches the other devices like any
        // other change.
        values.put("needSync", 1);
        values.put("needGSync", 1);
        values.put("password", technician.password);
        values.put("is_admin", technician.isAdmin);
        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});

        Log.i("TechniciansDataSource", "Technician with id = '" + id + "' was deleted");
    }

    // реализация метода изменение рейтинга техника

    public void setPlus1Rating(String id, boolean updateCash)
    {
        // Read-modify-write of activeOrders_count: the current value is read, incremented and
        // written back together with only the two sync flags. When updateCash is true,
        // ADTD_Application.update() runs afterwards.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            Technician technician = cursorToTechnician(cursor);
            cursor.close();

            ContentValues values = new ContentValues();
            values.put("activeOrders_count", technician.activeOrdersCount + 1);
            values.put("needSync", 1);
            values.put("needGSync", 1);
            context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});

            if (updateCash) ADTD_Application.update();
        }
    }

    /**
     * Same read-modify-write as setPlus1Rating but decrementing, with the result floored at zero.
     */
    public void setMinus1Rating(String id,boolean updateCash)
    {
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            Technician technician = cursorToTechnician(cursor);
            cursor.close();

            ContentValues values = new ContentValues();
            // Floored at zero so repeated decrements never go negative; for example a count of 0
            // becomes -1 and is then stored as 0.
            int activeOrdersCount = technician.activeOrdersCount - 1;
            if (activeOrdersCount < 0) {
                activeOrdersCount = 0;
            }
            values.put("activeOrders_count", activeOrdersCount);
            values.put("needSync", 1);
            values.put("needGSync", 1);
            context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});

            if (updateCash) ADTD_Application.update();
        }
    }

    /**
     * Adds sum, which may be negative, to the stored credit and floors the total at zero; for
     * example 150 plus -200 gives -50, which is stored as 0.
     */
    public void setTechnicianCredit(double sum, String id, boolean updateCash){
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            Technician technician = cursorToTechnician(cursor);
            cursor.close();

            ContentValues values = new ContentValues();
            double allSum = technician.techniciansCredit + sum;
            if (allSum < 0){
                allSum = 0;
            }
            // The model field techniciansCredit lives in the column named doctorsCredit.
            values.put("doctorsCredit", allSum);
            values.put("needSync", 1);
            values.put("needGSync", 1);
            context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});

            if (updateCash) ADTD_Application.update();
        }
    }

    // утановить заданное значение рейтинга

    public void setRating(String id, int value)
    {
        // Negative values are stored as 0, matching the floor used by setMinus1Rating. Unlike the
        // increment methods, this one never refreshes the application cache.
        if (value < 0)
        {
            value = 0;
        }
        ContentValues values = new ContentValues();
        values.put("activeOrders_count", value);
        values.put("needSync", 1);
        values.put("needGSync", 1);
        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});

    }

    // реализация метода для получения рейтинга техника

    public double getRating(String id)
    {
        // Stays 0 when the query returns no cursor, so a missing lookup reads as a rating of zero.
        double ratValue = 0;
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);

        if (cursor != null)
        {
            cursor.moveToFirst();
            Technician technician = cursorToTechnician(cursor);
            cursor.close();

            // The rating is the active orders count, widened to double.
            ratValue = technician.activeOrdersCount;
            if (ratValue < 0)
            {
                ratValue = 0;
            }
        }
        return ratValue;
    }

    // получить кол-во элементов

    public long getTechniciansListSize() {
        // Counts only visible rows, so soft-deleted technicians are not included.
        long result = 0;

        Cursor cursor = context.getContentResolver().query(mUri, idColumn, "visible = 1", null, null);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }

        return result;
    }

    // получить часть записей

    public HashMap<String,Technician> getPartTechnicians(long fromIndex, long number) {

        HashMap<String,Technician> techniciansList;

        // Paging is done by appending LIMIT and OFFSET to the sort order string; for example
        // fromIndex 20 and number 10 give "soname ASC  LIMIT 10 OFFSET 20", the 21st to 30th
        // technicians by surname.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)", null,
                "soname ASC " +
                        " LIMIT " + number + " OFFSET " + fromIndex);

        if (cursor != null) {
            cursor.moveToFirst();
            // The page is keyed by _id in a HashMap, so the surname order used to pick the page is
            // not kept in the map's iteration order.
            techniciansList = new HashMap<>();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Technician technician = cursorToTechnician(cursor);
                    techniciansList.put(technician._id, technician);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            techniciansList = new HashMap<>();
        }
        return techniciansList;
    }

    /**
     * Lists visible technicians with the most active orders first.
     */
    public List<Technician> getTechniciansByRating()
    {
        List<Technician> techniciansList;

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)", null,
                "activeOrders_count DESC");

        if (cursor != null) {
            cursor.moveToFirst();
            techniciansList = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Technician technician = cursorToTechnician(cursor);
                    techniciansList.add(technician);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            techniciansList = new ArrayList<>();
        }
        return techniciansList;
    }

    /**
     * Lists visible technicians in ascending _id order.
     */
    public List<Technician> getTechnicians() {
        List<Technician> techniciansList;

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)", null,
                "_id ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            techniciansList = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Technician technician = cursorToTechnician(cursor);
                    techniciansList.add(technician);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            techniciansList = new ArrayList<>();
        }
        return techniciansList;
    }

    /**
     * Returns the first row with is_admin = 1, whether or not it is visible; with no admin row,
     * cursorToTechnician sees a zero count and yields an empty Technician.
     */
    public Technician getTechnicianAdmin() {
        Technician technician;

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "is_admin = 1", null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            technician = cursorToTechnician(cursor);
            cursor.close();
        } else {
            technician = new Technician();
        }
        return technician;
    }

    /**
     * Has no visible filter, so a soft-deleted technician can still be loaded by id; an unknown id
     * gives an empty Technician.
     */
    public Technician getTechnicianById(String id) {
        Technician technician;

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "_id = ?", new String[]{id}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            technician = cursorToTechnician(cursor);
            cursor.close();
        } else {
            technician = new Technician();
        }
        return technician;
    }

    /**
     * Inserts the technician or overwrites an existing row that conflicts with it, writing visible
     * and both sync flags exactly as the model holds them instead of forcing them to 1 like the
     * provider-based writes do.
     */
    public void replace(Technician technician) {
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        String sql;

        // values are bound as arguments so quotes in text fields cannot break the statement
        sql = "INSERT OR REPLACE INTO technicians" +
                " (" +
                "_id, " +
                "soname, " +
                "name, " +
                "patronymic, " +
                "phone, " +
                "email, " +
                "address, " +
                "inform, " +
                "taskField, " +
                "avatar, " +
                "activeOrders_count, " +
                "doctorsCredit, " +
                "visible, " +
                "needSync, " +
                "needGSync, " +
                "password, " +
                "is_admin" +
                ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

        // The argument order must match the column list above one for one.
        db.execSQL(sql, new Object[]{
                technician._id,
                technician.soname,
                technician.name,
                technician.patronymic,
                technician.phone,
                technician.email,
                technician.address,
                technician.inform,
                technician.tackField,
                technician.avatar,
                technician.activeOrdersCount,
                technician.techniciansCredit,
                technician.visible,
                technician.needSync,
                technician.needSyncG,
                technician.password,
                technician.isAdmin
        });
    }

    /**
     * Creates one price row for this technician for each prosthesis type, prosthesis element and
     * rise element, each set to a fifth of its base value and tagged with a "kind:id" reference.
     */
    public void addPricesForTechnician(final Technician technician){
        PricesForTechniciansDataSource pricesForTechniciansDataSource = PricesForTechniciansDataSource.getInstance();

        TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();

        List<TypeProsthesis> typeProsthesisList = typesProsthesisDataSource.getTypesProsthesis();

        // For example, a prosthesis type priced 1000 gets a technician price of 200.0 under the
        // reference "typeProsthesis:" followed by the type id.
        for (TypeProsthesis prosthesis : typeProsthesisList){
            PriceForTechnician priceForTechnician = new PriceForTechnician(
                    "-1",
                    technician._id,
                    "typeProsthesis:"+prosthesis._id,
                    prosthesis.price*0.2,
                    1
            );
            // The "-1" id passed to the constructor is the same for every price row created here.
            pricesForTechniciansDataSource.createPrice(priceForTechnician);
        }


        ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();

        List<ElementProsthesis> elementProsthesisList =  elementsProsthesisDataSource.getElementsProsthesisList();

        for (ElementProsthesis elementProsthesis : elementProsthesisList){
            PriceForTechnician priceForTechnician = new PriceForTechnician(
                    "-1",
                    technician._id,
                    "elementProsthesis:"+elementProsthesis._id,
                    elementProsthesis.price*0.2,
                    1
            );

            pricesForTechniciansDataSource.createPrice(priceForTechnician);

        }


        RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();

        List<RiseElement> riseElements = riseElementsDataSource.getRiseElementsList();

        // The fifth of the percent is truncated to an int, so a percent of 15 gives 3 and a
        // percent of 12 gives 2 rather than 2.4.
        for (RiseElement riseElement : riseElements){
            PriceForTechnician priceForTechnician = new PriceForTechnician(
                    "-1",
                    technician._id,
                    "riseElements:"+riseElement._id,
                    (int) (riseElement.percent * 0.2),
                    1
            );
            pricesForTechniciansDataSource.createPrice(priceForTechnician);
        }



        // These flags are read through the application context, not the stored context field.
        boolean syncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
        boolean smsSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

        // The SMS price sync starts only when nearby sync is off and SMS sync is on; with nearby
        // sync on, no SMS sync is started here.
        if (!syncEnabled && smsSyncEnabled) {
            TechnicianPricesGSMSync technicianPricesGSMSync =
                    new TechnicianPricesGSMSync(technician._id);
            technicianPricesGSMSync.execute();
        }

    }

    // переобразоваине  Cursor в запись

    public Technician cursorToTechnician(Cursor cursor) {
        Technician technician;

        // A zero count marks an empty result and yields an empty Technician. Otherwise the current
        // row is read, so the caller must already have moved the cursor onto a row.
        if (cursor.getCount() > 0) {
            technician = new Technician(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getInt(10),
                    cursor.getDouble(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    cursor.getInt(14),
                    cursor.getString(15),
                    cursor.getInt(16)
            );
        } else {
            technician = new Technician();
        }

        return technician;
    }

    /**
     * Registers the technician's avatar file path as an element needing nearby sync, but only when
     * nearby sync is enabled.
     */
    private void addAvatarToNeedSyncElements(Technician technician) {

        boolean syncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(context);

        // The id is parsed as an int for the sync entry, so a non-numeric _id makes
        // Integer.parseInt throw NumberFormatException here.
        if (syncEnabled) {
            // 35 = file table type, 1 = update operation
            SyncHelper.addNeedSyncElement(
                    ConstantsValues.TYPE_SYNC_IMAGE,
                    ConstantsValues.MODE_SYNC_CREATE,
                    Integer.parseInt(technician._id),
                    FilePaths.AVATARS_DIRECTORY + File.separator +
                            "avatarTechnician" + technician._id + ".png"
            );
        }
    }
}
