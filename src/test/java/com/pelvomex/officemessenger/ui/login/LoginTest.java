/*
 * Robolectric tests of signing in from ActivityLogin against the harness's server, which records
 * every request it receives. Each test starts a fresh AppHarness, fills in or submits the form,
 * and then checks the server's request log, the latest toast, the next activity started, and the
 * values saved in AppSettings, SessionState and MessengerDatabase. The version test stops the
 * harness twice and restarts it with Properties that change how the server answers version checks.
 */
package com.pelvomex.officemessenger.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.ActivityMain;

import de.greenrobot.event.EventBus;

import java.util.Properties;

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
        // An empty ID moves the focus to the ID field, and an empty password moves it to the
        // password field.
        h.submit(login, "", "alice123");
        assertTrue(login.findViewById(R.id.etIn1).isFocused());
        h.submit(login, "alice", "");
        assertTrue(login.findViewById(R.id.etIn2).isFocused());
        // The condition never holds, so this simply waits 300, giving any stray request time to
        // reach the server before the log is checked.
        h.waitFor(() -> false, 300);
        assertTrue(h.server.requests().isEmpty());
        // No service may be started when the form is incomplete.
        assertEquals(null, shadowOf(h.app).getNextStartedService());
    }

    @Test
    public void logInStoresTheOrganisationAndOpensMain() {
        ActivityLogin login = h.launch();
        ((EditText) login.findViewById(R.id.etCompanyCode)).setText(h.server.address());
        ((EditText) login.findViewById(R.id.etIn1)).setText("alice");
        EditText password = login.findViewById(R.id.etIn2);
        password.setText("alice123");
        password.onEditorAction(EditorInfo.IME_ACTION_GO); // the keyboard's Go
        // Pumping lets the Go action's work run before the consent panel is checked.
        h.pump();
        // first use: the consent panel, nothing sent until it is accepted
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_activity_login_permission).getVisibility());
        assertTrue(h.server.requests().isEmpty());
        // Accepting the consent is what sends the log-in. The wait allows up to 30000 for
        // ActivityMain to start.
        login.findViewById(R.id.btn_activity_login_permission).performClick();
        Intent main = h.next(ActivityMain.class, 30000);
        assertTrue(AppSettings.isAgreement());
        assertEquals(101L, SessionState.getMemberKey()); // MemberKey from 1003
        // Another member's name can be read from the database, so the member list was stored
        // during log-in.
        assertEquals("Bob Lee", MessengerDatabase.getMember(102).getMemberName());
        assertEquals("alice", MessengerDatabase.getMemberId());
        assertTrue(login.isFinishing());
        assertTrue(h.waitFor(() -> h.server.requests().contains("6200:101"), 5000)); // the login-time notice popup is asked for
        assertTrue(h.open(main) instanceof ActivityMain);
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        ActivityLogin login = h.launch();
        h.submit(login, "alice", "wrong");
        // The server's own error text is shown as a toast.
        assertTrue(h.waitFor(() -> "The password is incorrect.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(login.isFinishing());
        // The log holds exactly one request, the log-in, so no chat connection was opened.
        assertEquals(h.server.requests().toString(), 1, h.server.requests().size()); // no chat connection
    }

    @Test
    public void aFailurePostedFromTheSocketThreadHidesTheLoadingAndShowsItsMessage() throws Exception {
        ActivityLogin login = h.launch();
        View loading = login.findViewById(R.id.llLoading);
        // The loading view is shown by hand, so the test can check that the failure event hides
        // it.
        loading.setVisibility(View.VISIBLE); // as while a log-in runs
        h.pump();
        // The FailEvent is posted from a separate thread, which is joined, so the post is not made
        // on the main thread. The test then waits for the toast and for the loading view to be
        // gone.
        Thread socket = new Thread(() -> EventBus.getDefault().post(new FailEvent(false, "Saving failed.")));
        socket.start();
        socket.join();
        assertTrue(h.waitFor(() -> "Saving failed.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void versionAnswersShowTheUpdatePrompt() throws Exception {
        // The notification service is fetched before the first stop and is used to check both
        // restarted runs.
        NotificationManager notifications = (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
        h.stop();
        Properties tooOld = new Properties();
        tooOld.setProperty("server.minVersion", "2.0"); // Update: login refused
        h = AppHarness.start(tooOld);
        h.submit(h.launch(), "alice", "alice123");
        assertTrue(h.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("update"), 20000));
        // Notification 100 is the update prompt when the server refuses the version.
        assertNotNull(shadowOf(notifications).getNotification(100));
        h.stop();
        // All notifications are cleared so that the second check cannot pass because of the first
        // prompt.
        notifications.cancelAll();
        Properties older = new Properties();
        older.setProperty("server.currentVersion", "2.0"); // LowVersion: logged in, prompted
        h = AppHarness.start(older);
        h.submit(h.launch(), "alice", "alice123");
        // With a lower version the log-in still succeeds and reaches ActivityMain, and the same
        // notification is posted.
        h.next(ActivityMain.class, 30000);
        assertNotNull(shadowOf(notifications).getNotification(100));
    }

    @Test
    public void autoLoginOnRestartHandsSharedTextToMain() {
        h.login("alice", "alice123");
        h.restartApp();
        // the next start is a share into the app: nothing typed, the saved credentials log in
        h.launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared note"));
        Intent main = h.next(ActivityMain.class, 30000);
        assertEquals("shared note", main.getStringExtra("Intent_Share_text"));
        // Two log-ins are expected: the one from h.login and the automatic one made with the saved
        // credentials.
        assertEquals(2, h.server.requests().stream().filter(r -> r.equals("login:alice")).count());
    }
}
