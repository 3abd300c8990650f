package com.calvovan.features.notifications;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.TestSupport;
import com.calvovan.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.calvovan.TestSupport.freshPrefs;
import static com.calvovan.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The notifications list, its pages, its pull to refresh and its read marker. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        SharedPreferenceHelper prefs = freshPrefs();
        prefs.saveUserId("1");
        prefs.saveVillageId("111");
        prefs.saveLanguageSelection("en");
    }

    private static NotificationsActivity open() {
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        settle();
        return screen;
    }

    /** The rows on screen, each "read" or "unread" (by its strip's colour) and its text. */
    private static List<String> rows(NotificationsActivity screen) {
        RecyclerView list = screen.findViewById(R.id.id_rcv_notifications);
        int unread = ContextCompat.getColor(screen, R.color.colorPrimary);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int colour = ((ColorDrawable) row.findViewById(R.id.id_status_color).getBackground()).getColor();
            rows.add((colour == unread ? "unread " : "read ") + ((TextView) row.findViewById(R.id.id_tv_notification_body)).getText());
        }
        return rows;
    }

    private static int count(NotificationsActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.id_rcv_notifications)).getAdapter().getItemCount();
    }

    @Test
    public void listsPagesAndReportsTheNewestAsRead() throws Exception {
        // The read marker marks that notification and every older one: 7 and 8 stay unread.
        HttpURLConnection mark = (HttpURLConnection) new URL(server.url() + "users/1/notifications/6/markAsRead").openConnection();
        mark.setRequestMethod("POST");
        assertEquals(HttpURLConnection.HTTP_OK, mark.getResponseCode());

        // Newest first; the first page fills the screen near its end, so the list asks for the second.
        NotificationsActivity first = open();
        List<String> rows = rows(first);
        assertEquals("unread The District Collector replied to your message.", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("unread Your grievance #105"));
        assertTrue(rows.get(2), rows.get(2).startsWith("read Your grievance #104"));
        assertEquals(12, count(first));

        // The newest id was reported as read: the next visit shows every one read.
        NotificationsActivity second = open();
        for (String row : rows(second)) assertTrue(row, row.startsWith("read "));

        SwipeRefreshLayout swipe = second.findViewById(R.id.id_swipe_to_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        assertEquals(12, count(second));
    }
}
