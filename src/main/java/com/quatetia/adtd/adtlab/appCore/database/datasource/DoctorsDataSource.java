/*
 * Stores and edits doctor records through DoctorsContentProvider, maps rows to Doctor objects, and
 * keeps each doctor's avatar file named after the row id. A single instance is made by newInstance
 * and fetched by getInstance, and the context it receives is held in a static field for all later
 * calls. Nearly every write sets needSync and needGSync to 1 so the row is marked for syncing.
 * Several writes then call ADTD_Application.update(), some only when the caller asks for it
 * through needUpdateCash. Deleting only hides a doctor by setting visible to 0, and the list and
 * count queries return visible rows only.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.contentProviders.DoctorsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoctorsDataSource {
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.DoctorsDataSource";

    private static Context context;
    Uri mUri = DoctorsContentProvider.CONTENT_URI;

    private static DoctorsDataSource mInstance;

    /**
     * Column order here is the index order cursorToDoctor reads, from 0 for _id to 14 for
     * needGSync; adding or moving a column means changing both places together.
     */
    private String[] allColumns = { "_id",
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
            "needGSync"};

    private String[] idColumn = { "_id" };


    /**
     * Returns null until newInstance has run.
     */
    public static DoctorsDataSource getInstance(){
        return mInstance;
    }

    private DoctorsDataSource(Context context) {
        DoctorsDataSource.context = context;
    }

    /**
     * Only the first call stores the context, and it goes into a static field shared by every
     * later call.
     */
    public static void newInstance(Context context){
        if(mInstance==null){
            mInstance = new DoctorsDataSource(context);
        }
    }
    /** Создание нового объекта БД "Врачи"
     * @param doctor - Врач */
    public Doctor createDoctor(Doctor doctor) {
        // A new doctor starts with zero active orders and zero credit, visible, and flagged for
        // both syncs; _id is left for the provider to assign.
        ContentValues values = new ContentValues();
        values.put("soname", doctor.soname);
        values.put("name", doctor.name);
        values.put("patronymic", doctor.patronymic);
        values.put("phone", doctor.phone);
        values.put("email", doctor.email);
        values.put("address", doctor.address);
        values.put("inform", doctor.inform);
        values.put("taskField", doctor.tackField);
        values.put("avatar", doctor.avatar);
        values.put("activeOrders_count", 0);
        values.put("doctorsCredit", 0);
        values.put("visible", 1);
        values.put("needSync", 1);
        values.put("needGSync", 1);
        Uri resultUri = context.getContentResolver().insert(mUri, values);

        if(resultUri!=null){
            // The new row id is the second path segment of the returned Uri; with id 42 the
            // temporary avatar file is moved to avatar42.png in the avatars directory.
            String id = resultUri.getPathSegments().get(1);

            //add file to local storage
            File avatarTempMove = new File(FilePaths.NEW_DOCTOR_AVATAR);
            // A failed rename, such as when no temporary avatar file exists, is only logged, and
            // creation carries on.
            if(!avatarTempMove.renameTo(new File(FilePaths.AVATARS_DIRECTORY, "avatar"+id+".png"))){
                Log.d(TAG_DEBUG, "Error renaming avatar file");
            }

            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
            if(cursor!=null){
                cursor.moveToFirst();
                Doctor newDoctor = cursorToDoctor(cursor);
                newDoctor.avatar = "avatar"+id+".png";
                // The re-read doctor goes through updateDoctor, which stores the id-based avatar
                // name, queues the avatar for nearby sync and refreshes the cache; its re-read
                // record is what createDoctor returns.
                Doctor addedDoctor = updateDoctor(newDoctor);
                cursor.close();
                ADTD_Application.update();
                return addedDoctor;
            }
        }
        // Returned when insert gave no Uri or the query gave no cursor.
        return new Doctor();
    }
    /** Обновление записи
     * @param doctor - Врач
     * @return Обновленная запись с указанным ИД */
    public Doctor updateDoctor(Doctor doctor) {

        // The passed doctor must carry the stored _id, because both the avatar file name and the
        // row match come from it.
        String id = doctor._id;

        //add file to local storage
        File avatarTempMove = new File(FilePaths.NEW_DOCTOR_AVATAR);
        // Any pending temporary avatar file is moved to this doctor's avatar name; when none is
        // pending the rename fails and only a log line is written.
        if(!avatarTempMove.renameTo(new File(FilePaths.AVATARS_DIRECTORY, "avatar"+id+".png"))){
            Log.d(TAG_DEBUG, "Error renaming avatar file");
        }

        ContentValues values = new ContentValues();

        // Перечисление обновляемых данных
        values.put("soname", doctor.soname);
        values.put("name", doctor.name);
        values.put("patronymic", doctor.patronymic);
        values.put("phone", doctor.phone);
        values.put("email", doctor.email);
        values.put("address", doctor.address);
        values.put("inform", doctor.inform);
        values.put("taskField", doctor.tackField);
        // The avatar column is always rewritten as avatar<id>.png and visible is forced to 1, so
        // updating a hidden doctor shows it again; the object's own avatar and visible values are
        // ignored.
        values.put("avatar", "avatar"+id+".png");
        values.put("activeOrders_count", doctor.activeOrdersCount);
        values.put("doctorsCredit", doctor.doctorsCredit);
        values.put("visible", 1);
        values.put("needSync", 1);
        values.put("needGSync", 1);

        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});

        // Анализ обновленных данных
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        Doctor concreteUser;
        // The re-read stored values are what feed the avatar sync entry and the application cache
        // refresh.
        if(cursor!=null){
            cursor.moveToFirst();
            concreteUser = cursorToDoctor(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "Доктор с ид = '"+id+"' был обновлен");
            addAvatarToNeedSyncElements(concreteUser);
            ADTD_Application.update();
            return concreteUser;
        }

        return new Doctor();
    }
    /** Удаление записи (запись помечается невидимой)
     * @param doctor - Врач */
    public void deleteDoctor(Doctor doctor) {
        // Soft delete: all columns are rewritten from the object with visible set to 0, so the row
        // stays in the table and is still marked for sync, but the visible-only queries skip it.
        String id = doctor._id;
        ContentValues values = new ContentValues();

        // Перечисление обновляемых данных
        values.put("soname", doctor.soname);
        values.put("name", doctor.name);
        values.put("patronymic", doctor.patronymic);
        values.put("phone", doctor.phone);
        values.put("email", doctor.email);
        values.put("address", doctor.address);
        values.put("inform", doctor.inform);
        values.put("taskField", doctor.tackField);
        values.put("avatar", doctor.avatar);
        values.put("activeOrders_count", doctor.activeOrdersCount);
        values.put("doctorsCredit", doctor.doctorsCredit);
        values.put("visible", 0);
        values.put("needSync", 1);
        values.put("needGSync", 1);

        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});

        ADTD_Application.update();
        Log.i(TAG_DEBUG, "Доктор с ид = '"+id+"' был удален");
    }
    /** Добавление к счетчику активных прийомов на 1
     * @param id - ИД доктора
     * @param needUpdateCash - true - нужно обновить кеш у ADTD_Application */
    public void setPlus1Rating(String id, boolean needUpdateCash) {
        // Reads the current count and writes count plus one, e.g. 3 becomes 4; if no row has this
        // id the following update matches nothing.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if(cursor!=null){
            cursor.moveToFirst();
            Doctor concreteUser = cursorToDoctor(cursor);
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("activeOrders_count", concreteUser.activeOrdersCount+1);
            values.put("needSync", 1);
            values.put("needGSync", 1);

            context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});
            // When needUpdateCash is false the cache refresh is left to the caller.
            if(needUpdateCash==true){
                ADTD_Application.update();
            }
        }
    }
    /** Отъятие от счетчика активных прийомов на 1
     * @param id - ИД доктора
     * @param needUpdateCash - true - нужно обновить кеш у ADTD_Application */
    public void setMinus1Rating(String id, boolean needUpdateCash) {
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if(cursor!=null){
            cursor.moveToFirst();
            Doctor concreteUser = cursorToDoctor(cursor);
            cursor.close();
            ContentValues values = new ContentValues();
            // The decrement floors at zero: a count of 0 would give -1 and is stored as 0.
            int result = concreteUser.activeOrdersCount-1;
            if(result<0){
                result = 0;
            }
            values.put("activeOrders_count", result);
            values.put("needSync", 1);
            values.put("needGSync", 1);
            context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});
            if(needUpdateCash==true){
                ADTD_Application.update();
            }
        }
    }
    /** Изменение долга доктора на value (не ниже 0)
     * @param value - изменение долга
     * @param id - ИД доктора
     * @param needUpdateCash - true - нужно обновить кеш у ADTD_Application */
    public void setDoctorCredit(double value, String id, boolean needUpdateCash) {
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if(cursor!=null){
            cursor.moveToFirst();
            Doctor concreteUser = cursorToDoctor(cursor);
            cursor.close();
            ContentValues values = new ContentValues();
            // value is added, so a negative value lowers the debt; with credit 50 and value -80
            // the sum -30 is stored as 0.
            double result = concreteUser.doctorsCredit+value;
            if(result<0){
                result = 0;
            }
            values.put("doctorsCredit", result);
            values.put("needSync", 1);
            values.put("needGSync", 1);

            context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});

            if(needUpdateCash==true){
                ADTD_Application.update();
            }
        }
    }
    /** Установка рейтинга в значение rating
     * @param id - ИД доктора
     * @param rating - рейтинг */
    public void setRating(String id, int rating) {
        // Writes the count directly, with negatives stored as 0 (e.g. -2 becomes 0); unlike the
        // other counter setters it never refreshes the application cache.
        ContentValues values = new ContentValues();
        int result = rating;
        if(rating<0){
            result = 0;
        }
        values.put("activeOrders_count", result);
        values.put("needSync", 1);
        values.put("needGSync", 1);

        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});
    }
    /**
     * Returns the active-order count as a double floored at 0, or 0 when the provider gives no
     * cursor.
     */
    public double getRating(String id){
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if(cursor!=null){
            cursor.moveToFirst();
            Doctor concreteUser = cursorToDoctor(cursor);
            cursor.close();
            double result = concreteUser.activeOrdersCount;
            if(result<0){
                result = 0;
            }
            return result;
        }

        return 0;
    }
    /** Получение количества записей в таблице "Врачи" */
    public long getDoctorsListSize(){
        // Counts visible doctors only, so soft-deleted rows are left out.
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, "visible = 1", null, null);
        long number = 0;
        if(cursor!=null){
            number = cursor.getCount();
            cursor.close();
        }
        return number;
    }

    public HashMap<String, Doctor> getPartDoctors(long startPos, long num){
        HashMap<String, Doctor> allDoctors;
        // LIMIT and OFFSET ride on the sort-order string, so startPos 20 and num 10 give "soname
        // ASC  LIMIT 10 OFFSET 20", i.e. the 21st to 30th visible doctors by surname.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null, "soname ASC " + " LIMIT " + num + " OFFSET " + startPos);
        if(cursor!=null){
            cursor.moveToFirst();
            // Results are keyed by _id in a HashMap, which does not keep the surname order of the
            // page.
            allDoctors = new HashMap<>();
            if (cursor.getCount()>0) {
                while (!cursor.isAfterLast()) {
                    Doctor concreteUser = cursorToDoctor(cursor);
                    allDoctors.put(concreteUser._id, concreteUser);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            allDoctors = new HashMap<>();
        }
        return allDoctors;
    }

    /** Получение всех видимых врачей по убыванию количества активных прийомов */
    public List<Doctor> getDoctorsByRating(){
        List<Doctor> cursorAllDoctors;

        // Highest active-order count first, the order named by the method.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null, "activeOrders_count DESC");
        if(cursor!=null){
            cursor.moveToFirst();
            cursorAllDoctors = new ArrayList<>();
            if (cursor.getCount()>0) {
                while (!cursor.isAfterLast()) {
                    Doctor concreteUser = cursorToDoctor(cursor);
                    cursorAllDoctors.add(concreteUser);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            cursorAllDoctors = new ArrayList<>();
        }
        return cursorAllDoctors;
    }

    /** Получение всех видимых врачей по фамилии */
    public List<Doctor> getDoctors(){
        List<Doctor> cursorAllDoctors;

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null, "soname ASC");
        if(cursor!=null){
            cursor.moveToFirst();
            cursorAllDoctors = new ArrayList<>();
            if (cursor.getCount()>0) {
                while (!cursor.isAfterLast()) {
                    Doctor concreteUser = cursorToDoctor(cursor);
                    cursorAllDoctors.add(concreteUser);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            cursorAllDoctors = new ArrayList<>();
        }
        return cursorAllDoctors;
    }

    /** Получение записи с указанным ИД
     * @param id - ИД записи в БД
     */
    public Doctor getDoctorById(String id) {
        // A missing id gives an empty cursor, which cursorToDoctor turns into a default Doctor, so
        // callers never get null.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        Doctor concreteUser;
        if(cursor!=null){
            cursor.moveToFirst();
            concreteUser = cursorToDoctor(cursor);
            cursor.close();
            return concreteUser;
        } else {
            return new Doctor();
        }
    }
    /** Удаление всех записей в БД
     * @return Code (True/False) */
    public boolean deleteDoctors() {
        // Hard-deletes every row, hidden ones included; returns false when the table was already
        // empty.
        long numDeleted = context.getContentResolver().delete(mUri, null, null);
        return numDeleted > 0;
    }
    /** Replace в БД
     * @param doctor - Врач */
    public void replace(Doctor doctor) {
        SQLiteDatabase sdb = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        // Writes the object as it is straight into the doctors table through the helper's writable
        // database, bypassing the content provider and ADTD_Application.update(); the caller's
        // _id, visible and sync flags are kept, and INSERT OR REPLACE overwrites any row clashing
        // on a unique key.
        sdb.execSQL("INSERT OR REPLACE INTO doctors"+
                " (_id"+
                ", soname"+
                ", name"+
                ", patronymic"+
                ", phone"+
                ", email"+
                ", address"+
                ", inform"+
                ", taskField"+
                ", avatar"+
                ", activeOrders_count"+
                ", doctorsCredit"+
                ", visible"+
                ", needSync"+
                ", needGSync"+
                ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                new Object[]{
                        doctor._id,
                        doctor.soname,
                        doctor.name,
                        doctor.patronymic,
                        doctor.phone,
                        doctor.email,
                        doctor.address,
                        doctor.inform,
                        doctor.tackField,
                        doctor.avatar,
                        doctor.activeOrdersCount,
                        doctor.doctorsCredit,
                        doctor.visible,
                        doctor.needSync,
                        doctor.needSyncG});
    }
    /** Метод для преобразования к типу данных БД
     * @param cursor - полученные поля.
     */
    public Doctor cursorToDoctor(Cursor cursor) {
        Doctor concreteUser;
        // Maps the row at the cursor's current position, so callers move the cursor first; an
        // empty cursor gives a default Doctor.
        if (cursor.getCount()>0) {
            concreteUser = new Doctor(
                    cursor.getString(0), //_id
                    cursor.getString(1), //soname
                    cursor.getString(2), //name
                    cursor.getString(3), //patronymic
                    cursor.getString(4), //phone
                    cursor.getString(5), //email
                    cursor.getString(6), //address
                    cursor.getString(7), //info
                    cursor.getString(8), //taskField
                    cursor.getString(9), //avatar_
                    cursor.getInt(10), //activeOrdersCount
                    cursor.getDouble(11), //credit
                    cursor.getInt(12), //visible
                    cursor.getInt(13), //needSync
                    cursor.getInt(14)); //needSyncG
        }else{
            concreteUser = new Doctor();
        }
        return concreteUser;
    }

    /**Добавление в список NeedSyncEls файла аватара для зонтрированной синхронизации
     * @param doctor*/
    private void addAvatarToNeedSyncElements(Doctor doctor){
        boolean bSync = false;
        bSync = SharedPreferenceHelper.isNearbySyncEnabled(context);
        // An entry is queued only when nearby sync is enabled in shared preferences; otherwise
        // nothing is recorded for the avatar.
        if(bSync){
            // The doctor id is parsed as an int, so a non-numeric _id throws
            // NumberFormatException; the entry also carries the full avatar file path and the
            // current time in milliseconds.
            NeedSyncElement avatarNeedSyncEl = new NeedSyncElement(-1, 35, 1, Integer.parseInt(doctor._id),
                    FilePaths.AVATARS_DIRECTORY+File.separator+"avatar"+doctor._id+".png", System.currentTimeMillis());

            NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();
            needSyncElsDataSource.createNeedSyncElement(avatarNeedSyncEl);
        }
    }
}
