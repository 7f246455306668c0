/*
 * Sends a database from one device to another over Nearby on the Send database screen, then
 * applies it on the receiver, where it replaces the receiver's rows. Peer.onOtherDevice makes the
 * sender screen's Nearby client belong to the other device. Both screens use the same
 * DoctorsDataSource, so the doctor rows are changed between sending and applying to tell the two
 * data sets apart.
 */
package com.quatetia.adtd.adtlab.sync;

import android.app.Activity;

import com.quatetia.adtd.adtlab.activity.synchronization.send_db.SendDBActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(shadows = PlayServicesPresent.class)
public class SendDatabaseTest extends SyncTest {

    @Test
    public void theOtherDeviceSendsItsDatabaseAndThisOneAppliesIt() {
        DoctorsDataSource doctors = DoctorsDataSource.getInstance();
        Activity receiver = SyncHost.openSyncItem(SyncHost.startNearby(), "Send database");
        SyncHost.tap(receiver, "Connect to the other device");
        assertTrue(ShadowToast.showedToast("Waiting for the other device"));

        // The other device, with its own data, opens the same screen and sends its database.
        doctors.createDoctor(new Doctor(null, "Smith", "John", "", "555", "j@lab.example", "", "", "", "", 0, 0, 1, 1, 1));
        Peer.onOtherDevice(() -> {
            Activity sender = Robolectric.buildActivity(SendDBActivity.class).setup().get();
            SyncHost.tap(sender, "Connect to the other device");
            SyncHost.tap(sender, "Send database");
            return sender;
        });
        assertTrue(ShadowToast.showedToast("Database received"));
        // Next to the daily backup that the app made when it started.
        File[] received = new File(FilePaths.DB_DIRECTORY).listFiles((dir, name) -> name.startsWith("Received_ADTDLocal.db_"));
        assertEquals(1, received.length);

        // This device's own data, which the received database replaces.
        doctors.deleteDoctor(doctors.getDoctors().get(0));
        doctors.createDoctor(new Doctor(null, "Jones", "Ann", "", "777", "a@lab.example", "", "", "", "", 0, 0, 1, 1, 1));
        SyncHost.tap(receiver, "Apply database");
        SyncHost.tapDialog("OK");
        assertTrue(ShadowToast.showedToast("Import done"));
        // One doctor, Smith: applying the database replaced Jones rather than adding Smith beside
        // him.
        assertEquals(1, doctors.getDoctors().size());
        assertEquals("Smith", doctors.getDoctors().get(0).soname);
    }
}
