/*
 * Plays one file with MediaPlayer and keeps the controls in step with it. startPlaying posts
 * updateTimeTask, which redraws the time and seek bar and reposts itself every 100 ms.
 * pausePlaying, onCompletion, a seek drag or onDestroy removes it. The seek bar runs 0..100 as a
 * percent, converted to and from milliseconds by Utilities. onPause pauses the player, and
 * onDestroy releases it and sets it to null.
 */
package com.quatetia.adtd.adtlab.activity.voiceRecorder;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;

import java.io.File;
import java.io.IOException;

/**
 * Plays one voice record of an order, given by the extra "record_path", with play/pause and a
 * seek bar. Playback starts at once.
 */
public class VoicePlayerActivity extends ADTD_Activity implements MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {

    private MediaPlayer mediaPlayer;
    private ImageButton btnPlay;
    private SeekBar seekBar;
    private TextView currentDurationLabel;

    /**
     * Created while the activity is built on the main thread, so the update task also runs there
     * and may touch views.
     */
    private Handler handler = new Handler();
    private Utilities utils = new Utilities();

    /**
     * Progress is position × 100 / duration, e.g. 15 000 ms of 60 000 ms gives 25.
     */
    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            long currentDuration = mediaPlayer.getCurrentPosition();
            currentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
            seekBar.setProgress(utils.getProgressPercentage(currentDuration, mediaPlayer.getDuration()));
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_player);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String recordPath = getIntent().getStringExtra("record_path");
        // record_position is only logged.
        Log.d("my_logs", "record_path = " + recordPath + " record_position = "
                + getIntent().getIntExtra("record_position", -1));

        TextView title = (TextView) findViewById(R.id.voice_player_title);
        currentDurationLabel = (TextView) findViewById(R.id.voice_player_current_duration);
        TextView totalDurationLabel = (TextView) findViewById(R.id.voice_player_total_duration);
        seekBar = (SeekBar) findViewById(R.id.voice_player_seek_bar);
        btnPlay = (ImageButton) findViewById(R.id.voice_player_btn_play);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.setDataSource(recordPath);
            // prepare() is synchronous, so the duration is known when the labels below are set.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.something_was_wrong, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        title.setText(new File(recordPath).getName());
        currentDurationLabel.setText(utils.milliSecondsToTimer(0));
        totalDurationLabel.setText(utils.milliSecondsToTimer(mediaPlayer.getDuration()));
        // A max of 100 makes progress a percent, matching getProgressPercentage and
        // progressToTimer.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        btnPlay.setOnClickListener(v -> {
            if (mediaPlayer.isPlaying()) {
                pausePlaying();
            } else {
                startPlaying();
            }
        });

        startPlaying();
    }

    private void startPlaying() {
        mediaPlayer.start();
        btnPlay.setImageResource(R.drawable.pause_big);
        // Removing first keeps only one copy of the task queued, even if playback is started
        // twice.
        handler.removeCallbacks(updateTimeTask);
        handler.post(updateTimeTask);
    }

    private void pausePlaying() {
        mediaPlayer.pause();
        btnPlay.setImageResource(R.drawable.play);
        handler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(updateTimeTask);
        btnPlay.setImageResource(R.drawable.play);
        // Progress is forced to 100 because the last tick may have stopped short of the end.
        seekBar.setProgress(100);
        currentDurationLabel.setText(utils.milliSecondsToTimer(mp.getDuration()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // do nothing
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Updates stop during a drag so the task does not move the thumb under the user's finger.
        handler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the percent back to milliseconds: 25 of 60 000 gives 15 000, so seeking has 1 %
        // steps.
        int position = utils.progressToTimer(seekBar.getProgress(), mediaPlayer.getDuration());
        mediaPlayer.seekTo(position);
        currentDurationLabel.setText(utils.milliSecondsToTimer(position));
        // While paused the task stays off; startPlaying posts it again.
        if (mediaPlayer.isPlaying()) {
            handler.post(updateTimeTask);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stays paused when the screen comes back; the user must press play again.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausePlaying();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task is removed before release so it never calls getCurrentPosition on a released
        // player.
        handler.removeCallbacks(updateTimeTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
