/*
 * Exercises the home screen that HostActivity builds for a signed-in user, with the stub server
 * and the preferences helper as shared state. Helpers build and settle the activity, read the
 * scroll view's texts, fire drawer items and name the next started activity. The long test runs
 * the device token, landing sections, pop-up, see-all links, refresh, drawer navigation, a
 * language switch and logout in one sequence, each step using the activity the previous one left.
 * The remaining tests seed a cached landing answer, cache time and pop-up snooze. They check the
 * two-hour cache, the pop-up timing, grid versus strip layout and the real-name check before the
 * feed.
 */
package com.calvovan.features.host;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.calvovan.R;
import com.calvovan.TestSupport;
import com.calvovan.features.all_grievances_department.ViewAllDepartmentsActivity;
import com.calvovan.features.feed.FeedScreenActivity;
import com.calvovan.features.language_selection.LanguageSelectonActivity;
import com.calvovan.features.message_to_officer.OfficerConversationActivity;
import com.calvovan.features.notifications.NotificationsActivity;
import com.calvovan.features.past_grievances.activities.GrievanceDetailActivity;
import com.calvovan.features.past_grievances.activities.ViewAllPastGrievances;
import com.calvovan.features.profile.ProfileScreenActivity;
import com.calvovan.utils.CalvovanNotificationService;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

import static com.calvovan.TestSupport.signedIn;
import static com.calvovan.TestSupport.next;
import static com.calvovan.TestSupport.settle;
import static com.calvovan.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (landing data, pop-up, device token) and its drawer, as a signed-in user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    /**
     * One hour in milliseconds; snooze lengths and cache ages below are built from it.
     */
    private static final long HOUR = 3600000;
    private StubServer server;
    private SharedPreferenceHelper prefs;

    @Before
    public void setUp() {
        server = TestSupport.server();
        prefs = signedIn("1");
        // These are static flags, so they are cleared before each test instead of relying on
        // whatever value an earlier test left.
        Constants.IS_REFRESH_REQUIRED = false;
        Constants.IS_LOCATION_CHANGED = false;
    }

    private static HostActivity host() {
        // setup() runs create, start and resume; settle follows so the landing data has arrived
        // before callers read views.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        settle();
        return host;
    }

    private static String shown(HostActivity host) {
        // Only the scroll view is read, so drawer and toolbar text cannot satisfy or spoil the
        // home checks.
        return texts(host.findViewById(R.id.id_scv_scrollview));
    }

    private static void drawer(HostActivity host, int item) {
        ((NavigationView) host.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static String started(HostActivity host) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so after each drawer
        // tap this returns that tap's own activity.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsLandingPopUpAndDrawer() throws Exception {
        // The token is handed to the notification service before the host exists; once the host is
        // up, the server must hold it for user 1.
        Robolectric.buildService(CalvovanNotificationService.class).create().get().onNewToken("token-1");
        HostActivity host = host();
        assertEquals("token-1", server.deviceToken(1));
        String home = shown(host);
        // Category names appear upper-cased on screen, hence WATER SUPPLY for the stored Water
        // Supply.
        assertTrue(home, home.contains("Your grievances") && home.contains("105") && home.contains("WATER SUPPLY"));

        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(texts(popUp.getWindow().getDecorView()).contains("Update on your grievance"));
        // The pop-up's button must open grievance 103's detail, with the id as a string extra, and
        // dismiss the dialog.
        popUp.findViewById(R.id.id_btn).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(GrievanceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra(Constants.GRIEVANCES_ID_KEY));
        assertFalse(popUp.isShowing());

        assertTrue(seeAllShown(host, R.id.layout_past_grievances));
        host.findViewById(R.id.layout_past_grievances).findViewById(R.id.id_tv_seeAll).performClick();
        assertEquals(ViewAllPastGrievances.class.getName(), started(host));
        RecyclerView strip = host.findViewById(R.id.id_rcv_report_grievance);
        // The see-all card is the strip's last item. Scrolling there and idling the looper 100 ms
        // gets it laid out so findViewById can reach it.
        strip.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        strip.findViewById(R.id.id_tv_see_all_card).performClick();
        ViewAllDepartmentsActivity all = next(host, ViewAllDepartmentsActivity.class);
        assertTrue(texts(all.findViewById(R.id.id_rcv_all_categories)).contains("PENSIONS"));

        // Pull to refresh asks the server again rather than the cache.
        prefs.saveLandingInfo(prefs.getSavedLandingInfo().replace("Water Supply", "Stale"));
        SwipeRefreshLayout swipe = host.findViewById(R.id.id_swipe_to_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        // The refresh spinner must be stopped once the reply has been handled.
        assertFalse(swipe.isRefreshing());
        assertTrue(shown(host).contains("WATER SUPPLY"));

        drawer(host, R.id.nav_profile);
        assertEquals(ProfileScreenActivity.class.getName(), started(host));
        drawer(host, R.id.nav_notifications);
        assertEquals(NotificationsActivity.class.getName(), started(host));
        drawer(host, R.id.nav_feed);
        assertEquals(FeedScreenActivity.class.getName(), started(host));
        drawer(host, R.id.nav_msg_to_collector);
        assertEquals(OfficerConversationActivity.class.getName(), started(host));

        drawer(host, R.id.nav_translation);
        Dialog language = ShadowDialog.getLatestDialog();
        // Choosing Telugu and saving stores te and finishes this host. The new host it starts is
        // settled, then checked for Telugu strings.
        language.findViewById(R.id.id_rb_telugu).performClick();
        language.findViewById(R.id.id_save_lang_pref).performClick();
        assertEquals("te", prefs.getSelectedLangSelection());
        assertTrue(host.isFinishing());
        HostActivity telugu = next(host, HostActivity.class);
        settle();
        String teluguHome = shown(telugu);
        assertTrue(teluguHome, teluguHome.contains("నీటి సరఫరా") && teluguHome.contains("మీ పిర్యాదులు"));

        drawer(telugu, R.id.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs.getUserId());
        assertEquals(LanguageSelectonActivity.class.getName(), started(telugu));
        assertTrue(telugu.isFinishing());
    }

    @Test
    public void popUpWaitsOutItsSnoozeAndHiddenOnesAreNotShown() {
        // The snooze is an hour long and started 59 minutes ago (now - HOUR + 60000), so one
        // minute remains and no dialog may appear.
        prefs.savePopUpSnoozeTime(HOUR, System.currentTimeMillis() - HOUR + 60000);
        host();
        assertNull(ShadowDialog.getLatestDialog());

        // Now it started 61 minutes ago, past its end. The dialog shows and its shown time must be
        // recorded within the last minute.
        prefs.savePopUpSnoozeTime(HOUR, System.currentTimeMillis() - HOUR - 60000);
        host();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(System.currentTimeMillis() - prefs.getPopUpShownTime() < 60000);

        // After a reset, user 2 is signed in. No pop-up may show for that user and the shown time
        // stays at its default of 0.
        ShadowDialog.reset();
        SharedPreferenceHelper second = signedIn("2");
        host();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, second.getPopUpShownTime());
    }

    /** A landing answer as the cache keeps it: this many past grievances and categories (at most four each). */
    private static String landing(int grievances, int kinds) {
        // Fills up to four entries in each array. Grievance ids are 90 followed by the index, and
        // a comma goes before every entry but the first. For example landing(2, 2) gives
        // grievances 901 and 902 and categories Cached 1 and Cached 2, while 0 gives an empty
        // array.
        StringBuilder data = new StringBuilder(), categories = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            if (i <= grievances) data.append(i > 1 ? "," : "").append("{\"id\":90").append(i).append(",\"created_at\":\"2024-05-01 "
                    + "10:00:00\",\"status\":\"open\",\"category\":{\"id\":1,\"image\":\"c.png\",\"translation\":{\"en\":\"C\"}}}");
            if (i <= kinds) categories.append(i > 1 ? "," : "").append("{\"id\":").append(i)
                    .append(",\"image\":\"c.png\",\"translation\":{\"en\":\"Cached ").append(i).append("\"},\"grievance_types\":[]}");
        }
        return "{\"user\":{\"id\":1,\"mobile\":\"9876543210\",\"grievances\":{\"data\":[" + data + "]}},\"categories\":[" + categories + "]}";
    }

    private HostActivity cached(int grievances, long age) {
        // Defaults to four categories, the most the landing builder makes.
        return cached(grievances, 4, age);
    }

    private HostActivity cached(int grievances, int kinds, long age) {
        // Snoozing the pop-up from now keeps its dialog out of the layout checks. The cache time
        // is moved back by age so the host sees a cache exactly that old.
        prefs.savePopUpSnoozeTime(HOUR, System.currentTimeMillis());
        prefs.saveLandingInfo(landing(grievances, kinds));
        prefs.saveInitialCacheTime(System.currentTimeMillis() - age);
        return host();
    }

    private static boolean seeAllShown(HostActivity host, int section) {
        return host.findViewById(section).findViewById(R.id.id_tv_seeAll).isShown();
    }

    @Test
    public void landingCacheServesUntilTwoHoursOld() {
        // One minute short of two hours, the cache is served (CACHED 1, grievance 902) and the
        // server's WATER SUPPLY is not. At exactly two hours the server answer replaces it, so the
        // limit is exclusive.
        String home = shown(cached(2, 2 * HOUR - 60000));
        assertTrue(home, home.contains("CACHED 1") && home.contains("902") && !home.contains("WATER SUPPLY"));
        home = shown(cached(2, 2 * HOUR));
        assertTrue(home, home.contains("WATER SUPPLY") && !home.contains("CACHED 1"));
    }

    @Test
    public void categoriesAreAGridWithoutPastGrievancesElseAStrip() {
        // With no past grievances, all four categories fill a staggered grid. Neither the
        // past-grievance header nor the categories' see-all is shown.
        HostActivity none = cached(0, 0);
        RecyclerView categories = none.findViewById(R.id.id_rcv_report_grievance);
        assertTrue(categories.getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertEquals(4, categories.getAdapter().getItemCount());
        assertFalse(none.findViewById(R.id.layout_past_grievances).findViewById(R.id.id_tv_header).isShown());
        assertFalse(seeAllShown(none, R.id.layout_report_grievances));

        // One to four past grievances: the strip has no "see all" of its own; the categories' one shows.
        HostActivity few = cached(2, 0);
        assertFalse(((RecyclerView) few.findViewById(R.id.id_rcv_report_grievance)).getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertFalse(seeAllShown(few, R.id.layout_past_grievances));
        assertTrue(seeAllShown(few, R.id.layout_report_grievances));

        // Two categories make a strip of their two cards and the "see all" card, with no blank ones.
        RecyclerView strip = cached(2, 2, 0).findViewById(R.id.id_rcv_report_grievance);
        // 3 is the two category cards plus the see-all card, which sits at index 2.
        assertEquals(3, strip.getAdapter().getItemCount());
        assertTrue(texts(TestSupport.row(strip, 1)).contains("CACHED 2"));
        assertNotNull(TestSupport.row(strip, 2).findViewById(R.id.id_tv_see_all_card));
    }

    @Test
    public void feedAsksForARealNameFirst() {
        HostActivity host = cached(0, 0);
        // Calvovan User counts as no real name. The feed entry opens the profile screen instead,
        // with an empty USER_NAME extra.
        prefs.saveUserName("Calvovan User");
        drawer(host, R.id.nav_feed);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", intent.getStringExtra(Constants.USER_NAME));
    }
}
