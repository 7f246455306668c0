/*
 * Holds the app's storage paths, all under a DTLab folder on external storage. Every path is built
 * once, when the class loads.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.os.Environment;

import java.io.File;

public class FilePaths {

    /**
     * These fields are not final. The derived paths below are concatenated at class load, so
     * reassigning FILES_DIRECTORY later leaves them pointing at the old root.
     */
    public static String FILES_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DTLab";

    public static String AVATARS_DIRECTORY = FILES_DIRECTORY + File.separator + "avatars";
    public static String TEMP_AVATAR = AVATARS_DIRECTORY + File.separator + "temp_avatar.png";
    public static String NEW_DOCTOR_AVATAR = AVATARS_DIRECTORY + File.separator + "new_doctor_avatar.png";
    public static String NEW_CAST_AVATAR = AVATARS_DIRECTORY + File.separator + "new_cast_avatar.png";
    public static String NEW_TECHNICIAN_AVATAR = AVATARS_DIRECTORY + File.separator + "new_technician_avatar.png";

    public static String PDF_DIRECTORY = FILES_DIRECTORY + File.separator + "PDF";

    public static String DB_DIRECTORY = FILES_DIRECTORY + File.separator + "DB";
    /**
     * Unlike the other fields, which are absolute paths, this holds only a file name.
     */
    public static String TEMP_DB_NAME = "ADTDLocal.db_temp";

    public static String TEMP_RECORDS_DIRECTORY = FILES_DIRECTORY + File.separator + "temp_records";

    static {
        // BackupData, DBCopyUtil and VoiceRecorderActivity create only the last level of their
        // directories, so the root must exist.
        new File(FILES_DIRECTORY).mkdirs();
    }
}
