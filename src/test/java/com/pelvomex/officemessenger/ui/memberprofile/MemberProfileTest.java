/*
 * Drives the member profile screen through the shared app harness. The test logs in, opens
 * profiles by member key, checks the shown fields, and uses the group picker to switch between a
 * member's assignments. It then checks the intents the screen starts for copy, contact card, dial,
 * chat and message. Every dialog choice goes through chooseDialogItem, which clicks a row of the
 * latest list dialog by its text.
 */
package com.pelvomex.officemessenger.ui.memberprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ActivityChat;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageSend;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A member's profile: the fields, the group picker for a member with two assignments, and what can be done from it. */
@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest {

    /**
     * Created before each test and stopped after it, so logins and opened screens do not carry
     * over between tests.
     */
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** Taps the item with this text in the list dialog last shown. */
    public static void chooseDialogItem(String text) {
        // Only the dialog shown last is searched, so this must be called right after the tap that
        // opens the dialog.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // When no row matches, the test fails here instead of silently doing nothing.
        throw new AssertionError("no dialog item " + text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ActivityMemberProfile open(long memberKey) {
        // The member key travels as a long extra named "MemberKey"; the harness opens the activity
        // from that intent.
        return (ActivityMemberProfile) h.open(new Intent(h.app, ActivityMemberProfile.class).putExtra("MemberKey", memberKey));
    }

    @Test
    public void profileGroupPickerAndActions() {
        h.login("alice", "alice123");
        ActivityMemberProfile carol = open(103);
        assertEquals("Carol Park", text(carol, R.id.tvName));
        assertEquals("carol", text(carol, R.id.tvID));
        assertEquals("02-100-0103", text(carol, R.id.tvTel));
        // Before any choice the profile shows Development; the trailing down triangle marks the
        // group row as a picker.
        assertEquals("Development \u25bc", text(carol, R.id.tvGroup));
        assertEquals(" / Staff[Team Member]", text(carol, R.id.tvRank) + text(carol, R.id.tvRole));

        // her other assignment, chosen in the group picker
        carol.findViewById(R.id.llGroup).performClick();
        // Choosing Sales switches both the group label and the rank and role pair to that
        // assignment, as the next two assertions check.
        chooseDialogItem("Sales");
        h.pump();
        assertEquals("Sales \u25bc", text(carol, R.id.tvGroup));
        assertEquals(" / Manager[Team Lead]", text(carol, R.id.tvRank) + text(carol, R.id.tvRole));

        // long press copies, the contact button hands the card to the contacts app, the phone row dials the chosen number
        carol.findViewById(R.id.tvPhone).performLongClick();
        // The long press copies the mobile number, while tvTel showed the office number.
        assertEquals("010-1000-0103", ((ClipboardManager) h.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        carol.findViewById(R.id.ivAddressSave).performClick();
        Intent card = shadowOf(carol).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, card.getAction());
        assertEquals("Carol Park", card.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("carol@pelvomex.test", card.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        carol.findViewById(R.id.llTel).performClick();
        chooseDialogItem("010-1000-0103");
        // The dial intent arrives wrapped in the EXTRA_INTENT of the started intent, so it is
        // unwrapped before its tel: data is checked.
        Intent dial = shadowOf(carol).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tel:010-1000-0103", dial.getDataString());

        // a secret 1:1 chat (no room yet: a new one), then a message; each closes the profile
        carol.findViewById(R.id.llChat).performClick();
        chooseDialogItem(carol.getString(R.string.Chat_ChatSecret));
        h.pump();
        // Carol has no room yet, so the chat is requested by a member key list with room type 2
        // rather than by a room key.
        Intent chat = h.next(ActivityChat.class, 1000);
        assertEquals(Arrays.asList("103"), chat.getStringArrayListExtra("MemberKey"));
        assertEquals(2, chat.getIntExtra("RoomType", 0));
        assertTrue(carol.isFinishing());
        ActivityMemberProfile bob = open(102);
        bob.findViewById(R.id.llChat).performClick();
        chooseDialogItem(bob.getString(R.string.Chat_ChatNormal));
        h.pump();
        // Bob's normal chat opens an existing room, so only its room key 501 is checked.
        assertEquals(501, h.next(ActivityChat.class, 1000).getLongExtra("RoomKey", 0));
        ActivityMemberProfile erin = open(105);
        erin.findViewById(R.id.llMessage).performClick();
        h.pump();
        Intent message = h.next(ActivityMessageSend.class, 1000);
        assertEquals(105, message.getLongExtra("MemberKey", 0));
        assertEquals(8, message.getIntExtra("Type", 0));
        // The message screen is started with type 8, while the profile's own result carries type
        // 11; the test asserts both values.
        assertEquals(11, shadowOf(erin).getResultIntent().getIntExtra("Type", 0));
    }
}
