/*
 * Records up to 90 seconds of microphone audio into an MPEG-4/AAC file in the app's external
 * podcasts directory, plays it back, and returns a chosen path to the calling screen as an
 * activity result. onCreate finds the views, reads an optional passed path and retry count,
 * creates the recorder and player, and asks for the record permission; the recorder is only
 * configured and prepared once that permission is held. The record button toggles recordAudio
 * between start and stop, and each stop prepares the recorder again on a new file. A countdown
 * timer and the record button's tag ("Record" or "Stop") share state so the timer can stop a
 * recording itself at zero. Save returns the stored path and discard returns an empty one, both
 * with RESULT_OK.
 */
package com.calvovan.features.audio_recorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.base.BaseActivity;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class AudioRecorderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mImRecord;
    private ImageView mImReset;
    private ImageView mImPlay;
    private ImageView mImDiscardRecording;
    private ImageView mImSaveRecording;
    private TextView mTvaudioTimer;
    private MediaPlayer mediaPlayer;
    /**
     * True between a successful recorder start and the next stop; recordAudio and onPause branch
     * on it.
     */
    private boolean isRecording;
    private MediaRecorder mRecorder;
    private File mAudioFile;
    /**
     * Duration in milliseconds as the metadata string, parsed by getAudioFileDuration.
     */
    private String recordedTimeDuration;
    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;
    /**
     * Set at the end of initAudio, also after prepare threw, but not when creating the file
     * failed; onClick checks it so the recorder is not configured twice.
     */
    private boolean isAudioIntialized;
    private CountDownTimer recordTimer;
    private CountDownTimer playTimer;
    /**
     * 90000 ms is 90 s, used both as the recorder's maximum duration and as the countdown length,
     * matching audioTime "01:30".
     */
    private int audioRecordTimeInMillis = 90000;
    /**
     * Empty means nothing recorded or passed in; play, save and readAudioPath test for that.
     */
    private String audioStoredPath = "";
    /**
     * Set to 100 in init and lowered once per countdown second by getPerTick.
     */
    private float progressPercentage = 0;
    /**
     * Last countdown text shown; ticks come every 500 ms, so each second is seen about twice, and
     * comparing with this value makes the percentage drop once per second.
     */
    private String previousTime = "00:00";
    /**
     * Read from the "retry" extra; in onCreate's catch a value of 3 or more adds a toast before
     * closing.
     */
    private int retryCount;
    private AudioManager mAudioManager;
    /**
     * Shown after a reset or a failed recording, the full allowed length.
     */
    private String audioTime = "01:30";

    @Override
    protected int getContentView() {
        return R.layout.activity_audio_recorder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found first because the listeners and init use the view fields.
        try {
            findViews();
            registerClickListeners();
            getRetryCount();
            init();
            mImRecord.setTag("Record");
        } catch (Exception e) {
            e.printStackTrace();
            // Both branches close the screen; the retry count only decides whether the problem
            // toast is shown.
            if (retryCount < 3) {
                finish();
            } else {
                finish();
                showToast(getString(R.string.text_audio_recording_problem));
            }

            Crashlytics.logException(e);
        }

        // Built after the try block, so it exists even when setup threw; ticks every 500 ms over
        // the 90 s limit.
        recordTimer = new CountDownTimer(audioRecordTimeInMillis, 500) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // For example 61500 ms left gives 61 s, shown as "01:01".
                mTvaudioTimer.setText("" + DateUtils.formatElapsedTime(millisUntilFinished / 1000));
                String interval = DateUtils.formatElapsedTime(millisUntilFinished / 1000);
                if (!previousTime.equals(interval)) {
                    previousTime = interval;
                    progressPercentage = progressPercentage - getPerTick(audioRecordTimeInMillis);
                }
                // At "00:00" with the tag still "Record", performClick goes through onClick to
                // recordAudio's stop branch, which keeps the file; setting the tag to "Stop" keeps
                // a second tick in the same second from clicking again.
                if ("00:00".equalsIgnoreCase(interval) && mImRecord.getTag().equals("Record")) {
                    try {
                        mImRecord.performClick();
                    } catch (IllegalStateException exception) {
                        finish();
                        exception.printStackTrace();
                        Crashlytics.logException(new Exception(exception));
                    }
                    mImRecord.setImageResource(R.drawable.ic_mic_black);
                    enableOtherOptions(mImReset, mImPlay);
                    mImRecord.setTag("Stop");
                }
            }

            public void onFinish() {
            }
        };
    }

    /**
     * Leaves retryCount at 0 when the extra is absent.
     */
    private void getRetryCount() {
        if (getIntent().hasExtra("retry")) {
            retryCount = getIntent().getExtras().getInt("retry");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stopping and resetting returns the player to idle, so a later play can set its data
            // source again.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            // A running recording is stopped and kept, as the stop button does.
            if (isRecording) {
                recordAudio();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The playback countdown asks the player whether it plays, so it stops before the release.
        if (playTimer != null) playTimer.cancel();
        // Both objects are unusable after release, so nothing may touch them once the screen is
        // destroyed.
        mRecorder.release();
        mediaPlayer.release();
    }

    private void registerClickListeners() {
        mImRecord.setOnClickListener(this);
        mImPlay.setOnClickListener(this);
        mImReset.setOnClickListener(this);
        mImDiscardRecording.setOnClickListener(this);
        // Save starts inactive and gets this listener only once a path exists, in init or after a
        // stop.
        mImSaveRecording.setOnClickListener(null);
    }

    /**
     * Divides the current percentage by the total seconds, 90000 / 1000 = 90; from 100 the first
     * drop is about 1.11 to 98.89, the next 98.89 / 90, so each drop is a 90th of what remains.
     */
    private float getPerTick(long totalRecordedInMills) {
        long tolatRecordedInSecs = totalRecordedInMills / 1000;
        return progressPercentage / tolatRecordedInSecs;
    }

    /**
     * Throws to onCreate's catch, which closes the screen.
     */
    private void init() throws Exception {
        progressPercentage = 100;
        mRecorder = new MediaRecorder();
        mediaPlayer = new MediaPlayer();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean isAudioPathEmpty = readAudioPath();
        if (!isAudioPathEmpty) {
            // Shows the passed file's length on the timer; an unreadable path throws here and ends
            // setup.
            getAudioFileDuration();
            mImSaveRecording.setVisibility(View.VISIBLE);
            mImSaveRecording.setOnClickListener(this);
        }
        // When the permission is already held this prepares the recorder at once; otherwise it is
        // prepared in onRequestPermissionsResult.
        requestAudioPermissions();
        // Volume keys then adjust the music stream, the same one checked before playback.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    /**
     * Reads the passed audio path; returns true when no path or an empty one was passed.
     */
    private boolean readAudioPath() throws Exception {
        if (getIntent().hasExtra("audio_path")) {
            audioStoredPath = getIntent().getExtras().getString("audio_path");
            return audioStoredPath.isEmpty();
        }
        return true;
    }

    private void findViews() {
        mImRecord = (ImageView) findViewById(R.id.id_im_record);
        mImReset = (ImageView) findViewById(R.id.id_im_reset);
        mImPlay = (ImageView) findViewById(R.id.id_im_play);
        mImDiscardRecording = (ImageView) findViewById(R.id.id_im_discard_recording);
        mImSaveRecording = (ImageView) findViewById(R.id.id_im_save_recording);
        mTvaudioTimer = (TextView) findViewById(R.id.id_tv_audio_timer);
    }

    /**
     * Gives the recorder a new temp file and configures it in the order MediaRecorder's state
     * machine requires: source, then format, then output file and encoder, then prepare.
     */
    private void initAudio() {

        try {
            mAudioFile = createAudioFile(this);
        } catch (IOException e) {
            finish();
            e.printStackTrace();
            Crashlytics.logException(e);
            // Without a file the recorder is left unconfigured and not marked initialised.
            return;
        }

        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mAudioFile.getAbsolutePath());
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The recorder also stops itself at the limit, independent of the countdown.
        mRecorder.setMaxDuration(audioRecordTimeInMillis);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            finish();
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        isAudioIntialized = true;

    }

    /**
     * Toggles playback: when idle it warns below volume 7 and plays the stored path; when playing
     * it stops and restores the buttons.
     */
    private void playRecordedAudio() throws Exception {
        if (!mediaPlayer.isPlaying()) {
            if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 7) {
                showSnackBar(getString(R.string.text_warn_low_volume));
            }

            try {
                if (!audioStoredPath.isEmpty()) {
                    // Refreshes the timer text and throws for an unreadable path before the player
                    // is touched.
                    getAudioFileDuration();
                    mediaPlayer.setDataSource(audioStoredPath);
                    // Preparation runs in the background; playback and the countdown start in the
                    // prepared listener.
                    mediaPlayer.prepareAsync();

                    mediaPlayer.setOnPreparedListener(mp -> {
                        mp.start();
                        /**
                         * Updating audio timer
                         */
                        playTimer = new CountDownTimer(getAudioFileDuration(), 500) {
                            @SuppressLint("SetTextI18n")
                            public void onTick(long millisUntilFinished) {
                                // After a manual stop the timer keeps ticking, but this check
                                // stops it overwriting the display.
                                if (mediaPlayer.isPlaying()) {
                                    mTvaudioTimer.setText("" + DateUtils.formatElapsedTime(millisUntilFinished / 1000));
                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        }.start();
                        mImPlay.setImageResource(R.drawable.ic_stop_black);
                        mImPlay.setColorFilter(getResources().getColor(R.color.white));
                        // Record and reset are greyed out while playing.
                        disableOtherOptions(mImReset, mImRecord);
                    });

                    // Resetting on completion returns the player to idle so the next play can set
                    // the data source again; the file's length is shown once more.
                    mediaPlayer.setOnCompletionListener(mp -> {
                        mImPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black));
                        mImPlay.setColorFilter(getResources().getColor(R.color.white));
                        enableOtherOptions(mImRecord, mImReset);
                        mp.reset();
                        getAudioFileDuration();
                    });

                } else {
                    showSnackBar(getString(R.string.text_error_audio_not_recorded));
                }
            } catch (IOException e) {
                finish();
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (NullPointerException e) {
                finish();
                showSnackBar(getString(R.string.text_error_audio_not_recorded));
                Crashlytics.logException(e);
            }
        } else {
            // Reset stops playback from any state without firing the completion listener, so the
            // buttons are restored here.
            mImPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black));
            mImPlay.setColorFilter(getResources().getColor(R.color.white));
            enableOtherOptions(mImRecord, mImReset);
            mediaPlayer.reset();
        }
    }

    /**
     * Starting needs a recorder prepared by initAudio; stopping finalises the file and prepares a
     * new one, so each recording gets its own file.
     */
    private void recordAudio() {
        try {
            if (!isRecording) {
                mRecorder.start();
                isRecording = true;
                // "Record" marks a recording in progress for the countdown.
                mImRecord.setTag("Record");
                mImRecord.setImageResource(R.drawable.ic_stop_black);
                disableOtherOptions(mImReset, mImPlay);
                recordTimer.start();
            } else if (isRecording == true) {
                isRecording = false;
                mRecorder.stop();
                // The path is taken before initAudio replaces mAudioFile with the next file.
                audioStoredPath = mAudioFile.getAbsolutePath();
                mRecorder.reset();
                initAudio();
                mImRecord.setTag("Stop");
                // Cancelled so the countdown cannot click record after a manual stop.
                recordTimer.cancel();
                mImRecord.setImageResource(R.drawable.ic_mic_black);
                enableOtherOptions(mImReset, mImPlay);
                Timber.e("Audio","Stopped");
                mImSaveRecording.setVisibility(View.VISIBLE);
                mImSaveRecording.setOnClickListener(this);
                getAudioFileDuration();
            }
        } catch (Exception exception) {
            finish();
            exception.printStackTrace();
            Crashlytics.logException(exception);
            Timber.i("Audio", "Exception....");

            if (exception instanceof IllegalStateException) {
                finish();
            }
            recordTimer.cancel();
            mTvaudioTimer.setText(audioTime);
            mImRecord.setTag("Record");
            mImRecord.setImageResource(R.drawable.ic_mic_black);
            enableOtherOptions(mImReset, mImPlay);
        }
    }

    /**
     * Greys out and disables both given buttons, whatever the parameter names say.
     */
    private void disableOtherOptions(ImageView enabledImage1, ImageView enabledImage2) {
        enabledImage1.setColorFilter(getResources().getColor(R.color.smoke));
        enabledImage1.setBackground(getResources().getDrawable(R.drawable.circular_smoke_background));
        enabledImage2.setBackground(getResources().getDrawable(R.drawable.circular_smoke_background));
        enabledImage2.setColorFilter(getResources().getColor(R.color.smoke));
        enabledImage1.setEnabled(false);
        enabledImage2.setEnabled(false);
    }

    /**
     * Restores white colour and background to both buttons and enables them.
     */
    private void enableOtherOptions(ImageView enabledImage1, ImageView enabledImage2) {
        enabledImage1.setColorFilter(getResources().getColor(R.color.white));
        enabledImage2.setColorFilter(getResources().getColor(R.color.white));
        enabledImage1.setBackground(getResources().getDrawable(R.drawable.circular_white_background));
        enabledImage2.setBackground(getResources().getDrawable(R.drawable.circular_white_background));
        enabledImage1.setEnabled(true);
        enabledImage2.setEnabled(true);
    }

    /**
     * Only request code 1 is handled; a grant prepares the recorder, while a denial or an empty
     * result, as when the dialog is cancelled, closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initAudio();

                } else {
                    showToast("Permissions Denied to record audio!");
                    finish();
                }
                return;
        }
    }

    /**
     * createTempFile puts a random part between prefix and suffix; the content is MPEG-4 AAC
     * whatever the ".mp3" suffix says, and a null directory means the default temp directory.
     */
    private static File createAudioFile(Context context) throws IOException {
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        return File.createTempFile("Calvovan" + System.currentTimeMillis(), ".mp3", storageDir);
    }

    /**
     * Reads the duration in milliseconds and releases the retriever even on failure, then shows it
     * as minutes and seconds: 75400 gives "01:15", 65000 gives "5" seconds padded to "01:05".
     */
    private long getAudioFileDuration() throws IllegalArgumentException, NullPointerException {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(audioStoredPath);
            recordedTimeDuration = metaRetriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            // On Android 10 and later release() declares an IOException.
            try {
                metaRetriever.release();
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }
        // A missing duration makes parseLong throw NumberFormatException.
        long dur = Long.parseLong(recordedTimeDuration);
        String seconds = String.valueOf((dur % 60000) / 1000);
        String minutes = String.valueOf(dur / 60000);
        if (seconds.length() == 1) {
            // The fixed leading "0" on minutes fits lengths under ten minutes, such as anything
            // within the 90 s limit.
            mTvaudioTimer.setText("0" + minutes + ":" + "0" + seconds);
        } else {
            mTvaudioTimer.setText("0" + minutes + ":" + seconds);
        }
        return dur;
    }

    /**
     * Both rationale branches make the same request; only an already granted permission prepares
     * the recorder here.
     */
    private void requestAudioPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            }
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            initAudio();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.id_im_record:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Prepares the recorder when it was not yet prepared, as when permission
                    // arrived after setup.
                    if (!isAudioIntialized) {
                        initAudio();
                    }
                    recordAudio();
                } else {
                    showToast(getString(R.string.text_runtime_permissions_not_granted));
                }
                break;

            case R.id.id_im_play:
                try {
                    playRecordedAudio();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    finish();
                }
                break;
            // Clears the path so play and save report nothing recorded; the recorder stays
            // prepared from the last stop.
            case R.id.id_im_reset:
                try {
                    mImSaveRecording.setVisibility(View.GONE);
                    mImSaveRecording.setOnClickListener(null);
                    mTvaudioTimer.setText(audioTime);
                    audioStoredPath = "";
                    createAudioFile(this);
                    showSnackBar(getString(R.string.text_rest_audio_success));
                } catch (IOException e) {
                    finish();
                    e.printStackTrace();
                }
                break;
            case R.id.id_im_save_recording:
                // A save listener can exist while the path is empty only after a passed path, so
                // this check still guards it.
                if (!audioStoredPath.isEmpty()) {
                    closeAudioRecorderScreen(audioStoredPath);
                } else {
                    showSnackBar(getString(R.string.text_error_audio_not_recorded));
                }
                break;
            case R.id.id_im_discard_recording:
                warnUserAboutDiscardingAudio();
                break;
        }
    }

    /**
     * Asks for confirmation; yes returns an empty path, so the caller gets no recording.
     */
    private void warnUserAboutDiscardingAudio() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_audio_recorder)
                .setMessage(R.string.text_warn_audio_dicard)
                .setNegativeButton(R.string.text_no, (dialogInterface, i) -> dialogInterface.dismiss())
                .setPositiveButton(R.string.text_yes, (dialogInterface, i) -> {
                    closeAudioRecorderScreen("");
                })
                .show();
    }

    /**
     * The parameter shadows the field; the value passed in is what the caller receives.
     */
    private void closeAudioRecorderScreen(String audioStoredPath) {
        Intent intent = new Intent();
        intent.putExtra("audio_path", audioStoredPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
