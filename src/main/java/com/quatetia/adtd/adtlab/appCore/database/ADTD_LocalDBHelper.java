package com.quatetia.adtd.adtlab.appCore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.io.File;
import java.util.ArrayList;

/**
 * Класс, отвечающий за операции с локальной базой данных.
 */
public class ADTD_LocalDBHelper extends SQLiteOpenHelper{
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade. Each new number needs a matching
     * toVersionN step in onUpgrade, and the same change must also appear in the create statements.
     */
    private static final int	    DB_VERSION = 29; // Версия БД
    /**
     * This constant names table and column constants that are declared further down. The forward
     * reference compiles only because it is qualified with the class name. It gets the right text
     * because every part is a String constant and is folded at compile time. If any of those parts
     * stopped being a constant, it would read as null during static initialisation.
     */
    private static final String	    DB_QUERY_INSERT_DEF_VALUES_URLS =
            "INSERT" +
            " INTO " + ADTD_LocalDBHelper._DB_TABLE_URLS_NAME +
            " (" + ADTD_LocalDBHelper._DB_URLS_COLUMN_NAME + ", " + ADTD_LocalDBHelper._DB_URLS_COLUMN_DESCRIPTION +
            ", " + ADTD_LocalDBHelper._DB_URLS_COLUMN_URL + ", " + ADTD_LocalDBHelper._DB_URLS_COLUMN_CAN_DEL +
            ", " + ADTD_LocalDBHelper._DB_URLS_COLUMN_NEED_SYNC + ", " + ADTD_LocalDBHelper._DB_URLS_COLUMN_NEED_GSYNC +") " +
            "VALUES ('navistom.net', 'Навигатор стоматологии', 'http://navistom.net/', 0, 0, 0)";
    private static final String	    TAG_DEBUG = ".AppCore.database.ADTD_LocalDBHelper";
    public static final String      DB_LOCAL_NAME = "ADTDLocal.db"; // Имя БД
    public static final String 		_DB_TABLE_SETTINGS_NAME = "settings"; // Название таблицы настроек базы данных
    public static final String      _DB_SETTINGS_COLUMN_KEY = "_key"; // Колонка ключа настройки
    public static final String      _DB_SETTINGS_COLUMN_VALUE = "_value"; // Колонка значений настроек
    public static final String      _DB_SETTINGS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    public static final String      _DB_SETTINGS_COLUMN_NEED_GSYNC = "needGSync"; // Колонка призака нужно ли загружать с сервера
    private static final String     _DB_CREATE_CREATE_TABLES_LOCAL_DB_SETTINGS =
            "CREATE TABLE " + ADTD_LocalDBHelper._DB_TABLE_SETTINGS_NAME +
                    " (" +
                    ADTD_LocalDBHelper._DB_SETTINGS_COLUMN_KEY + " TEXT PRIMARY KEY," +
                    ADTD_LocalDBHelper._DB_SETTINGS_COLUMN_VALUE + " TEXT," +
                    ADTD_LocalDBHelper._DB_SETTINGS_COLUMN_NEED_SYNC + " INTEGER," +
                    ADTD_LocalDBHelper._DB_SETTINGS_COLUMN_NEED_GSYNC + " INTEGER" +
                    ");";
    public static final String 		_DB_TABLE_URLS_NAME = "urls"; // Название таблицы ссылок
    public static final String 		_DB_URLS_COLUMN_ID = "_id"; // Колонка id ссылки
    public static final String 		_DB_URLS_COLUMN_NAME = "name"; // Колонка названия ссылки
    public static final String 		_DB_URLS_COLUMN_DESCRIPTION = "description"; // Колонка описания ссылки
    public static final String 		_DB_URLS_COLUMN_URL = "url"; // Колонка адреса ссылки
    public static final String 		_DB_URLS_COLUMN_CAN_DEL = "canDel"; // Колонка признака возможности удаления ссылки
    public static final String 		_DB_URLS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    public static final String 		_DB_URLS_COLUMN_NEED_GSYNC = "needGSync"; // Колонка признака нужно ли загружать с сервера
    private static final String 	_DB_QUERY_CREATE_TABLE_URLS =
            "CREATE TABLE " + _DB_TABLE_URLS_NAME +
            " (" + _DB_URLS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            _DB_URLS_COLUMN_NAME + " TEXT," +
            _DB_URLS_COLUMN_DESCRIPTION + " TEXT," +
            _DB_URLS_COLUMN_URL + " TEXT," +
            _DB_URLS_COLUMN_CAN_DEL + " INTEGER," +
            _DB_URLS_COLUMN_NEED_SYNC + " INTEGER," +
            _DB_URLS_COLUMN_NEED_GSYNC + " INTEGER);";
    public static final String 		_DB_TABLE_DOCTORS_NAME = "doctors"; // Название таблицы с докторами
    public static final String 		_DB_DOCTORS_COLUMN_ID = "_id"; // Колонка id доктора
    public static final String 		_DB_DOCTORS_COLUMN_SONAME = "soname"; // Колонка фамилии доктора
    public static final String 		_DB_DOCTORS_COLUMN_NAME = "name"; // Колонка имени доктора
    public static final String 		_DB_DOCTORS_COLUMN_PATRONYMIC = "patronymic"; // Колонка отчества доктора
    public static final String 		_DB_DOCTORS_COLUMN_PHONE = "phone"; // Колонка телефона доктора
    public static final String 		_DB_DOCTORS_COLUMN_EMAIL = "email"; // Колонка почты доктора
    public static final String 		_DB_DOCTORS_COLUMN_ADDRESS = "address"; // Колонка адреса доктора
    public static final String 		_DB_DOCTORS_COLUMN_INFORM = "inform"; // Колонка дополнительной информации по доктору
    public static final String 		_DB_DOCTORS_COLUMN_TACK_FIELD = "taskField"; // Колонка поля задач доктора
    public static final String 		_DB_DOCTORS_COLUMN_AVATAR = "avatar"; // Колонка аватара доктора
    public static final String 		_DB_DOCTORS_COLUMN_ACTIVE_ORDERS_COUNT = "activeOrders_count"; // Колонка активных заказов доктора
    public static final String 		_DB_DOCTORS_COLUMN_DOCTORS_CREDIT = "doctorsCredit"; // Колонка кредита доктора
    public static final String 		_DB_DOCTORS_COLUMN_VISIBLE = "visible"; // Колонка видимости доктора
    public static final String 		_DB_DOCTORS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    public static final String 		_DB_DOCTORS_COLUMN_NEED_GSYNC = "needGSync"; // Колонка признака нужно ли загружать с сервера
    private static final String 	_DB_QUERY_CREATE_TABLE_DOCTORS =
            "CREATE TABLE " + _DB_TABLE_DOCTORS_NAME +
            " (" + _DB_DOCTORS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            _DB_DOCTORS_COLUMN_SONAME + " TEXT," +
            _DB_DOCTORS_COLUMN_NAME + " TEXT," +
            _DB_DOCTORS_COLUMN_PATRONYMIC + " TEXT," +
            _DB_DOCTORS_COLUMN_PHONE + " TEXT," +
            _DB_DOCTORS_COLUMN_EMAIL + " TEXT," +
            _DB_DOCTORS_COLUMN_ADDRESS + " TEXT," +
            _DB_DOCTORS_COLUMN_INFORM + " TEXT," +
            _DB_DOCTORS_COLUMN_TACK_FIELD+" TEXT," +
            _DB_DOCTORS_COLUMN_AVATAR+" TEXT," +
            _DB_DOCTORS_COLUMN_ACTIVE_ORDERS_COUNT+" INTEGER," +
            _DB_DOCTORS_COLUMN_DOCTORS_CREDIT+" REAL," +
            _DB_DOCTORS_COLUMN_VISIBLE + " INTEGER," +
            _DB_DOCTORS_COLUMN_NEED_SYNC + " INTEGER," +
            _DB_DOCTORS_COLUMN_NEED_GSYNC + " INTEGER " +
            ");";
    public static final String 		_DB_TABLE_TECHNICIANS_NAME = "technicians"; // Название таблицы с техниками
    public static final String 		_DB_TECHNICIANS_COLUMN_ID = "_id"; // Колонка id техника
    public static final String 		_DB_TECHNICIANS_COLUMN_SONAME = "soname"; // Колонка фамилии техника
    public static final String 		_DB_TECHNICIANS_COLUMN_NAME = "name"; // Колонка имени техника
    public static final String 		_DB_TECHNICIANS_COLUMN_PATRONYMIC = "patronymic"; // Колонка отчества техника
    public static final String 		_DB_TECHNICIANS_COLUMN_PHONE = "phone"; // Колонка телефона техника
    public static final String 		_DB_TECHNICIANS_COLUMN_EMAIL = "email"; // Колонка почты техника
    public static final String 		_DB_TECHNICIANS_COLUMN_ADDRESS = "address"; // Колонка адреса техника
    public static final String 		_DB_TECHNICIANS_COLUMN_INFORM = "inform"; // Колонка дополнительной информации по технику
    public static final String 		_DB_TECHNICIANS_COLUMN_TACK_FIELD = "taskField"; // Колонка поля задач техника
    public static final String 		_DB_TECHNICIANS_COLUMN_AVATAR = "avatar"; // Колонка аватара техника
    public static final String 		_DB_TECHNICIANS_COLUMN_ACTIVE_ORDERS_COUNT = "activeOrders_count"; // Колонка активных заказов техника
    /**
     * In the technicians table this constant still maps to the "doctorsCredit" column name.
     * Queries must use the constant and not a name derived from "technician".
     */
    public static final String 		_DB_TECHNICIANS_COLUMN_TECHNICIANS_CREDIT = "doctorsCredit"; // Колонка кредита техника
    public static final String 		_DB_TECHNICIANS_COLUMN_VISIBLE = "visible"; // Колонка видимости техника
    public static final String 		_DB_TECHNICIANS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    public static final String 		_DB_TECHNICIANS_COLUMN_NEED_GSYNC = "needGSync"; // Колонка признака нужно ли загружать с сервера
    public static final String 		_DB_TECHNICIANS_COLUMN_PASSWORD = "password"; // Колонка пароля техника
    public static final String 		_DB_TECHNICIANS_COLUMN_IS_ADMIN = "is_admin"; // Колонка, признака, что техник - администратор
    private static final String 	_DB_QUERY_CREATE_TABLE_TECHNICIANS =
            "CREATE TABLE " + _DB_TABLE_TECHNICIANS_NAME +
                    " (" + _DB_TECHNICIANS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    _DB_TECHNICIANS_COLUMN_SONAME + " TEXT," +
                    _DB_TECHNICIANS_COLUMN_NAME + " TEXT," +
                    _DB_TECHNICIANS_COLUMN_PATRONYMIC + " TEXT," +
                    _DB_TECHNICIANS_COLUMN_PHONE + " TEXT," +
                    _DB_TECHNICIANS_COLUMN_EMAIL + " TEXT," +
                    _DB_TECHNICIANS_COLUMN_ADDRESS + " TEXT," +
                    _DB_TECHNICIANS_COLUMN_INFORM + " TEXT," +
                    _DB_TECHNICIANS_COLUMN_TACK_FIELD+" TEXT," +
                    _DB_TECHNICIANS_COLUMN_AVATAR+" TEXT," +
                    _DB_TECHNICIANS_COLUMN_ACTIVE_ORDERS_COUNT+" INTEGER," +
                    _DB_TECHNICIANS_COLUMN_TECHNICIANS_CREDIT+" REAL," +
                    _DB_TECHNICIANS_COLUMN_VISIBLE + " INTEGER," +
                    _DB_TECHNICIANS_COLUMN_NEED_SYNC + " INTEGER," +
                    _DB_TECHNICIANS_COLUMN_NEED_GSYNC + " INTEGER," +
                    _DB_TECHNICIANS_COLUMN_PASSWORD + " TEXT," +
                    _DB_TECHNICIANS_COLUMN_IS_ADMIN + " INTEGER" +
                    ");";
    public static final String 		_DB_TABLE_CALCULATIONS_NAME = "calculations"; // Название таблицы расчетов
    public static final String 		_DB_CALCULATIONS_COLUMN_ID = "_id"; // Колонка id расчета
    public static final String 		_DB_CALCULATIONS_COLUMN_DETAIL = "detailId"; // Колонка id заказа расчета
    public static final String 		_DB_CALCULATIONS_COLUMN_DOCTOR = "doctorId"; // Колонка id доктора расчета
    public static final String 		_DB_CALCULATIONS_COLUMN_MONEY = "money"; // Колонка денег расчета
    public static final String 		_DB_CALCULATIONS_COLUMN_DATE = "calcDate"; // Колонка даты расчета
    public static final String 		_DB_CALCULATIONS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    private static final String 	_DB_QUERY_CREATE_TABLE_CALCULATIONS =
            "CREATE TABLE " + _DB_TABLE_CALCULATIONS_NAME +
            " (" + _DB_CALCULATIONS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+
            _DB_CALCULATIONS_COLUMN_DETAIL+" INTEGER,"+
            _DB_CALCULATIONS_COLUMN_DOCTOR+" INTEGER,"+
            _DB_CALCULATIONS_COLUMN_MONEY+" REAL,"+
            _DB_CALCULATIONS_COLUMN_DATE+" INTEGER,"+
            _DB_CALCULATIONS_COLUMN_NEED_SYNC + " INTEGER);";
    public static final String 		_DB_TABLE_PRICES_NAME = "prices"; // Название таблицы цен
    public static final String 		_DB_PRICES_COLUMN_ID = "_id"; // Колонка id цены
    public static final String 		_DB_PRICES_COLUMN_TOOTH_ID = "toothId"; // Колонка id зуба цены
    public static final String 		_DB_PRICES_COLUMN_DOCTOR_ID = "doctorId"; // Колонка доктора цены
    public static final String 		_DB_PRICES_COLUMN_PRICE = "price"; // Колонка цены
    public static final String 		_DB_PRICES_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    private static final String 	_DB_QUERY_CREATE_TABLE_PRICES =
            "CREATE TABLE " + _DB_TABLE_PRICES_NAME +
                    " (" + _DB_PRICES_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    _DB_PRICES_COLUMN_TOOTH_ID + " TEXT,"+
                    _DB_PRICES_COLUMN_DOCTOR_ID + " TEXT,"+
                    _DB_PRICES_COLUMN_PRICE + " REAL," +
                    _DB_PRICES_COLUMN_NEED_SYNC + " INTEGER);";
    public static final String 		_DB_TABLE_PRICES_FOR_TECHNICIAN_NAME = "techniciansPrices"; // Название таблицы цен
    public static final String 		_DB_PRICES_FOR_TECHNICIAN_COLUMN_ID = "_id"; // Колонка id цены
    public static final String 		_DB_PRICES_FOR_TECHNICIAN_COLUMN_TOOTH_ID = "toothId"; // Колонка id зуба цены
    public static final String 		_DB_PRICES_FOR_TECHNICIAN_COLUMN_TECHNICIAN_ID = "technicianId"; // Колонка техника у которого берется цена
    public static final String 		_DB_PRICES_FOR_TECHNICIAN_COLUMN_PRICE = "price"; // Колонка цены
    public static final String 		_DB_PRICES_FOR_TECHNICIAN_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    private static final String 	_DB_QUERY_CREATE_TABLE_PRICES_FOR_TECHNICIAN =
            "CREATE TABLE " + _DB_TABLE_PRICES_FOR_TECHNICIAN_NAME +
                    " (" + _DB_PRICES_FOR_TECHNICIAN_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    _DB_PRICES_FOR_TECHNICIAN_COLUMN_TOOTH_ID + " TEXT,"+
                    _DB_PRICES_FOR_TECHNICIAN_COLUMN_TECHNICIAN_ID + " TEXT,"+
                    _DB_PRICES_FOR_TECHNICIAN_COLUMN_PRICE + " REAL," +
                    _DB_PRICES_FOR_TECHNICIAN_COLUMN_NEED_SYNC + " INTEGER);";
    public static final String 		_DB_TABLE_COLORS_NAME = "colors"; // Название таблицы расцветок
    public static final String 		_DB_COLORS_COLUMN_ID = "_id"; // Колонка id расцветки
    public static final String 		_DB_COLORS_COLUMN_COLOR_THEME = "colorTheme"; // Колонка темы расцветки
    public static final String 		_DB_COLORS_COLUMN_COLOR = "color"; // Колонка самой расцветки
    public static final String 		_DB_COLORS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    private static final String 	_DB_QUERY_CREATE_TABLE_COLORS =
            "CREATE TABLE " + _DB_TABLE_COLORS_NAME +
                    " (" + _DB_COLORS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    _DB_COLORS_COLUMN_COLOR_THEME + " INTEGER,"+
                    _DB_COLORS_COLUMN_COLOR + " TEXT,"+
                    _DB_COLORS_COLUMN_NEED_SYNC + " INTEGER);";
    public static final String 		_DB_TABLE_COLORS_THEME_NAME = "colorTheme"; // Название таблицы тем расцветок
    public static final String 		_DB_COLORS_THEME_COLUMN_ID = "_id"; // Колонка id темы расцветки
    public static final String 		_DB_COLORS_THEME_COLUMN_NAME = "themeName"; // Колонка названия темы расцветки
    public static final String 		_DB_COLORS_THEME_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    private static final String 	_DB_QUERY_CREATE_TABLE_COLORS_THEME =
            "CREATE TABLE "+_DB_TABLE_COLORS_THEME_NAME+
                    " ("+_DB_COLORS_THEME_COLUMN_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"+
                    _DB_COLORS_THEME_COLUMN_NAME+" TEXT,"+
                    _DB_COLORS_THEME_COLUMN_NEED_SYNC + " INTEGER);";
    private static final String     DB_QUERY_INSERT_DEF_VALUES_COLOR_THEME =
            "INSERT" +
            " INTO " + _DB_TABLE_COLORS_THEME_NAME +
            " (" + _DB_COLORS_THEME_COLUMN_NAME +
            ", "+_DB_COLORS_THEME_COLUMN_NEED_SYNC+") " +
            "VALUES ('VITA classic', 0)";
    public static final String 		_DB_TABLE_TYPE_PROSTHESIS_NAME = "type_prosthesis"; // Название таблицы типов протезов
    public static final String 		_DB_TYPE_PROSTHESIS_COLUMN_ID = "_id"; // Колонка id типа протеза
    public static final String 		_DB_TYPE_PROSTHESIS_COLUMN_NAME = "name"; // Колонка названия типа протеза
    public static final String 		_DB_TYPE_PROSTHESIS_COLUMN_PRICE = "price"; // Колонка стоимости типа протеза
    public static final String 		_DB_TYPE_PROSTHESIS_COLUMN_NEED_CAST = "needCast"; // Колонка необходимости создания модели при создании протеза данного типа
    public static final String 		_DB_TYPE_PROSTHESIS_COLUMN_NEED_CAD_CAM = "needCadCam"; // Колонка необходимости создания модели для фрезерования при создании протеза данного типа
    public static final String 		_DB_TYPE_PROSTHESIS_COLUMN_REMOVABLE = "removable"; // Колонка признака съемности типа протеза
    public static final String 		_DB_TYPE_PROSTHESIS_COLUMN_COLOR = "typeProsthesisColor"; // Колонка цвета типа протеза
    public static final String 		_DB_TYPE_PROSTHESIS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    private static final String 	_DB_QUERY_CREATE_TABLE_TYPE_PROSTHESIS =
            "CREATE TABLE " + _DB_TABLE_TYPE_PROSTHESIS_NAME +
                    " (" + _DB_TYPE_PROSTHESIS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    _DB_TYPE_PROSTHESIS_COLUMN_NAME + " TEXT," +
                    _DB_TYPE_PROSTHESIS_COLUMN_PRICE + " REAL," +
                    _DB_TYPE_PROSTHESIS_COLUMN_NEED_CAST+" INTEGER," +
                    _DB_TYPE_PROSTHESIS_COLUMN_NEED_CAD_CAM+" INTEGER," +
                    _DB_TYPE_PROSTHESIS_COLUMN_REMOVABLE+" INTEGER," +
                    _DB_TYPE_PROSTHESIS_COLUMN_COLOR+" INTEGER," +
                    _DB_TYPE_PROSTHESIS_COLUMN_NEED_SYNC + " INTEGER);";
    public static final String 		_DB_TABLE_ELEMENT_PROSTHESIS_NAME = "element_prosthesis"; // Название таблицы элементов протеза
    public static final String 		_DB_ELEMENT_PROSTHESIS_COLUMN_ID = "_id"; // Колонка id элемента протеза
    public static final String 		_DB_ELEMENT_PROSTHESIS_COLUMN_NAME = "name"; // Колонка названия элемента протеза
    public static final String 		_DB_ELEMENT_PROSTHESIS_COLUMN_PRICE = "price"; // Колонка стоимости элемента протеза
    public static final String 		_DB_ELEMENT_PROSTHESIS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    private static final String 	_DB_QUERY_CREATE_TABLE_ELEMENT_PROSTHESIS =
            "CREATE TABLE " + _DB_TABLE_ELEMENT_PROSTHESIS_NAME +
                    " (" + _DB_ELEMENT_PROSTHESIS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    _DB_ELEMENT_PROSTHESIS_COLUMN_NAME + " TEXT," +
                    _DB_ELEMENT_PROSTHESIS_COLUMN_PRICE + " REAL," +
                    _DB_ELEMENT_PROSTHESIS_COLUMN_NEED_SYNC + " INTEGER);";
    public static final String 		_DB_TABLE_RISE_PRICES_ELEMENTS_NAME = "rise_"; // Название таблицы повышений
    public static final String 		_DB_RISE_PRICES_ELEMENTS_COLUMN_ID = "_id"; // Колонка id повышения
    public static final String 		_DB_RISE_PRICES_ELEMENTS_COLUMN_NAME = "name"; // Колонка названия повышения
    public static final String 		_DB_RISE_PRICES_ELEMENTS_COLUMN_CRITERION_TYPE_PROSTHESIS = "criterion_typeProsthesis"; // Колонка типа протеза, с которым связано повышение
    public static final String 		_DB_RISE_PRICES_ELEMENTS_COLUMN_CRITERION_ELEMENTS_PROSTHESIS = "criterion_elementProsthesis"; // Колонка элемента протеза, с которым связано повышение
    public static final String 		_DB_RISE_PRICES_ELEMENTS_COLUMN_PERCENT = "percent"; // Колонка процента повышения
    public static final String 		_DB_RISE_PRICES_ELEMENTS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    private static final String 	_DB_QUERY_CREATE_TABLE_RISE_PRICES_ELEMENTS =
            "CREATE TABLE " + _DB_TABLE_RISE_PRICES_ELEMENTS_NAME +
                    " (" + _DB_RISE_PRICES_ELEMENTS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    _DB_RISE_PRICES_ELEMENTS_COLUMN_NAME + " TEXT," +
                    _DB_RISE_PRICES_ELEMENTS_COLUMN_CRITERION_TYPE_PROSTHESIS+" TEXT,"+
                    _DB_RISE_PRICES_ELEMENTS_COLUMN_CRITERION_ELEMENTS_PROSTHESIS+" TEXT,"+
                    _DB_RISE_PRICES_ELEMENTS_COLUMN_PERCENT + " INTEGER," +
                    _DB_RISE_PRICES_ELEMENTS_COLUMN_NEED_SYNC + " INTEGER);";
    public static final String 		_DB_TABLE_CASTS_NAME = "casts"; // Название таблицы слепков
    public static final String 		_DB_CASTS_COLUMN_ID = "_id"; // Колонка id слепка
    public static final String 		_DB_CASTS_COLUMN_NAME = "name"; // Колонка имени слепка
    public static final String 		_DB_CASTS_COLUMN_SONAME = "soname"; // Колонка фамилии слепка
    public static final String 		_DB_CASTS_COLUMN_PATRONYMIC = "patronymic"; // Колонка отчества слепка
    public static final String 		_DB_CASTS_COLUMN_PHONE = "phone"; // Колонка телефона слепка
    public static final String 		_DB_CASTS_COLUMN_EMAIL = "email"; // Колонка почты слепка
    public static final String 		_DB_CASTS_COLUMN_ADDRESS = "address"; // Колонка адреса слепка
    public static final String 		_DB_CASTS_COLUMN_INFO = "info"; // Колонка информации о слепке
    public static final String 		_DB_CASTS_COLUMN_AVATAR = "avatar"; // Колонка аватара слепка
    public static final String 		_DB_CASTS_COLUMN_VISIBLE = "visible"; // Колонка видимости слепка
    public static final String 		_DB_CASTS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    public static final String 		_DB_CASTS_COLUMN_IS_DEFAULT = "is_default"; // Колонка признака использования по умолчанию
    private static final String 	_DB_QUERY_CREATE_TABLE_CASTS =
            "CREATE TABLE " + _DB_TABLE_CASTS_NAME +
                    " (" + _DB_CASTS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    _DB_CASTS_COLUMN_SONAME + " TEXT," +
                    _DB_CASTS_COLUMN_NAME + " TEXT," +
                    _DB_CASTS_COLUMN_PATRONYMIC + " TEXT," +
                    _DB_CASTS_COLUMN_PHONE + " TEXT," +
                    _DB_CASTS_COLUMN_EMAIL + " TEXT," +
                    _DB_CASTS_COLUMN_ADDRESS + " TEXT," +
                    _DB_CASTS_COLUMN_INFO + " TEXT," +
                    _DB_CASTS_COLUMN_AVATAR + " TEXT," +
                    _DB_CASTS_COLUMN_VISIBLE + " TEXT," +
                    _DB_CASTS_COLUMN_NEED_SYNC + " INTEGER," +
                    _DB_CASTS_COLUMN_IS_DEFAULT + " INTEGER);";
    public static final String 		_DB_TABLE_CAD_CAMS_NAME = "cad_cams"; // Название таблицы слепков для фрезерования
    public static final String 		_DB_CAD_CAMS_COLUMN_ID = "_id"; // Колонка id слепка для фрезерования
    public static final String 		_DB_CAD_CAMS_COLUMN_NAME = "name"; // Колонка имени слепка для фрезерования
    public static final String 		_DB_CAD_CAMS_COLUMN_PHONE = "phone"; // Колонка телефона слепка для фрезерования
    public static final String 		_DB_CAD_CAMS_COLUMN_EMAIL = "email"; // Колонка почты слепка для фрезерования
    public static final String 		_DB_CAD_CAMS_COLUMN_ADDRESS = "address"; // Колонка адреса слепка для фрезерования
    public static final String 		_DB_CAD_CAMS_COLUMN_INFO = "info"; // Колонка информации о слепке для фрезерования
    public static final String 		_DB_CAD_CAMS_COLUMN_VISIBLE = "visible"; // Колонка видимости слепка для фрезерования
    public static final String 		_DB_CAD_CAMS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    public static final String 		_DB_CAD_CAMS_COLUMN_IS_DEFAULT = "is_default"; // Колонка признака использования по умолчанию
    private static final String 	_DB_QUERY_CREATE_TABLE_CAD_CAMS =
            "CREATE TABLE " + _DB_TABLE_CAD_CAMS_NAME +
            " (" + _DB_CAD_CAMS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            _DB_CAD_CAMS_COLUMN_NAME + " TEXT," +
            _DB_CAD_CAMS_COLUMN_EMAIL + " TEXT," +
            _DB_CAD_CAMS_COLUMN_ADDRESS + " TEXT," +
            _DB_CAD_CAMS_COLUMN_PHONE + " TEXT," +
            _DB_CAD_CAMS_COLUMN_INFO + " TEXT," +
            _DB_CAD_CAMS_COLUMN_VISIBLE + " TEXT," +
            _DB_CAD_CAMS_COLUMN_NEED_SYNC + " INTEGER," +
            _DB_CAD_CAMS_COLUMN_IS_DEFAULT + " INTEGER);";
    public static final String 		_DB_TABLE_DETAILS_NAME = "details"; // Название таблицы заказов
    public static final String 		_DB_DETAILS_COLUMN_ID = "_id"; // Колонка id заказа
    public static final String 		_DB_DETAILS_COLUMN_TEETH = "teeth"; // Колонка id зубов заказа
    public static final String 		_DB_DETAILS_COLUMN_COLOR = "color"; // Колонка расцветки заказа
    public static final String 		_DB_DETAILS_COLUMN_ELEMENTS_PROSTHESIS = "elementsProsthesis"; // Колонка элементов протеза заказа
    public static final String 		_DB_DETAILS_COLUMN_RISE_PRICES_ELEMENTS = "risePricesElements"; // Колонка id повышений заказа
    public static final String 		_DB_DETAILS_COLUMN_FULL_PAYMENT = "fullPayment"; // Колонка полной оплаты заказа
    public static final String 		_DB_DETAILS_COLUMN_FIRST_DATE = "firstDate"; // Колонка первой даты заказа
    public static final String 		_DB_DETAILS_COLUMN_SECOND_DATE = "secondDate"; // Колонка второй даты заказа
    public static final String 		_DB_DETAILS_COLUMN_FIRST_DATE_SET = "isFirstDate"; // Колонка признака enabled первой даты заказа
    public static final String 		_DB_DETAILS_COLUMN_SECOND_DATE_SET = "isSecondDate"; // Колонка признака enabled второй даты заказа
    public static final String 		_DB_DETAILS_COLUMN_IS_SENDED = "isSended"; // Колонка признака того, был ли отправлен заказ
    public static final String 		_DB_DETAILS_COLUMN_DOCTOR = "doctor"; // Колонка id доктора заказа
    public static final String 		_DB_DETAILS_COLUMN_PATIENT_SONAME = "patientSoname"; // Колонка фамилии пациента заказа
    public static final String 		_DB_DETAILS_COLUMN_PATIENT_GANDER = "patientGander"; // Колонка пола пациента заказа
    public static final String 		_DB_DETAILS_COLUMN_PATIENT_AGE = "patientAge"; // Колонка возраста пациента заказа
    public static final String 		_DB_DETAILS_COLUMN_INFO = "informationOrder"; // Колонка информации по заказу
    public static final String 		_DB_DETAILS_COLUMN_CAST = "castOrder"; // Колонка id слепка заказа
    public static final String 		_DB_DETAILS_COLUMN_CAD_CAM = "cad_cam"; // Колонка id слепка для фрезерования заказа
    public static final String 		_DB_DETAILS_COLUMN_PHOTOS = "photos"; // Колонка пути к фотографиям заказа
    public static final String 		_DB_DETAILS_COLUMN_VIDEOS = "videos"; // Колонка пути к видео заказа
    public static final String 		_DB_DETAILS_COLUMN_AUDIOS = "audios"; // Колонка пути к аудио заказа
    public static final String 		_DB_DETAILS_COLUMN_PAYED = "payedMoney"; // Колонка оплаченного заказа
    public static final String 		_DB_DETAILS_COLUMN_END_PRICE = "endPrice"; // Колонка финальной цены заказа
    public static final String 	    _DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN = "endPriceForTechnician"; // Колонка финальной цены заказа для техника
    public static final String 		_DB_DETAILS_COLUMN_TECHNICIAN = "technician"; // Колонка id техника заказа
    public static final String 		_DB_DETAILS_COLUMN_VISIBLE = "visible"; // Колонка видимости заказа
    public static final String 		_DB_DETAILS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно ли выгружать на сервер
    public static final String 	    _DB_DETAILS_COLUMN_COMBINED_DETAIL_ID = "combined_detail"; // Колонка для связи заданий
    public static final String 		_DB_DETAILS_COLUMN_IS_COMBINED = "is_combined"; // Колонка признака одиночное задание или часть комбинированного
    public static final String 		_DB_DETAILS_COLUMN_TYPE_DETAIL = "type_detail"; // Колонка типа задания (обычное или пробное)
    private static final String 	_DB_QUERY_CREATE_TABLE_DETAILS =
            "CREATE TABLE " + _DB_TABLE_DETAILS_NAME +
            " (" + _DB_DETAILS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            _DB_DETAILS_COLUMN_TEETH + " TEXT," +
            _DB_DETAILS_COLUMN_COLOR + " TEXT," +
            _DB_DETAILS_COLUMN_ELEMENTS_PROSTHESIS + " TEXT," +
            _DB_DETAILS_COLUMN_RISE_PRICES_ELEMENTS + " TEXT," +
            _DB_DETAILS_COLUMN_FIRST_DATE + " INTEGER," +
            _DB_DETAILS_COLUMN_SECOND_DATE + " INTEGER," +
            _DB_DETAILS_COLUMN_FIRST_DATE_SET + " INTEGER," +
            _DB_DETAILS_COLUMN_SECOND_DATE_SET + " INTEGER," +
            _DB_DETAILS_COLUMN_IS_SENDED + " INTEGER," +
            _DB_DETAILS_COLUMN_DOCTOR + " INTEGER," +
            _DB_DETAILS_COLUMN_PATIENT_SONAME + " TEXT," +
            _DB_DETAILS_COLUMN_PATIENT_GANDER + " TEXT," +
            _DB_DETAILS_COLUMN_PATIENT_AGE + " INTEGER," +
            _DB_DETAILS_COLUMN_INFO + " TEXT," +
            _DB_DETAILS_COLUMN_CAST + " INTEGER," +
            _DB_DETAILS_COLUMN_CAD_CAM+" INTEGER," +
            _DB_DETAILS_COLUMN_PHOTOS + " TEXT," +
            _DB_DETAILS_COLUMN_VIDEOS+" TEXT," +
            _DB_DETAILS_COLUMN_AUDIOS+" TEXT," +
            _DB_DETAILS_COLUMN_PAYED+" REAL,"+
            _DB_DETAILS_COLUMN_END_PRICE+" REAL,"+
            _DB_DETAILS_COLUMN_VISIBLE + " INTEGER," +
            _DB_DETAILS_COLUMN_NEED_SYNC + " INTEGER," +
            _DB_DETAILS_COLUMN_TECHNICIAN + " INTEGER," +
            _DB_DETAILS_COLUMN_FULL_PAYMENT + " INTEGER," +
            _DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN + " REAL," +
            _DB_DETAILS_COLUMN_COMBINED_DETAIL_ID + " INTEGER," +
            _DB_DETAILS_COLUMN_IS_COMBINED + " INTEGER," +
            _DB_DETAILS_COLUMN_TYPE_DETAIL + " INTEGER);";

    /**
     * This refers to _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME before that constant is declared,
     * which works only through the class-name qualifier and constant folding. The statement
     * carries the full current details column list. Steps 20, 21 and 25 therefore only ALTER
     * details, while steps 22 and 25 only fill values in temp_details. IF NOT EXISTS lets a repeat
     * run pass on a database that already has the table.
     */
    private static final String 	_DB_QUERY_CREATE_TABLE_TEMP_DETAILS_FOR_CONFIRMING =
            "CREATE TABLE IF NOT EXISTS " + ADTD_LocalDBHelper._DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME +
                    " (" + _DB_DETAILS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    _DB_DETAILS_COLUMN_TEETH + " TEXT," +
                    _DB_DETAILS_COLUMN_COLOR + " TEXT," +
                    _DB_DETAILS_COLUMN_ELEMENTS_PROSTHESIS + " TEXT," +
                    _DB_DETAILS_COLUMN_RISE_PRICES_ELEMENTS + " TEXT," +
                    _DB_DETAILS_COLUMN_FIRST_DATE + " INTEGER," +
                    _DB_DETAILS_COLUMN_SECOND_DATE + " INTEGER," +
                    _DB_DETAILS_COLUMN_FIRST_DATE_SET + " INTEGER," +
                    _DB_DETAILS_COLUMN_SECOND_DATE_SET + " INTEGER," +
                    _DB_DETAILS_COLUMN_IS_SENDED + " INTEGER," +
                    _DB_DETAILS_COLUMN_DOCTOR + " INTEGER," +
                    _DB_DETAILS_COLUMN_PATIENT_SONAME + " TEXT," +
                    _DB_DETAILS_COLUMN_PATIENT_GANDER + " TEXT," +
                    _DB_DETAILS_COLUMN_PATIENT_AGE + " INTEGER," +
                    _DB_DETAILS_COLUMN_INFO + " TEXT," +
                    _DB_DETAILS_COLUMN_CAST + " INTEGER," +
                    _DB_DETAILS_COLUMN_CAD_CAM+" INTEGER," +
                    _DB_DETAILS_COLUMN_PHOTOS + " TEXT," +
                    _DB_DETAILS_COLUMN_VIDEOS+" TEXT," +
                    _DB_DETAILS_COLUMN_AUDIOS+" TEXT," +
                    _DB_DETAILS_COLUMN_PAYED+" REAL,"+
                    _DB_DETAILS_COLUMN_END_PRICE+" REAL,"+
                    _DB_DETAILS_COLUMN_VISIBLE + " INTEGER," +
                    _DB_DETAILS_COLUMN_NEED_SYNC + " INTEGER," +
                    _DB_DETAILS_COLUMN_TECHNICIAN + " INTEGER," +
                    _DB_DETAILS_COLUMN_FULL_PAYMENT + " INTEGER," +
                    _DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN + " REAL," +
                    _DB_DETAILS_COLUMN_COMBINED_DETAIL_ID + " INTEGER," +
                    _DB_DETAILS_COLUMN_IS_COMBINED + " INTEGER," +
                    _DB_DETAILS_COLUMN_TYPE_DETAIL + " INTEGER);";

    public static final String 		_DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME = "temp_details"; // Название таблицы заказов для подтверждения
    public static final String      _DB_TABLE_CONFIRMED_DETAILS_NAME = "confirmed_details"; // Название таблицы подтверждения заказов
    public static final String      _DB_CONFIRMED_DETAILS_COLUMN_ID = "_id"; // Колонка id подтвержденного заказа
    public static final String      _DB_CONFIRMED_DETAILS_COLUMN_CONFIRMED_DETAILS_ID = "confirmed_id"; // Колонка id подтвержденного заказа
    public static final String      _DB_CONFIRMED_DETAILS_COLUMN_SMS_TEXT = "sms_text"; // Колонка текста для отправки подтвержденного заказа
    public static final String      _DB_CONFIRMED_DETAILS_COLUMN_NEED_SYNC = "needSync"; // Колонка признака нужно выгрузить данный заказ на сервер
    private static final String 	_DB_QUERY_CREATE_TABLE_CONFIRMED_DETAILS =
            "CREATE TABLE " + _DB_TABLE_CONFIRMED_DETAILS_NAME +
                    " (" + _DB_CONFIRMED_DETAILS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    _DB_CONFIRMED_DETAILS_COLUMN_CONFIRMED_DETAILS_ID + " TEXT," +
                    _DB_CONFIRMED_DETAILS_COLUMN_SMS_TEXT + " TEXT," +
                    _DB_CONFIRMED_DETAILS_COLUMN_NEED_SYNC + " INTEGER);";
    public static final String      _DB_TABLE_NEED_SYNC_ELEMENTS_NAME = "need_sync_elements"; // Таблица записи об элементах, которые нужно синхронизировать
    public static final String      _DB_NEED_SYNC_ELEMENTS_ID = "_id"; // Колонка id элемента для записи об элементе, который нужно синхронизировать
    public static final String      _DB_NEED_SYNC_ELEMENTS_TYPE = "type"; // Колонка типа элемента, который нужно синхронизировать
    public static final String      _DB_NEED_SYNC_ELEMENTS_MODE = "mode";  // Колонка режима синхронизации элемента
    public static final String      _DB_NEED_SYNC_ELEMENTS_NEED_ID = "need_id"; // Колонка id синхронизируемого элемента
    public static final String      _DB_NEED_SYNC_ELEMENTS_MESSAGE = "message"; // Колонка сообщения для отправки на сервер
    public static final String      _DB_NEED_SYNC_ELEMENTS_DATE = "date"; // Колонка даты добавления элемента
    private static final String	    _DB_QUERY_CREATE_TABLE_NEED_SYNC_ELEMENTS =
            "CREATE TABLE " + _DB_TABLE_NEED_SYNC_ELEMENTS_NAME +
                    " (" + _DB_NEED_SYNC_ELEMENTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    _DB_NEED_SYNC_ELEMENTS_TYPE + " INTEGER," +
                    _DB_NEED_SYNC_ELEMENTS_MODE + " INTEGER," +
                    _DB_NEED_SYNC_ELEMENTS_NEED_ID + " INTEGER," +
                    _DB_NEED_SYNC_ELEMENTS_MESSAGE + " TEXT," +
                    _DB_NEED_SYNC_ELEMENTS_DATE + " INTEGER);";

    /**
     * The leading space is part of each stored value. Lookups such as those in toVersion28Update
     * must include it to match.
     */
    private static final String[] colors = {" BL1", " BL2", " BL3", " BL4","A1","A2","A3","A3,5","A4","B1","B2","B3","B4","C1","C2","C3","C4","D2","D3","D4"};
    private static final String[] colors2 = {" BL1"," BL2"," BL3"," BL4","1M1","1M2","2L1.5","2L2.5","2M1","2M2","2M3","2R1.5","2R2.5","3L1.5","3L2.5","3M1","3M2","3M3","3R1.5","3R2.5","4L1.5","4L2.5","4M1","4M2","4M3","4R1.5","4R2.5","5M1","5M2","5M3"};

    private static final String     DB_QUERY_INSERT_DEF_VALUES_COLOR_THEME1 =
            "INSERT" +
            " INTO " + _DB_TABLE_COLORS_THEME_NAME +
            " (" + _DB_COLORS_THEME_COLUMN_NAME +
            ", "+_DB_COLORS_THEME_COLUMN_NEED_SYNC+") " +
            "VALUES ('VITA 3DMaster', 0)";

    private static ADTD_LocalDBHelper mInstance = null; // Экземпляр класса локальной базы данных

    //Контекст приложения
    private Context mContext;

    private ADTD_LocalDBHelper(final Context context) {
        super(context, DB_LOCAL_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * The settings table is created here and not in createOtherTables. Callers that run
     * createOtherTables on another database get every table except settings.
     */
    public void onCreate(SQLiteDatabase db) {
        // Creating the settings table first has no dependency on the other tables, because no
        // foreign keys are declared.
        db.execSQL(_DB_CREATE_CREATE_TABLES_LOCAL_DB_SETTINGS);
        // The created tables, plus the rows it inserts, must match what the upgrade chain produces
        // from any old version, so that fresh and upgraded databases agree.
        createOtherTables(db);

        Log.i(TAG_DEBUG, "БД успешно создана!");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG_DEBUG, "UPGRADE oldVersion = "+oldVersion+" newVersion = "+newVersion);

        //Выводим сообщение для отладки
        Log.d("my_logs", "!!!!!!!!!!!!!!!!!!!!!!!!!! onUpgradeDB newVersion == " + newVersion);

        // All upgrade steps share one transaction. If any step throws, setTransactionSuccessful is
        // never reached, so none of the step changes are committed by this transaction. The
        // exception is printed and then rethrown.
        db.beginTransaction();
        try {

        // Each toVersionN step runs only when oldVersion < N, and the nesting runs them from the
        // lowest to the highest version. For example, oldVersion 24 runs steps 25, 26, 27 and 28
        // and then 29, while oldVersion 28 runs only 29. There are no steps for versions 11, 13,
        // 14, 15, 18 and 19: oldVersion 12, 13 or 14 goes straight to step 16, and oldVersion 18
        // or 19 goes straight to step 20. A new version needs a new outermost level, because an
        // inner step must always run before the outer ones.
        if(oldVersion < 28) {
            if(oldVersion < 27) {
                if(oldVersion < 26) {
                    if(oldVersion < 25) {
                        if(oldVersion < 24) {
                            if(oldVersion < 23) {
                                if(oldVersion < 22) {
                                    if (oldVersion < 21) {
                                        if (oldVersion < 20) {
                                            if(oldVersion < 17) {
                                                if(oldVersion < 16) {
                                                    if (oldVersion < 15) {
                                                        if(oldVersion < 12) {
                                                            if(oldVersion < 10) {
                                                                if(oldVersion < 9) {
                                                                    if (oldVersion < 8) {
                                                                        if (oldVersion < 7) {
                                                                            if (oldVersion < 6) {
                                                                                toVersion6Update(db, oldVersion);
                                                                            }
                                                                            toVersion7Update(db);
                                                                        }
                                                                        toVersion8Update(db);
                                                                    }
                                                                    toVersion9Update(db);
                                                                }
                                                                toVersion10Update(db);
                                                            }
                                                            toVersion12Update(db);
                                                        }
                                                    }
                                                    toVersion16Update(db);
                                                }
                                                toVersion17Update(db);
                                            }
                                            toVersion20Update(db);
                                        }
                                        toVersion21Update(db);
                                    }
                                    toVersion22Update(db);
                                }
                                toVersion23Update(db);
                            }
                            toVersion24Update(db);
                        }
                        toVersion25Update(db);
                    }
                    toVersion26Update(db);
                }
                toVersion27Update(db);
            }
            toVersion28Update(db);
        }
        // Таблица, созданная в toVersion23Update, уже содержит колонку даты
        if (oldVersion >= 23) {
            toVersion29Update(db);
        }
        // Only reached when every step above succeeded.
        db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Модификация обновления базы данных до версни 6.
     * @param db Обрабатываемая база данных
     * @param oldVersion Текущая версия обновляемой базы данных
     */
    private void toVersion6Update(SQLiteDatabase db, int oldVersion) {
        ContentValues cv = new ContentValues();
        // Dropping the table discards every existing technician. Afterwards the table holds only
        // the single admin row built from preferences.
        db.execSQL("DROP TABLE IF EXISTS "+_DB_TABLE_TECHNICIANS_NAME);
        db.execSQL(_DB_QUERY_CREATE_TABLE_TECHNICIANS);
        cv = setTechnicianAdmin(cv);
        db.insertOrThrow(_DB_TABLE_TECHNICIANS_NAME, null, cv);


        // Only version-2 databases lack the technician column in details. Every existing order is
        // assigned to the technician with id 1, which is the admin row just inserted into the
        // recreated table.
        if(oldVersion == 2) {
            db.execSQL("ALTER TABLE "+
                    _DB_TABLE_DETAILS_NAME+
                    " ADD COLUMN "+
                    _DB_DETAILS_COLUMN_TECHNICIAN+
                    " INTEGER;");

            cv.clear();
            cv.put(_DB_DETAILS_COLUMN_TECHNICIAN,1);
            db.update(_DB_TABLE_DETAILS_NAME,cv,
                    _DB_DETAILS_COLUMN_ID+ ">=1",
                    null);
        }
    }

    /**
     * Модификация обновления базы данных до версни 7.
     * @param db Обрабатываемая база данных
     */
    private void toVersion7Update(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.clear();
        // The query only reads the details column names for the log. It does not change data.
        Cursor dbCursor = db.query(
                _DB_TABLE_DETAILS_NAME, null, null, null, null, null, null);
        String[] columnNames = dbCursor.getColumnNames();
        for(int i=0; i<columnNames.length; i++)
            Log.e("TAG", "column name ="+columnNames[i]);
        dbCursor.close();

        // This repeats the drop and recreate from step 6. A database below version 6 therefore
        // gets its technicians table rebuilt twice, and only the admin row survives.
        db.execSQL("DROP TABLE IF EXISTS "+_DB_TABLE_TECHNICIANS_NAME);
        db.execSQL(_DB_QUERY_CREATE_TABLE_TECHNICIANS);
        cv = setTechnicianAdmin(cv);
        db.insertOrThrow(_DB_TABLE_TECHNICIANS_NAME, null, cv);
    }

    /**
     * Модификация обновления базы данных до версни 8.
     * @param db Обрабатываемая база данных
     */
    private void toVersion8Update(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.clear();
        // All technicians are first cleared, then the row with the lowest rowid becomes the only
        // admin. The strings "0" and "1" are stored as integers because of the column's INTEGER
        // affinity.
        cv.put(_DB_TECHNICIANS_COLUMN_IS_ADMIN, "0");
        db.update(_DB_TABLE_TECHNICIANS_NAME, cv, null, null);
        cv.clear();
        cv.put(_DB_TECHNICIANS_COLUMN_IS_ADMIN, "1");


        // With an empty table the subquery yields NULL, so no row is updated.
        String SQL_CMD_SELECT_MIN = "rowid = (SELECT MIN(rowid) FROM "+_DB_TABLE_TECHNICIANS_NAME + ")";

        db.update(_DB_TABLE_TECHNICIANS_NAME, cv, SQL_CMD_SELECT_MIN, null);
    }

    /**
     * Модификация обновления базы данных до версни 9.
     * @param db Обрабатываемая база данных
     */
    private void toVersion9Update(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        db.execSQL("ALTER TABLE "+_DB_TABLE_DETAILS_NAME +" ADD COLUMN "+_DB_DETAILS_COLUMN_FULL_PAYMENT+" INTEGER;");
        cv.clear();
        // Sent orders count as fully paid, and unsent ones as not. Rows whose isSended is NULL or
        // any other value keep fullPayment as NULL.
        cv.put(_DB_DETAILS_COLUMN_FULL_PAYMENT, 1);
        db.update(_DB_TABLE_DETAILS_NAME, cv, ""+_DB_DETAILS_COLUMN_IS_SENDED+" =1", null);
        cv.clear();
        cv.put(_DB_DETAILS_COLUMN_FULL_PAYMENT, 0);
        // The two updates do not overlap, because each one selects on a single isSended value.
        db.update(_DB_TABLE_DETAILS_NAME, cv, ""+_DB_DETAILS_COLUMN_IS_SENDED+" =0", null);
    }

    /**
     * Модификация обновления базы данных до версни 10.
     * @param db Обрабатываемая база данных
     */
    private void toVersion10Update(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        db.execSQL(_DB_QUERY_CREATE_TABLE_PRICES_FOR_TECHNICIAN);
        db.execSQL("ALTER TABLE "+_DB_TABLE_DETAILS_NAME +" ADD COLUMN "+_DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN+" REAL;");
        cv.clear();
        cv.put(_DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN, 0.);
        // AUTOINCREMENT ids start at 1, so "_id >= 1" covers every existing order.
        db.update(_DB_TABLE_DETAILS_NAME, cv, ""+_DB_DETAILS_COLUMN_ID+">=1", null);
    }

    /**
     * Модификация обновления базы данных до версни 12.
     * @param db Обрабатываемая база данных
     */
    private void toVersion12Update(SQLiteDatabase db) {
        final String _DB_TABLE_RISE_PRICES_ELEMENTS_NAME_OLD_TMP = "rise_tmp";
        // SQLite here cannot change column definitions in place. The table is renamed, recreated
        // from the current statement, refilled and the old copy dropped. Only the listed columns
        // survive.
        db.execSQL("ALTER TABLE "+_DB_TABLE_RISE_PRICES_ELEMENTS_NAME+
                " RENAME TO "+_DB_TABLE_RISE_PRICES_ELEMENTS_NAME_OLD_TMP);
        db.execSQL(_DB_QUERY_CREATE_TABLE_RISE_PRICES_ELEMENTS);
        // _id is copied explicitly, so stored references to rise rows keep pointing at the same
        // records.
        db.execSQL("INSERT INTO "+_DB_TABLE_RISE_PRICES_ELEMENTS_NAME +
                " ("+_DB_RISE_PRICES_ELEMENTS_COLUMN_ID+
                ", "+_DB_RISE_PRICES_ELEMENTS_COLUMN_NAME+
                ", "+_DB_RISE_PRICES_ELEMENTS_COLUMN_CRITERION_TYPE_PROSTHESIS+
                ", "+_DB_RISE_PRICES_ELEMENTS_COLUMN_CRITERION_ELEMENTS_PROSTHESIS+
                ", "+_DB_RISE_PRICES_ELEMENTS_COLUMN_PERCENT+
                ", "+_DB_RISE_PRICES_ELEMENTS_COLUMN_NEED_SYNC+") " +
                "SELECT "+_DB_RISE_PRICES_ELEMENTS_COLUMN_ID+
                ", "+_DB_RISE_PRICES_ELEMENTS_COLUMN_NAME+
                ", "+_DB_RISE_PRICES_ELEMENTS_COLUMN_CRITERION_TYPE_PROSTHESIS+
                ", "+_DB_RISE_PRICES_ELEMENTS_COLUMN_CRITERION_ELEMENTS_PROSTHESIS+
                ", "+_DB_RISE_PRICES_ELEMENTS_COLUMN_PERCENT+
                ", "+_DB_RISE_PRICES_ELEMENTS_COLUMN_NEED_SYNC+
                " FROM "+_DB_TABLE_RISE_PRICES_ELEMENTS_NAME_OLD_TMP);
        // The temporary name must be free before the rename. A leftover rise_tmp table from a
        // failed run would make the rename fail.
        db.execSQL("DROP TABLE "+_DB_TABLE_RISE_PRICES_ELEMENTS_NAME_OLD_TMP);
    }

    /**
     * Модификация обновления базы данных до версни 16.
     * @param db Обрабатываемая база данных
     */
    private void toVersion16Update(SQLiteDatabase db) {
        // This builds temp_details with the current column list. The later steps 20, 21 and 25
        // therefore never need to add columns to it.
        db.execSQL(_DB_QUERY_CREATE_TABLE_TEMP_DETAILS_FOR_CONFIRMING);
    }

    /**
     * Модификация обновления базы данных до версни 17.
     * @param db Обрабатываемая база данных
     */
    private void toVersion17Update(SQLiteDatabase db) {
        db.execSQL(_DB_QUERY_CREATE_TABLE_CONFIRMED_DETAILS);
    }

    /**
     * Модификация обновления базы данных до версни 20.
     * @param db Обрабатываемая база данных
     */
    private void toVersion20Update(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE "+_DB_TABLE_DETAILS_NAME +" ADD COLUMN "+_DB_DETAILS_COLUMN_COMBINED_DETAIL_ID+" INTEGER;");
        // Each existing order becomes its own group, with combined_detail equal to its own _id.
        db.execSQL("UPDATE "+_DB_TABLE_DETAILS_NAME +" SET "+_DB_DETAILS_COLUMN_COMBINED_DETAIL_ID+" = "+_DB_DETAILS_COLUMN_ID);
    }

    /**
     * Модификация обновления базы данных до версни 21.
     * @param db Обрабатываемая база данных
     */
    private void toVersion21Update(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        db.execSQL("ALTER TABLE "+_DB_TABLE_DETAILS_NAME +" ADD COLUMN "+_DB_DETAILS_COLUMN_IS_COMBINED+" INTEGER;");
        cv.clear();
        cv.put(_DB_DETAILS_COLUMN_IS_COMBINED, 0);
        // Orders that existed before this version are all single and not part of a combined task.
        db.update(_DB_TABLE_DETAILS_NAME, cv, null, null);
    }

    /**
     * Модификация обновления базы данных до версни 22.
     * @param db Обрабатываемая база данных
     */
    private void toVersion22Update(SQLiteDatabase db) {
        // combined_detail already exists here because temp_details was created with the full
        // column list. Setting it to the row's own _id makes every existing temporary order a
        // group of one, the same as step 20 does for details.
        db.execSQL("UPDATE "+_DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME+" SET "+_DB_DETAILS_COLUMN_COMBINED_DETAIL_ID+" = "+_DB_DETAILS_COLUMN_ID);
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put(_DB_DETAILS_COLUMN_IS_COMBINED, 0);
        db.update(_DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME, cv, null, null);
    }

    /**
     * Модификация обновления базы данных до версни 23.
     * @param db Обрабатываемая база данных
     */
    private void toVersion23Update(SQLiteDatabase db) {
        db.execSQL(_DB_QUERY_CREATE_TABLE_NEED_SYNC_ELEMENTS);
    }

    /**
     * Модификация обновления базы данных до версни 24.
     * @param db Обрабатываемая база данных
     */
    private void toVersion24Update(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put(_DB_DETAILS_COLUMN_NEED_SYNC, 0);
        // All existing orders are marked as not needing upload.
        db.update(_DB_TABLE_DETAILS_NAME, cv, null, null);
    }

    /**
     * Модификация обновления базы данных до версни 25.
     * @param db Обрабатываемая база данных
     */
    private void toVersion25Update(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE "+_DB_TABLE_DETAILS_NAME+" ADD COLUMN "+_DB_DETAILS_COLUMN_TYPE_DETAIL+" INTEGER;");
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put(_DB_DETAILS_COLUMN_TYPE_DETAIL, 0);
        db.update(_DB_TABLE_DETAILS_NAME, cv, null, null);
        cv.clear();
        // Existing temporary orders are marked with type 1, and all ordinary details with type 0.
        // Code that reads type_detail depends on this split.
        cv.put(_DB_DETAILS_COLUMN_TYPE_DETAIL, 1);
        db.update(_DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME, cv, null, null);
    }

    /**
     * Модификация обновления базы данных до версни 26.
     * @param db Обрабатываемая база данных
     */
    private void toVersion26Update(SQLiteDatabase db) {

        db.execSQL("ALTER TABLE "+_DB_TABLE_CASTS_NAME+" ADD COLUMN "+_DB_CASTS_COLUMN_IS_DEFAULT+" INTEGER;");
        db.execSQL("ALTER TABLE "+_DB_TABLE_CAD_CAMS_NAME+" ADD COLUMN "+_DB_CAD_CAMS_COLUMN_IS_DEFAULT+" INTEGER;");
        //Видимые слепок и слепок для фрезерования с наименьшим id становятся используемыми по умолчанию

        int result = 1;
        // min() always returns exactly one row, so moveToFirst succeeds whenever the query runs.
        // The fallback value 1 applies only if the cursor is empty. Only rows with visible = 1 can
        // be chosen as the default.
        Cursor cursor = db.rawQuery( "SELECT min("+_DB_CASTS_COLUMN_ID+") " +
                "FROM "+_DB_TABLE_CASTS_NAME +
                " WHERE "+_DB_CASTS_COLUMN_VISIBLE+"=1",null);

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
            cursor.close();
        }

        // First all rows except the chosen one are cleared, then the chosen row is marked. At most
        // one cast ends up with is_default = 1.
        ContentValues cv = new ContentValues();
        cv.put(_DB_CASTS_COLUMN_IS_DEFAULT,0);

        // The chosen id is bound as a string argument. SQLite's integer affinity on _id lets the
        // comparison match numerically.
        db.update(_DB_TABLE_CASTS_NAME, cv, _DB_CASTS_COLUMN_ID+"!=?", new String[]{String.valueOf(result)});

        cv.clear();
        cv.put(_DB_CASTS_COLUMN_IS_DEFAULT,1);
        db.update(_DB_TABLE_CASTS_NAME, cv,_DB_CASTS_COLUMN_ID+"=?", new String[]{String.valueOf(result)});

        // The same rule applies to cad_cams, with the two updates in the opposite order. The
        // outcome is the same: only the visible row with the lowest id is the default.
        cursor = db.rawQuery( "SELECT min("+_DB_CAD_CAMS_COLUMN_ID+") " +
                "FROM "+_DB_TABLE_CAD_CAMS_NAME +
                " WHERE "+_DB_CAD_CAMS_COLUMN_VISIBLE+"=1",null);

        // result is reset so that the cast id from above can never leak into the cad_cams
        // selection.
        result = 1;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
            cursor.close();
        }

        cv.clear();
        cv.put(_DB_CAD_CAMS_COLUMN_IS_DEFAULT,1);
        db.update(_DB_TABLE_CAD_CAMS_NAME, cv, _DB_CAD_CAMS_COLUMN_ID+"=?", new String[]{String.valueOf(result)});

        cv.clear();
        cv.put(_DB_CAD_CAMS_COLUMN_IS_DEFAULT,0);
        db.update(_DB_TABLE_CAD_CAMS_NAME, cv, _DB_CAD_CAMS_COLUMN_ID+"!=?", new String[]{String.valueOf(result)});
    }

    /**
     * Модификация обновления базы данных до версни 27.
     * @param db Обрабатываемая база данных
     */
    private void toVersion27Update(SQLiteDatabase db) {
        String QUERY_INSERT_COLOR;
        // The shades keep the leading space so that upgraded databases hold exactly the strings
        // that colors and colors2 give a fresh database. Step 28 looks them up with the same
        // spacing. Theme ids 1 and 2 follow the same rule as in createOtherTables.
        String[] colorsBleach = {" BL1", " BL2", " BL3", " BL4"};
        for (String color : colorsBleach){
            QUERY_INSERT_COLOR =
                    "INSERT"+
                            " INTO "+_DB_TABLE_COLORS_NAME+
                            " ("+_DB_COLORS_COLUMN_COLOR_THEME+", "+_DB_COLORS_COLUMN_COLOR+
                            ", "+_DB_COLORS_COLUMN_NEED_SYNC+") "+
                            "VALUES (1, '"+color+"', 0)";

            // There is no existence check, so running this step twice would insert the four shades
            // twice for each theme.
            db.execSQL(QUERY_INSERT_COLOR);
        }

        for (String color : colorsBleach){
            QUERY_INSERT_COLOR =
                    "INSERT"+
                            " INTO "+_DB_TABLE_COLORS_NAME+
                            " ("+_DB_COLORS_COLUMN_COLOR_THEME+", "+_DB_COLORS_COLUMN_COLOR+
                            ", "+_DB_COLORS_COLUMN_NEED_SYNC+") "+
                            "VALUES (2, '"+color+"', 0)";

            db.execSQL(QUERY_INSERT_COLOR);
        }
    }

    /**
     * Модификация обновления базы данных до версни 28.
     * @param db Обрабатываемая база данных
     */
    private void toVersion28Update(SQLiteDatabase db) {
        // The same selection works on details because the details colour column is also named
        // "color". That column holds the row id of a colour as text.
        String selection = _DB_COLORS_COLUMN_COLOR + "=?";
        String[] selectionArgsBleach = {" Bleach"};
        Cursor cursor = db.query(_DB_TABLE_COLORS_NAME, new String[]{_DB_COLORS_COLUMN_ID}, selection, selectionArgsBleach, null, null, null);

        // "-1" means no " Bleach" row was found. Only the first matching row is used. Without it,
        // the whole step is skipped, including the isSended reset further down.
        String bleachId = "-1";
        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            bleachId = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        if (!bleachId.equals("-1")){
            String[] selectionArgsBl1 = {" BL1"};
            cursor = db.query(_DB_TABLE_COLORS_NAME, new String[]{_DB_COLORS_COLUMN_ID}, selection, selectionArgsBl1, null, null, null);
            String bl1Id = "-1";
            if (cursor != null){
                cursor.moveToFirst();
                bl1Id = cursor.getString(0);
                cursor.close();
            }

            ContentValues cv = new ContentValues();
            // Details that point at the first " BL1" id are moved to the " Bleach" id. Then that
            // " BL1" row is deleted and the " Bleach" row is renamed to " BL1". A " BL1" row of the
            // other theme stays, with the details that point at it. The update must run before the
            // delete, or the old id could no longer be looked up.
            cv.put(_DB_DETAILS_COLUMN_COLOR, bleachId);

            db.update(_DB_TABLE_DETAILS_NAME, cv, selection, new String[]{bl1Id});

            db.delete(_DB_TABLE_COLORS_NAME, _DB_COLORS_COLUMN_ID + "=?", new String[]{bl1Id});

            cv.clear();
            cv.put(_DB_COLORS_COLUMN_COLOR, " BL1");

            db.update(_DB_TABLE_COLORS_NAME, cv, selection, new String[]{" Bleach"});

            // Orders with a partial payment (payedMoney not 0 and below endPrice) get isSended =
            // 0. Rows with payedMoney = 0 keep their value.
            db.execSQL("UPDATE "+_DB_TABLE_DETAILS_NAME+
                                            " SET "+_DB_DETAILS_COLUMN_IS_SENDED+" = 0"+
                                            " WHERE "+_DB_DETAILS_COLUMN_PAYED+" != 0"+
                                            " AND "+_DB_DETAILS_COLUMN_PAYED+" < "+_DB_DETAILS_COLUMN_END_PRICE+";");
        }
    }

    /**
     * Модификация обновления базы данных до версни 29.
     * @param db Обрабатываемая база данных
     */
    private void toVersion29Update(SQLiteDatabase db) {
        // This runs only for databases from version 23 up to 28. Databases below 23 receive the
        // table with the date column already in place from step 23.
        db.execSQL("ALTER TABLE "+_DB_TABLE_NEED_SYNC_ELEMENTS_NAME+" ADD COLUMN "+_DB_NEED_SYNC_ELEMENTS_DATE+" INTEGER;");
        ContentValues cv = new ContentValues();
        cv.clear();
        // All existing queue rows get the same timestamp, namely the upgrade time. Their original
        // order can then be told apart only by _id.
        cv.put(_DB_NEED_SYNC_ELEMENTS_DATE, System.currentTimeMillis());
        db.update(_DB_TABLE_NEED_SYNC_ELEMENTS_NAME, cv, null, null);
    }

    /**
     * Функция создания техника с правами администратора
     * @param cv колонки таблицы
     * @return измененные значения колонок
     */
    private ContentValues setTechnicianAdmin(ContentValues cv) {
        // Password and login come from shared preferences. The second argument is used when
        // nothing is stored, and for the login that is an empty string.
        String password = SharedPreferenceHelper.getString(mContext, "prefPassword", "111111");
        String email = SharedPreferenceHelper.getString(mContext, "prefLogin", "");

        // The passed values are cleared first, so whatever the caller had put into cv is
        // discarded. The returned object is the same one that was passed in.
        cv.clear();
        cv.put(_DB_TECHNICIANS_COLUMN_SONAME, "admin");
        cv.put(_DB_TECHNICIANS_COLUMN_NAME, "");
        cv.put(_DB_TECHNICIANS_COLUMN_PATRONYMIC, "");
        cv.put(_DB_TECHNICIANS_COLUMN_PHONE, "");
        cv.put(_DB_TECHNICIANS_COLUMN_EMAIL, email);
        cv.put(_DB_TECHNICIANS_COLUMN_ADDRESS, "");
        cv.put(_DB_TECHNICIANS_COLUMN_INFORM, "");
        cv.put(_DB_TECHNICIANS_COLUMN_TACK_FIELD, "");
        cv.put(_DB_TECHNICIANS_COLUMN_AVATAR, "");
        cv.put(_DB_TECHNICIANS_COLUMN_ACTIVE_ORDERS_COUNT, 0);
        cv.put(_DB_TECHNICIANS_COLUMN_TECHNICIANS_CREDIT, 0);
        cv.put(_DB_TECHNICIANS_COLUMN_VISIBLE, 1);
        // The admin row is flagged for both directions of synchronisation and always gets is_admin
        // = 1.
        cv.put(_DB_TECHNICIANS_COLUMN_NEED_SYNC, 1);
        cv.put(_DB_TECHNICIANS_COLUMN_NEED_GSYNC, 1);
        cv.put(_DB_TECHNICIANS_COLUMN_PASSWORD, password);
        cv.put(_DB_TECHNICIANS_COLUMN_IS_ADMIN, 1);
        return cv;
    }

    /**
     * If the normal open throws, this opens the file directly with openOrCreateDatabase. That path
     * does not run onCreate or onUpgrade, so the direct open is returned only when its version
     * already equals DB_VERSION; otherwise the original exception is thrown again.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase	db;

		try {
            db = super.getReadableDatabase();
		} catch (Exception e) {
			Log.e(TAG_DEBUG, e.getMessage());

            File db_PATH = mContext.getDatabasePath(DB_LOCAL_NAME);

            Log.e(TAG_DEBUG,"db_PATH="+db_PATH.getAbsolutePath());

			// The path comes from getDatabasePath, so it is the same file that the helper itself
			// would open.
			db = SQLiteDatabase.openOrCreateDatabase(db_PATH.getAbsolutePath(), null);
			if (db.getVersion() != DB_VERSION) {
				db.close();
				throw e;
			}
		}

        return db;
    }

    /**
     * This uses the same fallback as getReadableDatabase. A database obtained this way has skipped
     * onCreate and onUpgrade.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase	db;

		try {
            db = super.getWritableDatabase();
		} catch (Exception e) {
			Log.e(TAG_DEBUG, e.getMessage());

            File db_PATH = mContext.getDatabasePath(DB_LOCAL_NAME);
            Log.e(TAG_DEBUG,"db_PATH="+db_PATH.getAbsolutePath());

			// The direct open creates an empty file if none exists, and that file has none of the
			// tables.
			db = SQLiteDatabase.openOrCreateDatabase(db_PATH.getAbsolutePath(), null);
			if (db.getVersion() != DB_VERSION) {
				db.close();
				throw e;
			}
		}

        return db;
    }

    /**
     * Функция получения базы данных
     * @return база данных
     */
    public synchronized static ADTD_LocalDBHelper getInstance() {
        // Returns null until newInstance has been called.
        return mInstance;
    }

    /**
     * Функция создания экземпляра класса базы данных
     * @param context контекст приложения
     */
    public static void newInstance(Context context) {
        Log.d("my_logs", "ADTD_LocalDBHelper newInstance");
        // Only the first call creates the helper and keeps its context. Later calls, even with
        // another context, are ignored.
        if (mInstance == null) {
            Log.d("my_logs", "ADTD_LocalDBHelper newInstance mInstance==null");
            mInstance = new ADTD_LocalDBHelper(context);
        }
    }

    /**
     * Функция создания таблиц для базы данных.
     * @param db база данных
     */
    public static void createOtherTables(SQLiteDatabase db) {
        db.execSQL(_DB_QUERY_CREATE_TABLE_DOCTORS);
        db.execSQL(_DB_QUERY_CREATE_TABLE_TECHNICIANS);
        db.execSQL(_DB_QUERY_CREATE_TABLE_URLS);
        db.execSQL(_DB_QUERY_CREATE_TABLE_PRICES);
        db.execSQL(_DB_QUERY_CREATE_TABLE_PRICES_FOR_TECHNICIAN);
        db.execSQL(_DB_QUERY_CREATE_TABLE_COLORS);
        db.execSQL(_DB_QUERY_CREATE_TABLE_COLORS_THEME);
        db.execSQL(_DB_QUERY_CREATE_TABLE_TYPE_PROSTHESIS);
        db.execSQL(_DB_QUERY_CREATE_TABLE_ELEMENT_PROSTHESIS);
        db.execSQL(_DB_QUERY_CREATE_TABLE_CALCULATIONS);
        db.execSQL(_DB_QUERY_CREATE_TABLE_CASTS);
        db.execSQL(_DB_QUERY_CREATE_TABLE_CAD_CAMS);
        db.execSQL(_DB_QUERY_CREATE_TABLE_RISE_PRICES_ELEMENTS);
        db.execSQL(_DB_QUERY_CREATE_TABLE_DETAILS);
        db.execSQL(_DB_QUERY_CREATE_TABLE_TEMP_DETAILS_FOR_CONFIRMING);
        db.execSQL(_DB_QUERY_CREATE_TABLE_CONFIRMED_DETAILS);
        db.execSQL(_DB_QUERY_CREATE_TABLE_NEED_SYNC_ELEMENTS);

        //Добавляет стандартные ссылки в базу данных
        db.execSQL(DB_QUERY_INSERT_DEF_VALUES_URLS);

        //SQL-команда в базу для добавления типов расцветок
        db.execSQL(DB_QUERY_INSERT_DEF_VALUES_COLOR_THEME);

        //SQL-команда в базу для добавления расцветок
        String QUERY_INSERT_COLOR;
        for (String color : colors){
            // Theme ids 1 and 2 are written as literals. They match the two theme rows only
            // because those rows are the first two inserted into the AUTOINCREMENT table: VITA
            // classic becomes 1 and VITA 3DMaster becomes 2. The colour rows are inserted before
            // the second theme row exists, and that works only because no foreign key ties the
            // tables together.
            QUERY_INSERT_COLOR =
                    "INSERT"+
                            " INTO "+_DB_TABLE_COLORS_NAME+
                            " ("+_DB_COLORS_COLUMN_COLOR_THEME+", "+_DB_COLORS_COLUMN_COLOR+
                            ", "+_DB_COLORS_COLUMN_NEED_SYNC+") "+
                            "VALUES (1, '"+color+"', 0)";

            // Each colour is placed between single quotes in the SQL, so the entries in colors and
            // colors2 must not contain an apostrophe.
            db.execSQL(QUERY_INSERT_COLOR);
        }

        for (String color : colors2){
            QUERY_INSERT_COLOR =
                    "INSERT"+
                            " INTO "+_DB_TABLE_COLORS_NAME+
                            " ("+_DB_COLORS_COLUMN_COLOR_THEME+", "+_DB_COLORS_COLUMN_COLOR+
                            ", "+_DB_COLORS_COLUMN_NEED_SYNC+") "+
                            "VALUES (2, '"+color+"', 0)";

            db.execSQL(QUERY_INSERT_COLOR);
        }

        // This theme row must remain the second insert into colorTheme. The colours from colors2
        // already use id 2.
        db.execSQL(DB_QUERY_INSERT_DEF_VALUES_COLOR_THEME1);

        insertDefTypeProsthesis(db);
    }

    /**
     * Функция добавления базовых типов протезов в базу данных.
     * @param db база данных, в которую нужно добавить типы протезов
     */
    private static void insertDefTypeProsthesis(SQLiteDatabase db) {
        ArrayList<TypeProsthesis> list = new ArrayList<>();
        // The names come from string resources through ADTD_Application.getContext(), so the
        // application context must already be available when tables are created.
        list.add(new TypeProsthesis("-1",ADTD_Application.getContext().getString(R.string.metal_ceramic), 0.0, -16737844, 0, 0, 1, 1));
        list.add(new TypeProsthesis("-1",ADTD_Application.getContext().getString(R.string.denture), 0.0, -3394816, 1, 0, 0, 1));
        list.add(new TypeProsthesis("-1",ADTD_Application.getContext().getString(R.string.veener), 0.0, -13382656, 0, 1, 0, 1));

        // The insert uses the fields of each TypeProsthesis, not the order of its constructor
        // arguments. needSync is written exactly as the object holds it.
        for (TypeProsthesis typeProsthesis: list){
            // The name is placed between single quotes in the SQL text. A resource string that
            // contains an apostrophe would make this statement fail.
            db.execSQL("INSERT INTO "+_DB_TABLE_TYPE_PROSTHESIS_NAME+" ("+
                    _DB_TYPE_PROSTHESIS_COLUMN_NAME+
                    ", "+_DB_TYPE_PROSTHESIS_COLUMN_PRICE+
                    ", "+_DB_TYPE_PROSTHESIS_COLUMN_NEED_CAST+
                    ", "+_DB_TYPE_PROSTHESIS_COLUMN_NEED_CAD_CAM+
                    ", "+_DB_TYPE_PROSTHESIS_COLUMN_REMOVABLE+
                    ", "+_DB_TYPE_PROSTHESIS_COLUMN_COLOR+
                    ", "+_DB_TYPE_PROSTHESIS_COLUMN_NEED_SYNC+") " +
                    "VALUES ('"+typeProsthesis.name+
                    "', "+typeProsthesis.price+
                    ", "+typeProsthesis.needCast+
                    ", "+typeProsthesis.needCAD_CAM+
                    ", "+typeProsthesis.removable+
                    ", "+typeProsthesis.colorTypeProsthesis+
                    ", "+typeProsthesis.needSync+")"
            );
        }
    }
}
