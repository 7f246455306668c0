package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.ColorThemesContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Класс работы с бд для таблицы тем расцветок.
*/

public class ColorThemesDataSource {
    /**
     * Every provider call goes through this URI. Insert results carry the new id as the second
     * path segment.
     */
    Uri mUri = ColorThemesContentProvider.CONTENT_URI;

    /**
     * Order must match the indexes 0 to 2 read in cursorToColorTheme.
     */
    private String[] allColumns = { "_id",
            "themeName", "needSync" };

    private String[] idColumn = { "_id" };

    /**
     * getInstance returns null until newInstance has run.
     */
    private static ColorThemesDataSource mInstance = null;
    private static Context context;

    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.ColorThemesDataSource";

    /* singleton */
    public static ColorThemesDataSource getInstance(){
        return mInstance;
    }

    /* constructor */
    public static void newInstance(Context context){
        // Only the first call creates the instance and stores its context.
        if (mInstance == null) {
            mInstance = new ColorThemesDataSource(context);
        }
    }

    private ColorThemesDataSource(Context context) {
        ColorThemesDataSource.context = context;
    }


    /**
     * Создаем ColorTheme в БД.
     * @param element - объект ColorTheme, который надо создать в БД
     * @return возвращаем объект ColorTheme, который создали в БД
     */
    public ColorTheme createColorTheme(ColorTheme element) {

        // Only the name and the sync flag are written. _id comes from the provider.
        ContentValues values = new ContentValues();
        values.put("themeName", element.name);
        values.put("needSync", 1);

        //Вставка данных
        Uri uri = context.getContentResolver().insert(mUri, values);

        if (uri != null) {
            //получаем id вставленной строки в БД
            String newId = uri.getPathSegments().get(1);

            Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                    "_id = '"+ newId +"'"
                    , null, null);

            //готовим результат.
            ColorTheme colorTheme;
            if (cursor != null) {
                cursor.moveToFirst();
                colorTheme = cursorToColorTheme(cursor);
                cursor.close();
            } else {
                // A null cursor or a failed insert gives an empty ColorTheme, never null.
                colorTheme = new ColorTheme();
            }
            return colorTheme;
        } else {
            return new ColorTheme();
        }
    }


    /**
     * Обновляем объект ColorTheme в БД, используя _id объекта
     * @param element - объект, который хотите обновить
     * @return возвращаем объект ColorTheme после обновления, если все прошло удачно
     */
    public ColorTheme updateColorTheme(ColorTheme element) {

        String id = element._id;

        ContentValues values = new ContentValues();
        values.put("themeName", element.name);
        // Every update flags the row for sync again.
        values.put("needSync", 1);

        //обновление
        context.getContentResolver().update(mUri, values,
                "_id = '"+ id +"'",null);

        // проверяем тот ли объект обновили в БД ли нет
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "_id = '"+ id +"'"
                , null, null);

        //готовим результат.
        ColorTheme colorTheme;
        if (cursor != null) {
            cursor.moveToFirst();
            colorTheme = cursorToColorTheme(cursor);
            cursor.close();
            Log.i(TAG_DEBUG,  "ColorTheme с ид = '"+id+"' был обновлен");
        } else {
            colorTheme = new ColorTheme();
        }

        return colorTheme;
    }


    /**
     * Удаляем объект ColorTheme из БД
     * @param element - ColorTheme, которого нужно удалить
     */
    public void deleteColorTheme(ColorTheme element) {
        String id = element._id;

        //удаление
        context.getContentResolver().delete(mUri,
                "_id = '"+ id +"'",null);

        Log.i(TAG_DEBUG,  "ColorTheme с ид = '"+id+"' был удален");
    }


    /**
     * Возвращаем количество строк в таблице тем расцветок
     * @return возвращаем количество ColorTheme
     */
    public long getColorThemesListSize() {
        // All rows are counted. This table has no visibility column.
        Cursor cursor = context.getContentResolver().query(mUri, idColumn,
                null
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
     * @return возвращаем объекты ColorTheme в Hashmap
     */
    public HashMap<String, ColorTheme> getPartColorThemes(long startPos, long count) {
        HashMap<String, ColorTheme> elements;

        // An empty selection returns all rows. Paging rides on the sort order, for example
        // startPos 0 and count 5 give the first five by themeName. The HashMap loses that order.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                ""
                , null, "themeName ASC  LIMIT "+count+" OFFSET "+startPos);

        if (cursor != null) {
            cursor.moveToFirst();
            elements = new HashMap<>();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    ColorTheme colorTheme = cursorToColorTheme(cursor);
                    elements.put(colorTheme._id, colorTheme);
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
     * Возвращаем все темы расцветок
     */
    public List<ColorTheme> getColorThemes() {
        List<ColorTheme> elements;

        // Themes are sorted by name. An empty table gives an empty list.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                ""
                , null, "themeName ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            elements = new ArrayList<>();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    ColorTheme colorTheme = cursorToColorTheme(cursor);
                    elements.add(colorTheme);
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
     * Возвращаем объект ColorTheme, id которого совпадает с переданным id
     * @param id - id темы расцветки
     */
    public ColorTheme getColorThemeById(String id) {
        ColorTheme colorTheme;

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "_id = " + id,
                null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            colorTheme = cursorToColorTheme(cursor);
            cursor.close();
        } else {
            colorTheme = new ColorTheme();
        }
        return colorTheme;
    }


    /**
     * Удаляем все темы расцветок из БД
     * @return возвращаем true, если была удалена хотя бы одна строка
     */
    public boolean deleteColorThemes() {
        // Returns false when the table was already empty.
        return context.getContentResolver().delete(mUri, null, null) > 0;
    }

    /**
     * Вставляем или заменяем тему расцветки в БД
     * @param element - данные
     */
    public void replace(ColorTheme element){
        // Writes straight to the database, not through the provider. A row with the same _id is
        // replaced. needSync comes from the element, unlike create and update, which force 1.
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        String command = "INSERT OR REPLACE INTO colorTheme" +
                " (_id, themeName, needSync)" +
                " VALUES (?, ?, ?);";
        db.execSQL(command, new Object[]{
                element._id,
                String.valueOf(element.name),
                element.needSync});
    }


    /**
     * Создаем объект ColorTheme из текущей строки курсора
     * @param cursor - курсор с данными
     * @return объект ColorTheme
     */
    public ColorTheme cursorToColorTheme(Cursor cursor) {
        ColorTheme colorsTheme;
        // An empty result gives an empty ColorTheme instead of reading an invalid position.
        if (cursor.getCount() > 0) {
            colorsTheme = new ColorTheme(cursor.getString(0), cursor.getString(1),
                    cursor.getInt(2));
        } else {
            colorsTheme = new ColorTheme();
        }

        return colorsTheme;
    }
}
