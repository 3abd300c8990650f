/*
 * Runs the real notification service under Robolectric, hands it data messages built from
 * key/value pairs, and reads back what the NotificationManager shadow then holds. setUp saves user
 * "1" first; the grievance intent's user id extra is checked against it. push() clears earlier
 * posts so each call sees only its own message's notifications, and target() requires exactly one
 * and returns the intent its PendingIntent wraps. The logout case follows the chain further: its
 * notification fires NotificationActionService, which the test runs itself and which must clear
 * the user id and open login.
 */
package com.calvovan.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvovan.features.login.LoginActivity;
import com.calvovan.features.message_to_officer.OfficerConversationActivity;
import com.calvovan.features.notifications.NotificationsActivity;
import com.calvovan.features.past_grievances.activities.GrievanceDetailActivity;
import com.calvovan.features.profile.ProfileScreenActivity;
import com.calvovan.features.splash.SplashScreen;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.calvovan.TestSupport.await;
import static com.calvovan.TestSupport.freshPrefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, handed to the service as Firebase would, and the notifications they post. */
@RunWith(RobolectricTestRunner.class)
public class CalvovanNotificationServiceTest {

    private SharedPreferenceHelper prefs;
    private CalvovanNotificationService service;
    private NotificationManager manager;

    @Before
    public void setUp() {
        prefs = freshPrefs();
        prefs.saveUserId("1");
        prefs.saveVillageId("111");
        service = Robolectric.buildService(CalvovanNotificationService.class).create().get();
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notifications posted for a data message of these keys and values. */
    private List<Notification> push(String... data) {
        // Without this, a second push in the same test would still list the first one's
        // notification, and get(0) in the logout step could return the grievance notification.
        manager.cancelAll();
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        // The service gets these pairs as the message's data, the way a delivered push would carry
        // them.
        service.onMessageReceived(new RemoteMessage(bundle));
        return shadowOf(manager).getAllNotifications();
    }

    /** What tapping the one notification posted for this message opens. */
    private Intent target(String... data) {
        List<Notification> posted = push(data);
        assertEquals(1, posted.size());
        // getSavedIntent exposes the wrapped Intent without firing it, so the caller can check its
        // component, extras or data.
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void grievancePushOpensItAndLogoutPushSignsOut() throws Exception {
        // ref1 picks the screen and ref2 the grievance. title and body become the notification's
        // title and text, as the next two assertions check.
        Notification grievance = push("type", "screen", "ref1", "grievance_details", "ref2", "103",
                "title", "Grievance #103", "body", "Escalated to the Joint Collector").get(0);
        assertEquals("Grievance #103", grievance.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Escalated to the Joint Collector", grievance.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent detail = shadowOf(grievance.contentIntent).getSavedIntent();
        assertEquals(GrievanceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra(Constants.GRIEVANCES_ID_KEY));
        // This "1" comes from saveUserId in setUp, not from the message.
        assertEquals("1", detail.getStringExtra(Constants.USER_ID));

        PendingIntent logout = push("type", "logout", "title", "Signed out", "body", "Please sign in again").get(0).contentIntent;
        // Unlike the screen pushes, the logout tap starts a service rather than a screen.
        assertTrue(shadowOf(logout).isServiceIntent());
        // send() only records the service start on the application shadow. The test then builds
        // the service from that recorded intent and delivers one start command itself, with flags
        // 0 and start id 1.
        logout.send();
        Intent action = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CalvovanNotificationService.NotificationActionService.class.getName(), action.getComponent().getClassName());
        Robolectric.buildService(CalvovanNotificationService.NotificationActionService.class, action).create().startCommand(0, 1);
        // The login screen may be started after startCommand returns, so the test waits for it
        // before checking prefs.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The id "1" saved in setUp has been cleared.
        assertEquals("", prefs.getUserId());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void eachTypeOpensItsTarget() {
        // "update" needs no ref1 because it opens a fixed store address. "URL" takes its address
        // from ref1.
        assertEquals("https://play.google.com/store/apps/details?id=com.calvovan", target("type", "update").getDataString());
        assertEquals("https://example.org/news", target("type", "URL", "ref1", "https://example.org/news").getDataString());
        assertEquals(SplashScreen.class.getName(), target("type", "notification").getComponent().getClassName());
        assertEquals(ProfileScreenActivity.class.getName(),
                target("type", "screen", "ref1", "profile_update").getComponent().getClassName());
        assertEquals(OfficerConversationActivity.class.getName(),
                target("type", "screen", "ref1", "message_screen").getComponent().getClassName());
        assertEquals(NotificationsActivity.class.getName(),
                target("type", "screen", "ref1", "notifications").getComponent().getClassName());
    }

    @Test
    public void messagesWithoutDataOrAKnownTargetPostNothing() {
        assertTrue(push().isEmpty());
        assertTrue(push("title", "No type").isEmpty());
        // The three cases are no data at all, data with no type, and a screen type whose ref1
        // names no known screen.
        assertTrue(push("type", "screen", "ref1", "elsewhere").isEmpty());
    }
}
