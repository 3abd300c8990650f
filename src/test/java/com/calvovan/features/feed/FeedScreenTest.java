/*
 * Drives the public feed screen under Robolectric against the stub server, signed in as user 1.
 * The main test goes from the host drawer to the feed list and reads card text. It then opens
 * another citizen's grievance in the detail screen and checks when the feedback dialog appears.
 * Finally it posts a new grievance through the API client and fires the refresh listener,
 * expecting it at the top. Two shorter tests cover the no-feed text after an error and a card
 * whose escalation has no officer. Both reach private state through reflection, so they depend on
 * the field names mListener and mFeedModelArrayList.
 */
package com.calvovan.features.feed;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.request.PostGrievanceNoAttachments;
import com.calvovan.features.host.HostActivity;
import com.calvovan.model.CurrentEscalation;
import com.calvovan.model.FeedDataModel;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static com.calvovan.TestSupport.await;
import static com.calvovan.TestSupport.signedIn;
import static com.calvovan.TestSupport.next;
import static com.calvovan.TestSupport.row;
import static com.calvovan.TestSupport.server;
import static com.calvovan.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The public feed, from the drawer, to another citizen's grievance; pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreenTest {

    @Before
    public void setUp() {
        // Starts the stub server before the user id is stored, so the screens built afterwards
        // have a backend to query.
        server();
        signedIn("1");
    }

    /**
     * Clicks the card at position, waits for the detail screen's status card, then reports whether
     * the latest dialog is showing and holds the satisfied option. ShadowDialog.reset comes first
     * so a dialog left from an earlier call cannot make the answer true.
     */
    private static boolean feedbackAskedOn(RecyclerView list, int position, FeedScreenActivity feed) {
        ShadowDialog.reset();
        row(list, position).findViewById(R.id.id_layout_feed).performClick();
        FeedGrievanceDetailActivity detail = next(feed, FeedGrievanceDetailActivity.class);
        await(() -> detail.findViewById(R.id.id_card_current_status).isShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.id_layout_satisfied) != null;
    }

    @Test
    public void theFeedShowsEveryonesGrievancesAndOpensOne() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        NavigationView drawer = host.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_feed, 0);
        FeedScreenActivity feed = next(host, FeedScreenActivity.class);
        RecyclerView list = feed.findViewById(R.id.id_rcv_feed);
        // Row 7 is the eighth card; it is fetched before the count so the size check runs against
        // the loaded page rather than an empty adapter.
        row(list, 7);
        assertEquals(8, list.getAdapter().getItemCount());

        // #106, another citizen's open grievance: its officer and deadline (dd-MM-yyyy)
        String open = texts(row(list, 1));
        // texts joins a view's strings with newlines, so each check matches consecutive labels in
        // order; the full card text is the assertion message, which shows it on failure.
        assertTrue(open, open.contains("#106\nOpen\n"));
        assertTrue(open, open.contains("1.Contaminated water\nReported by Lakshmi Devi\nG. Naresh\n"));
        assertTrue(open, open.contains("Resolution deadline:  03-05-2024"));
        // #108 is closed: no officer block
        View closed = row(list, 5);
        assertTrue(texts(closed), texts(closed).startsWith("#108\nClosed\n"));
        assertEquals(View.GONE, closed.findViewById(R.id.id_layout_currently_assigned_to).getVisibility());

        // another citizen's grievance opens under its owner's id
        row(list, 1).findViewById(R.id.id_layout_feed).performClick();
        FeedGrievanceDetailActivity detail = next(feed, FeedGrievanceDetailActivity.class);
        // The status card becomes visible only after the grievance has loaded, so the text read
        // below is the loaded content.
        await(() -> detail.findViewById(R.id.id_card_current_status).isShown());
        String text = texts(detail.getWindow().getDecorView());
        // The signed-in user is 1, so this text shows a grievance owned by someone else was
        // fetched and shown.
        assertTrue(text, text.contains("#106\nIn Category of Water Supply\nIn Annaram village, Manakondur Mandal."));
        assertTrue(text, text.contains("The tap water in Annaram is muddy"));

        // feedback is asked for on the user's own closed grievance only (#102 is user 1's)
        assertTrue(feedbackAskedOn(list, 6, feed));
        // With the stored id changed to 2, #102 no longer belongs to the viewer, so the same row
        // must open without the dialog.
        SharedPreferenceHelper.getInstance(feed).saveUserId("2");
        assertFalse(feedbackAskedOn(list, 6, feed));

        // pull to refresh: the list starts again from page 1 and shows a grievance made since
        PostGrievanceNoAttachments body = new PostGrievanceNoAttachments();
        // The grievance is posted directly through the API as user 2, with no attachments and
        // outside the UI, so only a refresh can bring it into the list.
        body.setCategoryId(2);
        body.setGrievanceTypes(Collections.singletonList(22));
        body.setVillageId("211");
        ApiHelper.getClient().create(ApiService.class).postGrievanceWithoutAttachments(body, "2", new HashMap<>()).execute();
        pull(feed);
        // 9 is the eight seeded rows plus the new one, which must be first as #109.
        await(() -> list.getAdapter().getItemCount() == 9);
        assertTrue(texts(row(list, 0)).startsWith("#109\nOpen\n"));
    }

    /** The end of a pull to refresh. */
    private static void pull(FeedScreenActivity feed) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection and calling onRefresh runs the screen's refresh code without a drag gesture.
        // If that field is renamed, getDeclaredField throws NoSuchFieldException.
        SwipeRefreshLayout swipe = feed.findViewById(R.id.id_swipe_to_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void aRefreshThatBringsGrievancesHidesTheNoFeedText() throws Exception {
        signedIn("99");   // a user the server does not know: the feed answers an error
        FeedScreenActivity feed = Robolectric.buildActivity(FeedScreenActivity.class).setup().get();
        View none = feed.findViewById(R.id.id_tv_no_feed_info);
        // The error must first surface as the visible no-feed text, or the later GONE check would
        // prove nothing.
        await(() -> none.getVisibility() == View.VISIBLE);
        // Saving the known user and pulling loads eight rows into the same screen, after which the
        // error text must be hidden again.
        SharedPreferenceHelper.getInstance(feed).saveUserId("1");
        pull(feed);
        row(feed.findViewById(R.id.id_rcv_feed), 7);
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOpenGrievanceWithNoOfficerYetFillsTheCardItLands() throws Exception {
        FeedScreenActivity feed = Robolectric.buildActivity(FeedScreenActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.id_rcv_feed);
        row(list, 7);
        // #106 as the feed reads it without "current_escalation", moved onto #105's card
        Field items = FeedScreenActivity.class.getDeclaredField("mFeedModelArrayList");
        items.setAccessible(true);
        List<FeedDataModel> models = (List<FeedDataModel>) items.get(feed);
        // An empty CurrentEscalation on #106 stands for a response without that key. Swapping it
        // to position 0 puts it on the card that had bound #105, so officer views left visible
        // from that binding would fail the GONE check.
        models.get(1).setCurrentEscalation(new CurrentEscalation());
        Collections.swap(models, 0, 1);
        list.getAdapter().notifyDataSetChanged();
        View card = row(list, 0);
        assertTrue(texts(card), texts(card).contains("Reported by Lakshmi Devi\n"));
        assertEquals(View.GONE, card.findViewById(R.id.id_layout_currently_assigned_to).getVisibility());
        card.findViewById(R.id.id_layout_feed).performClick();
        // The click must pass the swapped model's id, 106, under GRIEVANCES_ID_KEY; 0 is the
        // default returned when the extra is absent.
        assertEquals(106, shadowOf(feed).getNextStartedActivity().getIntExtra(Constants.GRIEVANCES_ID_KEY, 0));
    }
}
