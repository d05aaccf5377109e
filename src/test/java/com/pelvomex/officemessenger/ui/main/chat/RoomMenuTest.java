/*
 * Drives the room list's long-press menu as alice on tab 1, which must hold exactly one room.
 * Setting opens the room settings; the name field there hints the current name, and OK sends a new
 * name that then shows in the list. AlarmOff turns the row's alarm mark from visible to invisible.
 * Out, once confirmed, empties the list and leaves a LogType 11 chat from member 101 as room 501's
 * newest on the server. The longPress and choose helpers stand in for touches on the list and on
 * the last dialog.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import static com.pelvomex.officemessenger.AppHarness.rows;
import static com.pelvomex.officemessenger.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The room list's long-press menu: rename in the room settings, notifications off, leave. */
@RunWith(RobolectricTestRunner.class)
public class RoomMenuTest {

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
    public void renameMuteAndLeave() throws Exception {
        ActivityMain main = h.login("alice", "alice123");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        h.pump();
        ListView rooms = ChatRoomListFragment.getInstance().getView().findViewById(R.id.lvRoomList);
        assertTrue(h.waitFor(() -> rooms.getAdapter().getCount() == 1, 10000));

        // Setting: the screen gets the room's name as hint; the new name reaches the server and the list
        longPress(rooms);
        choose(main.getString(R.string.Chat_Room_Menu_Setting));
        Intent setting = h.next(ActivityRoomInfoSetting.class, 5000);
        ActivityRoomInfoSetting info = (ActivityRoomInfoSetting) h.open(setting);
        EditText name = info.findViewById(R.id.edText);
        assertEquals("Bob Lee", name.getHint().toString());
        name.setText("Build team");
        // OK sits in the action bar's custom view, not in the activity's own layout, so it is
        // looked up there.
        info.getSupportActionBar().getCustomView().findViewById(R.id.tvOK).performClick();
        assertTrue(h.waitFor(() -> rows(rooms).contains("|Build team|"), 10000));

        // Notifications off: the row's "alerts on" mark goes
        ImageView mark = rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.ivAlarm);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Comparing the drawable's source resource checks which icon is shown, not just that one
        // is.
        assertEquals(R.drawable.btn_chat_menu_noti_on, shadowOf(mark.getDrawable()).getCreatedFromResId());
        longPress(rooms);
        choose(main.getString(R.string.Chat_Room_Menu_AlarmOff));
        assertTrue(h.waitFor(() -> rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.ivAlarm).getVisibility() == View.INVISIBLE, 10000));

        // Leave: after confirming, the room is gone here and Bob is alone in it
        longPress(rooms);
        // Out first asks for confirmation; pressing the positive button of the newest dialog gives
        // it.
        choose(main.getString(R.string.Chat_Room_Menu_Out));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(h.waitFor(() -> rooms.getAdapter().getCount() == 0, 10000));
        JsonObject log = h.server.chats(501).get(h.server.chats(501).size() - 1);
        // The newest server chat of room 501 is the leave record: LogType 11 naming member 101,
        // the one who left.
        assertEquals(11, log.get("LogType").getAsInt());
        assertEquals(101, log.get("MemberKey").getAsLong());
    }

    private void longPress(ListView rooms) {
        // The listener is called directly with a freshly built row at position 0 and id 0, so the
        // top room is the one acted on; pump lets the menu dialog appear.
        rooms.getOnItemLongClickListener().onItemLongClick(rooms, rooms.getAdapter().getView(0, null, rooms), 0, 0);
        h.pump();
    }

    /** Taps the item with that label in the choice dialog shown last. */
    static void choose(String label) {
        // An item matches only when its whole shown text is exactly the label, so an item carrying
        // more text is skipped. The first match is clicked and the search stops; otherwise the
        // failure lists what the dialog offered.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).equals("|" + label + "|")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no " + label + " in " + rows(list));
    }
}
