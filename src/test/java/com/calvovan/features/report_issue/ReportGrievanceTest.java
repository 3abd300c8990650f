/*
 * Drives grievance reporting end to end under Robolectric against the stub server, with user 1
 * signed in and the pop-up snoozed. The category helper opens home, taps a category card, chooses
 * grievance types and continues; other helpers answer the photo, video and recorder requests with
 * files the test writes itself. The first test checks what reaches the server: the comment, the
 * types, the kinds of attachment and their bytes. Later tests cover the 90-second recorder limit,
 * mandatory attachments, the 10 MB video limit, cancelling an upload, recreation of the list
 * screen and the video picker, and the release of the recorder's resources.
 */
package com.calvovan.features.report_issue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.features.audio_recorder.AudioRecorderActivity;
import com.calvovan.features.grievances_list.ListofGrievanceActivity;
import com.calvovan.features.host.HostActivity;
import com.calvovan.features.issue_acknowledgement.AcknowledgementActivity;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.kbeanie.multipicker.core.threads.VideoProcessorThread;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import okio.Okio;
import stubserver.StubServer;

import static com.calvovan.TestSupport.await;
import static com.calvovan.TestSupport.signedIn;
import static com.calvovan.TestSupport.next;
import static com.calvovan.TestSupport.row;
import static com.calvovan.TestSupport.settle;
import static com.calvovan.TestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A grievance reported from a category card, with a comment and attachments, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ReportGrievanceTest {

    /**
     * The folder gives each test its own files for videos, and they are removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private ActivityController<HostActivity> home;

    @Before
    public void setUp() {
        server = com.calvovan.TestSupport.server();
        SharedPreferenceHelper prefs = signedIn("1");
        // Saves a pop-up snooze of 3600000 ms starting now, so a pop-up does not appear over the
        // screens under test.
        prefs.savePopUpSnoozeTime(3600000, System.currentTimeMillis());
        Constants.IS_REFRESH_REQUIRED = false;
        Constants.IS_LOCATION_CHANGED = false;
    }

    /**
     * Idling the main looper after the tap runs whatever the tap posted, so the test sees its
     * effects straight away.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen's category card at this position, tapped: that category's grievance types, officer shown. */
    private ListofGrievanceActivity category(int position, int... types) {
        // The home controller is kept in the field, because the first test later pauses and
        // resumes the same home screen to see it reload.
        home = Robolectric.buildActivity(HostActivity.class).setup();
        settle();
        row(home.get().findViewById(R.id.id_rcv_report_grievance), position).findViewById(R.id.card_holder).performClick();
        ListofGrievanceActivity list = next(home.get(), ListofGrievanceActivity.class);
        settle();
        // Types are chosen by their row position in the list, so the same category and positions
        // always pick the same types.
        for (int type : types) row(list.findViewById(R.id.id_rcv_grievances_type), type).findViewById(R.id.id_tv_grievance_type).performClick();
        click(list, R.id.id_layout_continue);
        return list;
    }

    /** A file as the device's recorder or gallery would hold it. */
    private File file(String name, long size) throws IOException {
        // setLength makes a file of the given size without writing its bytes, so even an 11 MB
        // video costs little. Its contents read back as zeros.
        File file = folder.newFile(name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /** Photos of the device's gallery (its media store), chosen in the album (request 27); each holds its name. */
    private static void pickPhotos(Activity list, String... names) throws IOException {
        // The photo option of the attachment dialog starts the album for a result. That same
        // intent is used to send the chosen photos back.
        click(list, R.id.id_layout_photo_video);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_select_photo).performClick();
        Intent album = shadowOf(list).getNextStartedActivityForResult().intent;
        ArrayList<Uri> photos = new ArrayList<>();
        for (String name : names) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri photo = list.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The media store gives each inserted photo a file path under its DATA column. The
            // photo's own name is written into that file, so the uploaded bytes can later be
            // compared with the name.
            try (Cursor row = list.getContentResolver().query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                File file = new File(row.getString(0));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), name.getBytes("UTF-8"));
            }
            photos.add(photo);
        }
        // The photos are sent back as a list of URIs under the intent_path extra.
        shadowOf(list).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("intent_path", photos));
    }

    /** A video chosen in the gallery that the video picker (request 5333) opened. */
    private static void pickVideo(Activity list, File video) {
        // The result is matched to the request the video option just started, with the chosen file
        // as its data.
        shadowOf(list).receiveResult(openVideoPicker(list).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    private static ShadowActivity.IntentForResult openVideoPicker(Activity list) {
        click(list, R.id.id_layout_photo_video);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_select_video).performClick();
        return shadowOf(list).getNextStartedActivityForResult();
    }

    /** The app's recorder (request 21), the microphone allowed; the device's recorder writes its file (89.5 s of sound). */
    private static AudioRecorderActivity recorder(Activity list) throws IOException {
        // The permission is granted before next() takes the recorder, and the recorder's file in
        // the podcasts directory already exists once that screen is built. The test writes 3000
        // zero bytes into that file and registers a duration of 89500 ms for it.
        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecorderActivity recorder = next(list, AudioRecorderActivity.class);
        File audio = recorder.getExternalFilesDir(Environment.DIRECTORY_PODCASTS).listFiles()[0];
        Files.write(audio.toPath(), new byte[3000]);
        ShadowMediaMetadataRetriever.addMetadata(audio.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "89500");
        return recorder;
    }

    /**
     * Reads the whole response body from the stub server, whether JSON or an uploaded file.
     */
    private byte[] get(String path) throws IOException {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return Okio.buffer(Okio.source(in)).readByteArray();
        }
    }

    @Test
    public void reportsAGrievanceWithACommentAndAttachmentsFromACategoryCard() throws Exception {
        // Positions 0 and 1 in this category's list are the types whose ids come back as 31 and
        // 32.
        ListofGrievanceActivity list = category(2, 0, 1);   // Electricity: street lights, power cuts
        String shown = texts(list.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Frequent power cuts") && shown.contains("S. Anitha"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // attach files: yes
        shadowOf(Looper.getMainLooper()).idle();

        click(list, R.id.id_layout_write_comment);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.id_ed_issue_message)).setText("Two street lights are out on the temple road.");
        editor.findViewById(R.id.id_tv_save).performClick();
        click(list, R.id.id_layout_record_audio);
        AudioRecorderActivity recorder = recorder(list);
        click(recorder, R.id.id_im_record);
        click(recorder, R.id.id_im_record);   // stop
        click(recorder, R.id.id_im_save_recording);
        // The recorder's result is delivered by hand to the list screen under the recorder's
        // request, as Android would when the recorder closes.
        shadowOf(list).receiveResult(recorder.getIntent(), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        pickVideo(list, file("clip.mp4", 9000));
        await(() -> list.findViewById(R.id.id_im_video_selected).isShown());
        // The photo pick clears the video picked before it, so only the audio and the two photos
        // are uploaded.
        pickPhotos(list, "lights.jpg", "pole.jpg");   // a new pick replaces the video
        assertFalse(list.findViewById(R.id.id_im_video_selected).isShown());
        click(list, R.id.id_tvcontinue);
        assertTrue(list.isFinishing());

        AcknowledgementActivity ack = next(list, AcknowledgementActivity.class);
        await(ack::isFinishing);
        String id = ((TextView) ack.findViewById(R.id.id_tv_grievance_id)).getText().toString();
        // The acknowledgement screen finishing with its first step at 100 and the success toast
        // shown means both the grievance and its files were posted.
        assertEquals(100, ((ProgressBar) ack.findViewById(R.id.id_pb_step_one)).getProgress());
        assertEquals("Attachments successfully posted!", ShadowToast.getTextOfLatestToast());

        JSONObject grievance = new JSONObject(new String(get("users/1/grievances/" + id), "UTF-8"));
        assertEquals("Two street lights are out on the temple road.", grievance.getString("comment"));
        JSONArray types = grievance.getJSONArray("grievance_types"), attachments = grievance.getJSONArray("attachments");
        assertEquals("31 32", types.getJSONObject(0).getInt("id") + " " + types.getJSONObject(1).getInt("id"));
        String kinds = "";
        // Builds a space-separated list of the attachment types in the order the server holds
        // them.
        for (int i = 0; i < attachments.length(); i++) kinds += attachments.getJSONObject(i).getString("file_type") + " ";
        assertEquals("audio photo photo ", kinds);
        // The audio's bytes are the 3000 zeros written in recorder(), and the first photo's bytes
        // are its own name, so both uploads carry the exact contents.
        assertArrayEquals(new byte[3000], get("uploads/audios/" + attachments.getJSONObject(0).getString("file_name")));
        assertArrayEquals("lights.jpg".getBytes("UTF-8"), get("uploads/photos/" + attachments.getJSONObject(1).getString("file_name")));

        home.pause().resume();   // back on the home screen, which reloads
        settle();
        assertTrue(texts(row(home.get().findViewById(R.id.id_rcv_past_grievances), 0)).contains(id));
    }

    @Test
    public void theRecorderStopsAtNinetySecondsAndADiscardClearsTheRecording() throws Exception {
        // Category 1's first type needs an attachment, which is why, after the discard, continuing
        // asks for one.
        ListofGrievanceActivity list = category(1, 0);   // potholes: an attachment is needed
        click(list, R.id.id_layout_record_audio);
        AudioRecorderActivity recorder = recorder(list);
        click(recorder, R.id.id_im_record);
        // Recording runs for 90 s of looper time. The timer then shows 01:29, which agrees with
        // the 89500 ms registered for the file in whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("01:29", ((TextView) recorder.findViewById(R.id.id_tv_audio_timer)).getText().toString());
        click(recorder, R.id.id_im_save_recording);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        shadowOf(list).receiveResult(recorder.getIntent(), Activity.RESULT_OK, shadowOf(recorder).getResultIntent());

        // Opening the recorder again for the saved recording and confirming the discard sends back
        // a result without the recording, so no attachment remains.
        click(list, R.id.id_layout_record_audio);   // the recording again, discarded
        recorder = next(list, AudioRecorderActivity.class);
        click(recorder, R.id.id_im_discard_recording);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).receiveResult(recorder.getIntent(), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        click(list, R.id.id_tvcontinue);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("mandatory"));
    }

    @Test
    public void attachmentsNeededOversizedVideoAndCancellingTheUpload() throws Exception {
        ListofGrievanceActivity list = category(1, 0);   // Roads: potholes, which needs an attachment
        click(list, R.id.id_arrow_forward);   // the forward arrow asks for one as the continue button does
        assertFalse(list.isFinishing());
        click(list, R.id.id_tvcontinue);
        Dialog mandatory = ShadowDialog.getLatestDialog();
        assertTrue(texts(mandatory.getWindow().getDecorView()).contains("mandatory"));
        ((AlertDialog) mandatory).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // An 11 MB video is over the 10 MB limit. It is refused with a toast, and continuing still
        // asks for an attachment.
        pickVideo(list, file("long.mp4", 11L * 1024 * 1024));
        await(() -> "Currently video above 10 MB is not allowed!".equals(ShadowToast.getTextOfLatestToast()));
        click(list, R.id.id_tvcontinue);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("mandatory"));
        assertFalse(list.isFinishing());

        pickPhotos(list, "hole.jpg");
        click(list, R.id.id_tvcontinue);
        AcknowledgementActivity ack;
        // Holding the server's monitor keeps the upload from going on. wait(10) lets go of it for
        // up to 10 ms each round while the screen's posted work is run, until the upload status
        // shows or 15000 ms pass. Cancel is tapped while the lock is still held.
        synchronized (server) {   // the server's lock: the grievance goes through, its upload is held while the user cancels
            ack = next(list, AcknowledgementActivity.class);
            View uploading = ack.findViewById(R.id.id_layout_post_files_status);
            for (long end = System.currentTimeMillis() + 15000; uploading.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
                server.wait(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            click(ack, R.id.id_im_cancel_attachments);
        }
        await(ack::isFinishing);
        // A cancelled upload leaves the refresh flag cleared, and home is not asked to reload.
        assertFalse(Constants.IS_REFRESH_REQUIRED);
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedGrievanceListHoldsOneListOfTypes() {
        home = Robolectric.buildActivity(HostActivity.class).setup();
        settle();
        row(home.get().findViewById(R.id.id_rcv_report_grievance), 2).findViewById(R.id.card_holder).performClick();
        ActivityController<ListofGrievanceActivity> list = Robolectric.buildActivity(ListofGrievanceActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        settle();
        list.recreate();   // e.g. on rotation: the fragment manager brings back the list of types
        settle();
        // After the recreation, the fragment manager holds one fragment and not a second list of
        // types on top of the restored one.
        assertEquals(1, list.get().getSupportFragmentManager().getFragments().size());
        // With a single fragment, one back press finishes the screen.
        list.get().onBackPressed();
        assertTrue(list.get().isFinishing());
    }

    @Test
    public void theVideoPickerAnswersAnEmptyChoiceAndAScreenRecreatedMeanwhile() throws Exception {
        ListofGrievanceActivity list = category(1, 0);
        File video = file("clip.mp4", 9000);
        Intent none = new Intent().setData(Uri.fromFile(video));   // the gallery answers with an empty choice
        // The answer has both data and an empty ClipData. The empty clip must win, so no video is
        // selected.
        none.setClipData(new ClipData(new ClipDescription("videos", new String[]{"video/*"}), new ArrayList<>()));
        shadowOf(list).receiveResult(openVideoPicker(list).intent, Activity.RESULT_OK, none);
        // The picker processes videos on its own VideoProcessorThread. The test waits until none
        // is alive, then idles the looper so that thread's posted answer is handled.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof VideoProcessorThread));
        shadowOf(Looper.getMainLooper()).idle();   // the picker's answer: no video
        assertFalse(list.findViewById(R.id.id_im_video_selected).isShown());

        ShadowActivity.IntentForResult gallery = openVideoPicker(list);
        Bundle state = new Bundle();   // the app's process ends while the gallery is open, and the screen comes back from its state
        // onSaveInstanceState is protected, so reflection calls it to capture the state that a new
        // instance is then built from.
        ReflectionHelpers.callInstanceMethod(list, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, state));
        ListofGrievanceActivity turned = Robolectric.buildActivity(ListofGrievanceActivity.class, list.getIntent()).setup(state).get();
        // The gallery's answer arrives at the new instance under the request code saved from the
        // old one, and it must still select the video.
        shadowOf(turned).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        await(() -> turned.findViewById(R.id.id_im_video_selected).isShown());
    }

    @Test
    public void aRecordingStoppedByAPauseIsKeptAndTheRecorderIsReleased() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Built with no audio path, the recorder starts a new recording and does not finish
        // itself.
        ActivityController<AudioRecorderActivity> screen = Robolectric.buildActivity(AudioRecorderActivity.class).setup();   // no path: a new recording
        AudioRecorderActivity recorder = screen.get();
        assertFalse(recorder.isFinishing());
        File audio = recorder.getExternalFilesDir(Environment.DIRECTORY_PODCASTS).listFiles()[0];
        // The recording's file exists as soon as the screen is built. The test registers a 4000 ms
        // duration for it before recording starts.
        ShadowMediaMetadataRetriever.addMetadata(audio.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        click(recorder, R.id.id_im_record);
        screen.pause().resume();   // e.g. a call comes in
        click(recorder, R.id.id_im_save_recording);
        // A pause while recording keeps the file, and saving returns that file's path under
        // audio_path.
        assertEquals(audio.getPath(), shadowOf(recorder).getResultIntent().getStringExtra("audio_path"));
        screen.pause().stop().destroy();
        // Both media objects are private fields read by reflection. Destroying the screen must
        // release the recorder and end the player.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "mRecorder")).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(recorder, "mediaPlayer")).getState());
    }
}
