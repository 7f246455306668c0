package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.ColorsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Класс работы с бд для таблицы цветов.
*/

public class ColorsDataSource {
    /**
     * Every provider call goes through this URI. Insert results carry the new id as the second
     * path segment.
     */
    Uri mUri = ColorsContentProvider.CONTENT_URI;

    /**
     * Order must match the indexes 0 to 3 read in cursorToColor.
     */
    private String[] allColumns = { "_id",
            "colorTheme", "color", "needSync" };

    private String[] idColumn = { "_id" };

    /**
     * getInstance returns null until newInstance has run.
     */
    private static ColorsDataSource mInstance = null;
    private static Context context;
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.ColorsDataSource";

    /* singleton */
    public static ColorsDataSource getInstance(){
        return mInstance;
    }

    /* constructor */
    public static void newInstance(Context context){
        // Only the first call creates the instance and stores its context.
        if (mInstance == null) {
            mInstance = new ColorsDataSource(context);
        }
    }

    private ColorsDataSource(Context context) {
        ColorsDataSource.context = context;
    }


    /**
     * Создаем Color в БД.
     * @param element - объект Color, который надо создать в БД
     * @return возвращаем объект Color, который создали в БД
     */
    public Color createColor(Color element) {

        ContentValues values = new ContentValues();
        // The colorTheme column holds the id of the owning theme.
        values.put("colorTheme", element.color_theme_id);
        values.put("color", element.color_name);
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
            Color color;
            if (cursor != null) {
                cursor.moveToFirst();
                color = cursorToColor(cursor);
                cursor.close();
            } else {
                // A null cursor or a failed insert gives an empty Color, never null.
                color = new Color();
            }
            return color;
        } else {
            return new Color();
        }
    }


    /**
     * Обновляем объект Color в БД, используя _id объекта
     * @param element - объект, который хотите обновить
     * @return возвращаем объект Color после обновления, если все прошло удачно
     */
    public Color updateColor(Color element) {

        String id = element._id;

        ContentValues values = new ContentValues();
        values.put("colorTheme", element.color_theme_id);
        values.put("color", element.color_name);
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
        Color color;
        if (cursor != null) {
            cursor.moveToFirst();
            color = cursorToColor(cursor);
            cursor.close();
            Log.i(TAG_DEBUG,  "Color с ид = '"+id+"' был обновлен");
        } else {
            color = new Color();
        }

        return color;
    }


    /**
     * Удаляем объект Color из БД
     * @param element - Color, которого нужно удалить
     */
    public void deleteColor(Color element) {
        String id = element._id;

        //удаление
        context.getContentResolver().delete(mUri,
                "_id = '"+ id +"'",null);

        Log.i(TAG_DEBUG,  "Color с ид = '"+id+"' был удален");
    }


    /**
     * Возвращаем количество строк в таблице цветов
     * @return возвращаем количество Color
     */
    public long getColorsListSize() {
        // All rows of every theme are counted.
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
     * @return возвращаем объекты Color в Hashmap
     */
    public HashMap<String, Color> getPartColors(long startPos, long count) {
        HashMap<String, Color> elements;

        // Paging rides on the sort order, for example startPos 10 and count 10 give rows 11 to 20
        // by color. The HashMap keyed by _id loses that order.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                ""
                , null, "color ASC  LIMIT "+count+" OFFSET "+startPos);

        if (cursor != null) {
            cursor.moveToFirst();
            elements = new HashMap<>();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Color color = cursorToColor(cursor);
                    elements.put(color._id, color);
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
     * Возвращаем все цвета указанной темы расцветки
     */
    public List<Color> getColorsByColorThemeId(String colorThemeId) {
        List<Color> elements;

        // Only colors of the given theme are returned, sorted by color. No match gives an empty
        // list.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "colorTheme = '" + colorThemeId + "' "
                , null, "color ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            elements = new ArrayList<>();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Color color = cursorToColor(cursor);
                    elements.add(color);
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
     * Возвращаем объект Color, id которого совпадает с переданным id
     * @param id - id цвета
     */
    public Color getColorById(String id) {
        Color color;

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "_id = " + id,
                null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            color = cursorToColor(cursor);
            cursor.close();
        } else {
            color = new Color();
        }
        return color;
    }


    /**
     * Удаляем все цвета из БД
     * @return возвращаем true, если была удалена хотя бы одна строка
     */
    public boolean deleteColors() {
        // Returns false when the table was already empty.
        return context.getContentResolver().delete(mUri, null, null) > 0;
    }

    /**
     * Вставляем или заменяем цвет в БД
     * @param element - данные
     */
    public void replace(Color element){
        // Writes straight to the database, not through the provider. A row with the same _id is
        // replaced. needSync comes from the element.
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        String command = "INSERT OR REPLACE INTO colors" +
                " (_id, colorTheme, color, needSync)" +
                " VALUES (?, ?, ?, ?);";
        // color_theme_id is bound as is, so null stays SQL NULL. A null color_name becomes the
        // text "null".
        db.execSQL(command, new Object[]{
                element._id,
                element.color_theme_id,
                String.valueOf(element.color_name),
                element.needSync});
    }


    /**
     * Создаем объект Color из текущей строки курсора
     * @param cursor - курсор с данными
     * @return объект Color
     */
    public Color cursorToColor(Cursor cursor) {
        Color colors;
        // An empty result gives an empty Color instead of reading an invalid position.
        if (cursor.getCount() > 0) {
            colors = new Color(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getInt(3));
        } else {
            colors = new Color();
        }

        return colors;
    }
}
