/*
 * Drives the past-grievance screens under Robolectric against the stub server that setUp starts,
 * with user 1 signed in. The tests walk from the home strip into the full list, then into a
 * grievance's detail and its updates, actions, officer and attachment screens, and follow paging
 * when the list's end is reached. They also check the Util helpers for time, status colour and
 * capitalisation, rebind recycled rows, recreate fragments, and step a voice note's player through
 * a pause, its completion and its release. The private helpers read a window's text, find the
 * feedback dialog and open a detail screen from a list row.
 */
package com.calvovan.features.past_grievances;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.request.PostGrievanceNoAttachments;
import com.calvovan.features.attachments_preview.AttachmentsPreviewActivity;
import com.calvovan.features.host.HostActivity;
import com.calvovan.features.past_grievances.activities.GrievanceActionsActivity;
import com.calvovan.features.past_grievances.activities.GrievanceDetailActivity;
import com.calvovan.features.past_grievances.activities.GrievanceUpdatesAcitivity;
import com.calvovan.features.past_grievances.activities.OfficerDetailsActivity;
import com.calvovan.features.past_grievances.activities.ViewAllPastGrievances;
import com.calvovan.features.past_grievances.fragments.GrievanceDetailFragment;
import com.calvovan.features.past_grievances.fragments.GrievanceUpdatesFragment;
import com.calvovan.utils.Constants;
import com.calvovan.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import static com.calvovan.TestSupport.await;
import static com.calvovan.TestSupport.signedIn;
import static com.calvovan.TestSupport.next;
import static com.calvovan.TestSupport.row;
import static com.calvovan.TestSupport.server;
import static com.calvovan.TestSupport.settle;
import static com.calvovan.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's past grievances, a grievance's details, its previews and the feedback. */
@RunWith(RobolectricTestRunner.class)
public class PastGrievancesTest {

    /**
     * Every test starts from the same server state and the same signed-in user, so the grievance
     * numbers and texts asserted below hold in each test.
     */
    @Before
    public void setUp() {
        server();
        signedIn("1");
    }

    /**
     * Joins the text of every view under the window's decor view, so assertions can match text
     * that runs across several views, with the views separated by line breaks.
     */
    private static String shown(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /**
     * The failure message holds the whole window text, so a mismatch shows what the screen did
     * display.
     */
    private static void assertShows(Activity screen, String part) {
        assertTrue(part + " in\n" + shown(screen), shown(screen).contains(part));
    }

    /**
     * Robolectric's list of shown dialogs also keeps dialogs that have since been dismissed, so
     * only a dialog still showing that holds the satisfied option counts. A null result means no
     * feedback is being asked for.
     */
    private static Dialog feedbackDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.id_layout_satisfied) != null) return d;
        return null;
    }

    /**
     * Taps the card of one list row and takes the detail screen that the tap started. It returns
     * only once the current-status card is shown, which is when the detail has been filled from
     * the server.
     */
    private static GrievanceDetailActivity detailFor(RecyclerView grid, int position, Activity from) {
        row(grid, position).findViewById(R.id.card_holder).performClick();
        GrievanceDetailActivity detail = next(from, GrievanceDetailActivity.class);
        await(() -> detail.findViewById(R.id.id_card_current_status).isShown());
        return detail;
    }

    @Test
    public void fromTheHomeStripToTheDetailsPreviewsAndFeedback() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        row(host.findViewById(R.id.id_rcv_past_grievances), 3);
        host.findViewById(R.id.layout_past_grievances).findViewById(R.id.id_tv_seeAll).performClick();
        ViewAllPastGrievances all = next(host, ViewAllPastGrievances.class);
        RecyclerView grid = all.findViewById(R.id.id_rcv_past_grievances);
        row(grid, 4);
        // Five grievances fill the whole list, and the assertion after this one shows they come
        // newest first.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertShows(all, "105\nOpen\nGrievance No.\n104\nIn Progress\nGrievance No.\n103\nEscalated");

        detailFor(grid, 0, all);   // #105 is open: no feedback is asked for
        // A null here means the open grievance's detail raised no feedback dialog at all.
        assertNull(feedbackDialog());

        // #103: escalated, with two photos, a voice note and a video
        GrievanceDetailActivity detail = detailFor(grid, 2, all);
        for (String part : new String[]{"#103\nIn Category of Electricity\nIn Kazipet village, Hanamkonda Mandal.",
                "Escalated\n\"Street lights on Station Road", "1. Street lights not working", "New transformer ordered",
                "K. Venkat Reddy marked status as: In progress", "K. Venkat Reddy\n Joint Collector, Warangal"}) {
            assertShows(detail, part);
        }
        // Each of the three cards below starts its own screen from the same detail, and the next
        // started activity is taken each time.
        detail.findViewById(R.id.id_more_updates).performClick();
        GrievanceUpdatesAcitivity updates = next(detail, GrievanceUpdatesAcitivity.class);
        assertTrue(texts(row(updates.findViewById(R.id.id_rcv_grievances_updates), 3)).contains("Grievance registered"));
        detail.findViewById(R.id.id_card_last_action).performClick();
        GrievanceActionsActivity actions = next(detail, GrievanceActionsActivity.class);
        assertTrue(texts(row(actions.findViewById(R.id.ic_rcv_actions_list), 1)).contains("S. Anitha marked status as: Escalated"));
        detail.findViewById(R.id.id_card_officer_details).performClick();
        // The officer screen shows the name without the leading space that the detail card shows,
        // plus the satisfaction rating.
        assertShows(next(detail, OfficerDetailsActivity.class), "K. Venkat Reddy\nJoint Collector, Warangal\nSatisfaction rating\n88%");

        // the second photo opens the pager on itself, showing the server's image (one colour from its name)
        RecyclerView files = detail.findViewById(R.id.id_rcv_file_types);
        // Row 1 is the second of the two photos. The pager holds only the photos, which is why it
        // counts 2 even though the grievance also has a voice note and a video.
        row(files, 1).performClick();
        ViewPager pager = next(detail, AttachmentsPreviewActivity.class).findViewById(R.id.id_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager is measured and laid out by hand at 1080 by 1600 so that its pages get
        // positions and can be told apart by their offset.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1600);
        // The pager's child order need not match page order, so the page shown is the child whose
        // left edge equals the pager's scroll offset.
        View page = pager.getChildAt(0).getLeft() == pager.getScrollX() ? pager.getChildAt(0) : pager.getChildAt(1);
        ImageView image = page.findViewById(R.id.id_ImageView);
        // The wait ends only on a bitmap 16 pixels wide, so a drawable of any other size shown
        // before the server's image arrives does not end it.
        await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);
        // Because & binds tighter than |, the low 24 bits of the name's hash are kept and then
        // 0x40 is set in every channel under a full alpha. For example, low bits 0x123456 give
        // 0xFF527456.
        int colour = 0xFF000000 | "streetlight_103_2.png".hashCode() & 0xFFFFFF | 0x404040;
        assertEquals(colour, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(3, 3));

        // the voice note plays in the app; the video goes to a player
        String audioUrl = Constants.BASE_MEDIA_URL + "uploads/audios/voice_103.wav";
        // Registers the audio URL with a 5000 ms duration so the shadow player can prepare it.
        // That duration is what shows as 00:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl), new ShadowMediaPlayer.MediaInfo(5000, 0));
        row(files, 2).performClick();
        AttachmentsPreviewActivity audio = next(detail, AttachmentsPreviewActivity.class);
        await(() -> shown(audio).contains("Playing audio"));
        assertShows(audio, "00:05");
        row(files, 3).performClick();
        // The started intent carries the view intent in its EXTRA_INTENT extra, the way a chooser
        // intent does, so the action, URL and type are read from the inner intent.
        Intent video = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Constants.BASE_MEDIA_URL + "uploads/videos/video_103.mp4", video.getDataString());
        assertEquals("video/*", video.getType());

        // #102 is closed without feedback: the screen asks for it and sends it; then it shows it
        detailFor(grid, 3, all);
        // Tapping satisfied sends the feedback. The toast confirms it, and reopening the same
        // grievance then shows the answer and no new dialog.
        feedbackDialog().findViewById(R.id.id_layout_satisfied).performClick();
        await(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        assertShows(detailFor(grid, 3, all), "Satisfied");
        assertNull(feedbackDialog());
    }

    @Test
    public void aLaterPageAppendsToTheList() throws Exception {
        // The body posts a grievance of category 1, type 11, in village 111 through the app's own
        // API client, straight to the stub server.
        PostGrievanceNoAttachments body = new PostGrievanceNoAttachments();
        body.setCategoryId(1);
        body.setGrievanceTypes(Collections.singletonList(11));
        body.setVillageId("111");
        ApiService api = ApiHelper.getClient().create(ApiService.class);
        // Six new grievances on top of the five shown in the first test make eleven, which is more
        // than the ten that the first page holds.
        for (int i = 0; i < 6; i++) api.postGrievanceWithoutAttachments(body, "1", new HashMap<>()).execute();
        ViewAllPastGrievances all = Robolectric.buildActivity(ViewAllPastGrievances.class).setup().get();
        RecyclerView grid = all.findViewById(R.id.id_rcv_past_grievances);
        row(grid, 9);   // page 1 holds ten; reaching its end asks for page 2
        assertTrue(texts(row(grid, 10)).contains("101"));
        // The newest grievance sits at row 0 and the oldest, #101, ends up on the appended second
        // page at row 10.
        assertTrue(texts(row(grid, 0)).contains("114"));
        assertEquals(11, grid.getAdapter().getItemCount());
    }

    @Test
    public void utilTimeStatusColourAndCapitalisation() {
        Context context = RuntimeEnvironment.getApplication();
        // The time five minutes before now, in the yyyy-MM-dd HH:mm:ss form, takes the relative
        // branch. The date in the next assertion is old enough to be shown as a full date followed
        // by a short one.
        String fiveMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 5 * 60 * 1000));
        assertTrue(Util.geFormattedTime(fiveMinutesAgo).startsWith("5 minutes ago ("));
        assertEquals("January 8, 2024 (Mon, Jan 08, 2024)", Util.geFormattedTime("2024-01-08 09:15:00"));
        assertEquals("08/01/2024", Util.geFormattedTime("08/01/2024"));   // another form is shown as it came

        // The statuses are spelt in mixed cases, so each one must map to its colour whatever its
        // case. Three groups share a colour: cannot be resolved and rejected, and escalated and
        // reassigned.
        String[][] colours = {{"OPEN", "#039BE5"}, {"in progress", "#01579B"}, {"Resolved", "#757575"},
                {"cannot be resolved", "#C62828"}, {"rejected", "#C62828"}, {"escalated", "#EF6C00"},
                {"Pending Verification", "#1B5E20"}, {"reassigned", "#EF6C00"}, {"closed", "#9E9E9E"}};
        TextView badge = new TextView(context);
        for (String[] c : colours) {
            Util.setStatusBackgroundColor(badge, c[0], context);
            // c[0] is the assertion message, so a failing case names its status.
            assertEquals(c[0], Color.parseColor(c[1]), ((ColorDrawable) badge.getBackground()).getColor());
        }

        assertEquals("Open", Util.getCapitalizedStatus("open"));
        assertEquals("Cannot Be Resolved", Util.getCapitalizedStatus("cannot be resolved"));
        // A hyphen splits words the same way a space does: each part's first letter is raised and
        // the hyphen is kept.
        assertEquals("Pending-Verification", Util.getCapitalizedStatus("pending-verification"));
    }

    /** The row at one position, rebound to another item as the list does when it recycles a row. */
    @SuppressWarnings("unchecked")
    private static void rebind(RecyclerView list, int from, int to) {
        // Binds the holder now at position from to the item at position to, reusing its views as
        // recycling does. Anything the first bind set and the second does not reset stays on the
        // row. The raw adapter type is why unchecked is suppressed.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(from), to);
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnTintAndComment() {
        ViewAllPastGrievances all = Robolectric.buildActivity(ViewAllPastGrievances.class).setup().get();
        RecyclerView grid = all.findViewById(R.id.id_rcv_past_grievances);
        GrievanceDetailActivity detail = detailFor(grid, 2, all);   // #103: the voice note's row, rebound to a photo
        // The icon view is kept from before the rebind, so the assertions below see the same view
        // after it shows a photo.
        ImageView icon = (ImageView) row(detail.findViewById(R.id.id_rcv_file_types), 2);
        rebind(detail.findViewById(R.id.id_rcv_file_types), 2, 0);
        // The voice note's tint and background must both be gone once the same view shows a photo.
        assertNull(icon.getColorFilter());
        assertNull(icon.getBackground());

        detail = detailFor(grid, 3, all);   // #102: an action with a comment, rebound to the last, without one
        detail.findViewById(R.id.id_card_last_action).performClick();
        RecyclerView actions = next(detail, GrievanceActionsActivity.class).findViewById(R.id.ic_rcv_actions_list);
        View action = row(actions, 0);
        rebind(actions, 0, 2);
        // The first action's comment must not survive the rebind onto the last action, which has
        // none. Only the status line and its date remain.
        assertEquals("P. Ramesh marked status as: Closed\nFebruary 21, 2024 (Wed, Feb 21, 2024)\n", texts(action));
    }

    @Test
    public void theDetailAndUpdatesFragmentsComeBackWhenTheirScreenIsRecreated() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // Both fragments go into the same container and are committed at once, with the grievance
        // id passed to each constructor.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GrievanceUpdatesFragment(103))
                .add(android.R.id.content, new GrievanceDetailFragment(103)).commitNow();
        settle();
        host.recreate();   // e.g. on rotation: the fragment manager builds both again
        await(() -> shown(host.get()).contains("Grievance No. 103"));
    }

    @Test
    public void theVoiceNoteGoesOnAfterAPausePlaysAgainAfterItsEndAndLetsGoOfThePlayer() {
        // Opens the detail of #103 directly with its id in the intent, with the voice note's 5000
        // ms length registered beforehand.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.BASE_MEDIA_URL + "uploads/audios/voice_103.wav"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GrievanceDetailActivity.class).putExtra(Constants.GRIEVANCES_ID_KEY, 103);
        GrievanceDetailActivity detail = Robolectric.buildActivity(GrievanceDetailActivity.class, open).setup().get();
        row(detail.findViewById(R.id.id_rcv_file_types), 2).performClick();
        MediaPlayer[] player = new MediaPlayer[1];
        // The create listener is set after the tap but before the preview screen is built, so it
        // captures the player that screen makes. EMULATE makes calls in a wrong state behave as on
        // a device instead of being ignored.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {   // a player that refuses calls in the wrong state, as Android does
            player[0] = created;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        ActivityController<AttachmentsPreviewActivity> audio = Robolectric.buildActivity(AttachmentsPreviewActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        await(() -> shown(audio.get()).contains("Playing audio"));

        audio.pause();   // e.g. a call: the voice note and its countdown wait, then go on
        // The 2 s while paused and the 3 s after resuming add up to the clip's 5000 ms. If the
        // player had kept running through the pause, it would have reached its end and no longer
        // be playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        audio.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player[0].isPlaying());

        shadowOf(player[0]).invokeCompletionListener();   // played to its end, then played again
        // After completion, the stop button starts the voice note again rather than leaving it
        // stopped.
        audio.get().findViewById(R.id.id_im_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0].isPlaying());
        audio.pause().stop().destroy();
        // END is the state a player reaches once released, so tearing the screen down lets go of
        // its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }
}
