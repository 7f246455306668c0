package com.quatetia.adtd.adtlab.sync;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tests backup and restore from Settings → Database. A backup file is made, restored from the list
 * dialog and deleted with a long press. A second test edits the backup file into an older schema
 * version and checks how the restored orders come out. openDatabaseScreen and restoreFirstBackup
 * hold the taps both tests share, and the restore always declines the backup offered before it.
 */
public class BackupRestoreTest extends SyncTest {

    @Test
    public void backupIsRestoredFromTheListAndALongPressDeletesIt() {
        // The first doctor exists before the backup, so the backup holds exactly one doctor.
        Activity menu = SyncHost.startSignedUp();
        DoctorsDataSource doctors = DoctorsDataSource.getInstance();
        doctors.createDoctor(new Doctor(null, "Smith", "John", "", "555", "j@lab.example", "", "", "", "", 0, 0, 1, 1, 1));
        Activity db = openDatabaseScreen(menu);

        SyncHost.tap(db, "Back up database");
        assertEquals("Export done", ShadowToast.getTextOfLatestToast());
        // Exactly one file is expected, named with the "ADTDLocal.db_" prefix.
        File[] backups = new File(FilePaths.DB_DIRECTORY).listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().startsWith("ADTDLocal.db_"));

        // A second doctor is added after the backup; restoring must drop it and leave only
        // "Smith".
        doctors.createDoctor(new Doctor(null, "Jones", "Ann", "", "777", "a@lab.example", "", "", "", "", 0, 0, 1, 1, 1));
        restoreFirstBackup(db);
        assertEquals("Import done", ShadowToast.getTextOfLatestToast());
        assertEquals(1, doctors.getDoctors().size());
        assertEquals("Smith", doctors.getDoctors().get(0).soname);

        // Declining the backup before the restore means no second file appears, so the only row in
        // the list is the file that gets deleted.
        SyncHost.tap(db, "Restore database");
        SyncHost.tapDialog("No");
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.lv_backup);
        // The long-press listener is called directly for row 0, with id 0.
        files.getOnItemLongClickListener().onItemLongClick(files, files.getChildAt(0), 0, 0);
        SyncHost.tapDialog("Yes");
        assertEquals("Backup deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(FilePaths.DB_DIRECTORY).listFiles().length);
    }

    @Test
    public void ordersFromAnOlderSchemaAreRestoredUnsentSyncedAndCombinedWithThemselves() {
        Activity menu = SyncHost.startSignedUp();
        long now = System.currentTimeMillis();
        // An order due two to four hours from now: 7200000 ms is 2 h and 14400000 ms is 4 h.
        Detail order = SyncHost.newOrder("Doe", now + 7200000L, now + 14400000L);
        order = DetailsDataSource.getInstance().createOrderWithUpdateCache(order);
        Activity db = openDatabaseScreen(menu);
        SyncHost.tap(db, "Back up database");
        // The backup file is opened directly in read-write mode and changed before it is restored.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(new File(FilePaths.DB_DIRECTORY).listFiles()[0].getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // The update has no WHERE clause, so it changes every row of details: sent flag 1, paid
        // 50, needSync 1, videos set to the order's id and combined_detail 0.
        old.execSQL("UPDATE details SET isSended = 1, payedMoney = 50, needSync = 1, videos = ?, combined_detail = 0", new Object[]{order._id});
        // Setting the file's version to 24 makes the restore treat it as a database from that
        // older schema.
        old.setVersion(24);
        old.close();

        restoreFirstBackup(db);
        Detail restored = DetailsDataSource.getInstance().getDetailById(order._id);
        // After the restore the order is unsent and not pending. videos holds "videos", and
        // combinedDetailId holds the order's own id as a number, for example "7" becomes 7.
        assertEquals(0, restored.isSended);
        assertEquals(0, restored.needSync);
        assertEquals("videos", restored.videos);
        assertEquals(Integer.parseInt(order._id), restored.combinedDetailId);
    }

    /**
     * Menu → Settings → Database, following each tap to the screen it starts.
     */
    private static Activity openDatabaseScreen(Activity menu) {
        SyncHost.tap(menu, "Settings");
        Activity settings = SyncHost.follow(menu);
        SyncHost.tap(settings, "Database");
        return SyncHost.follow(settings);
    }

    /** Restore, without a backup first, from the first file of the list. */
    private static void restoreFirstBackup(Activity db) {
        SyncHost.tap(db, "Restore database");
        SyncHost.tapDialog("No");
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.lv_backup);
        // Clicks the first file's row with id 0. AppHost.idle lets the restore finish before the
        // test asserts on the data.
        files.performItemClick(files.getChildAt(0), 0, 0);
        AppHost.idle();
    }
}
