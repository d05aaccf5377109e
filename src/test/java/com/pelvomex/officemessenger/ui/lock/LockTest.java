/*
 * Robolectric tests that drive the app's PIN lock screen, using an AppHarness that is created
 * before each test and stopped after it. Each test logs in, opens settings or restarts the app,
 * and then opens the ActivityLock intent that the harness reports as started next. It enters PINs
 * through SettingScreens.pin and hands the lock's result back to the screen that asked for it with
 * SettingScreens.deliver. Outcomes are read from the lock's tvText prompt, from isFinishing, and
 * from the PIN held in both SessionState and MessengerDatabase. leaveAndReturn saves the lock
 * request it produces in a field, so a later deliver can pass that same request back.
 */
package com.pelvomex.officemessenger.ui.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.login.ActivityLogin;
import com.pelvomex.officemessenger.ui.main.ActivityMain;
import com.pelvomex.officemessenger.ui.main.setting.ActivityChatFontInfo;
import com.pelvomex.officemessenger.ui.main.setting.ActivitySetting;
import com.pelvomex.officemessenger.ui.main.setting.SettingScreens;

import messengerserver.SettingRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The lock PIN: set (twice), changed (old one first), turned off; asked on start (with the settings kept) and on return; fingerprint; log-out from the lock. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void pinIsSetTwiceChangedWithTheOldOneAndTurnedOff() {
        ActivitySetting s = SettingScreens.open(h, h.login("alice", "alice123"));
        ListView list = s.findViewById(R.id.lvSettingList);
        String use = s.getString(R.string.Setting_Security_PasswordUse), modify = s.getString(R.string.Setting_Security_PasswordModify);

        // two different entries are refused, two equal ones set the PIN
        SettingScreens.flip(h, list, use);
        // Switching the lock on starts ActivityLock; the test waits up to 5000 for that intent and
        // keeps it, because deliver must be given the same request later.
        Intent request = h.next(ActivityLock.class, 5000);
        ActivityLock lock = (ActivityLock) h.open(request);
        SettingScreens.pin(h, lock, "1234");
        // The first entry is held, and the prompt changes to the confirmation hint.
        assertEquals(s.getString(R.string.Lock_Title_Setting_Hint2), text(lock));
        SettingScreens.pin(h, lock, "5678");
        // A second entry that differs (5678 against 1234) shows the error, and the lock stays
        // open.
        assertEquals(s.getString(R.string.Lock_Title_Setting_Error), text(lock));
        assertFalse(lock.isFinishing());
        // After the error, both entries have to be made again, so 1234 is typed twice more.
        SettingScreens.pin(h, lock, "1234");
        SettingScreens.pin(h, lock, "1234");
        // The stored PIN and the switch are checked only after the lock's result has been passed
        // back to the settings screen.
        SettingScreens.deliver(h, s, request, lock);
        assertEquals("1234", MessengerDatabase.getLockPassword());
        assertTrue(((CompoundButton) SettingScreens.row(list, use).findViewById(R.id.switch1)).isChecked());

        // changing asks for the current PIN first: a wrong one is refused
        SettingScreens.tap(h, list, modify);
        request = h.next(ActivityLock.class, 5000);
        lock = (ActivityLock) h.open(request);
        // 0000 is a wrong current PIN. The two 4321 entries that follow are also compared with the
        // current PIN 1234, so they are refused and the lock stays open.
        SettingScreens.pin(h, lock, "0000");
        SettingScreens.pin(h, lock, "4321");
        SettingScreens.pin(h, lock, "4321");
        assertFalse(lock.isFinishing());
        SettingScreens.pin(h, lock, "1234");
        // Only the correct current PIN moves the screen on to asking for the new one, which is
        // then entered twice.
        assertEquals(s.getString(R.string.Lock_Title_Modify_Hint), text(lock));
        SettingScreens.pin(h, lock, "4321");
        SettingScreens.pin(h, lock, "4321");
        SettingScreens.deliver(h, s, request, lock);
        // The new PIN must reach both the session and the database.
        assertEquals("4321", SessionState.getLockPassword());
        assertEquals("4321", MessengerDatabase.getLockPassword());

        // off: the PIN is gone
        SettingScreens.flip(h, list, use);
        assertFalse(SessionState.hasLockPassword());
        // Turning the lock off stores an empty string, not a missing value.
        assertEquals("", MessengerDatabase.getLockPassword());
    }

    @Test
    public void startAsksForThePinRefusesAWrongOneAndLogsOut() {
        ActivitySetting s = SettingScreens.open(h, h.login("alice", "alice123")); // a fresh install's first log-in
        // The PIN and the font choice are saved before the restart, so the next start can be
        // checked for both.
        SettingScreens.setPin(h, s, "1234");
        SettingScreens.tap(h, s.findViewById(R.id.lvSettingList), s.getString(R.string.Setting_Chat_Size_Info));
        ActivityChatFontInfo font = (ActivityChatFontInfo) h.open(h.next(ActivityChatFontInfo.class, 5000));
        SettingScreens.tap(h, font.findViewById(R.id.lvFontSizeList), s.getString(R.string.Setting_Chat_Size_Type3));

        // next start: auto-login, then the lock; a wrong PIN is refused, the right one opens the main screen
        h.restartApp();
        ActivityLogin login = h.launch();
        // The timeout here is 30000, longer than elsewhere, because the app has to auto-login
        // before the lock is shown.
        Intent request = h.next(ActivityLock.class, 30000);
        ActivityLock lock = (ActivityLock) h.open(request);
        SettingScreens.pin(h, lock, "9999");
        // The wrong PIN 9999 gives the fail prompt and leaves the lock open. A single correct
        // entry is then enough, with no confirmation step.
        assertEquals(lock.getString(R.string.Lock_Title_Setting_Fail), text(lock));
        assertFalse(lock.isFinishing());
        SettingScreens.pin(h, lock, "1234");
        // The lock's result goes back to ActivityLogin, which asked for it, and only then is
        // ActivityMain expected.
        SettingScreens.deliver(h, login, request, lock);
        h.next(ActivityMain.class, 5000);
        assertEquals(17f, SessionState.getFontSize(), 0); // the chat font chosen before the restart

        // and again; this time log out from the lock screen: session and PIN cleared, socket closed, the form shown
        h.restartApp();
        login = h.launch();
        request = h.next(ActivityLock.class, 30000);
        lock = (ActivityLock) h.open(request);
        View logout = lock.findViewById(R.id.btnLogout);
        // The lock shown at start offers a logout button.
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // The logout only takes effect once the result has been delivered to the login screen.
        SettingScreens.deliver(h, login, request, lock);
        assertEquals(0, SessionState.getMemberKey());
        assertFalse(SessionState.hasLockPassword());
        // After logout, the splash is hidden and the id field is empty, so the login form is shown
        // without any saved ID.
        assertEquals(View.GONE, login.findViewById(R.id.llSplash).getVisibility());
        assertEquals("", ((TextView) login.findViewById(R.id.etIn1)).getText().toString());
        // The clock moves 2000 forward, and the test then waits until the server reports member
        // 101 as no longer online.
        h.advance(2000);
        assertTrue(h.waitFor(() -> !SettingRequests.isOnline(h.server, 101), 10000));
        // The member's database is reopened to show that the PIN was erased from storage as well
        // as from the session.
        MessengerDatabase.open(h.app, 1001, 101);
        assertEquals("", MessengerDatabase.getLockPassword());
    }

    @Test
    public void returningAsksForFingerprintOrPin() {
        // The sensor is faked with hardware present and one enrolled fingerprint before login, so
        // both are in place when the fingerprint option is switched on.
        ShadowFingerprintManager sensor = Shadow.extract(h.app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        ActivityMain main = h.login("alice", "alice123");
        ActivitySetting s = SettingScreens.open(h, main);
        ListView list = s.findViewById(R.id.lvSettingList);
        String finger = s.getString(R.string.Setting_Security_PasswordFinger);
        SettingScreens.setPin(h, s, "1234");
        SettingScreens.flip(h, list, finger);
        // The fingerprint setting is kept both in the session and in the app settings.
        assertTrue(SessionState.isFingerPrintUse() && AppSettings.isFingerPrintUse());

        // away long enough for the socket to close: back in the app the lock listens for a finger
        ActivityLock lock = leaveAndReturn(main);
        assertEquals(lock.getString(R.string.Lock_Title_Lock_Finger), text(lock));
        // A failed touch changes the prompt but keeps the lock open. Only a successful touch
        // finishes it.
        sensor.authenticationFails();
        assertEquals(lock.getString(R.string.Lock_Title_Lock_Finger_Fail), text(lock));
        assertFalse(lock.isFinishing());
        sensor.authenticationSucceeds();
        assertTrue(lock.isFinishing());

        // without a sensor the PIN still opens it; leaving the lock without it closes the app
        sensor.setIsHardwareDetected(false);
        lock = leaveAndReturn(main);
        assertEquals("", text(lock));
        SettingScreens.pin(h, lock, "1234");
        assertTrue(lock.isFinishing());
        lock = leaveAndReturn(main);
        // Back is pressed on the lock. The request comes from leaveAndReturn through the field,
        // and delivering the result makes the main screen finish.
        lock.onBackPressed();
        SettingScreens.deliver(h, main, lastLockRequest, lock);
        assertTrue(main.isFinishing());
    }

    @Test
    public void changingThePinDoesNotListenForAFingerAfterAPause() {
        ShadowFingerprintManager sensor = Shadow.extract(h.app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        ActivitySetting s = SettingScreens.open(h, h.login("alice", "alice123"));
        ListView list = s.findViewById(R.id.lvSettingList);
        SettingScreens.setPin(h, s, "1234");
        SettingScreens.flip(h, list, s.getString(R.string.Setting_Security_PasswordFinger));

        // the change screen is paused and comes back (e.g. the screen turns off): still asks for the PIN
        SettingScreens.tap(h, list, s.getString(R.string.Setting_Security_PasswordModify));
        Intent request = h.next(ActivityLock.class, 5000);
        ActivityLock lock = (ActivityLock) h.open(request);
        // The lock opened for changing the PIN is paused and resumed through its controller, as
        // the screen turning off would do.
        h.controller(lock).pause().resume();
        // The finger prompt must not appear here. The old PIN, then the new one twice, completes
        // the change.
        assertNotEquals(lock.getString(R.string.Lock_Title_Lock_Finger), text(lock));
        SettingScreens.pin(h, lock, "1234");
        SettingScreens.pin(h, lock, "4321");
        SettingScreens.pin(h, lock, "4321");
        SettingScreens.deliver(h, s, request, lock);
        assertEquals("4321", MessengerDatabase.getLockPassword());
    }

    /**
     * leaveAndReturn sets this field each time it runs, so it always holds the most recent lock
     * request.
     */
    private Intent lastLockRequest;

    /**
     * Pauses the main screen and moves the clock 2500, which is past the 2 s after which
     * ConnectionTest sees the socket close. It then resumes the main screen, pumps, and waits up
     * to 10000 for the lock intent, which it opens and returns.
     */
    private ActivityLock leaveAndReturn(ActivityMain main) {
        h.controller(main).pause();
        h.advance(2500);
        h.controller(main).resume();
        h.pump();
        lastLockRequest = h.next(ActivityLock.class, 10000);
        return (ActivityLock) h.open(lastLockRequest);
    }

    private static String text(ActivityLock lock) {
        // Reads the prompt shown in the lock's tvText.
        return ((TextView) lock.findViewById(R.id.tvText)).getText().toString();
    }
}
