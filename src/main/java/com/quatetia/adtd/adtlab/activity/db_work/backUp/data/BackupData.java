/*
 * Backs up the app's local SQLite database to a backup folder and restores it from a file the user
 * picks there. Export copies the live database file with DBCopyUtil. Import copies the chosen file
 * over a temporary database, then a background task clears alarms, replaces each live table's rows
 * with the temp copy's rows, and sets alarms again. The picker dialog also lets the user delete
 * backup files. Results go to an optional OnBackupListener whose error string is null on success.
 */
package com.quatetia.adtd.adtlab.activity.db_work.backUp.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.db_work.util.DBCopyUtil;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CalculationsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ConfirmedDetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ParamsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Calculation;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;
import com.quatetia.adtd.adtlab.appCore.models.ConfirmedDetail;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Param;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.receivers.AlarmReceiverDTDLab;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;

public class BackupData {
    /**
     * Name of the scratch database that receives the imported file. importData opens it by this
     * name, and copyData closes it and deletes it by the same name, so the two must match.
     */
    private final String dataTempName = "ADTDLocal.db_temp";
    /**
     * Single folder used for every backup operation: export target, source of the import file
     * list, base of the import path and of file deletion.
     */
    private final String folderSD = FilePaths.DB_DIRECTORY;

    private Context context;
    private DBCopyUtil dbCopyUtil = new DBCopyUtil();
    /**
     * Used only by the import task, to drop all alarms before the restore and to set them again
     * for active details afterwards.
     */
    private AlarmReceiverDTDLab alarmReceiverDTDLab = new AlarmReceiverDTDLab();
    /**
     * Restore mode, read only in copyData. When it equals ConstantsValues.TYPE_SYNCHRONIZATION the
     * temp_details table is also restored.
     */
    private int type;

    /**
     * Optional callback target. Every call to it is guarded by a null check, so the backup and
     * restore work runs the same without a listener.
     */
    private OnBackupListener onBackupListener;

    public BackupData(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Makes sure the backup folder exists before its contents are listed.
     */
    private void createFolder(){
        //create folder for backup
        File sd = new File(folderSD);
        if(!sd.exists()){
            // mkdir creates only the last directory of the path, so this succeeds only when its
            // parent already exists. The boolean result is not checked.
            sd.mkdir();
        }
    }

    /**
     * Copies the live database file, resolved through context.getDatabasePath, into the backup
     * folder. Any exception is reduced to the localized error_backup string.
     */
    public void exportToSD() {
        String error = null;
        try {
            String dataName = "ADTDLocal.db";
            String data = context.getDatabasePath(dataName).getPath();

            dbCopyUtil.exportDBToStorage(folderSD, data, dataName);
        } catch (Exception e) {
            e.printStackTrace();
            error = context.getString(R.string.error_backup);
        }

        // Reports the result either way: null after a successful copy, otherwise the error string.
        if(onBackupListener != null) onBackupListener.onFinishExport(error);
    }

    /**
     * Starts a restore from a file name inside the backup folder. The file is first copied over
     * the temp database. Only if that copy reports no error are the live tables rewritten, off the
     * main thread.
     */
    public void importData(String fileNameOnSD) {
        // Fires before any file work, so a listener can show progress even when the copy then
        // fails.
        if(onBackupListener != null) onBackupListener.onStartImport();

        File sd = new File(folderSD);

        //create temp database for clone of internal storage
        Log.d("my_logs", "create temp database dbBackup = " + dataTempName);
        // Opens or creates the temp database before the backup file is copied to its path. This
        // handle is what copyData reads from.
        SQLiteDatabase dbBackup = context.openOrCreateDatabase(dataTempName, SQLiteDatabase.CREATE_IF_NECESSARY, null);

        //copy imported data to dbBackup
        String dataTemp = context.getDatabasePath(dataTempName).getPath();

        // DBCopyUtil reports failure as a non-null message, and that message is passed on
        // unchanged to onFinishImport.
        String error = dbCopyUtil.importData(fileNameOnSD, folderSD, dataTemp);
        if (error == null) {
            new CopyDataAsyncTask(dbBackup).execute();
        } else {
            // On failure the task that would close the handle never runs, so it is closed here
            // before the error is reported.
            dbBackup.close();
            if(onBackupListener != null) onBackupListener.onFinishImport(error);
        }
    }

    /**
     * Runs the restore off the UI thread. As an inner class it reads context, type and the
     * listener of the enclosing BackupData.
     */
    @SuppressLint("StaticFieldLeak")
    class CopyDataAsyncTask extends AsyncTask<Void, Void, Void> {
        SQLiteDatabase db;

        CopyDataAsyncTask(SQLiteDatabase dbBackup) {
            this.db = dbBackup;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The steps run in order: alarms are removed while the old details are still present, then
         * the tables are replaced, then alarms are built from the restored active details.
         */
        @Override
        protected Void doInBackground(Void... params) {
            //delete old plans
            alarmReceiverDTDLab.deleteAllAlarms(context);
            //copy data from dbBackup to database
            copyData(db);
            //set new alarms for active details
            alarmReceiverDTDLab.setAllAlarmsForActiveDetail(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void error) {
            super.onPostExecute(error);
            // Runs on the main thread after copyData returns. The application-wide refresh comes
            // before the listener hears of the finish.
            ADTD_Application.update();
            // Success is always reported as null here. This task has no path that passes an error
            // to the listener.
            if(onBackupListener != null) onBackupListener.onFinishImport(null);
        }
    }

    /**
     * Asks whether to back up first, then shows the file picker. Either answer leads to the
     * picker.
     */
    public void importFromSD() {
        android.util.Log.e("TAG", "!!!!!!!!!!!!!!!!!!!!!!11folderDB =" + folderSD);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.backup_data)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.backup_before_import);

        // The positive button, labelled with R.string.no1, skips the export and goes straight to
        // the list.
        builder.setPositiveButton(R.string.no1, (dialog, which) -> showDialogListFile(folderSD));

        // The negative button, labelled yes, builds the list dialog first and then runs the export
        // synchronously. The new backup file is therefore not in the list just built.
        builder.setNegativeButton(R.string.yes, (dialog, which) ->{
                showDialogListFile(folderSD);
                exportToSD();
        });
        builder.show();
    }

    /**
     * Shows the backup files as a list. A tap imports a file and a long press offers to delete it.
     * When the folder has no files, or anything in here throws, an empty-backup message appears
     * instead.
     */
    private void showDialogListFile(String folderPath) {
        createFolder();

        try {
//            delete empty directory
            File folder = new File(folderPath);
            // listFiles returns null if the path is not a readable directory. The loop then throws
            // and the catch below shows the empty-backup dialog.
            File[] tempListFile = folder.listFiles();

            for (File file : tempListFile) {
                if (file.isDirectory()) {
                    // File.delete removes a directory only when it is empty, so non-empty
                    // subfolders survive and still appear in the list.
                    file.delete();
                }
            }
            //create list of files in folder
            File[] listFile = folder.listFiles();

            Log.e("TAG", "DB Folder is Exists =" + folder.exists());

            //create list of names of files in folder
            String[] listFileName = new String[listFile.length];
            // Fills the names in reverse of the order listFiles returned. For files [a, b, c] the
            // list shows c, b, a.
            for (int i = 0, j = listFile.length - 1; i < listFile.length; i++, j--) {
                listFileName[j] = listFile[i].getName();
            }

            // Building the list needs context to be a FragmentActivity. Otherwise the cast throws
            // and the catch shows the empty-backup dialog.
            if (listFileName.length > 0) {
                //create alert dialog with list of backup db files
                LayoutInflater inflater = ((FragmentActivity) context).getLayoutInflater();
                final View convertView = inflater.inflate(R.layout.list_backup_file, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(convertView);
                builder.setTitle(R.string.select_file)
                    .setIcon(R.mipmap.ic_launcher);

                final AlertDialog alert = builder.create();

                ListView lv = (ListView) convertView.findViewById(R.id.lv_backup);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, listFileName);
                lv.setAdapter(adapter);
//                click to import data
                lv.setOnItemClickListener((parent, view, position, id) -> {
                    alert.dismiss();
                    // Passes the bare file name. importData resolves it against the backup folder.
                    importData(String.valueOf(listFileName[position]));
                });
//                long click to delete file
                lv.setOnItemLongClickListener((parent, view, position, id) -> {
                    alert.dismiss();
                    // The list dialog is already dismissed. deleteDBFileDialog reopens a fresh
                    // list after a confirmed delete, so this adapter refresh does not change what
                    // the user sees.
                    deleteDBFileDialog(String.valueOf(listFileName[position]));
                    adapter.notifyDataSetChanged();
                    // Returning true consumes the long press, so the item click, which would start
                    // an import, does not also fire.
                    return true;
                });

                alert.show();
            } else {
                //show no file dialog
                Log.e("TAG", "Backup folder is empty ELSE");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.export_error)
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(R.string.backup_empty);
                builder.show();
            }
        } catch (Exception e) {
            // Reached for a null listing, a failed cast or any other exception while building the
            // dialog. The user sees the same message as for an empty folder.
            Log.e("TAG", "Backup folder is empty CATCH");

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.export_error)
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage(R.string.backup_empty);
            builder.show();

        }
    }

    /**
     * Confirms deletion of one backup file. Only the negative button, labelled yes, deletes.
     */
    private void deleteDBFileDialog(String selectedFilePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.delete)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.delete_db_message);

        builder.setPositiveButton(R.string.no, (dialog, which) -> dialog.dismiss());

        builder.setNegativeButton(R.string.yes, (dialog, which) ->{
            boolean isDelete = deleteDBFile(selectedFilePath);
            showDeleteBackupMessage(isDelete);
            dialog.dismiss();
            // Rebuilds the picker from disk so the deleted file is gone from the new list.
            showDialogListFile(folderSD);
        });
        builder.show();
    }

    /**
     * Resolves the name inside the backup folder. Returns false when the file does not exist or
     * cannot be removed.
     */
    private boolean deleteDBFile(String selectedFilePath) {
        boolean result = false;
        File sd = new File(folderSD);
        File file = new File(sd, selectedFilePath);
        result = file.delete();
        return result;
    }

    /**
     * Uses the application context so the toast does not hold on to the activity.
     */
    private void showDeleteBackupMessage(boolean isDelete) {
        if (isDelete) {
            Toast.makeText(context.getApplicationContext(), R.string.delete_db_message_result_true, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context.getApplicationContext(), R.string.delete_db_message_result_false, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tables are restored in this fixed order. Each copy queries dbBackup before emptying its live
     * table.
     */
    private void copyData(SQLiteDatabase dbBackup) {
        copyTechnicians(dbBackup);
        copyDoctors(dbBackup);
        copyCadCams(dbBackup);
        copyCalculations(dbBackup);
        copyCasts(dbBackup);
        copyColors(dbBackup);
        copyColorThemes(dbBackup);
        copyDetails(dbBackup);
        // Only synchronization restores temp_details. Each call in this block is wrapped so that a
        // failure is printed and the remaining tables are still restored.
        if (type == ConstantsValues.TYPE_SYNCHRONIZATION) {
            try {
            copyTempDetailsForConfirming(dbBackup);
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                copyConfirmedDetails(dbBackup);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Runs in every mode. A backup without confirmed_details leaves the live table untouched
        // because copyConfirmedDetails returns early.
        copyConfirmedDetails(dbBackup);
        copyElementsProsthesis(dbBackup);
        copyParams(dbBackup);
        copyDoctorsPrices(dbBackup);
        copyTechniciansPrices(dbBackup);
        copyTypesProsthesis(dbBackup);
        copyRiseElements(dbBackup);
        // The handle is closed before deleteDatabase removes the temp file, so the next import
        // opens a fresh temp database.
        dbBackup.close();
        context.deleteDatabase(dataTempName);
    }

    /**
     * Shared pattern for every copy method: read the backup table, empty the live table, then turn
     * each backup row into a model and pass it to the data source's replace.
     */
    private void copyTechnicians(SQLiteDatabase dbBackup) {
        TechniciansDataSource dataSource = TechniciansDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "technicians");
        cursor.moveToFirst();

        // An empty backup table leaves isAfterLast true right after moveToFirst. The loop is then
        // skipped and the live table stays empty.
        while (!cursor.isAfterLast()) {

            Technician technician = dataSource.cursorToTechnician(cursor);
            dataSource.replace(technician);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void copyDoctors(SQLiteDatabase dbBackup) {
        DoctorsDataSource dataSource = DoctorsDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "doctors");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Doctor doctor = dataSource.cursorToDoctor(cursor);
            dataSource.replace(doctor);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void copyCadCams(SQLiteDatabase dbBackup) {
        CAD_CAMsDataSource dataSource = CAD_CAMsDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "cad_cams");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            CAD_CAM cadCam = dataSource.cursorToCAD_CAM(cursor);
            dataSource.replace(cadCam);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void copyCalculations(SQLiteDatabase dbBackup) {
        CalculationsDataSource dataSource = CalculationsDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "calculations");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Calculation calculation = dataSource.cursorToCalculation(cursor);
            dataSource.replace(calculation);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void copyCasts(SQLiteDatabase dbBackup) {
        CastsDataSource dataSource = CastsDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "casts");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Cast cast = dataSource.cursorToCast(cursor);
            dataSource.replace(cast);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void copyColors(SQLiteDatabase dbBackup) {
        ColorsDataSource dataSource = ColorsDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "colors");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Color color = dataSource.cursorToColor(cursor);
            dataSource.replace(color);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void copyColorThemes(SQLiteDatabase dbBackup) {
        ColorThemesDataSource dataSource = ColorThemesDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "colorTheme");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            ColorTheme colorTheme = dataSource.cursorToColorTheme(cursor);
            dataSource.replace(colorTheme);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Restores details, upgrading rows from older backups, then may record the newest detail id
     * for sync.
     */
    private void copyDetails(SQLiteDatabase dbBackup) {
        DetailsDataSource dataSource = DetailsDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "details");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Each row has its own try. A row that fails to convert or save is printed and
            // skipped, and moveToNext still runs, so the rest are restored.
            try {
                Detail detail = dataSource.cursorToDetail(cursor);
                // getVersion is the backup file's schema version. For example, a version 24 backup
                // has needSync set to 0 on every detail.
                if (dbBackup.getVersion()<25) detail.needSync = 0;
                // For backups below version 28, a sent detail that is partly paid is marked
                // unsent. For example, payed 50 and endPrice 100 gives isSended 0, while payed 100
                // of 100 or payed 0 keeps isSended at 1.
                if (dbBackup.getVersion()<28 && detail.isSended==1 && detail.payed!=0 && detail.payed!=detail.endPrice) detail.isSended=0;
                // Every restored detail gets this same value, whatever the backup held.
                detail.videos = "videos";
                // A detail that is not combined points combinedDetailId at its own _id.
                if (detail.isCombined==0) detail.combinedDetailId = Integer.valueOf(detail._id);
                dataSource.replace(detail);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        //set local detail id for sync if last detail by nearby sync
        boolean isMainDevice = SharedPreferenceHelper.isMainDevice(context);
        // Only a main device with nearby or SMS sync enabled stores the newest restored detail id
        // as the last id for sync.
        if (isMainDevice){
            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(context);
            boolean isSMSSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(context);
            if (isWifiSyncEnabled||isSMSSyncEnabled){
                SharedPreferenceHelper.setLastDetailIdForSync(context,Integer.valueOf(dataSource.getLastDetailId()));
            }
        }
    }

    /**
     * Restores temp_details when the backup has that table. A backup without it makes the query
     * throw, and returning here keeps the live rows.
     */
    private void copyTempDetailsForConfirming(SQLiteDatabase dbBackup) {
        TempDetailsForConfirmingDataSource dataSource = TempDetailsForConfirmingDataSource.getInstance();

        Cursor cursor;
        try {
            cursor = deleteAllRows(dbBackup, "temp_details");
        } catch (SQLiteException e){
            return;
        }
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Detail detail = dataSource.cursorToDetail(cursor);
            dataSource.replace(detail);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Same early return as copyTempDetailsForConfirming: a backup lacking confirmed_details leaves
     * the live table as it was.
     */
    private void copyConfirmedDetails(SQLiteDatabase dbBackup) {
        ConfirmedDetailsDataSource dataSource = ConfirmedDetailsDataSource.getInstance();

        Cursor cursor;
        try {
            cursor = deleteAllRows(dbBackup, "confirmed_details");
        } catch (SQLiteException e){
            return;
        }
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            ConfirmedDetail detail = dataSource.cursorToDetail(cursor);
            dataSource.replace(detail);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void copyElementsProsthesis(SQLiteDatabase dbBackup) {
        ElementsProsthesisDataSource dataSource = ElementsProsthesisDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "element_prosthesis");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            ElementProsthesis elementProsthesis = dataSource.cursorToElementProsthesis(cursor);
            dataSource.replace(elementProsthesis);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void copyParams(SQLiteDatabase dbBackup) {
        ParamsDataSource dataSource = ParamsDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "settings");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Param param = dataSource.cursorToParam(cursor);
            dataSource.replace(param);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void copyDoctorsPrices(SQLiteDatabase dbBackup) {
        PricesDataSource dataSource = PricesDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "prices");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Price price = dataSource.cursorToPrice(cursor);
            dataSource.replace(price);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void copyTechniciansPrices(SQLiteDatabase dbBackup) {
        PricesForTechniciansDataSource dataSource = PricesForTechniciansDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "techniciansPrices");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            PriceForTechnician price = dataSource.cursorToPrice(cursor);
            dataSource.replace(price);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void copyTypesProsthesis(SQLiteDatabase dbBackup) {
        TypesProsthesisDataSource dataSource = TypesProsthesisDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "type_prosthesis");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            TypeProsthesis typeProsthesis = dataSource.cursorToTypeProsthesis(cursor);
            dataSource.replace(typeProsthesis);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void copyRiseElements(SQLiteDatabase dbBackup) {
        RiseElementsDataSource dataSource = RiseElementsDataSource.getInstance();

        Cursor cursor = deleteAllRows(dbBackup, "rise_");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            RiseElement riseElement = dataSource.cursorToRiseElement(cursor);
            dataSource.replace(riseElement);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Reads every column of the table from the backup copy as a distinct query, then empties the
     * live table. If the backup lacks the table, the query throws SQLiteException before any live
     * row is deleted. copyTempDetailsForConfirming and copyConfirmedDetails catch that and return,
     * leaving their tables as they were.
     */
    private Cursor deleteAllRows(SQLiteDatabase dbBackup, String table) {
        final ADTD_LocalDBHelper dbHelper = ADTD_LocalDBHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Passing null for the columns selects them all, and true makes the query distinct, so
        // identical rows in the backup come back once.
        Cursor cursor = dbBackup.query(true, table, null, null, null, null, null, null, null);
        // A null where clause removes every row of the live table. The deleted row count is not
        // used.
        db.delete(table, null, null);

        return cursor;
    }

    /**
     * Set this before calling importData or exportToSD, since callbacks read the field when they
     * fire.
     */
    public void setOnBackupListener(OnBackupListener onBackupListener) {
        this.onBackupListener = onBackupListener;
    }

    /**
     * Callbacks reporting progress and results of the backup and restore operations.
     */
    public interface OnBackupListener{
        void onStartImport();

        /**
         * A null error means the import task finished. A non-null value is the message from
         * DBCopyUtil.
         */
        void onFinishImport(String error);

        /**
         * A null error means the export copy completed. Otherwise it is the localized error_backup
         * text.
         */
        void onFinishExport(String error);
    }
}
