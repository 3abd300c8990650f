/*
 * Runs the first-use flow from the language screen through LoginActivity's mobile and OTP steps to
 * LocationSelectorActivity, reading each OTP from the stub server. openLogin and signIn chain the
 * screens with next. They keep the language and login activities in fields so a test can later
 * hand results back to them in reverse order. The tests check the stored profile after sign-in,
 * and the location and name saved both locally and on the server. They also check the refusals for
 * an empty mobile, a wrong OTP and no chosen village. Preferences start empty in every test.
 */
package com.calvovan.features.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvovan.R;
import com.calvovan.features.host.HostActivity;
import com.calvovan.features.language_selection.LanguageSelectonActivity;
import com.calvovan.features.location_selector.LocationSelectorActivity;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

import static com.calvovan.TestSupport.await;
import static com.calvovan.TestSupport.choose;
import static com.calvovan.TestSupport.freshPrefs;
import static com.calvovan.TestSupport.next;
import static com.calvovan.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Language, mobile and OTP, then the first location and name; and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StubServer server;
    private SharedPreferenceHelper prefs;
    private LanguageSelectonActivity language;
    private LoginActivity login;

    @Before
    public void setUp() {
        prefs = freshPrefs();
        server = server();
    }

    /** Language screen with nothing saved → English → the login screen it starts last. */
    private void openLogin() {
        language = Robolectric.buildActivity(LanguageSelectonActivity.class).setup().get();
        // One tap on English both saves en and starts the login screen.
        language.findViewById(R.id.id_tv_english).performClick();
        assertEquals("en", prefs.getSelectedLangSelection());
        login = next(language, LoginActivity.class);
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private LocationSelectorActivity signIn(String mobile) {
        openLogin();
        type(R.id.id_ed_mobile_number, mobile);
        login.findViewById(R.id.id_btn_send_otp).performClick();
        // The OTP layout becomes visible only after the send request is answered, hence the wait.
        await(() -> login.findViewById(R.id.id_layout_otp).getVisibility() == View.VISIBLE);
        // The first code is kept so the wait can tell when resend has produced a different one;
        // only the newest code is typed.
        String first = server.lastOtp(mobile);
        login.findViewById(R.id.id_tv_resend_otp).performClick();   // a fresh code replaces it
        await(() -> !first.equals(server.lastOtp(mobile)));
        type(R.id.id_ed_otp, server.lastOtp(mobile));
        login.findViewById(R.id.id_btn_verify_otp).performClick();
        // A non-empty stored user id marks a completed verification, so the started intent is read
        // only after it.
        await(() -> !prefs.getUserId().isEmpty());
        // Login must start the location screen for a result with REQUEST_CODE and without
        // LOCATION_UPDATE before the helper hands the screen back.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginActivity.REQUEST_CODE, started.requestCode);
        assertFalse(started.intent.hasExtra(Constants.LOCATION_UPDATE));   // first-login mode
        return next(login, LocationSelectorActivity.class);
    }

    private JSONObject serverUser(String id) throws Exception {
        // Reads the user record from the server itself. The \A delimiter makes Scanner return the
        // whole body as one token.
        try (Scanner in = new Scanner(new URL(server.url() + "users/" + id).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("user");
        }
    }

    @Test
    public void signsInASeededCitizenWithTheOtpFromTheOutbox() {
        // This seeded number signs in as user 1 with the name the server already holds.
        signIn("9876543210");
        assertEquals("1", prefs.getUserId());
        assertEquals("9876543210", prefs.getUserMobile());
        assertEquals("Ravi Kumar", prefs.getUserName());
    }

    @Test
    public void firstLocationAndNameAreSavedAndHomeOpens() throws Exception {
        LocationSelectorActivity location = signIn("9000000001");
        // Position 0 of each spinner is the select prompt, so a count above 1 means the districts
        // have arrived from the server.
        await(() -> ((Spinner) location.findViewById(R.id.id_spinner_districts)).getCount() > 1);
        choose(location, R.id.id_spinner_districts, 2);   // Karimnagar
        choose(location, R.id.id_spinner_mandals, 2);     // Huzurabad
        choose(location, R.id.id_spinner_villages, 1);    // Jammikunta
        ((EditText) location.findViewById(R.id.id_ed_user_name)).setText("Sita");
        location.findViewById(R.id.id_btn_post_grievance).performClick();
        await(location::isFinishing);

        next(location, HostActivity.class);
        // Robolectric does not deliver activity results by itself. Each result code is passed back
        // by hand, location to login and then login to language, and each receiver must finish.
        shadowOf(login).receiveResult(new Intent(login, LocationSelectorActivity.class), shadowOf(location).getResultCode(), null);
        assertTrue(login.isFinishing());
        shadowOf(language).receiveResult(new Intent(language, LoginActivity.class), shadowOf(login).getResultCode(), null);
        assertTrue(language.isFinishing());

        // The server's copy must match the input: the typed mobile, the name and village 221.
        JSONObject user = serverUser(prefs.getUserId()), village = user.getJSONObject("village");
        assertEquals("9000000001", user.getString("mobile"));
        assertEquals("Sita", user.getString("name"));
        assertEquals("Sita", prefs.getUserName());
        assertEquals("221", village.getString("id"));
        assertEquals("221", prefs.getVillageId());
        // The village name is compared with the server's own Telugu translation; mandal and
        // district names are checked in English.
        assertEquals(village.getJSONObject("translation").getString("te"), new JSONObject(prefs.getVillageNameTranslation()).getString("te"));
        assertEquals("Huzurabad", new JSONObject(prefs.getMandalNameTranslation()).getString("en"));
        assertEquals("Karimnagar", new JSONObject(prefs.getDistrictNameTranslation()).getString("en"));
        assertEquals("2", prefs.getDistrictId());
    }

    @Test
    public void anEmptyMobileOrAWrongOtpGoesNoFurther() {
        openLogin();
        // Sending with the field empty sets the mobile error and leaves the OTP layout hidden, so
        // no request goes out.
        login.findViewById(R.id.id_btn_send_otp).performClick();
        assertEquals(login.getString(R.string.text_error_mobile_number),
                ((EditText) login.findViewById(R.id.id_ed_mobile_number)).getError().toString());
        assertEquals(View.GONE, login.findViewById(R.id.id_layout_otp).getVisibility());

        type(R.id.id_ed_mobile_number, "9000000002");
        login.findViewById(R.id.id_btn_send_otp).performClick();
        await(() -> login.findViewById(R.id.id_layout_otp).getVisibility() == View.VISIBLE);
        String otp = server.lastOtp("9000000002");
        // Types 0000, or 1111 when the real code is 0000, so the typed code always differs from
        // the one issued.
        type(R.id.id_ed_otp, otp.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.id_btn_verify_otp).performClick();
        EditText otpField = login.findViewById(R.id.id_ed_otp);
        // The error appears only once the server has answered, so the test waits for it.
        await(() -> otpField.getError() != null);
        assertEquals(login.getString(R.string.text_error_wrong_otp), otpField.getError().toString());
        // A refused code starts nothing, stores no id and leaves OTP entry open for another try.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", prefs.getUserId());
        assertEquals(View.VISIBLE, login.findViewById(R.id.id_layout_otp).getVisibility());
    }

    @Test
    public void savingWithNoVillageChosenIsRefused() {
        LocationSelectorActivity location = signIn("9876543210");
        await(() -> ((Spinner) location.findViewById(R.id.id_spinner_districts)).getCount() > 1);
        // Districts 1, 2, 1 and then mandals likewise change the choice back and forth. Each
        // dependent list must be rebuilt on every change rather than appended, leaving three
        // items.
        for (int district : new int[]{1, 2, 1}) choose(location, R.id.id_spinner_districts, district);   // a change of mind
        assertEquals(3, ((Spinner) location.findViewById(R.id.id_spinner_mandals)).getCount());   // "select" + 2 mandals
        for (int mandal : new int[]{1, 2, 1}) choose(location, R.id.id_spinner_mandals, mandal);
        assertEquals(3, ((Spinner) location.findViewById(R.id.id_spinner_villages)).getCount());   // "select" + 2 villages
        // With no village chosen, saving shows a toast, keeps the screen open and stores no
        // village id.
        location.findViewById(R.id.id_btn_post_grievance).performClick();
        assertEquals(location.getString(R.string.text_erro_select_village), ShadowToast.getTextOfLatestToast());
        assertFalse(location.isFinishing());
        assertEquals("", prefs.getVillageId());
    }
}
