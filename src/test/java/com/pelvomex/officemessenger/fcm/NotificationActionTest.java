/*
 * Drives the inline reply and mark-read actions of chat and message notifications end to end. Each
 * test logs in through AppHarness, pushes a flat key/value payload, and finds the posted
 * notification through the shadow NotificationManager by tag and id; in these payloads the tag is
 * the PushType and the id is the room or message key. It then fires the chosen action's saved
 * intent straight at MyFirebaseNotificationSendReceiver and polls the in-process server until the
 * effect shows. setUp builds a new harness and shadow manager for each test, and tearDown stops
 * the harness.
 */
package com.pelvomex.officemessenger.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.solution.R;

import java.util.List;

import messengerserver.MessageRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The actions of a chat or message notification: inline reply and mark read, answered by the server over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionTest {

    private AppHarness h;
    private ShadowNotificationManager nm;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
        // The shadow lets posted notifications be looked up by tag and id, and it returns null
        // once one is cancelled, which the waits below depend on.
        nm = shadowOf((NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void replyAndMarkReadFromTheNotification() {
        h.login("alice", "alice123");
        // The snapshot is taken before any action, because the reply checks compare the room's
        // size against it and read the new chat at index chats.size().
        List<JsonObject> chats = h.server.chats(501);
        // The newest chat key in room 501 goes into the payload, so the read action has a chat to
        // mark the room read up to.
        String lastChat = chats.get(chats.size() - 1).get("ChatKey").getAsString();
        // NotiRead and NotiReply make the notification offer both actions. The same array is
        // pushed again before each action, because each action removes the notification.
        String[] chatPush = {"CompanyKey", "1001", "MemberKey", "101", "Title", "Bob Lee", "Body", "The build is green again.", "Badge", "1",
                "SendMemberKey", "102", "PushType", "1", "RoomKey", "501", "RoomType", "1", "ChatKey", lastChat, "NotiRead", "true", "NotiReply", "true"};

        // Chat: read marks the room read up to the pushed chat and removes the notification
        h.push(chatPush);
        // The action is picked by its title string, so the label resource must match the title the
        // app gives the action.
        act(nm.getNotification("1", 501), R.string.Chat_Chat_Read, null);
        // Both conditions are polled together for up to 15 seconds, so the test waits for the
        // server's read position and for the cancelled notification, not just one of them.
        assertTrue(h.waitFor(() -> h.server.readUpTo(501, 101) == Long.parseLong(lastChat) && nm.getNotification("1", 501) == null, 15000));
        // Reply: it becomes Alice's chat in the room
        h.push(chatPush);
        // Passing text makes act fill the action's RemoteInput, as a typed reply would.
        act(nm.getNotification("1", 501), R.string.Message_Receive_Menu_Answer, "On my way");
        assertTrue(h.waitFor(() -> h.server.chats(501).size() == chats.size() + 1 && nm.getNotification("1", 501) == null, 15000));
        // The first position past the snapshot is the reply.
        JsonObject reply = h.server.chats(501).get(chats.size());
        assertEquals("On my way", reply.get("Contents").getAsString());
        // The reply belongs to member 101, the logged-in member, not to sender 102 whose push it
        // answered.
        assertEquals(101, reply.get("MemberKey").getAsLong());

        // Message from Carol to Alice and Bob: reply to all reaches both; read marks it read
        long lunch = messageFrom(101, 103).get("MessageKey").getAsLong();
        // PushType 0 with a MessageKey makes a message notification, keyed by the message key.
        // NotiReplyAll adds the reply-to-all action.
        String[] messagePush = {"CompanyKey", "1001", "MemberKey", "101", "Title", "Carol Park", "Body", "Team lunch moves to Friday.", "Badge", "1",
                "SendMemberKey", "103", "PushType", "0", "MessageKey", String.valueOf(lunch), "MessageType", "0",
                "NotiRead", "true", "NotiReply", "true", "NotiReplyAll", "true"};
        h.push(messagePush);
        act(nm.getNotification("0", (int) lunch), R.string.Message_Receive_Menu_AllAnswer, "Friday works");
        // Reply-to-all must reach both the other receiver (102) and the sender (103), each as a
        // message from 101.
        assertTrue(h.waitFor(() -> messageFrom(102, 101) != null && messageFrom(103, 101) != null && nm.getNotification("0", (int) lunch) == null, 15000));
        assertEquals("Friday works", messageFrom(103, 101).get("Text").getAsString());
        // Pushed again because the reply removed the notification.
        h.push(messagePush);
        act(nm.getNotification("0", (int) lunch), R.string.Chat_Chat_Read, null);
        // Polls the Read flag of the original message on the server.
        assertTrue(h.waitFor(() -> messageFrom(101, 103).get("Read").getAsBoolean() && nm.getNotification("0", (int) lunch) == null, 15000));
    }

    @Test
    public void replyToAllReachesEveryReceiver() {
        h.login("alice", "alice123");
        // The message key is taken from member 102's copy of the same message that 101 received.
        long lunch = messageFrom(102, 103).get("MessageKey").getAsLong(); // Carol to Alice and Bob
        // This payload has no NotiRead, so only the reply actions are offered.
        h.push("CompanyKey", "1001", "MemberKey", "101", "Title", "Carol Park", "Body", "Team lunch moves to Friday.", "Badge", "1",
                "SendMemberKey", "103", "PushType", "0", "MessageKey", String.valueOf(lunch), "MessageType", "0",
                "NotiReply", "true", "NotiReplyAll", "true");
        act(nm.getNotification("0", (int) lunch), R.string.Message_Receive_Menu_AllAnswer, "Friday works");
        assertTrue(h.waitFor(() -> "Friday works".equals(messageFrom(102, 101).get("Text").getAsString()), 15000));
    }

    /** As the system does when the action is tapped (with the typed text for a reply): its intent to the receiver. */
    private void act(Notification n, int label, String text) {
        // Resolved from the app's resources, so the match follows whatever string the app puts on
        // its actions.
        String title = h.app.getString(label);
        for (Notification.Action a : n.actions) {
            if (!a.title.toString().equals(title)) continue;
            // The copy constructor leaves the PendingIntent's saved intent unchanged when reply
            // results are added.
            Intent intent = new Intent(shadowOf(a.actionIntent).getSavedIntent());
            if (text != null) {
                Bundle typed = new Bundle();
                // The text goes under the first RemoteInput's result key, and addResultsToIntent
                // attaches it to the intent as the platform does for typed input.
                typed.putCharSequence(a.getRemoteInputs()[0].getResultKey(), text);
                RemoteInput.addResultsToIntent(a.getRemoteInputs(), intent, typed);
            }
            // onReceive is called directly on the test thread instead of through a broadcast; any
            // server effect may arrive later, which is why the callers wait.
            new MyFirebaseNotificationSendReceiver().onReceive(h.app, intent);
            return;
        }
        // Reached when no action has this title, for example when the payload did not set the flag
        // for that action.
        throw new AssertionError("no action " + title);
    }

    /**
     * Scans the server's messages received by receiver and returns the first one whose sender
     * matches, or null when there is none.
     */
    private JsonObject messageFrom(long receiver, long sender) {
        for (JsonObject m : MessageRequests.received(h.server, receiver)) if (m.get("SendMemberKey").getAsLong() == sender) return m;
        return null;
    }
}
