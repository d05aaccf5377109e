package com.pelvomex.officemessenger.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log-in from the launcher against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
    public void emptyIdOrPasswordSendsNothing() {
        ActivityLogin login = h.launch();
        h.submit(login, "", "alice123");
        assertTrue(login.findViewById(R.id.etIn1).isFocused());
        h.submit(login, "alice", "");
        assertTrue(login.findViewById(R.id.etIn2).isFocused());
        h.waitFor(() -> false, 300);
        assertTrue(h.server.requests().isEmpty());
        assertEquals(null, shadowOf(h.app).getNextStartedService());
    }

    @Test
    public void logInStoresTheOrganisationAndOpensMain() {
        ActivityLogin login = h.launch();
        h.submit(login, "alice", "alice123");
        Intent main = h.next(ActivityMain.class, 30000);
        assertEquals(101L, SessionState.getSyncTime()); // MemberKey from 1003
        assertEquals("Bob Lee", MessengerDatabase.getMember(102).getMemberName());
        assertEquals("alice", MessengerDatabase.getMemberId());
        assertTrue(login.isFinishing());
        assertTrue(h.server.requests().contains("6200:101")); // login-time notice popup asked
        assertTrue(h.open(main) instanceof ActivityMain);
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        ActivityLogin login = h.launch();
        h.submit(login, "alice", "wrong");
        assertTrue(h.waitFor(() -> "The password is incorrect.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(login.isFinishing());
        assertEquals(h.server.requests().toString(), 1, h.server.requests().size()); // no chat connection
    }

    @Test
    public void autoLoginOnRestart() {
        h.login("alice", "alice123");
        h.restartApp();
        h.launch(); // nothing typed: the saved credentials log in
        h.next(ActivityMain.class, 30000);
        assertEquals(2, h.server.requests().stream().filter(r -> r.equals("login:alice")).count());
    }
}
