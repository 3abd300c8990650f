/*
 * Turns Firebase Cloud Messaging data payloads into system notifications, and the payload's "type"
 * key decides what a tap opens. onMessageReceived matches that key without regard to case and
 * passes the message to one builder method per type. The builders follow the same pattern: large
 * icon, small icon, default sound, and title and body from the payload, then setChannelID, a
 * content intent, auto-cancel and notify. For the "logout" type the tap starts the nested
 * NotificationActionService, which clears stored preferences and opens the login screen. Runtime
 * failures in any builder, such as a missing key, are caught in onMessageReceived and reported to
 * Crashlytics, so the message is dropped rather than propagated.
 */
package com.calvovan.utils;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calvovan.Nivendhana;
import com.calvovan.R;
import com.calvovan.features.login.LoginActivity;
import com.calvovan.features.message_to_officer.OfficerConversationActivity;
import com.calvovan.features.notifications.NotificationsActivity;
import com.calvovan.features.past_grievances.activities.GrievanceDetailActivity;
import com.calvovan.features.profile.ProfileScreenActivity;
import com.calvovan.features.splash.SplashScreen;

import java.util.Map;
import java.util.Random;

import timber.log.Timber;

public class CalvovanNotificationService
        extends FirebaseMessagingService {

    /**
     * Dispatches one incoming push on its data payload alone. The super call runs first, and the
     * whole data map is logged at error level through Timber before anything is shown.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Timber.e("message receved" + remoteMessage.getData());

        // Everything below runs inside one try, so a malformed payload ends at the catch instead
        // of leaving the service. An example is a "screen" message without "ref1".
        try {
            Map<String, String> data = remoteMessage.getData();
            // An empty data map, as with a push that carries only a notification block, posts
            // nothing from this method.
            if (data.size() > 0) {
                // Each branch checks for null before comparing, so a payload with no "type" key
                // matches none and shows nothing. The comparison ignores case, so "Update" and
                // "UPDATE" both reach showNotificationForUpdate. An unrecognised type falls
                // through without effect.
                if (data.get("type") != null && data.get("type").equalsIgnoreCase("update")) {
                    showNotificationForUpdate(remoteMessage);
                } else if (data.get("type") != null && data.get("type").equalsIgnoreCase("screen")) {
                    showNotificationForGrievanceDetails(remoteMessage);
                } else if (data.get("type") != null && data.get("type").equalsIgnoreCase("logout")) {
                    // Logout does not happen on receipt: logoutUser only posts a notification, and
                    // the session is cleared when the user taps it.
                    logoutUser(remoteMessage);
                } else if (data.get("type") != null && data.get("type").equalsIgnoreCase("url")) {
                    showNotificationForUrl(remoteMessage);
                } else if (data.get("type") != null && data.get("type").equalsIgnoreCase("notification")) {
                    showPlainNotification(remoteMessage);
                }
            }

        } catch (Exception ex) {
            // Failures are printed and reported to Crashlytics, then swallowed, so Firebase never
            // sees them.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Keeps the device token that Firebase hands over, for the home screen to post to the server.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SharedPreferenceHelper.getInstance(this).saveFirebaseID(token);
    }

    /**
     * Builds a notification whose tap hands the "ref1" value as a URI to whatever app handles
     * ACTION_VIEW for it.
     */
    private void showNotificationForUrl(RemoteMessage remoteMessage) throws Exception {
        NotificationManager notificationManager;
        NotificationCompat.Builder mBuilder;
        PendingIntent pendingIntent;
        Bitmap notificationIcon = null;
        // The drawable is fetched twice, once for the null check and once for use. The cast
        // requires a bitmap resource; otherwise a ClassCastException ends the call and is caught
        // in onMessageReceived.
        if (ContextCompat.getDrawable(this, R.drawable.ic_calvovan_te) != null) {
            notificationIcon = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.ic_calvovan_te)).getBitmap();
        }
        // The second argument to setSmallIcon is a drawable level, which only matters for a
        // level-list resource. Title and body come straight from the payload.
        mBuilder = new NotificationCompat.Builder(this,"")
                .setLargeIcon(notificationIcon)
                .setSmallIcon(R.drawable.ic_work,1)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(remoteMessage.getData().get("ref1")));
        // Request code 0 is shared, but intents with different data URIs do not match each other
        // as PendingIntents, so each URL gets its own.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is set before build(), because from Android 8 a notification without a
        // registered channel is not displayed.
        setChannelID(mBuilder, notificationManager);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        Random rnd = new Random();
        // An ID drawn from 0 to 99 lets several URL notifications stay visible side by side
        // instead of replacing one another. Equal draws replace each other, and a draw of 1
        // replaces whatever was posted under the fixed ID 1.
        int notificaitonID = rnd.nextInt(100);
        notificationManager.notify(notificaitonID, mBuilder.build());
    }

    /**
     * Shows the payload's title and body and opens the splash screen on tap, with no extras passed
     * along.
     */
    private void showPlainNotification(RemoteMessage remoteMessage) {
        NotificationManager notificationManager;
        NotificationCompat.Builder mBuilder;
        PendingIntent pendingIntent;
        Bitmap notificationIcon = null;
        if (ContextCompat.getDrawable(this, R.drawable.ic_calvovan_te) != null) {
            notificationIcon = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.ic_calvovan_te)).getBitmap();
        }
        mBuilder = new NotificationCompat.Builder(this,"")
                .setLargeIcon(notificationIcon)
                .setSmallIcon(R.drawable.ic_work,1)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"));

        Intent intent = new Intent(this, SplashScreen.class);
        // addParentStack adds the parent activities the manifest declares for SplashScreen, so
        // Back from the opened screen follows that chain.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SplashScreen.class);
        stackBuilder.addNextIntent(intent);
        pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        setChannelID(mBuilder, notificationManager);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        // Fixed ID 1 is shared with the update, logout and most grievance-detail notifications, so
        // posting any of them replaces whichever of those is showing.
        notificationManager.notify(1, mBuilder.build());

    }

    /**
     * Runs only on Android 8 and later: it registers the channel and points the builder at it.
     * Older versions have no channels, so the builder is left as created. Registering an existing
     * channel ID again does not reset importance or other settings the user changed, so calling
     * this for every notification keeps those choices.
     */
    private void setChannelID(NotificationCompat.Builder mBuilder, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String CHANNEL_ID = "my_channel_01";// The id of the channel.
            CharSequence name = "channel";// The user-visible name of the channel.
            // High importance lets the notification appear as a heads-up banner. It only takes
            // effect when the channel is first created.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mBuilder.setChannelId(CHANNEL_ID);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Chooses the screen to open from "ref1", compared ignoring case. Any other value builds the
     * notification but never posts it. A missing "ref1" throws a NullPointerException, which
     * onMessageReceived catches.
     */
    private void showNotificationForGrievanceDetails(RemoteMessage remoteMessage) throws Exception {
        NotificationManager notificationManager;
        NotificationCompat.Builder mBuilder;

        Intent intent;
        PendingIntent pendingIntent;
        Bitmap notificationIcon = null;
        if (ContextCompat.getDrawable(this, R.drawable.ic_calvovan_te) != null) {
            notificationIcon = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.ic_calvovan_te)).getBitmap();
        }

        mBuilder = new NotificationCompat.Builder(this,"")
                .setLargeIcon(notificationIcon)
                .setSmallIcon(R.drawable.ic_work,1)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"));

        if (remoteMessage.getData().get("ref1").equalsIgnoreCase("grievance_details")) {
            intent = new Intent(this, GrievanceDetailActivity.class);
            // The user ID is read from stored preferences and is an empty string when none was
            // saved. "ref2" supplies the grievance ID.
            intent.putExtra(Constants.USER_ID, SharedPreferenceHelper.getInstance(this).getUserId());
            intent.putExtra(Constants.GRIEVANCES_ID_KEY, remoteMessage.getData().get("ref2"));
            intent.putExtra(Constants.FROM, "Notification_screen");
            // The stack builder object will contain an artificial back stack for
            // the started Activity.
            // This ensures that navigating backward from the Activity leads out of
            // your application to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(GrievanceDetailActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(intent);
            // Extras are ignored when Android matches PendingIntents. With the shared request code
            // 0, a later grievance notification therefore reuses this PendingIntent, and
            // FLAG_UPDATE_CURRENT overwrites its extras with the newest grievance ID.
            pendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            setChannelID(mBuilder, notificationManager);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setAutoCancel(true);
            // ID 1 means a new grievance notification replaces the previous one, so the single
            // visible notification always matches the updated extras.
            notificationManager.notify(1, mBuilder.build());

        } else if (remoteMessage.getData().get("ref1").equalsIgnoreCase("profile_update")) {
            // Same construction as the grievance branch but without a grievance ID; only the user
            // ID and the origin marker reach the profile screen.
            intent = new Intent(this, ProfileScreenActivity.class);
            intent.putExtra(Constants.USER_ID, SharedPreferenceHelper.getInstance(this).getUserId());
            intent.putExtra(Constants.FROM, "Notification_screen");
            // The stack builder object will contain an artificial back stack for
            // the started Activity.
            // This ensures that navigating backward from the Activity leads out of
            // your application to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(ProfileScreenActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(intent);
            pendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            setChannelID(mBuilder, notificationManager);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setAutoCancel(true);
            notificationManager.notify(1, mBuilder.build());
        } else if (remoteMessage.getData().get("ref1").equalsIgnoreCase("message_screen")) {
            // The conversation screen is opened with no extras at all.
            intent = new Intent(this, OfficerConversationActivity.class);
            // The stack builder object will contain an artificial back stack for
            // the started Activity.
            // This ensures that navigating backward from the Activity leads out of
            // your application to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(OfficerConversationActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(intent);
            pendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            setChannelID(mBuilder, notificationManager);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setAutoCancel(true);
            notificationManager.notify(1, mBuilder.build());
        } else if (remoteMessage.getData().get("ref1").equalsIgnoreCase("notifications")) {
            intent = new Intent(this, NotificationsActivity.class);
            // The stack builder object will contain an artificial back stack for
            // the started Activity.
            // This ensures that navigating backward from the Activity leads out of
            // your application to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(NotificationsActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(intent);
            pendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            setChannelID(mBuilder, notificationManager);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setAutoCancel(true);
            Random rnd = new Random();
            int notificaitonID = rnd.nextInt(100);
            // Only this branch draws a random ID from 0 to 99, so entries leading to the
            // notifications list can pile up. The other branches keep one notification under ID 1.
            notificationManager.notify(notificaitonID, mBuilder.build());
        }
    }

    /**
     * Posts a notification whose tap opens the app's store page through ACTION_VIEW. The target
     * URI is fixed, so the payload supplies only the title and body.
     */
    private void showNotificationForUpdate(RemoteMessage remoteMessage) throws Exception {
        NotificationManager notificationManager;
        NotificationCompat.Builder mBuilder;
        PendingIntent pendingIntent;
        Bitmap notificationIcon = null;
        if (ContextCompat.getDrawable(this, R.drawable.ic_calvovan_te) != null) {
            notificationIcon = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.ic_calvovan_te)).getBitmap();
        }

        mBuilder = new NotificationCompat.Builder(this,"")
                .setLargeIcon(notificationIcon)
                .setSmallIcon(R.drawable.ic_work,1)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calvovan"));
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        setChannelID(mBuilder, notificationManager);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        // Uses ID 1, so it replaces any plain, grievance or logout notification still showing.
        notificationManager.notify(1, mBuilder.build());
    }

    /**
     * Posts a notification that signs the user out only when tapped. Unlike the other builders, no
     * large icon is set here.
     */
    private void logoutUser(RemoteMessage remoteMessage) {
        // Creating action for Logout on Notification
        Intent logoutIntent = new Intent(Nivendhana.getAppContext(), NotificationActionService.class)
                .setAction("LOGOUT_ACTION");
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent logoutPendingIntent = PendingIntent.getService(Nivendhana.getAppContext(), 0, logoutIntent, PendingIntent.FLAG_ONE_SHOT);


        // Built on the application context from Nivendhana.getAppContext() rather than on the
        // service itself. The title and body still come from the payload.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Nivendhana.getAppContext(),"")
                .setSmallIcon(R.drawable.ic_work)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(remoteMessage.getData().get("body"));

        NotificationManager mNotifyMgr =
                (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        setChannelID(mBuilder, mNotifyMgr);
        mBuilder.setContentIntent(logoutPendingIntent);
        mBuilder.setAutoCancel(true);

        if (mNotifyMgr != null) {
            mNotifyMgr.notify(1, mBuilder.build());
        }

    }

    /**
     * Receives the tap from the logout notification. IntentService runs onHandleIntent on its own
     * worker thread and stops itself once its queued intents are handled.
     */
    public static class NotificationActionService extends IntentService {

        /**
         * The system instantiates the service through this no-argument constructor; the name
         * passed only labels the worker thread.
         */
        public NotificationActionService() {
            super(NotificationActionService.class.getSimpleName());
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            // Only the logout action is acted on; any other action is ignored.
            if (intent.getAction().equalsIgnoreCase("LOGOUT_ACTION")) {
                SharedPreferenceHelper.getInstance(Nivendhana.getAppContext()).saveLandingInfo("");
                // logout() clears every key in the preferences file, not just the session. The
                // Firebase token, language choice and location selections are removed as well.
                SharedPreferenceHelper.getInstance(Nivendhana.getAppContext()).logout();
                // Started outside an Activity, so it needs its own task
                Nivendhana.getAppContext().startActivity(new Intent(this, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
