/*
 * Reads and writes cast records through the casts content provider, keeping one shared static
 * Context that newInstance must set before getInstance returns anything but null. createCast
 * inserts a row, moves the pending avatar file to avatarCast<id>.png, reads the row back and
 * passes it to updateCast. updateCast rewrites the row, and when nearby sync is on it queues the
 * avatar file for sync. Removal through deleteCast only hides a row by setting visible to 0.
 * insert and replace bypass the provider and write the casts table directly through the local
 * database helper.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.contentProviders.CastsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Класс работы с бд таблицы литейщиков.
*/

public class CastsDataSource {
    /**
     * Every provider call in this class targets this URI; insert and replace instead write to the
     * table by name.
     */
    Uri mUri = CastsContentProvider.CONTENT_URI;

    /**
     * cursorToCast reads columns by position 0 to 11, so this order must match its constructor
     * arguments.
     */
    private String[] allColumns = { "_id",
            "soname", "name", "patronymic",
            "phone", "email", "address",
            "info", "avatar", "visible",
            "needSync", "is_default" };

    /**
     * Used only for counting, so no other columns are fetched.
     */
    private String[] idColumn = { "_id" };

    private static CastsDataSource mInstance = null;
    /**
     * Static and set by the constructor, so the single instance and every method share whichever
     * context came first.
     */
    private static Context context;

    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.CastsDataSource";
    /* singleton */
    public static CastsDataSource getInstance(){
        // Returns null until newInstance has been called once.
        return mInstance;
    }

    /* constructor */
    public static void newInstance(Context context){
        // Later calls are ignored, so a second context never replaces the first.
        if (mInstance == null) {
            mInstance = new CastsDataSource(context);
        }
    }

    private CastsDataSource(Context context) {
        CastsDataSource.context = context;
    }


    /**
     * Создаем литейщика в БД.
     * @param element - объект литейщика, который надо создать в БД
     * @return возвращаем объект литейщика, который создали в БД
     */
    public Cast createCast(Cast element) {
        // Clears is_default on every row whose _id differs from element._id before the new row is
        // written with its own flag.
        if (element.isDefault == 1){
            makeNotDefault(element._id);
        }

        ContentValues values = new ContentValues();
        values.put("soname", element.soname);
        values.put("name", element.name);
        values.put("patronymic", element.patronymic);
        values.put("phone", element.phone);
        values.put("email", element.email);
        values.put("address", element.address);
        values.put("info", element.inform);
        values.put("avatar", element.avatar);
        // New rows are always visible and flagged for sync, whatever the element carries.
        values.put("visible", 1);
        values.put("needSync", 1);
        values.put("is_default", element.isDefault);

        //Вставка данных
        Uri uri = context.getContentResolver().insert(mUri, values);

        // A null URI means the provider did not insert, and an empty Cast is returned.
        if (uri != null) {
            //получаем id вставленной строки в БД
            String newId = uri.getPathSegments().get(1);

            //сохраняем аватар
            File file = new File(FilePaths.NEW_CAST_AVATAR);
            // A failed rename is only logged; the row is still created.
            File dest = new File(FilePaths.AVATARS_DIRECTORY, "avatarCast" + newId + ".png");
            if(!file.renameTo(dest))
                Log.d(TAG_DEBUG, "Error renaming avatar file");

            Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                    "_id = '"+ newId +"'"
                    , null, null);

            //готовим результат.
            Cast cast;
            // If the query yields no cursor, an empty Cast is returned although the row exists.
            if (cursor != null) {
                cursor.moveToFirst();
                cast = cursorToCast(cursor);
                // The avatar name is set before updateCast, which rewrites the row and may queue
                // the avatar for sync.
                cast.avatar = "avatarCast" + newId + ".png";
                cast = updateCast(cast);
                cursor.close();
            } else {
                cast = new Cast();
            }
            return cast;
        } else {
            return new Cast();
        }
    }

    /**
     * Обновляем объект литейщика в БД, используя _id объекта
     * @param element - объект, который хотите обновить
     * @return возвращаем объект литейщика после обновления, если все прошло удачно
     */
    public Cast updateCast(Cast element) {
        String id = element._id;

        //сохраняем аватар
        File file = new File(FilePaths.NEW_CAST_AVATAR);
        // The avatar name is derived from the id, so each cast has one file, e.g. id 7 gives
        // avatarCast7.png.
        File dest = new File(FilePaths.AVATARS_DIRECTORY, "avatarCast" + id + ".png");
        if(!file.renameTo(dest))
            Log.d(TAG_DEBUG, "Error renaming avatar file");

        // Runs before the update, so the other default rows are cleared even if the update then
        // matches nothing.
        if (element.isDefault == 1){
            makeNotDefault(id);
        }

        ContentValues values = new ContentValues();
        values.put("soname", element.soname);
        values.put("name", element.name);
        values.put("patronymic", element.patronymic);
        values.put("phone", element.phone);
        values.put("email", element.email);
        values.put("address", element.address);
        values.put("info", element.inform);
        // The stored avatar name is always derived from the id; element.avatar is ignored here.
        values.put("avatar", "avatarCast" + id + ".png");
        values.put("visible", 1);
        values.put("needSync", 1);
        values.put("is_default", element.isDefault);

        //обновление
        context.getContentResolver().update(mUri, values,
                "_id = '"+ id +"'",null);

        // проверяем тот ли объект обновили в БД ли нет
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "_id = '"+ id +"'"
                , null, null);

        //готовим результат.
        Cast cast;
        // The sync entry is queued only when the read-back cursor exists.
        if (cursor != null) {
            cursor.moveToFirst();
            cast = cursorToCast(cursor);
            cursor.close();
            Log.i(TAG_DEBUG,  "Литейщик с ид = '"+id+"' был обновлен");
            addAvatarToNeedSyncElements(cast);
        } else {
            cast = new Cast();
        }
        return cast;
    }

    /**
     * Queues the cast's avatar path with the current time when nearby sync is enabled in
     * preferences. Integer.parseInt throws NumberFormatException if _id is not numeric, as for a
     * Cast whose _id is not a number.
     */
    private void addAvatarToNeedSyncElements(Cast cast) {
        boolean isSyncOn = SharedPreferenceHelper.isNearbySyncEnabled(context);
        if(isSyncOn) {
            NeedSyncElement needSyncElement = new NeedSyncElement(-1, 35, 1, Integer.parseInt(cast._id), FilePaths.AVATARS_DIRECTORY + File.separator + "avatarCast"+ cast._id + ".png", System.currentTimeMillis());
            NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();
            needSyncElsDataSource.createNeedSyncElement(needSyncElement);
        }
    }

    /**
     * Скрываем объект литейщика в БД (visible = 0)
     * @param element - литейщик, которого нужно удалить
     */
    public void deleteCast(Cast element) {
        // Hides the row instead of deleting it: visible becomes 0, needSync becomes 1, and the
        // other fields are rewritten from the element.
        String id = element._id;
        ContentValues values = new ContentValues();
        values.put("soname", element.soname);
        values.put("name", element.name);
        values.put("patronymic", element.patronymic);
        values.put("phone", element.phone);
        values.put("email", element.email);
        values.put("address", element.address);
        values.put("info", element.inform);
        values.put("avatar", element.avatar);
        values.put("visible", 0);
        values.put("needSync", 1);
        values.put("is_default", element.isDefault);

        //обновление
        context.getContentResolver().update(mUri, values,
                "_id = '"+ id +"'",null);

        Log.i(TAG_DEBUG,  "Литейщик с ид = '"+id+"' был удален");
    }

    /**
     * Возвращаем количество видимых литейщиков в бд
     * @return возвращаем количество литейщиков
     */
    public long getCastsListSize() {
        // Counts only visible rows, matching what getPartCasts and getAllCasts return.
        Cursor cursor = context.getContentResolver().query(mUri, idColumn,
                "visible = 1"
                , null, null);
        long count;

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }else{
            count = 0;
        }

        return count;
    }

    /**
     * Возвращаем определенное количество строк в бд
     * @return возвращаем объекты литейщиков в Hashmap
     */
    public HashMap<String, Cast> getPartCasts(long startPos, long count) {
        HashMap<String, Cast> elements;

        // The LIMIT and OFFSET are appended to the sort clause; e.g. startPos 20 and count 10 give
        // the 21st to 30th visible casts by soname. The HashMap keyed by _id does not keep that
        // order.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)"
                , null, "soname ASC  LIMIT "+count+" OFFSET "+startPos);

        if (cursor != null) {
            cursor.moveToFirst();
            elements = new HashMap<>();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Cast cast = cursorToCast(cursor);
                    elements.put(cast._id, cast);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }else{
            elements = new HashMap<>();
        }

        return elements;
    }

    /**
     * Возвращаем все объекты списка литейщиков, которые видимы
     */
    public List<Cast> getAllCasts() {
        List<Cast> elements;

        // Sorting by is_default DESC puts the default cast first.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)"
                , null, "is_default DESC");

        if (cursor != null) {
            cursor.moveToFirst();
            elements = new ArrayList<>();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Cast cast = cursorToCast(cursor);
                    elements.add(cast);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }else{
            elements = new ArrayList<>();
        }

        return elements;
    }

    /**
     * Возвращаем объект литейщика по id
     * @param id - id литейщика
     */
    public Cast getCastById(String id) {
        Cast cast;

        // The id is compared unquoted, unlike the quoted ids used elsewhere.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "_id = " + id,
                null, null);

        if (cursor != null) {
            // With no matching row, cursorToCast sees a count of zero and returns an empty Cast.
            cursor.moveToFirst();
            cast = cursorToCast(cursor);
            cursor.close();
        } else {
            cast = new Cast();
        }
        return cast;
    }

    /**
     * Удаляем всех литейщиков из БД
     * @return возвращаем true, если была удалена хотя бы одна строка
     */
    public boolean deleteCasts() {
        // Deletes every row, hidden ones included, unlike deleteCast.
        return context.getContentResolver().delete(mUri, null, null) > 0;
    }


    /**
     * Sets is_default to 0 on all other default rows, so the cast with newDefCastId is the only
     * one left that can still have the flag.
     */
    private void makeNotDefault(String newDefCastId) {
        ContentValues values = new ContentValues();
        values.put("is_default", 0);

        //обновление
        context.getContentResolver().update(mUri, values,
                "_id != '"+ newDefCastId +"' AND is_default=1",null);
    }


    /**
     * INSERT OR REPLACE overwrites any row with the same _id. String.valueOf turns null fields
     * into the text "null".
     */
    public void insert(Cast cast){
        Log.d(TAG_DEBUG, "REPLACE CAST"+cast);
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        String command = "INSERT OR REPLACE INTO casts" +
                " (_id, soname, name, patronymic, phone, email, address, info, avatar, visible, needSync, is_default)" +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        db.execSQL(command, new Object[]{
                cast._id,
                String.valueOf(cast.soname),
                String.valueOf(cast.name),
                String.valueOf(cast.patronymic),
                String.valueOf(cast.phone),
                String.valueOf(cast.email),
                String.valueOf(cast.address),
                String.valueOf(cast.inform),
                String.valueOf(cast.avatar),
                cast.visible,
                cast.needSync,
                cast.isDefault});

        // Runs after the write, so the other defaults are cleared only once this row is stored.
        if (cast.isDefault == 1){
            makeNotDefault(cast._id);
        }
    }


    /**
     * Same write as insert, but does not clear is_default on other rows.
     */
    public void replace(Cast cast){
        Log.d(TAG_DEBUG, "REPLACE CAST"+cast);
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        String command = "INSERT OR REPLACE INTO casts" +
                " (_id, soname, name, patronymic, phone, email, address, info, avatar, visible, needSync, is_default)" +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        db.execSQL(command, new Object[]{
                cast._id,
                String.valueOf(cast.soname),
                String.valueOf(cast.name),
                String.valueOf(cast.patronymic),
                String.valueOf(cast.phone),
                String.valueOf(cast.email),
                String.valueOf(cast.address),
                String.valueOf(cast.inform),
                String.valueOf(cast.avatar),
                cast.visible,
                cast.needSync,
                cast.isDefault});
    }

    /**
     * Создаем объект литейщика из текущей строки курсора
     * @param cursor - курсор с данными
     * @return объект литейщика
     */
    public Cast cursorToCast(Cursor cursor) {
        Cast cast;
        // Checks the cursor's total row count, not its position, so the caller must have moved it
        // onto a row.
        if (cursor.getCount() > 0) {
            cast = new Cast(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7),
                    cursor.getString(8), cursor.getInt(9), cursor.getInt(10),
                    cursor.getColumnCount() > 11 ? cursor.getInt(11) : 0);
        } else {
            cast = new Cast();
        }

        return cast;
    }
}
