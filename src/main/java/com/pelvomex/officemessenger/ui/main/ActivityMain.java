/*
 * Hosts the main screen: five tab pages in a ViewPager whose tab titles are icons, and an action
 * bar rebuilt for whichever tab is active. onCreate builds the pages, opens any pending drafts,
 * and opens a chat, message or notice screen named in the launching intent's Type/Key extras. It
 * also forwards shared files or text to ActivityShare. setTabActive is the shared step that marks
 * a tab, redraws its icon and title bar, and sets notification muting. Subscribed events either
 * hand work to the handler, whose codes handleScreenMessage maps to badge or tab refreshes, or act
 * on the socket service and start screens directly.
 */
package com.pelvomex.officemessenger.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.draft.MenuType;
import app.draft.ShareMode;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.SwipeTouchListener;
import com.pelvomex.officemessenger.projectlib.event.ActionEvent;
import com.pelvomex.officemessenger.projectlib.event.BadgeRefreshEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatRoomEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageSendEvent;
import com.pelvomex.officemessenger.projectlib.event.NoticePopupEvent;
import com.pelvomex.officemessenger.projectlib.event.OrientationEvent;
import com.pelvomex.officemessenger.projectlib.event.ReloadEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomMessageEvent;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewItem;
import com.pelvomex.officemessenger.socket.SocketService;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.main.etc.EtcFragment;
import com.pelvomex.officemessenger.ui.main.filebox.FileBoxFragment;
import com.pelvomex.officemessenger.ui.main.orgadapter.MemberOrganizationFragment;
import com.pelvomex.officemessenger.ui.main.organization2.OrgTreeListFragment;
import com.pelvomex.officemessenger.ui.main.chat.ActivityChat;
import com.pelvomex.officemessenger.ui.main.chat.ChatRoomListFragment;
import com.pelvomex.officemessenger.ui.main.fileexplorer.ActivityFileExplorer;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageSend;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageView;
import com.pelvomex.officemessenger.ui.main.message.MessageFragment;
import com.pelvomex.officemessenger.ui.main.mynote.ActivityMyNoteSend;
import com.pelvomex.officemessenger.ui.main.notice.ActivityNoticeView;
import com.pelvomex.officemessenger.ui.main.notice.popup.ActivityNoticePopup;
import com.pelvomex.officemessenger.ui.main.setting.ActivitySetting;
import com.pelvomex.officemessenger.ui.selectMember.ActivitySelectMember;
import com.pelvomex.officemessenger.ui.share.ActivityShare;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import app.util.AppUtils;

public class ActivityMain extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
{
    private final String TAG = ActivityMain.class.getSimpleName();

    /**
     * These indexes must match the order of the addTab calls in onCreate, because the adapter, the
     * TabLayout and the stored tab position all address tabs by list position.
     */
    private final int tabOrganization = 0;
    private final int tabChat = 1;
    private final int tabMessage = 2;
    private final int tabFileBox = 3;
    private final int tabSetting = 4;

    private AppBarLayout appBar = null;
    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    MainPagerAdapter pagerAdapter = null;
    /**
     * Set only when the member organization page is used instead of OrgTreeListFragment;
     * MainTouchCallback reads it and skips its work when it is null.
     */
    MemberOrganizationFragment organizationFragment = null;
    /**
     * Time of the back press that showed the exit snackbar. It starts at 0, so the first back
     * press always shows the snackbar.
     */
    private long lastBackPressTime = 0L;

    @Override
    public void onPermissionResult(boolean granted, int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        // 탭 설정
        this.appBar = (AppBarLayout) findViewById(R.id.appbar);
        setSupportActionBar((Toolbar) findViewById(com.google.android.gms.R.id.toolbar));
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        Fragment fragment = null;
        // The first page depends on the configured organization type; its index is still
        // tabOrganization either way.
        if (AppSettings.getOrganizationType() == MenuType.EXPENDABLE_LIST)
            // 조직도
            fragment = OrgTreeListFragment.newInstance();
        else {
            this.organizationFragment = MemberOrganizationFragment.newInstance(false);
            fragment = this.organizationFragment;
        }

        this.pagerAdapter.addTab(fragment, R.drawable.menu_icon01_on, R.drawable.menu_icon01, R.drawable.menu_icon01_on, R.drawable.menu_icon01);
        this.pagerAdapter.addTab(ChatRoomListFragment.getInstance(), R.drawable.menu_icon02_on, R.drawable.menu_icon02, R.drawable.menu_icon02_on_n, R.drawable.menu_icon02_n);
        this.pagerAdapter.addTab(MessageFragment.getInstance(), R.drawable.menu_icon03_on, R.drawable.menu_icon03, R.drawable.menu_icon03_on_n, R.drawable.menu_icon03_n);
        this.pagerAdapter.addTab(FileBoxFragment.getInstance(), R.drawable.menu_icon04_on, R.drawable.menu_icon04, R.drawable.menu_icon04_on_n, R.drawable.menu_icon04_n);
        this.pagerAdapter.addTab(EtcFragment.newInstance(), R.drawable.menu_icon05_on, R.drawable.menu_icon05, R.drawable.menu_icon05_on_n, R.drawable.menu_icon05_n);

        this.viewPager.setAdapter(this.pagerAdapter);

        this.tabLayout.setupWithViewPager(this.viewPager);

        // With five pages, a limit of 5 keeps every other page alive, so switching tabs does not
        // recreate fragments.
        this.viewPager.setOffscreenPageLimit(5);
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.viewPager.setOnTouchListener(new SwipeTouchListener(this, new MainTouchCallback(this)));
        this.tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));
        // Starts from the stored tab position; a Type extra in the intent below can replace it.
        int tab = AppSettings.getTabPosition();
        String new_message = AppSettings.getMessageDraft();
        String new_note = AppSettings.getNoteDraft();

        // Each non-null draft opens its editor, so both editors can be started when both drafts
        // exist.
        if (new_message != null)
            startActivity(new Intent(this, ActivityMessageSend.class));
        if (new_note != null)
            startActivity(new Intent(this, ActivityMyNoteSend.class));

        // 인텐트의 Type/Key에 해당하는 화면 열기
        final Intent intent = getIntent();
        if (intent != null) {
            // 6 is the "no target" default. Type 1 opens a chat room and selects tabChat, 0 opens
            // a received message and selects tabMessage, and 2 opens a notice and selects
            // tabSetting; any other value changes nothing.
            int type = intent.getIntExtra("Type", 6);
            if (type != 6) {
                long key = intent.getLongExtra("Key", 0L);
                // The extras are removed so later reads of this intent do not reopen the same
                // screen.
                intent.removeExtra("Type");
                intent.removeExtra("Key");

                if (type == 1) {
                    tab = tabChat;
                    Intent itt = new Intent(this, ActivityChat.class);
                    itt.putExtra("RoomKey", key);
                    startActivity(itt);
                }
                else if (type == 0) {
                    tab = tabMessage;
                    Intent itt = new Intent(this, ActivityMessageView.class);
                    itt.putExtra("MessageKey", key);
                    itt.putExtra("Receive", true);
                    startActivity(itt);
                }
                if (type == 2) {
                    tab = tabSetting;
                    Intent itt = new Intent(this, ActivityNoticeView.class);
                    itt.putExtra("NoticeKey", key);
                    startActivity(itt);
                }
            }

            // Shared content is handled on a fresh create as well as in onNewIntent.
            if (savedInstanceState == null)
                handleShareIntent(intent);
        }

        // The tab listener ignores a position equal to the stored one, so the stored tab is
        // activated here directly to draw its icon and action bar.
        setTabActive(tab, true);
        viewPager.setCurrentItem(tab);

        updateBadges();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleShareIntent(intent);
    }

    private void handleShareIntent(Intent intent) {
        if (intent == null)
            return;

        // Both extras are read and then removed before the check, so an intent is forwarded to
        // ActivityShare at most once.
        ArrayList<String> arrFile = intent.getStringArrayListExtra("Intent_Share_file");
        String strText = intent.getStringExtra("Intent_Share_text");
        intent.removeExtra("Intent_Share_file");
        intent.removeExtra("Intent_Share_text");

        // Forwards when there is at least one file or non-empty text; an empty file list with
        // empty text does nothing.
        if ((arrFile != null && arrFile.size() > 0) || !TextUtils.isEmpty(strText)) {
            overridePendingTransition(0, 0);
            Intent itt = new Intent(this, ActivityShare.class);
            itt.putExtra("Intent_Share_file", arrFile);
            itt.putExtra("Intent_Share_text", strText);
            startActivity(itt);
        }
    }

    @Override
    public void onBackPressed() {
        if (isLoadingShowing())
            return;

        // A second press within 2000 ms exits. For example, a press at 10000 ms records 10000 and
        // shows the snackbar; a press at 11500 ms takes the exit path; a press at 12500 ms would
        // instead show the snackbar again and record 12500.
        if (System.currentTimeMillis() > this.lastBackPressTime + 2000) {
            this.lastBackPressTime = System.currentTimeMillis();

            Snackbar snackbar = Snackbar.make(this.viewPager, getString(R.string.app_finish_cancel_snackbar_check), 1500);
            snackbar.show();
        }
        else {
            // When bound, the socket service is released directly; otherwise SocketService is
            // started with the Intent_ChatRemove action instead.
            if (isSocketBound())
                socketService.release();
            else {
                Intent itt = new Intent(OMMan.getAppContext(), SocketService.class);
                itt.setAction("Intent_ChatRemove");
                startService(itt);
            }
            if (System.currentTimeMillis() <= this.lastBackPressTime + 2000)
                finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the menu icon in the action bar that setTabActive inflates; what it does depends
        // on the selected tab.
        int tabIndex = this.pagerAdapter.getSelectedTab();

        if (tabIndex == tabOrganization) { // 조직 선택 메뉴
            PopupMenu popup = new PopupMenu(this, v);
            popup.setOnMenuItemClickListener(this);

            for (int nn = 0; nn < OrganizationCache.getOrganizationCount(); nn++) {
                OrganizationViewItem item = OrganizationCache.getOrganization(nn);
                if (item == null)
                    continue;
                // Each menu item id is the cache index of its organization. Null entries are
                // skipped, so ids can have gaps, and onMenuItemClick stores the id as the selected
                // index.
                popup.getMenu().add(0, nn, 0, item.getName() + " " + item.getKey());
            }

            popup.show();
        }
        else if (tabIndex == tabChat) {
            // When secret chat is allowed, a popup offers item 0 (normal) and item 1 (secret).
            // Otherwise member selection opens at once with RoomType 1, the same as choosing item
            // 0.
            if (SessionState.isSecretChatAllowed()) {
                PopupMenu popup = new PopupMenu(this, v);
                popup.setOnMenuItemClickListener(this);
                popup.getMenu().add(0, 0, 0, getString(R.string.Chat_ChatNormal));
                popup.getMenu().add(0, 1, 0, getString(R.string.Chat_ChatSecret));

                popup.show();
            }
            else {
                Intent intent = new Intent(this, ActivitySelectMember.class);
                intent.putExtra("Title", getString(R.string.Chat_Title_NewChat));
                intent.putExtra("RoomType", 1);
                startActivityForResult(intent, 71);
            }
        }
        else if (tabIndex == tabMessage) {
            startActivity(new Intent(this, ActivityMessageSend.class));
        }
        else if (tabIndex == tabFileBox) {
            Intent intent = new Intent(this, ActivityFileExplorer.class);
            intent.putExtra("Mode", true);
            intent.putExtra("FolderName", "");
            startActivity(intent);
        }
        else if (tabIndex == tabSetting) {
            startActivity(new Intent(this, ActivitySetting.class));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The item id carries either the organization index or the chat kind, depending on the
        // selected tab.
        int groupId = item.getItemId();
        int tabIndex = this.pagerAdapter.getSelectedTab();

        if (tabIndex == tabOrganization) {
            // The chosen index is stored and cached before the title is redrawn, because
            // setTabActive reads it back through getSelectedIndex.
            MessengerDatabase.updateOrgIndex(groupId);
            OrganizationCache.setSelectedIndex(groupId);

            setTabActive(tabOrganization, true);
            // Broadcasts code 2100 after the organization change; this class does not handle that
            // code itself.
            EventBus.getDefault().post(new ActionEvent(2100));
        }
        else if (tabIndex == tabChat) {
            if (groupId == 0) {
                Intent intent = new Intent(this, ActivitySelectMember.class);
                intent.putExtra("Title", getString(R.string.Chat_Title_NewChat));
                intent.putExtra("RoomType", 1);
                startActivityForResult(intent, 71);
            }
            else if (groupId == 1) {
                Intent intent = new Intent(this, ActivitySelectMember.class);
                intent.putExtra("Title", getString(R.string.Chat_Title_NewChat));
                // Item 1 is the secret-chat choice and requests RoomType 2. Both choices return to
                // onActivityResult with request code 71.
                intent.putExtra("RoomType", 2);
                startActivityForResult(intent, 71);
            }
        }
        else if (tabIndex == tabMessage) {
            startActivity(new Intent(this, ActivityMessageSend.class));
        }

        // Returning false reports the click as not consumed.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                int type = data.getIntExtra("Type", 0);

                data.removeExtra("Type");

                // Type 11 switches to the message tab and 12 to the settings tab; other types only
                // have their extra removed.
                if (11 == type) {
                    ActivityMain.this.setTabActive(tabMessage, true);
                    viewPager.setCurrentItem(tabMessage);
                }
                else if (12 == type) {
                    ActivityMain.this.setTabActive(tabSetting, true);
                    viewPager.setCurrentItem(tabSetting);
                }
            }
            else if (requestCode == 71) {
                // Member keys come back as strings and are parsed as longs when a single member is
                // chosen.
                ArrayList<String> arrKey = data.getStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString());
                int type = data.getIntExtra("RoomType", 1);

                if (arrKey.size() == 0)
                    return;
                // With exactly one member, an existing room is reused when findDirectRoomKey
                // returns a nonzero key. With zero it falls through, so a single member with no
                // room, or several members, always gets a new room.
                if (arrKey.size() == 1) {
                    long key = MessengerDatabase.findDirectRoomKey(type, Long.parseLong(arrKey.get(0)));
                    if (key != 0L) {
                        Intent intent = new Intent(this, ActivityChat.class);
                        intent.putExtra("RoomKey", key);
                        intent.putExtra("RoomType", type);
                        startActivity(intent);

                        return;
                    }
                }

                Intent intent = new Intent(this, ActivityChat.class);
                intent.putExtra("New", true);
                intent.putExtra("MemberKey", arrKey);
                intent.putExtra("RoomType", type);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen unmutes both kinds of notification; onResume mutes them again to
        // match the current tab.
        NotificationHelper.setChatMuted(false);
        NotificationHelper.setMessageMuted(false);

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (pagerAdapter != null) {
            int tab_pos = pagerAdapter.getSelectedTab();
            if (tab_pos == tabChat)
                NotificationHelper.setChatMuted(true);
            else if (tab_pos == tabMessage) {
                SessionState.setNewMessage(false);
                // The message tab's mute state comes from the boolean returned by
                // MessageFragment's handleBackPressed, the same value setTabActive uses.
                NotificationHelper.setMessageMuted(MessageFragment.getInstance().handleBackPressed());
            }
            else if (tab_pos == tabFileBox)
                SessionState.setAudioEnabled(false);
        }

        super.onResume();
    }

    /**
     * Any count above zero highlights its tab. The notice count highlights tabSetting, not
     * tabFileBox. The app badge shows the sum of the three counts.
     */
    private void updateBadges() {
        // For example, 3 unread chats, 0 messages and 2 notices highlight the chat and settings
        // tabs and set the app badge to 5.
        int nChat = MessengerDatabase.getTotalUnreadCount();
        int nMessage = SessionState.getUnreadMessageCount();
        int nNotice = SessionState.getUnreadNoticeCount();

        this.pagerAdapter.setTabHighlight(tabChat, nChat > 0);
        this.pagerAdapter.setTabHighlight(tabMessage, nMessage > 0);
        this.pagerAdapter.setTabHighlight(tabSetting, nNotice > 0);
        // Notifying the adapter makes the TabLayout rebuild its tabs from getPageTitle, so the new
        // highlight icons appear.
        this.pagerAdapter.notifyDataSetChanged();

        NotificationHelper.updateBadgeCount(nChat + nMessage + nNotice);
    }

    @Subscribe
    public void onEventBackgroundThread(BadgeRefreshEvent event) {
        // Only posts code 11; handleScreenMessage then runs updateBadges.
        this.handler.sendEmptyMessage(11);
    }

    @Subscribe
    public void onEventBackgroundThread(ActionEvent event) {
        // Code 2900 becomes handler code 100, which redraws the selected tab.
        if (event.getCode() == 2900)
            this.handler.sendEmptyMessage(100);
    }

    @Subscribe
    public void onEventBackgroundThread(MessageSendEvent event) {
        if (event.isCompleted()) {
            int ext = AppUtils.getFileTypeCode(AppUtils.getFileExtension(event.getFileName()));
            int result_type;
            // File type code 8 maps to chat type 22, 7 to 21, and every other code to 20.
            if (ext == 8)
                result_type = 22;
            else if (ext == 7)
                result_type = 21;
            else
                result_type = 20;

            // With receivers the file is sent by creating a new room (room type 1) with the chat;
            // without them it is sent to the event's existing room key.
            if (event.getReceivers() != null)
                this.socketService.createRoomWithChat(event.getTag(), 1, event.getReceivers(), result_type, event.getFileName(), 0L, event.getFileKey());
            else
                this.socketService.sendChat(event.getRoomKey(), event.getFileName(), result_type, 0L, event.getFileKey());

            EventBus.getDefault().post(new ChatRoomEvent(0L));
        }
    }

    @Subscribe
    public void onEventBackgroundThread(RoomMessageEvent event) {
        ArrayList<Long> arrFileKeys = event.getFileKeys();
        String text = event.getText();
        int index = event.getIndex();

        // Each file key is passed on in list order, with the same text and index.
        for (int nn = 0; nn < arrFileKeys.size(); nn++) {
            long key = arrFileKeys.get(nn);
            // The same event flag is read for every key, so all keys go through one download
            // method.
            if (event.isFile())
                this.socketService.downloadFolderFile(key, text, index);
            else
                this.socketService.downloadReserveFolderFile(key, text, index);
        }
    }

    @Override
    public void handleScreenMessage(Message msg) {
        if (msg.what == 11)
            updateBadges();
        else if (msg.what == 100)
            setTabActive(this.pagerAdapter.getSelectedTab(), true);
    }

    void setTabActive(int index, boolean active) {
        // The adapter records the position as selected only when active is true; deactivation only
        // clears that entry's selected icon.
        this.pagerAdapter.setSelectedTab(index, active);

        TabLayout.Tab tab = this.tabLayout.getTabAt(index);
        // The tab text is reset to the icon span so the selected or unselected icon matches the
        // new state.
        if (tab != null)
            tab.setText(this.pagerAdapter.getPageTitle(index));

        if (active) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // A new action bar view is inflated on each activation, and its menu icon is wired
                // to onClick.
                View view = LayoutInflater.from(this).inflate(R.layout.actionbar_main, null);
                actionBar.setCustomView(view);

                AppCompatTextView tvTitle = (AppCompatTextView) view.findViewById(R.id.tvTitle);
                AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.ivMenu);
                imageView.setOnClickListener(this);

                boolean showChat = false;
                boolean showMessage = false;
                if (index == tabOrganization) {
                    // The selected index is the index of the chosen organization. If no item is
                    // found there, the title is left empty.
                    OrganizationViewItem item = OrganizationCache.getOrganization(OrganizationCache.getSelectedIndex());
                    if (item != null) {
                        String grpNm = item.getName();
                        String text = grpNm + " " + String.valueOf(item.getKey());
                        SpannableStringBuilder sp = new SpannableStringBuilder(text);
                        // The name is drawn white and the key, after one space, in the
                        // organization title color. For a name "Sales" with key 12, the text is
                        // "Sales 12", white over 0–5 and colored over 6–8.
                        sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, grpNm.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.Organization_Title)), grpNm.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tvTitle.setText(sp);
                    }

                    imageView.setImageResource(R.drawable.top_btn_list_normal);
                }
                else if (index == tabChat) {
                    showChat = true;
                    tvTitle.setText(getString(R.string.Chat_Title));

                    // When room creation is off, the click listener is removed and the icon stays
                    // the layout default.
                    if (SessionState.isRoomCreateAllowed())
                        imageView.setImageResource(R.drawable.top_btn_chat);
                    else
                        imageView.setOnClickListener(null);
                }
                else if (index == tabMessage) {
                    SessionState.setNewMessage(true);
                    showMessage = MessageFragment.getInstance().handleBackPressed();

                    tvTitle.setText(getString(R.string.Message_Title));

                    if (SessionState.isRoomCreateAllowed())
                        imageView.setImageResource(R.drawable.top_btn_edit);
                    else
                        imageView.setOnClickListener(null);

                    // Sent messages are requested only when the service exists, no contacts are
                    // loaded and the session is not logged in.
                    if (this.socketService != null && SessionState.getContacts().size() == 0 && !SessionState.isLoggedIn())
                        this.socketService.requestSentMessages();
                }
                else if (index == tabFileBox) {
                    SessionState.setAudioEnabled(true);
                    FileBoxFragment.getInstance().clearSearchText();

                    tvTitle.setText(getString(R.string.FileBox_Title));
                    imageView.setImageResource(R.drawable.top_btn_fileview);

                    // Sent files are requested only when the service exists, no items are selected
                    // and nothing is pending.
                    if (this.socketService != null && SessionState.getSelectedItems().size() == 0 && !SessionState.hasPending())
                        this.socketService.requestSentFiles();
                }
                else if (index == tabSetting) {
                    tvTitle.setText(getString(R.string.Etc_Title));
                    imageView.setImageResource(R.drawable.top_btn_setting);
                }

                // Chat notifications are muted only on the chat tab and message notifications only
                // on the message tab; every other tab unmutes both.
                NotificationHelper.setChatMuted(showChat);
                NotificationHelper.setMessageMuted(showMessage);
            }
        }
    }

    @Subscribe
    public void onEventBackgroundThread(NoticePopupEvent event) {
        if (event != null) {
            // A popup is opened only when both the title and the contents are present.
            if (event.getTitle() != null && event.getContents() != null) {
                Intent itt = new Intent(this, ActivityNoticePopup.class);
                itt.putExtra("PopupTitle", event.getTitle());
                itt.putExtra("PopupContents", event.getContents());
                startActivity(itt);
            }
        }
    }

    @Subscribe
    public void onEventBackgroundThread(ReloadEvent event) {
        overridePendingTransition(0, 0);
        // The stored position is reset so the restarted activity opens on the organization tab;
        // the same intent is reused and both transitions are disabled.
        AppSettings.setTabPosition(tabOrganization);
        Intent itt = getIntent();
        finish();
        startActivity(itt);
        overridePendingTransition(0, 0);
    }

    @Subscribe
    public void onEventBackgroundThread(OrientationEvent event) {
        // Portrait is forced when system auto-rotate is off (a missing setting reads as 0) or
        // screen-portrait mode is on; otherwise orientation follows the sensor.
        if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (SessionState.isScreenPortrait())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
