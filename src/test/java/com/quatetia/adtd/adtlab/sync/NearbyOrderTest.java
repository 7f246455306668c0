/*
 * Tests how a secondary paired device sends orders to the main device. With a main device
 * answering, a new order goes over with its photo and voice-note files and is stored under id "7",
 * and a later edit is sent and stored without a pending mark. With no answer, choosing "Later"
 * parks the new order for confirmation and leaves the edit marked to sync. editScreen opens the
 * edit screen while an AsyncTask holds the background thread, then calls the screen's edit handler
 * directly.
 */
package com.quatetia.adtd.adtlab.sync;

import android.content.Intent;
import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.activity.details.DetailAddTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailEditTabsActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The add and edit screens open as the order screens open them; their forms' save calls onDetailCreated / onDetailEdited. */
public class NearbyOrderTest extends SyncTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void orderMadeOrEditedOnTheSecondaryGoesToTheMainDeviceWithItsPhotoAndVoiceNote() throws Exception {
        SyncHost.startNearby();
        Detail newOrder = SyncHost.newOrder("Doe", System.currentTimeMillis() + 2 * HOUR, System.currentTimeMillis() + 4 * HOUR);
        // Pairing and binding happen after the order is built and before the add screen opens.
        SyncHost.pairedAsSecondary();
        SyncHost.bindNearbyService();
        DetailAddTabsActivity add = SyncHost.addScreen(newOrder);
        // The main device is created with 7, and the sent and stored order and its file folders
        // later carry that same 7.
        Peer main = Peer.server(SyncHost.PAIRING, 7);
        // The photo and voice files are written into the temporary folders before the save, so the
        // save sends them. Their bytes are compared on the main device.
        Files.write(new File(FileManager.FILES_DIRECTORY("temp_order"), "p.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(FileManager.FILES_DIRECTORY("temp_voice"), "v.3gp").toPath(), new byte[]{4, 5});
        add.onDetailCreated(newOrder);
        AppHost.idle();
        Detail sent = main.messages.get(0).detail;
        // The first three message types and the last one are checked. The second and third
        // messages carry the file paths, moved under order7 and order_record7.
        assertEquals(Arrays.asList(1, 44, 44), main.types().subList(0, 3));
        assertEquals(Integer.valueOf(60), main.types().get(main.types().size() - 1));
        assertTrue(main.messages.get(1).message.endsWith("/DTLab/order7/p.jpg"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(main.files.get(0).toPath()));
        assertTrue(main.messages.get(2).message.endsWith("/DTLab/order_record7/v.3gp"));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(main.files.get(1).toPath()));
        main.disconnect();
        // The add screen has finished once the send completes.
        assertTrue(add.isFinishing());
        // The order is stored under the id the main device gave, has the same patient name as the
        // one sent, and is not marked to sync.
        Detail stored = DetailsDataSource.getInstance().getDetailById("7");
        assertEquals("7", sent._id);
        assertEquals(sent.patientSoname, stored.patientSoname);
        assertEquals(0, stored.needSync);

        // The old messages are cleared so index 0 is the edit's message.
        main.messages.clear();
        // The edit only reaches editScreen through the passed order; 350 must arrive both on the
        // main device and in the local row.
        stored.endPrice = 350;
        editScreen(stored);
        assertEquals(Integer.valueOf(5), main.types().get(0));
        assertEquals(350, main.messages.get(0).detail.endPrice, 0.001);
        main.disconnect();
        assertEquals(350, DetailsDataSource.getInstance().getDetailById("7").endPrice, 0.001);
        assertEquals(0, DetailsDataSource.getInstance().getDetailById("7").needSync);
    }

    @Test
    public void withoutAnswerANewOrderAwaitsConfirmationAndAnEditIsMarkedToSync() {
        // No Peer is created in this test, so nothing answers the sends.
        SyncHost.startNearby();
        long now = System.currentTimeMillis();
        Detail order = DetailsDataSource.getInstance().createOrderWithUpdateCache(SyncHost.newOrder("Roe", now + 2 * HOUR, now + 4 * HOUR));
        Detail newOrder = SyncHost.newOrder("Doe", now + 2 * HOUR, now + 4 * HOUR);
        SyncHost.pairedAsSecondary();
        SyncHost.bindNearbyService();
        DetailAddTabsActivity add = SyncHost.addScreen(newOrder);
        add.onDetailCreated(newOrder);
        AppHost.idle();
        // "Later" answers the dialog raised when the send gets no reply.
        SyncHost.tapDialog("Later");
        // The new order waits in the confirmation table. The details table still holds only the
        // earlier order "Roe", so there is one active order.
        assertEquals("Doe", TempDetailsForConfirmingDataSource.getInstance().getActiveOrders().get(0).patientSoname);
        assertEquals(1, DetailsDataSource.getInstance().getOrdersActive().size());

        order.endPrice = 350;
        editScreen(order);
        // The edit is kept locally with price 350, marked to sync, and with videos set to the
        // order's id.
        SyncHost.tapDialog("Later");
        Detail edited = DetailsDataSource.getInstance().getDetailById(order._id);
        assertEquals(350, edited.endPrice, 0.001);
        assertEquals(1, edited.needSync);
        assertEquals(order._id, edited.videos);
    }

    /**
     * The edit screen fills its gallery 100 ms after onCreate, when its pager has made the page; a cold test JVM
     * can take longer to draw it, so the background tasks wait until the screen is drawn.
     */
    private static DetailEditTabsActivity editScreen(Detail order) {
        // The latch holds the background task until the screen is built. If countDown never ran,
        // the task would stay blocked.
        final CountDownLatch drawn = new CountDownLatch(1);
        // The blocking task is queued first, so tasks the screen queues during setup wait behind
        // it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    drawn.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        DetailEditTabsActivity edit = Robolectric.buildActivity(DetailEditTabsActivity.class,
                new Intent().putExtra("editedDetail", order).putExtra("page", "Step1")).setup().get();
        // Counting down after setup returns releases the held task, and AppHost.idle then runs the
        // tasks queued behind it.
        drawn.countDown();
        AppHost.idle();
        // The handler is called directly with the order the caller passed, so edits made to that
        // object, such as endPrice 350, are the ones saved and sent.
        edit.onDetailEdited(order);
        AppHost.idle();
        return edit;
    }
}
