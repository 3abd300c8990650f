/*
 * Full-screen preview for an attachment: photos are shown in a swipeable pager, and audio is
 * streamed through a MediaPlayer with a countdown label and a play/stop button. onCreate runs a
 * fixed sequence: create the player, bind the views, wire the button, read the URL and type from
 * the intent, then set up the media; any exception shows a toast and closes the screen. Photo mode
 * builds its page list either from a full attachment list filtered to photos or from a single URL.
 * Audio mode sets the remote source and prepares it asynchronously, and the prepared callback
 * starts playback and the countdown. The player, the timer and the duration text are shared by the
 * button, the callbacks and the timer.
 */
package com.calvovan.features.attachments_preview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.base.BaseActivity;
import com.calvovan.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

/**
 *
 * Preview of media attachments such as photos and audio
 *
 * */
public class AttachmentsPreviewActivity extends BaseActivity {

    private ImageView mImageView;
    private VideoView mVideoView;
    private TextView mAudioStatus;
    private TextView mAudioPlayerCounter;
    private ImageView mImPlayStop;

    /**
     * Without a MEDIA_URL extra, both this and mMediaType stay empty, neither branch of setUpMedia
     * matches, and only the bare layout is shown.
     */
    private String mMediaURL = "";
    private String mMediaType = "";

    private MediaPlayer mMediaPlayer;
    /**
     * Created in the prepared callback (and again on resume), so the button's stop path assumes
     * preparation has already happened.
     */
    private CountDownTimer playTimer;
    private ViewPager mViewPager;

    private boolean playPause;
    private String previousTime = "00:00";
    /**
     * Filled once the player is prepared; used to reset the counter label after a stop.
     */
    private String mAudioDuration = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The order matters: the player must exist before setUpMedia uses it, the views before
            // a listener is attached to them, and getMediaData before setUpMedia, which branches
            // on the type.
            init();
            findViews();
            addClickListeners();
            getMediaData();
            setUpMedia();
        } catch (Exception ex) {
            ex.printStackTrace();
            showToast(getResources().getString(R.string.text_generic_issue));
            finish();
            Crashlytics.logException(ex);
        }

    }

    // Add Click Listens to Player button
    private void addClickListeners() throws Exception {

        mImPlayStop.setOnClickListener(view -> {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                // Cancelling the countdown keeps it from overwriting the label, which is then
                // reset to the full duration.
                playTimer.cancel();
                mImPlayStop.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black));
                mAudioPlayerCounter.setText(mAudioDuration);
            } else {
                mImPlayStop.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_black));
                playAudio();
            }

        });


    }

    private void init() {
        mMediaPlayer = new MediaPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback and its countdown pause when the screen leaves the foreground; onResume goes on
        // from there.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            playTimer.cancel();
            playPause = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playPause) {
            playPause = false;
            mMediaPlayer.start();
            showAudioTimer();
            playTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playTimer != null) playTimer.cancel();
        mMediaPlayer.release();
    }

    //setup up the data based on Type
    private void setUpMedia() {
        if (mMediaType.equalsIgnoreCase("photo")) {
            mViewPager.setVisibility(View.VISIBLE);
            ArrayList<HashMap<String, String>> mUrlList;
            // The presence of MEDIA_POSITION selects list mode over single-URL mode.
            if (getIntent().hasExtra(Constants.MEDIA_POSITION)) {
                mUrlList = (ArrayList<HashMap<String, String>>) getIntent().getExtras().getSerializable(Constants.MEDIA_URL_LIST);
                //for removing video from attchments
                ArrayList<HashMap<String, String>> urlsList = new ArrayList<>();
                // Only entries whose file_type is "photo" are kept; for example, a list of photo,
                // video, photo gives two pages.
                for (int i = 0; i < mUrlList.size(); i++) {
                    if (mUrlList.get(i).get("file_type").equalsIgnoreCase("photo"))
                        urlsList.add(mUrlList.get(i));
                }
                mUrlList = urlsList;
            } else {
                mUrlList = new ArrayList<>();
                HashMap<String, String> hashMap = new HashMap<>();
                // The raw MEDIA_URL is stored, not the prefixed mMediaURL, because the adapter
                // adds the base path itself.
                hashMap.put("file_url", (getIntent().getExtras().getString(Constants.MEDIA_URL)));
                hashMap.put("resized", (getIntent().getExtras().getString("resized")));
                mUrlList.add(hashMap);
            }
            AttachmentPreviewAdapter attachmentPreviewAdapter = new AttachmentPreviewAdapter(mUrlList, this);
            mViewPager.setAdapter(attachmentPreviewAdapter);
            // Bundle.getInt returns 0 when the key is absent, so single-URL mode opens on the only
            // page.
            mViewPager.setCurrentItem(getIntent().getExtras().getInt(Constants.MEDIA_POSITION), true);

        } else if (mMediaType.equalsIgnoreCase("audio")) {

            // The progress dialog stays up until the prepared callback hides it.
            showProgressDialog(true);
            try {
                // Setting the source moves the player out of the idle state, which the
                // prepareAsync call in playAudio needs.
                mMediaPlayer.setDataSource(mMediaURL);
            } catch (IOException ioException) {
                Crashlytics.logException(ioException);
            }
            playAudio();
        }
    }


    /**
     * Opens the media URL in an app the user picks from a system chooser.
     */
    void playVideo() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("video/*");
        intent.setData(Uri.parse(mMediaURL));
        startActivity(Intent.createChooser(intent, "Complete action using"));
    }

    private void playAudio() {
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mAudioStatus.setText(R.string.text_preparing_audio);
            // Preparation finishes later, so all work that needs the duration runs in the prepared
            // listener.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                mAudioDuration = getAudioFileDuration();
                mAudioPlayerCounter.setText(mAudioDuration);
                mAudioStatus.setText(R.string.text_playing_audio);
                mediaPlayer.start();

                // showAudioTimer must run before playTimer.start, because it is where the timer
                // is created.
                showAudioTimer();
                playTimer.start();
                showProgressDialog(false);
            });

            mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                mediaPlayer.stop();
                playTimer.cancel();
                // reset returns the player to the idle state once playback ends, the source is set
                // again for the next play, and the icon goes back to play.
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(mMediaURL);
                } catch (IOException ioException) {
                    Crashlytics.logException(ioException);
                }
                mImPlayStop.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black));
            });


        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            showProgressDialog(false);
            showToast("There's some problem playing audio.");
        }
    }


    // Update and show player timer count
    void showAudioTimer() {
        // Counts down what remains from the current position, ticking every 500 ms;
        // millisUntilFinished is the remaining milliseconds, so 65,400 ms becomes 65 s, which is
        // shown as "01:05".
        playTimer = new CountDownTimer(mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition(), 500) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                mAudioPlayerCounter.setText("" + DateUtils.formatElapsedTime(millisUntilFinished / 1000));
                String interval = DateUtils.formatElapsedTime(millisUntilFinished / 1000);
                if (!previousTime.equals(interval)) {
                    previousTime = interval;
                }

                // When less than one second remains, the text reads "00:00", so playback is
                // stopped and the label is reset to the full length.
                if ("00:00".equalsIgnoreCase(interval)) {
                    mMediaPlayer.stop();
                    mImPlayStop.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black));
                    mAudioPlayerCounter.setText(getAudioFileDuration());
                }

            }

            @Override
            public void onFinish() {


            }
        };
    }

    private void getMediaData() {
        if (getIntent().hasExtra(Constants.MEDIA_URL)) {
            mMediaURL = getIntent().getExtras().getString(Constants.MEDIA_URL);
            mMediaType = getIntent().getExtras().getString(Constants.MEDIA_TYPE);

            // Photo URLs get the base and uploads prefixes, audio URLs get only the base, and
            // other types keep the raw value.
            if (mMediaType.equalsIgnoreCase("photo")) {
                mMediaURL = Constants.BASE_MEDIA_URL + Constants.UPDLOADS_PHOTOS + mMediaURL;
            } else if (mMediaType.equalsIgnoreCase("audio")) {
                mMediaURL = Constants.BASE_MEDIA_URL + mMediaURL;
            }
        }

    }

    private void findViews() {
        mImageView = (ImageView) findViewById(R.id.id_ImageView);
        mVideoView = (VideoView) findViewById(R.id.id_VideoView);
        mAudioStatus = (TextView) findViewById(R.id.id_audio_status);
        mAudioPlayerCounter = (TextView) findViewById(R.id.id_tv_audio_timer);
        mImPlayStop = (ImageView) findViewById(R.id.id_im_stop);
        mViewPager = (ViewPager) findViewById(R.id.id_view_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The null check guards against a layout whose toolbar did not yield an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.text_preview);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_attchments_preview;
    }

    /*
     * Formats the audio duration as mm:ss.
     * */

    private String getAudioFileDuration() throws IllegalArgumentException, NullPointerException {

        long dur = mMediaPlayer.getDuration();
        // Takes the seconds within the current minute; for example, 125,000 ms gives 5 here and 2
        // minutes below, which returns "02:05".
        String seconds = String.valueOf((dur % 60000) / 1000);
        String minutes = String.valueOf(dur / 60000);
        Timber.i(minutes + seconds);
        if (minutes.length() == 1) minutes = "0" + minutes;
        if (seconds.length() == 1) {
            return minutes + ":0" + seconds;
        } else {
            return minutes + ":" + seconds;
        }

    }
}
