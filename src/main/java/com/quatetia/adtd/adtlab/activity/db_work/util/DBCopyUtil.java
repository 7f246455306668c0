/*
 * Copies a database file to and from a storage folder through file channels. exportDBToStorage
 * makes the folder if needed and writes a timestamped copy of the file at dbPath into it.
 * importData overwrites the file at dbTempPath with a named file from the folder and returns an
 * error message string. Both methods close their channels in a finally block through closeQuietly.
 */
package com.quatetia.adtd.adtlab.activity.db_work.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBCopyUtil {
    /**
     * Copies the database file at dbPath into storageFolder.
     * Nothing is copied if the folder can't be written or the source file is absent.
     */
    public void exportDBToStorage(String storageFolder, String dbPath, String dbName) throws IOException {
        Log.e("DBCopyUtil", "storageFolder =" + storageFolder + " dbPath" + dbPath + " dbName =" + dbName);
        // Create folder to save database backup
        createFolder(storageFolder);
        File sd = new File(storageFolder);
        if (sd.canWrite()) {
            // The copy's name is dbName, an underscore, then the date and time to the second, so
            // exports in different seconds get distinct files, while two exports in the same
            // second write to one file.
            SimpleDateFormat formatTime = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss");
            String backupDBPath = dbName + "_" + formatTime.format(new Date());
            Log.e("DBCopyUtil", "backupDBPath =" + backupDBPath);
            File currentDB = new File(dbPath);
            File backupDB = new File(sd, backupDBPath);

            if (currentDB.exists()) {
                FileChannel src = null;
                FileChannel dst = null;
                try {
                    src = new FileInputStream(currentDB).getChannel();
                    dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } finally {
                    // On success the channels were already closed above, and closing a closed
                    // channel has no effect, so these calls matter only when an exception left one
                    // open.
                    closeQuietly(src);
                    closeQuietly(dst);
                }
            }
        }
    }

    private static void closeQuietly(FileChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * mkdir creates only the last path part and its result is ignored; exportDBToStorage relies on
     * its later canWrite check.
     */
    public void createFolder(String storageFolder) {
        // create folder if it does not exist
        File sd = new File(storageFolder);
        if (!sd.exists()) {
            sd.mkdir();
        }
    }

    /**
     * Returns null both on success and when nothing was tried because the folder isn't writable or
     * no file exists at dbTempPath.
     */
    public String importData(String fileNameOnStorage, String storageFolder, String dbTempPath) {
        String resultMsg = null;
        File sd = new File(storageFolder);
        if (sd.canWrite()) {
            Log.d("my_logs", "create temp database dbBackup = " + dbTempPath);
            File currentDB = new File(dbTempPath);
            File backupDB = new File(sd, fileNameOnStorage); // get database from folder, named fileNameOnStorage
            if (currentDB.exists()) {
                FileChannel src = null;
                FileChannel dst = null;
                try {
                    src = new FileInputStream(backupDB).getChannel();
                    dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    resultMsg = "Error load file";
                } catch (IOException e) {
                    resultMsg = "Error import";
                } finally {
                    closeQuietly(src);
                    closeQuietly(dst);
                }
            }
        }
        return resultMsg;
    }
}
