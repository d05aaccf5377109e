package com.pelvomex.officemessenger.ui.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.draft.MenuType;

import com.google.gson.JsonObject;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.login.ActivityLogin;
import com.pelvomex.officemessenger.ui.main.ActivityMain;
import com.pelvomex.officemessenger.ui.main.OrgTabTest;
import com.pelvomex.officemessenger.ui.main.message.MessageFragment;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import messengerserver.SettingRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings list and its screens, against a server that has a newer app version. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private AppHarness h;
    private ActivityMain main;
    private ActivitySetting s;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Properties p = new Properties();
        p.setProperty("server.currentVersion", "2.0");
        h = AppHarness.start(p);
        main = h.login("alice", "alice123");
        s = SettingScreens.open(h, main);
        list = s.findViewById(R.id.lvSettingList);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void notificationsAreSwitchedAndDetailedAndSentToTheServer() {
        // master switch off: kept, sent (8100), the details row greyed out and not opened
        SettingScreens.flip(h, list, s.getString(R.string.Setting_Noti_Use));
        assertFalse(NotificationHelper.getSettings().isNotificationsEnabled() || MessengerDatabase.getNotifySettings().isNotificationsEnabled());
        assertTrue(h.waitFor(() -> Boolean.FALSE.equals(sent("Noti")), 10000));
        SettingScreens.tap(h, list, s.getString(R.string.Setting_Noti_Info));
        assertTrue(h.started.stream().noneMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(ActivityNotiInfo.class.getName())));
        SettingScreens.flip(h, list, s.getString(R.string.Setting_Noti_Use));
        assertTrue(h.waitFor(() -> Boolean.TRUE.equals(sent("Noti")), 10000));

        SettingScreens.tap(h, list, s.getString(R.string.Setting_Noti_Info));
        ActivityNotiInfo info = (ActivityNotiInfo) h.open(h.next(ActivityNotiInfo.class, 5000));
        ListView rows = info.findViewById(R.id.lvNotiList);
        // chat alerts off
        SettingScreens.tap(h, rows, s.getString(R.string.NotiInfo_Type_Chat));
        assertTrue(h.waitFor(() -> Boolean.FALSE.equals(sent("Chat")), 10000));
        // the sound row shows what a tap changes
        String sound = s.getString(R.string.NotiInfo_Method_Sound);
        boolean before = checked(rows, sound);
        SettingScreens.tap(h, rows, sound);
        assertEquals(!before, checked(rows, sound));
        assertTrue(h.waitFor(() -> Boolean.valueOf(!before).equals(sent("Sound")), 10000));
        // a message type's own alarm (from the server's list) off: kept and sent (8101)
        SettingScreens.tap(h, rows, "Approval requests");
        assertFalse(checked(rows, "Approval requests") || MessengerDatabase.findCustomAlarm(11).isEnabled());
        assertTrue(h.waitFor(() -> Boolean.FALSE.equals(SettingRequests.customAlarm(h.server, 101, 11)), 10000));
        // popup type: chosen in the dialog, the row shows it
        SettingScreens.tap(h, rows, s.getString(R.string.NotiInfo_Method_Popup_Type1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.pump();
        assertTrue(SettingScreens.find(rows, s.getString(R.string.NotiInfo_Method_Popup_Type2)) >= 0);
        assertTrue(h.waitFor(() -> SettingRequests.pushSettings(h.server, 101).get("NotiType").getAsInt() == 1, 10000));
    }

    @Test
    public void fontOrientationAndMemberViewAreKept() {
        // chat font: "Large" is kept and used for chat text
        SettingScreens.tap(h, list, s.getString(R.string.Setting_Chat_Size_Info));
        ActivityChatFontInfo font = (ActivityChatFontInfo) h.open(h.next(ActivityChatFontInfo.class, 5000));
        ListView sizes = font.findViewById(R.id.lvFontSizeList);
        SettingScreens.tap(h, sizes, s.getString(R.string.Setting_Chat_Size_Type3));
        assertEquals(17f, SessionState.getFontSize(), 0);
        assertEquals(2, MessengerDatabase.getChatFontSizeType());
        assertTrue(checked(sizes, s.getString(R.string.Setting_Chat_Size_Type3)) && !checked(sizes, s.getString(R.string.Setting_Chat_Size_Type2)));

        // screen rotation off (with the device's auto-rotate on): portrait
        Settings.System.putInt(s.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        SettingScreens.flip(h, list, s.getString(R.string.Setting_Screen_Orientation_Info));
        assertTrue(SessionState.isScreenPortrait() && AppSettings.isScreenPortrait());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, s.getRequestedOrientation());

        // member label: each choice shows what it says; "name and role" is kept; then the expandable organization view (the main screen restarts)
        SettingScreens.tap(h, list, s.getString(R.string.Setting_View_Member_Type));
        ActivityViewMember view = (ActivityViewMember) h.open(h.next(ActivityViewMember.class, 5000));
        ListView choices = view.findViewById(R.id.lvMemberList);
        for (int p = 1; p <= 4; p++) { // each choice: Alice's row on the organisation tab shows what its label says
            String label = ((TextView) choices.getAdapter().getView(p, null, choices).findViewById(R.id.tvTitle)).getText().toString();
            SettingScreens.tap(h, choices, label);
            EventBus.getDefault().post(new DataChangedEvent(0L));
            String want = "|Alice Kim|" + (label.contains("rank") ? " / Director|" : label.contains("role") ? " / Team Lead|" : "")
                    + (label.contains("rank") && label.contains("role") ? "[Team Lead]|" : "");
            assertTrue(label, h.waitFor(() -> want.equals(AppHarness.texts(OrgTabTest.right(main).getChildAt(0))), 3000));
        }
        SettingScreens.tap(h, choices, s.getString(R.string.Setting_View_Member_Type3));
        assertEquals(2, SessionState.getMemberViewType());
        assertEquals(2, MessengerDatabase.getMemberViewType());
        assertTrue(checked(choices, s.getString(R.string.Setting_View_Member_Type3)));
        SettingScreens.tap(h, choices, s.getString(R.string.Setting_View_Organization_Expandable_List));
        assertEquals(MenuType.EXPENDABLE_LIST, AppSettings.getOrganizationType());
        assertTrue(view.isFinishing());
        assertTrue(h.waitFor(s::isFinishing, 5000));
        h.next(ActivityMain.class, 5000);
    }

    @Test
    public void scrollingTheListChangesNoSetting() {
        // rows scrolled in reuse the switches of rows scrolled out; binding one must not flip a setting
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(40);
            h.pump();
        }
        assertFalse(SessionState.isScreenPortrait() || AppSettings.isScreenPortrait());
        assertFalse(SessionState.hasLockPassword());
        assertTrue(NotificationHelper.getSettings().isNotificationsEnabled());
    }

    @Test
    public void versionPolicyDownloadStatusAndLogOut() throws Exception {
        // the server has 2.0: the update button opens the store page
        SettingScreens.tap(h, list, s.getString(R.string.Setting_Info_Version));
        ActivityVersion version = (ActivityVersion) h.open(h.next(ActivityVersion.class, 5000));
        assertEquals("Ver. 1.0", ((TextView) version.findViewById(R.id.tvVersion)).getText().toString());
        View update = version.findViewById(R.id.btnUpdate);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        h.pump();
        assertTrue(h.started.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())
                && "market://details?id=com.pelvomex.officemessenger.solution".equals(i.getDataString())));

        // the privacy policy page comes from the server over HTTPS
        SettingScreens.tap(h, list, s.getString(R.string.Setting_Info_Privacy_Protect_Policy));
        ActivityPrivacyProtectPolicy policy = (ActivityPrivacyProtectPolicy) h.open(h.next(ActivityPrivacyProtectPolicy.class, 5000));
        String url = shadowOf((WebView) policy.findViewById(R.id.MyWebView)).getLastLoadedUrl();
        assertEquals("https://" + h.server.address() + "/api/web/privacy_protect_policy.html", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy policy"));
        }

        // the server allows mobile downloads
        String status = ((TextView) SettingScreens.row(list, s.getString(R.string.Setting_MobileFileDownload)).findViewById(R.id.tvTitle)).getText().toString();
        assertEquals(s.getString(R.string.Setting_MobileFileDownload) + " " + s.getString(R.string.Setting_MobileFileDownload_On), status);

        // log out: session and PIN cleared, socket closed, the login form
        SessionState.setLockPassword("1234");
        MessengerDatabase.setLockPassword("1234");
        SettingScreens.row(list, s.getString(R.string.Setting_MobileFileDownload)).findViewById(R.id.btnLogout).performClick();
        h.next(ActivityLogin.class, 10000);
        assertEquals(0, SessionState.getMemberKey());
        assertFalse(SessionState.hasLockPassword());
        h.advance(2000);
        assertTrue(h.waitFor(() -> !SettingRequests.isOnline(h.server, 101), 10000));
        MessengerDatabase.open(h.app, 1001, 101);
        assertEquals("", MessengerDatabase.getLockPassword());

        // logged in again, the message tab is built in the new main screen, not the closed one
        h.controller(s).pause().stop().destroy(); // the task the log-out cleared
        h.controller(main).pause().stop().destroy();
        ActivityMain again = h.login("alice", "alice123");
        assertEquals(again, MessageFragment.getInstance().getView().getContext());
    }

    /** A switch of the notification settings the app last sent to the server (8100), or null. */
    private Boolean sent(String name) {
        JsonObject o = SettingRequests.pushSettings(h.server, 101);
        return o == null || !o.has(name) ? null : o.get(name).getAsBoolean();
    }

    /** Whether the row's box, as the list shows it, is ticked; the box must show (a drawable, some width). */
    private boolean checked(ListView rows, String label) {
        int p = SettingScreens.find(rows, label);
        rows.setSelection(p);
        h.pump();
        CheckBox box = rows.getChildAt(p - rows.getFirstVisiblePosition()).findViewById(R.id.ivCheck);
        assertTrue(label, box.getWidth() > 0 && box.getButtonDrawable() != null);
        return box.isChecked();
    }
}
