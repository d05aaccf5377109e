package com.pelvomex.officemessenger.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.socket.SocketService;
import com.pelvomex.officemessenger.ui.main.ActivityMain;
import com.pelvomex.officemessenger.ui.main.notice.popup.ActivityNoticePopup;

import java.util.Properties;

import messengerserver.MessengerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Staying connected after log-in: keep-alive, going to the background and back, a dropped connection. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private AppHarness h;

    private MessengerServer back;

    @After
    public void tearDown() {
        h.stop();
        if (back != null) back.stop();
    }

    private long count(String request) {
        return h.server.requests().stream().filter(request::equals).count();
    }

    @Test
    public void keepAliveBackgroundAndReconnect() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("server.heartbeat", "2"); // keep-alive every (int)(2 * 0.8) = 1 s
        h = AppHarness.start(settings);
        ActivityMain main = h.login("alice", "alice123");
        SocketService service = h.service();
        assertTrue(h.server.requests().toString(), h.waitFor(() -> count("9000:101") >= 2, 4000));

        // to the background: the socket closes 2 s later; back: logged in and connected again
        ActivityController<?> ctl = h.controller(main);
        ctl.pause();
        h.advance(1900);
        assertTrue(service.isChatConnected());
        h.advance(200);
        assertTrue(h.waitFor(() -> !service.isChatConnected(), 5000));
        ctl.resume();
        assertTrue(h.server.requests().toString(), h.waitFor(() -> count("login:alice") == 2 && count("1006:101") == 2 && service.isChatConnected(), 20000));

        // the login-time notice popup (6200, not yet confirmed) opens ActivityNoticePopup
        assertEquals("Welcome", h.next(ActivityNoticePopup.class, 5000).getStringExtra("PopupTitle"));

        // the connection drops: the app logs in again and reconnects by itself
        h.server.dropConnections();
        assertTrue(h.server.requests().toString(), h.waitFor(() -> count("login:alice") == 3 && count("1006:101") == 3 && service.isChatConnected(), 20000));

        // the server goes away: the failed log-in is retried every 5 s until it is back
        h.server.stop();
        assertTrue(h.waitFor(() -> !service.isChatConnected(), 5000));
        h.waitFor(() -> false, 1000); // the first retry fails
        settings.setProperty("server.httpsPort", "" + h.server.httpsPort());
        settings.setProperty("server.chatPort", "" + h.server.chatPort());
        settings.setProperty("server.filePort", "" + h.server.filePort());
        back = MessengerServer.start(settings);
        h.waitFor(() -> false, 1000);
        assertTrue(back.requests().isEmpty());
        h.advance(5000);
        assertTrue(back.requests().toString(), h.waitFor(() -> back.requests().contains("1006:101") && service.isChatConnected(), 20000));
    }
}
