/*
 * Checks what happens when pushes are handed to the app: notifications per PushType, the
 * notification channel chosen by the vibrate setting, the tap that restarts at ActivityLogin and
 * opens the room, the badge broadcast, and the push settings sent on token refresh. Tests either
 * log in through AppHarness or set the session keys directly, then inspect the shadow
 * NotificationManager and the broadcasts recorded by the shadow application. Notifications are
 * found by tag equal to the PushType and id equal to the payload's room, message, notice or plain
 * key.
 */
package com.pelvomex.officemessenger.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.ui.login.ActivityLogin;
import com.pelvomex.officemessenger.ui.main.ActivityMain;
import com.pelvomex.officemessenger.ui.main.chat.ActivityChat;

import java.util.List;

import messengerserver.SettingRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Pushes handed to MyFirebaseMessagingService: the member's notifications, the badge, taps, and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private AppHarness h;
    private ShadowNotificationManager nm;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
        nm = shadowOf((NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        // Vibrate is switched back on before stopping, so a test that turned it off and then
        // failed does not leave it off for later tests.
        NotificationHelper.getSettings().setVibrateEnabled(true);
        h.stop();
    }

    @Test
    public void pushesShowTheirNotificationsAndTapOpensTheRoom() {
        h.login("alice", "alice123");
        h.push("CompanyKey", "1001", "MemberKey", "101", "Title", "Bob Lee", "Body", "Lunch?", "Badge", "3", "SendMemberKey", "102",
                "PushType", "1", "RoomKey", "501", "RoomType", "1");
        Notification chat = nm.getNotification("1", 501);
        assertEquals("Bob Lee", chat.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lunch?", chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With vibrate on, the chat notification goes to channel GLOBAL; the next push, made after
        // vibrate is turned off, is expected on GENERAL.
        assertEquals("GLOBAL", chat.getChannelId()); // vibrate on

        NotificationHelper.getSettings().setVibrateEnabled(false);
        h.push("CompanyKey", "1001", "MemberKey", "101", "Title", "Carol Park", "Body", "Lunch moved", "Badge", "4", "SendMemberKey", "103",
                "PushType", "0", "MessageKey", "1001", "MessageType", "0");
        assertEquals("GENERAL", nm.getNotification("0", 1001).getChannelId());
        // PushType 2 with an empty body still posts a notification, titled from the payload and
        // keyed by NoticeKey 3.
        h.push("CompanyKey", "1001", "MemberKey", "101", "Title", "Fire drill", "Body", "", "Badge", "5", "PushType", "2", "NoticeKey", "3");
        assertEquals("Fire drill", nm.getNotification("2", 3).extras.getString(Notification.EXTRA_TITLE));
        // This payload has no Title; the notification text comes from PushInfo and its id from
        // Key.
        h.push("CompanyKey", "1001", "MemberKey", "101", "Badge", "5", "PushType", "3", "PushInfo", "Your request was approved", "Key", "1001");
        assertEquals("Your request was approved", nm.getNotification("3", 1001).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the chat notification: the app starts over at ActivityLogin, logs in by itself and opens the room
        Intent tap = shadowOf(chat.contentIntent).getSavedIntent();
        // The tap targets ActivityLogin, not the chat screen.
        assertEquals(ActivityLogin.class.getName(), tap.getComponent().getClassName());
        h.open(tap);
        // Advancing the clock by a second lets the automatic login run before the test waits for
        // ActivityMain.
        h.advance(1000);
        h.open(h.next(ActivityMain.class, 30000));
        // The room to open reaches ActivityChat as the RoomKey extra.
        assertEquals(501, h.next(ActivityChat.class, 10000).getLongExtra("RoomKey", 0));
    }

    @Test
    public void onlyTheLoggedInMembersPushesCountAndSetTheBadge() {
        // The session keys are set without logging in, since only the company and member check
        // matters here.
        SessionState.setCompanyKey(1001);
        SessionState.setMemberKey(101);
        // The company matches but the member is 102, not the session's 101.
        h.push("CompanyKey", "1001", "MemberKey", "102", "Badge", "2", "PushType", "3", "PushInfo", "For Bob", "Key", "7");
        // The member matches but the company is 999; neither push may post a notification or a
        // badge broadcast.
        h.push("CompanyKey", "999", "MemberKey", "101", "Badge", "2", "PushType", "3", "PushInfo", "Other company", "Key", "7");
        assertEquals(0, nm.size());
        assertNull(lastBadge());

        h.push("CompanyKey", "1001", "MemberKey", "101", "Badge", "7", "PushType", "3", "PushInfo", "For Alice", "Key", "7");
        assertNotNull(nm.getNotification("3", 7));
        Intent badge = lastBadge();
        // The badge broadcast carries the payload's Badge count, the package name and the launcher
        // class ActivityLogin.
        assertEquals(7, badge.getIntExtra("badge_count", -1));
        assertEquals(h.app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(ActivityLogin.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void tokenRefreshSendsThePushSettings() {
        h.login("alice", "alice123");
        // The local flag is cleared first, so the settings sent on refresh can be told apart from
        // the server's current values.
        MessengerDatabase.setInfoFlag("NotiVibrate", false);
        // The service is built and created through Robolectric, and onTokenRefresh is called on it
        // directly.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The poll ends once the server's stored settings show Vibrate off, which proves the
        // refresh sent the local flag.
        assertTrue(h.waitFor(() -> !SettingRequests.pushSettings(h.server, 101).get("Vibrate").getAsBoolean(), 10000));
        JsonObject sent = SettingRequests.pushSettings(h.server, 101);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("Token").getAsString());
        // Chat was never changed, so it arrives as on.
        assertTrue(sent.get("Chat").getAsBoolean());
    }

    /**
     * Returns the last BADGE_COUNT_UPDATE broadcast, or null when none was sent; a later broadcast
     * replaces the earlier count, so only the last one is kept.
     */
    private Intent lastBadge() {
        List<Intent> sent = shadowOf(h.app).getBroadcastIntents();
        Intent last = null;
        for (Intent i : sent) if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) last = i;
        return last;
    }
}
