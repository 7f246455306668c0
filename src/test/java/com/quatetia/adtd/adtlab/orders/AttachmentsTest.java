/*
 * Robolectric tests of the attachments on the add-order form: voice notes and photos. The test
 * writes the files itself: the recorder's audio, the camera's shot, and the picked gallery image.
 * Gallery answers MediaStore queries with one image row. The checks follow each attachment through
 * the form's lists, the player, the saved-order directory and the temporary directory.
 */
package com.quatetia.adtd.adtlab.orders;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.FakeProvider;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailAddTabsActivity;
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoicePlayerActivity;
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoiceRecorderActivity;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttachmentsTest extends AppTest {

    /** The gallery's side of a pick: its images as MediaStore lists them, each with its file. */
    public static class Gallery extends FakeProvider {
        /**
         * This field is static because Robolectric creates the provider instance. The test sets
         * the path before registering the provider.
         */
        static String file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets the same single row with id 1 and the image's path, whatever uri,
            // selection or sort is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{1, file});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports image/jpeg, so the picked item is treated as a JPEG.
            return "image/jpeg";
        }
    }

    private static void jpeg(OutputStream out) throws Exception {
        // This writes a 40×30 bitmap as JPEG at quality 90. The try-with-resources closes the
        // stream the caller passed in.
        try (OutputStream o = out) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /**
     * This opens the form directly, as AddOrderTest does: the user is signed in, tooth 11 of type
     * 1 is chosen, and the doctor is Smith.
     */
    private static DetailAddTabsActivity form() {
        Lab.signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailAddTabsActivity.class)
                .putExtra("teeth", Lab.teeth("1", 11)).putExtra("page", "Step1").putExtra("doctor", Lab.doctor("Smith"));
        DetailAddTabsActivity form = Robolectric.buildActivity(DetailAddTabsActivity.class, intent).setup().get();
        Lab.settle();
        return form;
    }

    @Test
    public void voiceNoteIsRecordedKeptWithTheOrderAndPlayed() throws Exception {
        DetailAddTabsActivity form = form();
        form.findViewById(R.id.v2_detail_add_fragment_step3_btnSound).performClick();
        VoiceRecorderActivity recorder = Lab.nextForResult(form);
        recorder.findViewById(R.id.recording_button).performClick();
        // Advancing the main looper's clock by five seconds lets the recorder run for that long
        // before it is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        recorder.findViewById(R.id.stop_button).performClick();
        recorder.findViewById(R.id.voice_recorder_activity_fb).performClick();
        // the sound of the microphone, which the host's recorder writes to the file it returns
        File recorded = new File(shadowOf(recorder).getResultIntent().getData().getPath());
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        Lab.returnResult(form, recorder);
        // Once the form takes the result, the file is no longer at the path the recorder returned.
        assertFalse(recorded.exists());

        RecyclerView records = form.findViewById(R.id.detail_add_fragment_step3_records_RecycleView);
        assertEquals(1, records.getAdapter().getItemCount());
        String note = Lab.text(records).trim();
        // The note's shown name starts with "RECORD_1_", and tapping it starts the player with the
        // note's position (0) and path.
        assertTrue(note, note.startsWith("RECORD_1_"));
        Lab.tap(records, note);
        Intent play = shadowOf(form).getNextStartedActivity();
        assertEquals(0, play.getIntExtra("record_position", -1));
        // ShadowMediaPlayer needs media info for a data source before it can play it. Here that is
        // 5000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("record_path")),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        VoicePlayerActivity player = Robolectric.buildActivity(VoicePlayerActivity.class, play).setup().get();
        // The player keeps its MediaPlayer in a private field named mediaPlayer, read here by
        // reflection. STARTED shows that playback began during setup.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) org.robolectric.util.ReflectionHelpers.getField(player, "mediaPlayer")).getState());
        assertTrue(AppHost.screenText(player).contains(note));

        form.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        Lab.settle();
        // After the save, the directory "order_record1" holds exactly one file, named like the
        // note.
        String[] kept = new File(FileManager.FILES_DIRECTORY("order_record1")).list();
        assertEquals(1, kept.length);
        assertEquals(note, kept[0]);
    }

    @Test
    public void recordingStopsAfterTenMinutes() {
        DetailAddTabsActivity form = form();
        form.findViewById(R.id.v2_detail_add_fragment_step3_btnSound).performClick();
        VoiceRecorderActivity recorder = Lab.nextForResult(form);
        recorder.findViewById(R.id.recording_button).performClick();
        // Nine minutes in, the recording can still be stopped. Two more minutes take it past ten,
        // and then stop is disabled while record is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(recorder.findViewById(R.id.stop_button).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(recorder.findViewById(R.id.stop_button).isEnabled());
        assertTrue(recorder.findViewById(R.id.recording_button).isEnabled());
    }

    @Test
    public void photosFromTheCameraAndTheGalleryShowAndALongPressRemovesOne() throws Exception {
        // A camera activity with an ACTION_IMAGE_CAPTURE filter in the default category is
        // registered so that the capture intent resolves to something.
        ComponentName camera = new ComponentName("com.example.camera", "Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        DetailAddTabsActivity form = form();
        RecyclerView strip = form.findViewById(R.id.v2_detail_add_fragment_step3_photosRecycleView);

        form.findViewById(R.id.v2_detail_add_fragment_step3_btnPhoto).performClick();
        Lab.settle();
        Lab.tapDialog("Camera");
        IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture intent asks the camera to write to a uri of the form's file provider.
        assertEquals("com.quatetia.adtd.demo.fileprovider", output.getAuthority());
        // the camera writes the shot to the file that the provider's uri names
        jpeg(new FileOutputStream(new File(FilePaths.FILES_DIRECTORY, output.getPath().replaceFirst("^/dtlab/", ""))));
        // The camera's result carries no data, so the form has to read the file it named itself.
        shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Lab.settle();
        assertEquals(1, strip.getAdapter().getItemCount());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
        jpeg(new FileOutputStream(picked));
        Gallery.file = picked.getAbsolutePath();
        // Gallery is registered under MediaStore's authority, so the form's query for the picked
        // uri reaches it. The "1" appended to the uri matches the row's id.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        form.findViewById(R.id.v2_detail_add_fragment_step3_btnPhoto).performClick();
        Lab.settle();
        Lab.tapDialog("Gallery");
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        Lab.settle();
        assertEquals(2, strip.getAdapter().getItemCount());

        // The first photo is long-pressed and the removal confirmed. One photo stays in the strip,
        // and one file stays in "temp_order".
        strip.getChildAt(0).performLongClick();
        Lab.settle();
        Lab.tapDialog("OK");
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(1, new File(FileManager.FILES_DIRECTORY("temp_order")).list().length);
    }
}
