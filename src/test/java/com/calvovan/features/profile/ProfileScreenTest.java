/*
 * Exercises the profile screen opened from the home drawer, with citizen 1 in village 111 and
 * English chosen. setUp waits for the landing data, opens the profile and keeps controllers for
 * both screens, so each test can pause and resume them. Tests check the values shown, the saving
 * of an edited name to the server and to preferences, the name rules, and a change of village made
 * through the location selector. The server's copy of the user is read back over plain HTTP to
 * check what was stored.
 */
package com.calvovan.features.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.features.host.HostActivity;
import com.calvovan.features.location_selector.LocationSelectorActivity;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

import static com.calvovan.TestSupport.await;
import static com.calvovan.TestSupport.choose;
import static com.calvovan.TestSupport.freshPrefs;
import static com.calvovan.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile from the drawer, the name and its rules, and a change of location. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {

    /**
     * The controllers are kept so tests can drive each screen's lifecycle themselves. Home is
     * paused while the profile is open, as on a device.
     */
    private StubServer server;
    private SharedPreferenceHelper prefs;
    private ActivityController<HostActivity> host;
    private ActivityController<ProfileScreenActivity> profile;

    /** The seeded citizen at home (the landing data saves the rest), then the drawer's profile entry. */
    @Before
    public void setUp() {
        prefs = freshPrefs();
        server = server();
        // These static flags outlive a single test, so they are cleared to keep a value left by an
        // earlier test from changing how home behaves.
        Constants.IS_REFRESH_REQUIRED = false;
        Constants.IS_LOCATION_CHANGED = false;
        prefs.saveLanguageSelection("en");
        prefs.saveUserId("1");
        prefs.saveVillageId("111");
        host = Robolectric.buildActivity(HostActivity.class).setup();
        // The drawer is used only after the landing data has been saved, since the profile shows
        // values that come from that data.
        await(() -> !prefs.getSavedLandingInfo().isEmpty());
        ((NavigationView) host.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        host.pause();
        profile = started(host.get(), ProfileScreenActivity.class);
    }

    /**
     * Checks that the next started intent targets the expected class, then builds that screen from
     * the same intent so its extras arrive as they would on a device.
     */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private String text(int id) {
        return ((TextView) profile.get().findViewById(id)).getText().toString();
    }

    private JSONObject serverUser() throws Exception {
        try (Scanner in = new Scanner(new URL(server.url() + "users/1").openStream(), "UTF-8")) {
            // The \A delimiter makes the whole response one token, so next() returns the full JSON
            // body.
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("user");
        }
    }

    private void saveName(String name) {
        ((EditText) profile.get().findViewById(R.id.id_ed_user_name)).setText(name);
        profile.get().findViewById(R.id.id_tv_save_profile).performClick();
    }

    @Test
    public void anEditedNameIsSavedOnTheServerAndLocally() throws Exception {
        assertEquals("Ravi Kumar", text(R.id.id_ed_user_name));
        assertEquals("9876543210", text(R.id.id_ed_mobile_number));
        assertEquals("Kazipet", text(R.id.id_ed_village_name));
        saveName("Ravi Teja");
        // Saving finishes the screen once the server has answered, so finishing marks the point
        // where both stores can be checked.
        await(() -> profile.get().isFinishing());
        assertEquals("Ravi Teja", prefs.getUserName());
        assertEquals("Ravi Teja", serverUser().getString("name"));
    }

    @Test
    public void emptyOneLetterAndReservedNamesAreRefused() {
        EditText name = profile.get().findViewById(R.id.id_ed_user_name);
        // An empty name and a one-letter name both get the mandatory-name error, so names shorter
        // than two characters fail the same rule.
        saveName("");
        assertEquals(profile.get().getString(R.string.text_error_name_mandatory), name.getError().toString());
        saveName("R");
        assertEquals(profile.get().getString(R.string.text_error_name_mandatory), name.getError().toString());
        // The reserved name is refused despite its surrounding spaces and mixed case, so the check
        // trims the input and ignores case.
        saveName(" calvovan USER ");
        assertEquals("Not a valid name!", name.getError().toString());
        // None of the refused names closes the screen or changes the saved name.
        assertFalse(profile.get().isFinishing());
        assertEquals("Ravi Kumar", prefs.getUserName());
    }

    @Test
    public void aNewVillageIsSavedAndHomeReloadsForIt() throws Exception {
        profile.get().findViewById(R.id.id_ed_village_name).performClick();
        // peek leaves the intent in place, so started() can still take it afterwards. The profile
        // is paused as it would be while the selector is in front.
        profile.pause();
        Intent intent = shadowOf(profile.get()).peekNextStartedActivity();
        assertTrue(intent.hasExtra(Constants.LOCATION_UPDATE));
        LocationSelectorActivity location = started(profile.get(), LocationSelectorActivity.class).get();
        // Waits until the district spinner holds more than one entry before choosing a position in
        // it.
        await(() -> ((Spinner) location.findViewById(R.id.id_spinner_districts)).getCount() > 1);
        choose(location, R.id.id_spinner_districts, 2);   // Karimnagar
        choose(location, R.id.id_spinner_mandals, 1);     // Manakondur
        choose(location, R.id.id_spinner_villages, 2);    // Pochampalli
        location.findViewById(R.id.id_btn_post_grievance).performClick();
        await(location::isFinishing);
        assertEquals(location.getString(R.string.text_location_updated_successfully), ShadowToast.getTextOfLatestToast());
        // Village 212 is the one chosen above, and the server now holds it for user 1.
        assertEquals(212, serverUser().getJSONObject("village").getInt("id"));

        // When the profile comes back after the location change, it finishes itself so that home
        // can reload.
        profile.resume();
        assertTrue(profile.get().isFinishing());
        host.resume();
        // Waits both for home to clear the location flag and for fresh landing data. The checks
        // below then confirm that the data, the village id and the translated names all belong to
        // the new village.
        await(() -> !Constants.IS_LOCATION_CHANGED && !prefs.getSavedLandingInfo().isEmpty());
        JSONObject village = new JSONObject(prefs.getSavedLandingInfo()).getJSONObject("user").getJSONObject("village");
        assertEquals(212, village.getInt("id"));
        assertEquals("212", prefs.getVillageId());
        assertEquals("Pochampalli", new JSONObject(prefs.getVillageNameTranslation()).getString("en"));
        assertEquals("Manakondur", new JSONObject(prefs.getMandalNameTranslation()).getString("en"));
    }
}
