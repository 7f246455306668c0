/*
 * Drives the Wi-Fi sync screen through pairing, once as the secondary device and once as the main
 * one, with a Peer playing the other side over Nearby. Assertions read back toasts, the switch,
 * the stored preferences and the order tables. SyncHost opens the screens and answers the dialogs
 * in the order the app shows them. PlayServicesPresent makes the Play Services check pass, so the
 * Nearby path runs.
 */
package com.quatetia.adtd.adtlab.sync;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@Config(shadows = PlayServicesPresent.class)
public class NearbyPairingTest extends SyncTest {

    @Test
    public void secondaryPairsWithTheMainDeviceAndSwitchingOffMovesTheUnconfirmedOrders() {
        Context app = RuntimeEnvironment.getApplication();
        Activity menu = SyncHost.startNearby();
        Activity screen = SyncHost.openSyncItem(menu, "Wi-Fi sync");
        // The main device greets its secondary and, as its screen does, disconnects as soon as it gets the 3.
        Peer main = Peer.server(app.getString(R.string.nearby_service_id) + "DTLab", 1);
        // hangUpOn makes the peer call disconnectFromEndpoint as soon as a type-3 message arrives,
        // so the app sees the connection end right after its answer.
        main.hangUpOn = 3;

        SwitchCompat enabled = screen.findViewById(R.id.ch_box_wifi_synch_enable);
        enabled.performClick();
        // The role dialog comes before the Continue dialog, so the taps must follow that order.
        SyncHost.tapDialog("Secondary");
        SyncHost.tapDialog("Continue");

        assertTrue(ShadowToast.showedToast("Wi-Fi sync is on"));
        assertTrue(enabled.isChecked());
        assertTrue(SharedPreferenceHelper.isNearbySyncEnabled(app));
        assertFalse(SharedPreferenceHelper.isMainDevice(app));
        // Only one message reaches the main device before it hangs up: the app's 3, which the app
        // sends after the greeting of type 55 that carried next id 1.
        assertEquals(Collections.singletonList(3), main.types());
        // main.messages.get(0) is the app's type-3 message, so the stored name ends with the
        // number the secondary sent, as "1234" does in the next test.
        assertEquals(app.getString(R.string.nearby_service_id) + "DTLab" + main.messages.get(0).message,
                SharedPreferenceHelper.getLocalServerName(app));

        long now = System.currentTimeMillis();
        // An unconfirmed order due in 2 h and 4 h (7,200,000 and 14,400,000 ms) goes in the
        // temporary table, so switching off has something to move.
        TempDetailsForConfirmingDataSource.getInstance().createOrder(SyncHost.newOrder("Doe", now + 7200000L, now + 14400000L));
        enabled.performClick();
        // Answering Yes turns sync off. Afterwards the device counts as main again, the temporary
        // table is empty and the order is among the active ones.
        SyncHost.tapDialog("Yes");
        assertFalse(enabled.isChecked());
        assertFalse(SharedPreferenceHelper.isNearbySyncEnabled(app));
        assertTrue(SharedPreferenceHelper.isMainDevice(app));
        assertEquals(0, TempDetailsForConfirmingDataSource.getInstance().getDetailsListSize());
        assertEquals("Doe", DetailsDataSource.getInstance().getOrdersActive().get(0).patientSoname);
    }

    @Test
    public void mainDeviceWaitsForItsSecondaryAndStoresThePairingAndItsRoleAndFilesOnlyInItsFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = SyncHost.openSyncItem(SyncHost.startNearby(), "Wi-Fi sync");
        screen.findViewById(R.id.ch_box_wifi_synch_enable).performClick();
        SyncHost.tapDialog("Main");
        SyncHost.tapDialog("Continue");
        SyncHost.tapDialog("Yes");
        assertTrue(ShadowToast.showedToast("Waiting for the other device"));

        // The secondary's handshake: it finds the main device, gets the next order id and answers with its number.
        Peer secondary = Peer.client(app.getString(R.string.nearby_service_id) + "DTLab");
        // The first message the secondary gets is the main device's greeting of type 55.
        assertEquals(Integer.valueOf(55), secondary.types().get(0));
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        File inside = new File(FilePaths.FILES_DIRECTORY, "order1/p.jpg");
        // The ".." name resolves to a path above FILES_DIRECTORY. The main device stores the first
        // file and not this one.
        File outside = new File(FilePaths.FILES_DIRECTORY, "../p.jpg");
        // Each file is first announced by a type-44 message of the form "payloadId:name", and only
        // then sent as a payload.
        secondary.send(photo, inside.getPath());
        secondary.send(photo, outside.getPath());
        assertTrue(inside.exists());
        assertFalse(outside.exists());
        secondary.send(3, "1234");
        // After the 3 carrying the secondary's number and then the 60, the main device stores
        // "1234" in its server name and ends the connection, which the null endpoint shows.
        secondary.send(60, "0");

        assertTrue(ShadowToast.showedToast("Wi-Fi sync is on"));
        assertTrue(SharedPreferenceHelper.isNearbySyncEnabled(app));
        assertTrue(SharedPreferenceHelper.isMainDevice(app));
        assertEquals(app.getString(R.string.nearby_service_id) + "DTLab1234", SharedPreferenceHelper.getLocalServerName(app));
        assertEquals(null, secondary.endpoint);
    }
}
