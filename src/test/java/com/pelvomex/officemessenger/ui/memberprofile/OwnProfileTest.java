/*
 * Drives the own-profile screens under Robolectric against the harness's server. Each test logs in
 * as alice and opens ActivityMemberProfileModify. It changes a field through the detail editor or
 * the photo dialog, then waits until both the screen and the server's record for member 101 show
 * the change. The helper edit clicks a row, checks the kind of editor the click starts, opens it
 * and types the value, leaving the OK tap to the caller. A new AppHarness is started before each
 * test and stopped after it, so nothing carries between the two tests.
 */
package com.pelvomex.officemessenger.ui.memberprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.solution.R;

import java.io.File;
import java.io.FileOutputStream;

import messengerserver.OrgRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Own profile: state message, phone numbers and photo changed on the screen reach the server; another member's change reaches us. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {

    /**
     * Replaced before every test; it is used to log in, open intents, let pending UI work run and
     * poll conditions with a timeout.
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

    /**
     * Reads the current text of a view by id, so the view found must be a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the detail editor a row of the modify screen starts, enters the text and taps OK. */
    private ActivityMemberProfileModifyDetail edit(ActivityMemberProfileModify modify, int row, int type, String value) {
        // The click only starts the detail activity. h.next waits up to 1000 ms for that intent,
        // and the Type check confirms the row asks for the expected editor: 1 for the state
        // message and 3 for the phone in the test below.
        modify.findViewById(row).performClick();
        Intent detail = h.next(ActivityMemberProfileModifyDetail.class, 1000);
        assertEquals(type, detail.getIntExtra("Type", 0));
        // The editor comes back with the value typed but not confirmed, so callers can read the
        // counter or tap OK themselves.
        ActivityMemberProfileModifyDetail d = (ActivityMemberProfileModifyDetail) h.open(detail);
        ((EditText) d.findViewById(R.id.edText)).setText(value);
        return d;
    }

    @Test
    public void stateMessageAndNumbersReachServerAndOthersChangesArrive() {
        h.login("alice", "alice123");
        ActivityMemberProfileModify modify = (ActivityMemberProfileModify) h.open(new Intent(h.app, ActivityMemberProfileModify.class));
        // Confirms the modify screen loaded alice's existing record before any edit is made.
        assertEquals("02-100-0101", text(modify, R.id.tvTel));

        // the counter and the limit of the state message (50); an empty text can't be sent
        ActivityMemberProfileModifyDetail d = edit(modify, R.id.llStateMessage, 1, "In a meeting until 3");
        // The counter shows typed length over the limit, so the 20-character message reads 20/50.
        assertEquals("20/50", text(d, R.id.tvTextCount));
        ((EditText) d.findViewById(R.id.edText)).setText("");
        // Clearing the text disables OK, so an empty state message cannot be confirmed.
        assertFalse(d.getSupportActionBar().getCustomView().findViewById(R.id.tvOK).isEnabled());
        ((EditText) d.findViewById(R.id.edText)).setText("In a meeting until 3 ............................................");
        // The typed text is longer than 50 characters, yet the counter reads 50/50, so the field
        // holds no more than the limit.
        assertEquals("50/50", text(d, R.id.tvTextCount));
        ((EditText) d.findViewById(R.id.edText)).setText("In a meeting until 3");
        d.getSupportActionBar().getCustomView().findViewById(R.id.tvOK).performClick();
        // Saving is asynchronous: the test polls for up to 10 s until the modify screen shows the
        // new message, then reads member 101 on the server directly.
        assertTrue(h.waitFor(() -> "In a meeting until 3".equals(text(modify, R.id.tvStateMessage)), 10000));
        assertEquals("In a meeting until 3", OrgRequests.member(h.server, 101).get("StateMessage").getAsString());

        d = edit(modify, R.id.llPhone, 3, "010-9999-0000");
        // The phone editor's limit is 20, so the 13-character number reads 13/20.
        assertEquals("13/20", text(d, R.id.tvTextCount));
        d.getSupportActionBar().getCustomView().findViewById(R.id.tvOK).performClick();
        assertTrue(h.waitFor(() -> "010-9999-0000".equals(text(modify, R.id.tvPhone)), 10000));
        assertEquals("010-9999-0000", OrgRequests.member(h.server, 101).get("MobilePhone").getAsString());
        // Re-reading the state message shows that saving the phone did not overwrite the field
        // saved earlier on the server.
        assertEquals("In a meeting until 3", OrgRequests.member(h.server, 101).get("StateMessage").getAsString());

        // Bob edits his own profile elsewhere: his profile here shows it
        ActivityMemberProfile bob = (ActivityMemberProfile) h.open(new Intent(h.app, ActivityMemberProfile.class).putExtra("MemberKey", 102L));
        try {
            // The checked exception from actAs is rethrown as AssertionError, because this test
            // method declares no throws clause.
            h.server.actAs(102, 2211, "{\"StateMessage\":\"Off to lunch\",\"TelePhone\":\"02-100-0102\",\"MobilePhone\":\"010-1000-0102\"}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The profile opened before the change is polled, not reopened, so the new message has to
        // reach it while it is on screen.
        assertTrue(h.waitFor(() -> "Off to lunch".equals(text(bob, R.id.tvStateMessage)), 10000));
    }

    @Test
    public void photoFromGalleryThenReset() throws Exception {
        h.login("alice", "alice123");
        ActivityMemberProfileModify modify = (ActivityMemberProfileModify) h.open(new Intent(h.app, ActivityMemberProfileModify.class));
        // A real 64x48 JPEG written to the cache directory serves as the image the gallery
        // returns.
        File picked = new File(h.app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The photo button opens a choice dialog, and pump lets it appear before an item is
        // chosen.
        modify.findViewById(R.id.ibPhoto).performClick();
        h.pump();
        MemberProfileTest.chooseDialogItem(modify.getString(R.string.MemberProfileModify_Photo_Gallery));
        // The gallery request is answered directly with RESULT_OK and a file Uri, in the form a
        // gallery app would return.
        Intent gallery = shadowOf(modify).getNextStartedActivityForResult().intent;
        shadowOf(modify).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload counts as done only when the server's Profile flag and the local
        // OrganizationCache entry for 101 both say a photo exists; the wait allows up to 15 s.
        assertTrue(h.waitFor(() -> OrgRequests.member(h.server, 101).get("Profile").getAsBoolean()
                && OrganizationCache.getMember(101).isProfile(), 15000));

        // the new photo full screen, from the profile: fetched from the file server
        ActivityMemberProfile own = (ActivityMemberProfile) h.open(new Intent(h.app, ActivityMemberProfile.class).putExtra("MemberKey", 101L));
        own.findViewById(R.id.ivProfile).performClick();
        // Tapping the photo must start the full-screen viewer for the same member key, 101.
        Intent full = h.next(ActivityMemberProfileImage.class, 1000);
        assertEquals(101, full.getLongExtra("MemberKey", 0));
        ActivityMemberProfileImage viewer = (ActivityMemberProfileImage) h.open(full);
        // The profile URL is read as a local file path, and the test waits until that file is
        // non-empty.
        File fullFile = new File(OrganizationCache.getMember(101).getProfileUrl());
        assertTrue(h.waitFor(() -> fullFile.length() > 0, 10000));
        // The viewer is still open after the file has arrived.
        assertFalse(viewer.isFinishing());

        // The reset item in the same dialog removes the photo. The cache is checked right after
        // the server flag turns false, with no wait of its own.
        modify.findViewById(R.id.ibPhoto).performClick();
        MemberProfileTest.chooseDialogItem(modify.getString(R.string.MemberProfileModify_Photo_Reset));
        assertTrue(h.waitFor(() -> !OrgRequests.member(h.server, 101).get("Profile").getAsBoolean(), 10000));
        assertFalse(OrganizationCache.getMember(101).isProfile());
    }
}
