/*
 * Tests that changes waiting on a paired secondary device reach the main device. They are sent
 * when the Nearby service starts, at once when a cast is saved, and through the Wi-Fi button once
 * background sync is off. Peer.server stands in for the main device: it records the messages and
 * their types and ends the session on disconnect. unsyncedOrder stores an order already marked as
 * needing sync, so each test begins with one pending change.
 */
package com.quatetia.adtd.adtlab.sync;


import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.activity.casts.CastAddActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.TrySyncActivity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService;
import com.quatetia.adtd.adtlab.appCore.utils.NeedSyncChecker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BackgroundSyncTest extends SyncTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void pendingChangesGoToTheMainDeviceWhenTheAppStartsAndAtOnceWhenMade() {
        // The pending order is created before pairing so it is already waiting when the service
        // starts.
        Detail order = unsyncedOrder();
        SyncHost.pairedAsSecondary();
        // The main device must exist before the service starts, or the first send finds no one
        // listening.
        Peer main = Peer.server(SyncHost.PAIRING, 7);
        // The app starts: NearbyActiveService advertises and, with changes pending, sends them (sign-up queued the
        // admin's prices too).
        SyncHost.bindNearbyService();
        SyncHost.startNearby();
        // Checks only the first and last message types of the session; the sign-up data queued
        // between them is not checked one by one.
        assertEquals(Integer.valueOf(5), main.types().get(0));
        assertEquals(Integer.valueOf(60), main.types().get(main.types().size() - 1));
        assertEquals(order._id, main.messages.get(0).detail._id);
        main.disconnect();
        // After the session ends, the sent order is no longer marked to sync.
        assertEquals(0, DetailsDataSource.getInstance().getDetailById(order._id).needSync);

        // A cast saved on its screen: the screen's NEED_SYNC_ACTION broadcast reaches NeedSyncReceiver.
        main.messages.clear();
        // The screen's save handler is called directly, with no form input. AppHost.idle then runs
        // the broadcast and the send it sets off.
        CastAddActivity casts = Robolectric.buildActivity(CastAddActivity.class).setup().get();
        casts.onCastCreated(new Cast(null, "Brown", "Bob", "", "555", "", "", "", "", 1, 0, 0), false);
        AppHost.idle();
        assertEquals(Arrays.asList(19, 60), main.types());
        assertEquals("Brown", main.messages.get(0).cast.soname);
        main.disconnect();
        // By the end, nothing is left marked as waiting.
        assertFalse(NeedSyncChecker.needSync());
    }

    @Test
    public void withBackgroundSyncOffTheWiFiButtonSendsThePendingChangesAndShowsTheProgress() {
        // Nearby is started before pairing and the service is bound, as they are when the app
        // starts. The menu starts while the service is still running.
        SyncHost.startNearby();
        SyncHost.pairedAsSecondary();
        ServiceController<NearbyActiveService> service = SyncHost.bindNearbyService();
        ActivityController<MainMenuActivity> menu = AppHost.start();
        // The user turns the background sync off from its notification; later a send fails.
        service.destroy();
        // The order is made pending only after the service is gone, so nothing sends it by itself.
        Detail order = unsyncedOrder();
        // With this flag set, the menu offers the "Sync now" dialog when it comes back to the
        // foreground.
        SharedPreferenceHelper.setNeedShowSyncMessage(RuntimeEnvironment.getApplication(), true);

        Peer main = Peer.server(SyncHost.PAIRING, 7);
        // Pausing and resuming the menu stands in for the user coming back to it, which is what
        // raises the dialog.
        menu.pause().resume();
        SyncHost.tapDialog("Sync now");
        TrySyncActivity trySync = SyncHost.follow(menu.get());
        SyncHost.tap(trySync, "Sync over Wi-Fi");
        assertEquals(Arrays.asList(5, 60), main.types());
        main.disconnect();
        String text = AppHost.screenText(trySync);
        // The progress text is passed as the failure message so a wrong screen shows what it held.
        assertTrue(text, text.contains("Sync completed") && text.contains("100%"));
        assertEquals(0, DetailsDataSource.getInstance().getDetailById(order._id).needSync);
    }

    /** An order whose edit could not be sent: EditDetailViaNearby leaves it marked to sync. */
    private static Detail unsyncedOrder() {
        // The order is due two to four hours from now.
        long now = System.currentTimeMillis();
        // createOrderWithUpdateCache returns the stored order, so the fields below change the
        // saved row and keep its id.
        Detail order = DetailsDataSource.getInstance().createOrderWithUpdateCache(SyncHost.newOrder("Doe", now + 2 * HOUR, now + 4 * HOUR));
        order.endPrice = 350;
        // needSync 1 marks the order as pending, and videos is set to the order's own id.
        order.needSync = 1;
        order.videos = order._id;
        DetailsDataSource.getInstance().updateDetail(order, false);
        return order;
    }
}
