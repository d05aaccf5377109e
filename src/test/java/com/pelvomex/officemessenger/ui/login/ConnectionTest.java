package com.pelvomex.officemessenger.ui.login;

import static org.junit.Assert.assertTrue;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.socket.SocketService;
import com.pelvomex.officemessenger.ui.main.ActivityMain;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Staying connected after log-in: keep-alive, going to the background and back, a dropped connection. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private AppHarness h;

    @After
    public void tearDown() {
        h.stop();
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
        assertTrue(h.server.requests().toString(), h.waitFor(() -> count("login:alice") == 2 && service.isChatConnected(), 20000));

        h.waitFor(() -> false, 3000);
        System.err.println("REQ " + h.server.requests());
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String st = java.util.Arrays.toString(e.getValue());
            if (st.contains("pelvomex") || st.contains("messengerserver")) System.err.println("THREAD " + e.getKey().getName() + " " + st.replace(",", "\n   "));
        }
        // the connection drops: the app logs in again and reconnects by itself
        h.server.dropConnections();
        assertTrue(h.server.requests().toString(), h.waitFor(() -> count("login:alice") == 3 && count("1002:alice") == 3 && service.isChatConnected(), 20000));
    }
}
