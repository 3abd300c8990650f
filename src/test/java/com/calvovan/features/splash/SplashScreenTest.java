/*
 * Starts the splash screen with the launcher's MAIN/LAUNCHER intent and checks which screen it
 * opens next: language selection when no village id is saved, and the host screen once one is.
 * Each test calls freshPrefs() in setUp before launching.
 */
package com.calvovan.features.splash;

import android.app.Activity;
import android.content.Intent;

import com.calvovan.features.host.HostActivity;
import com.calvovan.features.language_selection.LanguageSelectonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.calvovan.TestSupport.await;
import static com.calvovan.TestSupport.freshPrefs;
import static com.calvovan.TestSupport.next;
import static com.calvovan.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen routes by the saved village. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() {
        freshPrefs();
    }

    private SplashScreen launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // The next screen need not be started inside setup(), so launch() polls until a start is
        // queued. Peeking leaves that intent in place, so each test can still take it.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    @Test
    public void opensLanguageSelectionWithNoVillageSaved() {
        Activity first = next(launch(), LanguageSelectonActivity.class);
        // The first screen's text is only printed; the check is next() resolving to
        // LanguageSelectonActivity.
        System.out.println("First screen, " + first.getClass().getSimpleName() + ":\n" + texts(first.getWindow().getDecorView()));
    }

    @Test
    public void opensHomeWithAVillageSaved() {
        // The village is saved before launch(), so the splash sees it on its first run.
        freshPrefs().saveVillageId("1");
        SplashScreen splash = launch();
        // This takes the intent that launch() only peeked at, and checks just its target class.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), intent.getComponent().getClassName());
    }
}
