package com.calvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvovan.api.ApiHelper;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: the stand-in server, waiting on the main looper, the next screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The stand-in server of this JVM, with its seed state loaded afresh. */
    public static StubServer server() {
        StubServer server = StubServer.start();
        server.reset();
        ApiHelper.BASE_URL = server.url();
        Constants.BASE_MEDIA_URL = server.url();
        return server;
    }

    /** The app's saved state, emptied: the helper is a singleton that outlives each test. */
    public static SharedPreferenceHelper freshPrefs() {
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.logout();
        return prefs;
    }

    /** A seeded citizen signed in as the app leaves it after sign-in: village 111, named, in English. */
    public static SharedPreferenceHelper signedIn(String userId) {
        SharedPreferenceHelper prefs = freshPrefs();
        prefs.saveUserId(userId);
        prefs.saveVillageId("111");
        prefs.saveUserName("Ravi Kumar");
        prefs.saveLanguageSelection("en");
        return prefs;
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until no call to the server is queued or running and every answer is handled. */
    public static void settle() {
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ApiHelper.getClient().callFactory()).dispatcher();
        while (true) {
            await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            if (calls.runningCallsCount() + calls.queuedCallsCount() == 0) return;
        }
    }

    /** The screen that the given one started last, checked to be of the given class, now built. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks a spinner entry as Android does: one selection event (without Robolectric's extra, early one). */
    public static void choose(Activity screen, int spinnerId, int position) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A list's row at that position, once the list holds it, laid out tall enough to bind every row. */
    public static View row(android.support.v7.widget.RecyclerView list, int position) {
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts that a screen shows, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
