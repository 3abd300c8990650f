/*
 * Tests the officer conversation screen and the compose screen it hands off to. A local signedIn
 * fills fresh preferences with user, village, district, name and English. For a user with no
 * thread, the conversation closes and opens compose, and sending there stores a thread id and
 * reopens the conversation. The messages helper gives the list a fixed size so rows are bound
 * before texts reads them. The last test checks the twelve-hour time format the rows show.
 */
package com.calvovan.features.message_to_officer;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.calvovan.TestSupport.freshPrefs;
import static com.calvovan.TestSupport.next;
import static com.calvovan.TestSupport.server;
import static com.calvovan.TestSupport.settle;
import static com.calvovan.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The conversation with the collector, opened as the drawer's messages entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class OfficerConversationTest {

    @Before
    public void setUp() {
        server();
        // The messages refresh flag is static, so it is cleared before each test instead of
        // trusting an earlier test's value.
        Constants.IS_MESSAGES_REFRESH_REQUIRED = false;
    }

    private static void signedIn(String userId, String villageId, String districtId, String name) {
        SharedPreferenceHelper prefs = freshPrefs();
        prefs.saveUserId(userId);
        prefs.saveVillageId(villageId);
        prefs.saveDistrictId(districtId);
        prefs.saveUserName(name);
        prefs.saveLanguageSelection("en");
    }

    private static RecyclerView messages(OfficerConversationActivity screen) {
        RecyclerView list = screen.findViewById(R.id.id_rcv_officer_conversation);
        // The list is not attached to a real window, so it is measured and laid out at 1080 by
        // 4000. Otherwise texts and findViewHolderForAdapterPosition would find no bound rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void aFirstMessageStartsAThreadFromTheSuggestionScreen() {
        signedIn("2", "211", "2", "Lakshmi Devi");
        OfficerConversationActivity empty = Robolectric.buildActivity(OfficerConversationActivity.class).setup().get();
        settle();
        // Signed in as user 2, the conversation finishes at once and starts the compose screen,
        // which must show the collector's name.
        assertTrue(empty.isFinishing());
        MessageToOfficerActivity compose = next(empty, MessageToOfficerActivity.class);
        settle();
        assertTrue(texts(compose.getWindow().getDecorView()).contains("Sri. Mohan Das, IAS"));

        compose.findViewById(R.id.id_btn_send_otp).performClick();
        settle();
        EditText message = compose.findViewById(R.id.id_ed_message);
        TextView counter = compose.findViewById(R.id.id_tv_char_count);
        // The counter shows the characters left; with the box empty it reads the full 400.
        assertEquals("400 chars", counter.getText().toString());
        compose.findViewById(R.id.id_send_message).performClick();
        // Sending an empty message sets an error on the field and does not finish the screen.
        assertEquals("Please write a message", message.getError().toString());

        message.setText("No water in Annaram for three days.");
        // The message is 35 characters, so 400 - 35 = 365 remain.
        assertEquals("365 chars", counter.getText().toString());
        compose.findViewById(R.id.id_send_message).performClick();
        settle();
        assertTrue(compose.isFinishing());
        // A first message must leave a non-zero thread id stored; the conversation reopens with
        // it.
        assertNotEquals(0, SharedPreferenceHelper.getInstance(compose).getMessageThreadId());
        OfficerConversationActivity conversation = next(compose, OfficerConversationActivity.class);
        settle();
        RecyclerView list = messages(conversation);
        assertEquals(1, list.getAdapter().getItemCount());
        String shown = texts(list);
        assertTrue(shown, shown.contains("Lakshmi Devi, Annaram (Manakondur)\nNo water in Annaram for three days.\n"));
        // The text must end in a twelve-hour time such as 9:05 AM, with no leading zero on the
        // hour; (?s) lets .* span lines.
        assertTrue(shown, shown.matches("(?s).*\\n(1[0-2]|[1-9]):[0-5]\\d [AP]M\\n"));
    }

    @Test
    public void aThreadShowsBothSidesAndAReplyGoesToIt() {
        signedIn("1", "111", "1", "Ravi Kumar");
        ActivityController<OfficerConversationActivity> controller = Robolectric.buildActivity(OfficerConversationActivity.class).setup();
        OfficerConversationActivity conversation = controller.get();
        settle();
        RecyclerView list = messages(conversation);
        // Four seeded messages; the first two rows differ in view type, so the two sides of the
        // thread use separate layouts.
        assertEquals(4, list.getAdapter().getItemCount());
        String shown = texts(list);
        assertTrue(shown, shown.contains("Dr. A. Srinivas (District Collector, Warangal)\nYou are welcome. Write to me again if the lights are not back by Saturday.\n11:30 AM\n"));
        assertTrue(shown, shown.contains("Ravi Kumar, Kazipet (Hanamkonda)\nThank you, sir.\n11:02 AM\n"));
        assertTrue(shown, shown.contains("6:00 PM"));
        assertNotEquals(list.getAdapter().getItemViewType(0), list.getAdapter().getItemViewType(1));

        conversation.findViewById(R.id.id_btn_new_message).performClick();
        // Pausing while compose is open and resuming after the send is what brings the reply into
        // the list. The count goes from 4 to 5, with the newest at position 0.
        controller.pause();
        MessageToOfficerActivity reply = next(conversation, MessageToOfficerActivity.class);
        settle();
        ((EditText) reply.findViewById(R.id.id_ed_message)).setText("The lights are back. Thank you.");
        reply.findViewById(R.id.id_send_message).performClick();
        settle();
        assertTrue(reply.isFinishing());
        controller.resume();
        settle();
        list = messages(conversation);
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(texts(list.findViewHolderForAdapterPosition(0).itemView).contains("The lights are back. Thank you."));
    }

    @Test
    public void twelveHourTime() {
        // Hour 00 maps to 12 AM and 12 to 12 PM; 18 becomes 6 PM with no leading zero.
        assertEquals("12:15 AM", Util.getTwelveHoursTime("00:15:00"));
        assertEquals("11:02 AM", Util.getTwelveHoursTime("11:02:00"));
        assertEquals("12:30 PM", Util.getTwelveHoursTime("12:30:00"));
        assertEquals("6:00 PM", Util.getTwelveHoursTime("18:00:00"));
    }
}
