/*
 * Records a microphone clip into a timestamped .3gp file, caps it at ten minutes, plays it back
 * with a seek bar, and hands the file path back to the caller as the result data. One main-thread
 * Handler runs both self-reposting timers, the recording tick and the playback progress tick, and
 * it also receives the two STATUS messages that end them. A recording follows a fixed order: the
 * permission check, then jobAfterGrantedRecordPermission builds the recorder, a fresh path is
 * generated, startAudioRecording prepares and starts it, and stopAudioRecording releases it and
 * sets it to null, so the next take builds a new recorder. Playback reuses one MediaPlayer and
 * prepares it again only when the path has changed.
 */
package com.quatetia.adtd.adtlab.activity.voiceRecorder;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.QuestionPermissionActivity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoiceRecorderActivity extends QuestionPermissionActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    private ImageButton btnPlay;
    private FloatingActionButton fabDone;

    private SeekBar songProgressBar;
    private TextView songCurrentDurationLabel;

    private LinearLayout playerLayout;

    /**
     * Shared by both timers and by the STATUS messages; clearing it with
     * removeCallbacksAndMessages(null) stops every pending tick at once.
     */
    private Handler mHandler;
    private Utilities utils;
    private Runnable mUpdateTimeTask;
    /**
     * One player for the whole activity, created in onCreate and released in onDestroy; the
     * completion callback goes to this activity.
     */
    MediaPlayer mediaPlayer;

    private Button recordingButton;
    private Button stopButton;
    private TextView recordTitleLabel;
    private TextView recordSeconds;
    private TextView recordSecondsLeave;
    private SeekBar recordProgressBar;

    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_RECORDING_FINISHED = 2;

    private MediaRecorder mediaRecorder;

    private boolean isPaused = false;
    private boolean isPlaing = false;

    /**
     * Holds the path the player was last prepared with; playback compares it with voiceStoragePath
     * to decide whether a reset and prepare are needed.
     */
    private String lastStoragePath = "";

    /**
     * Target of the current or latest recording, and the value returned by the done button; it is
     * null when the records directory constant is null.
     */
    String voiceStoragePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recorder);

        Toolbar toolbar = (Toolbar) findViewById(R.id.voice_recorder_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case STATUS_FINISHED:
                        long totalDuration = mediaPlayer.getDuration();
                        // Passing the total duration as both arguments pins the bar at its end
                        // value, so it does not stop short of the end.
                        int progress = utils.getProgressPercentage(totalDuration, totalDuration);
                        songProgressBar.setProgress(progress);
                        btnPlay.setImageResource(R.drawable.play);
                        // The progress runnable has already reposted itself before it sent this
                        // message; clearing here cancels that repost and ends the loop.
                        mHandler.removeCallbacksAndMessages(null);
                        break;
                    case STATUS_RECORDING_FINISHED:
                        // Sent by the recording tick once ten minutes are reached, so the stop
                        // path is the same as pressing the stop button.
                        stopAudioRecording();
                        break;
                }
            }
        };

        voiceStoragePath = generateRecordFilename();

        recordingButton = (Button) findViewById(R.id.recording_button);
        stopButton = (Button) findViewById(R.id.stop_button);
        fabDone = (FloatingActionButton) findViewById(R.id.voice_recorder_activity_fb);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        recordProgressBar = (SeekBar) findViewById(R.id.record_Progress_Bar);
        recordTitleLabel = (TextView) findViewById(R.id.record_title);
        recordSeconds = (TextView) findViewById(R.id.seconds_progress_records);
        recordSecondsLeave = (TextView) findViewById(R.id.seconds_leave_progress_records);
        songCurrentDurationLabel = (TextView) findViewById(R.id.record_CurrentDuration);
        btnPlay = (ImageButton) findViewById(R.id.btn_play);
        playerLayout = (LinearLayout) findViewById (R.id.player_layout);

        fabDone.setOnClickListener(v->{
            Log.d("my_logs", "voiceStoragePath = " + voiceStoragePath);
            // With a null path the activity finishes without calling setResult, so the caller
            // receives Android's default RESULT_CANCELED.
            if(voiceStoragePath!=null) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(voiceStoragePath));
                setResult(RESULT_OK, intent);
            }
            finish();
        });

        stopButton.setEnabled(false);
        showConfirmRecordAndStoreDialog();
        recordingButton.setOnClickListener(v-> {
            // Both entries of the base class's permissionsRequired must be granted; otherwise the
            // button only asks again through the dialog.
            if((ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED)) {
                // This builds the recorder with the previous path; the new path generated next is
                // applied in startAudioRecording through setOutputFile before prepare.
                jobAfterGrantedRecordPermission();
                voiceStoragePath = generateRecordFilename();
                if (voiceStoragePath != null) {
                    startAudioRecording();
                    playerLayout.setVisibility(View.GONE);
                    fabDone.setVisibility(View.GONE);
                    recordSeconds.setVisibility(View.VISIBLE);
                    recordSecondsLeave.setVisibility(View.VISIBLE);
                    recordProgressBar.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, R.string.something_was_wrong, Toast.LENGTH_SHORT).show();
                }
            }else {
                showConfirmRecordAndStoreDialog();
            }
        });

        stopButton.setOnClickListener(v-> stopAudioRecording());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);

        btnPlay.setOnClickListener(v->{
            if(mediaPlayer != null){
                // isPlaing toggles between starting and pausing; onCompletion clears it so that a
                // finished clip starts again on the next press.
                if(!isPlaing){
                    isPlaing = true;
                    playLastStoredAudioMusic();
                    btnPlay.setImageResource(R.drawable.pause_big);
                    isPaused = false;
                }else {
                    isPlaing = false;
                    mediaPlayer.pause();
                    isPaused = true;
                    btnPlay.setImageResource(R.drawable.play);
                }
            }
        });

        utils = new Utilities();
        songProgressBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mHandler.removeCallbacksAndMessages(null);

        if(mediaRecorder!=null){
            mediaRecorder.release();
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private String generateVoiceFilename(int len){

        // The name has one-second resolution, for example RECORD_ followed by yyyyMMdd_HHmmss and
        // a trailing underscore; the caller appends .3gp.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        return "RECORD_" + timeStamp + "_";
    }

    private String generateRecordFilename() {
        String tmpRecordsDirectory = FilePaths.TEMP_RECORDS_DIRECTORY;
        if(tmpRecordsDirectory!=null) {
            File audioVoice = new File(tmpRecordsDirectory);
            if (!audioVoice.exists()) {
                // mkdir creates only the last directory level, and its result is not checked.
                audioVoice.mkdir();
            }
            return (tmpRecordsDirectory + File.separator + generateVoiceFilename(6) + ".3gp");
        }else{
            return null;
        }
    }

    private void startAudioRecording() {

        // Playback is stopped and its timers cleared so that the player tick and the recording
        // tick never share the handler.
        if(mediaPlayer!=null) {
            mHandler.removeCallbacksAndMessages(null);
            if (isPlaing) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                isPlaing = false;
            }
        }
        try {
            // The output file is set again here because the recorder may have been configured with
            // an older path.
            mediaRecorder.setOutputFile(voiceStoragePath);
            mediaRecorder.prepare();

            mediaRecorder.start();
            // The elapsed counter restarts for each take, and the first tick comes 100 ms after
            // start.
            seconds = 0;
            updateRecordProgressBar();
        } catch(IOException e) {
            e.printStackTrace();
            // On a failed prepare the recorder is dropped, so the next press builds a new one
            // through jobAfterGrantedRecordPermission.
            mediaRecorder.release();
            mediaRecorder = null;
            Toast.makeText(this, R.string.something_was_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        recordingButton.setEnabled(false);
        stopButton.setEnabled(true);
    }

    /**
     * Counts elapsed recording time in milliseconds: each tick adds 1000 and the value goes to
     * milliSecondsToTimer.
     */
    private int seconds = 0;
    private Runnable updateRecordProgress = new Runnable(){
        @Override
        public void run() {
            // The cap is 600000 ms, which is ten minutes. The first run shows 0 elapsed and 600000
            // remaining, and the 601st run sees 600000 and reports 100 percent.
            final long STOP_TIME = 600000;
            recordSeconds.setText(utils.milliSecondsToTimer(seconds));
            recordSecondsLeave.setText(utils.milliSecondsToTimer(STOP_TIME - seconds));
            int progress = utils.getProgressPercentage(seconds, STOP_TIME);
            recordProgressBar.setProgress(progress);

            seconds = seconds +1000;
            // The tick reposts itself before the check; the finish message leads to
            // stopAudioRecording, which removes this repost.
            mHandler.postDelayed(this, 1000);
            if(progress == 100){
                mHandler.sendEmptyMessage(STATUS_RECORDING_FINISHED);
            }
        }
    };

    private void stopAudioRecording() {

        if(mediaRecorder !=null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example when stopped right after start; it is caught so that release still
                // runs.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder = null;
        }
        // Stops the recording tick, whether the stop came from the button or from reaching the
        // ten-minute cap.
        mHandler.removeCallbacks(updateRecordProgress);
        stopButton.setEnabled(false);
        recordingButton.setEnabled(true);

        recordSeconds.setVisibility(View.GONE);
        recordSecondsLeave.setVisibility(View.GONE);
        recordProgressBar.setVisibility(View.GONE);

        // Resets the player controls for the new file; the clip is prepared later, on the first
        // press of play.
        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(0));
        songProgressBar.setProgress(0);
        btnPlay.setImageResource(R.drawable.play);
        playerLayout.setVisibility(View.VISIBLE);

        if(fabDone.getVisibility() == View.INVISIBLE || fabDone.getVisibility() == View.GONE){
            fabDone.setVisibility(View.VISIBLE);
        }
    }

    private void playLastStoredAudioMusic(){

        try {
            // The same path skips the reset and prepare so that a paused or finished clip resumes
            // on the already prepared player.
            if(!voiceStoragePath.equals(lastStoragePath)){
                Log.d("my_logs", "voiceStoragePath = " + voiceStoragePath + "lastStoragePath = " + lastStoragePath);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(voiceStoragePath);
                try {
                    mediaPlayer.prepare();
                    // lastStoragePath is only updated after a successful prepare, so a failed
                    // prepare is retried on the next press.
                    lastStoragePath = voiceStoragePath;
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.reset();
                    Toast.makeText(this, R.string.something_was_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.something_was_wrong, Toast.LENGTH_SHORT).show();
            return;
        }

        mediaPlayer.start();
        recordingButton.setEnabled(true);

        recordTitleLabel.setText(getString(R.string.record) + ".3gp");
        btnPlay.setImageResource(R.drawable.pause_big);
        songProgressBar.setProgress(0);
        songProgressBar.setMax(100);
        // Starts the 100 ms progress ticker for the player that is now running.
        updateProgressBar(mediaPlayer);
    }

    @Override
    public void jobAfterGrantedRecordPermission() {
        Log.d("my_logs", "jobAfterGrantedPermission");
        // Configures the recorder only once; stopAudioRecording sets it back to null, which lets
        // the next call build a new one.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(voiceStoragePath);
        }
    }

    public void updateProgressBar(MediaPlayer mediaPlayer) {
        // Each call creates a new runnable and keeps it in mUpdateTimeTask so that a seek-bar
        // touch can remove the current one.
        mUpdateTimeTask = new MyProgressRunnable(mediaPlayer);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    public void updateRecordProgressBar() {
        mHandler.postDelayed(updateRecordProgress, 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // do nothing
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses the bar updates while the user drags, so the ticker does not overwrite the thumb
        // position.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mediaPlayer.getDuration();
        // Converts the bar's percentage back to a position in milliseconds within the clip.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mediaPlayer.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar(mediaPlayer);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isPlaing = false;
    }

    private class MyProgressRunnable implements Runnable{

        /**
         * Stored at construction, while run reads the activity's mediaPlayer field.
         */
        private MediaPlayer player;

        MyProgressRunnable(MediaPlayer player){
            this.player = player;
        }

        @Override
        public void run() {

            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));

            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            songProgressBar.setProgress(progress);
            // Reposted before the completion check, so the STATUS_FINISHED handler can cancel this
            // very repost.
            mHandler.postDelayed(this, 100);

            Log.d("my_logs", "currentDuration = " + currentDuration +
                    " totalDuration = " + totalDuration + "progress = " + progress);
            // At 100 percent the handler pins the bar, restores the play icon and clears the
            // handler, which ends this loop.
            if(progress == 100){
                Log.d("my_logs", "progress = " + progress);
                mHandler.sendEmptyMessage(STATUS_FINISHED);
            }
        }
    }
}
