/*
 * Shows one message from the local database by key, in one of three modes set by the launching
 * intent: received, sent (receive false) or reserved (reserve true). Binding always goes through
 * handler message 610, which is posted at creation, on every MessageListChangedEvent and after an
 * approval action. A message missing locally is therefore requested from the socket service and
 * bound when the list-changed event arrives. The menu dialog reports the chosen label back through
 * onConfirm, which opens the composer, asks for confirmation, or sends the send-now and delete
 * requests.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.util.JsonReader;

import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.MyRichEditor;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.projectlib.event.MessageClosedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.projectlib.message.ReadReceipt;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.socket.SocketService;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.approval.ApprovalInfo;
import com.pelvomex.officemessenger.ui.approval.ContentRequestTask;
import com.pelvomex.officemessenger.ui.main.filelist.ActivityFileList;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import app.util.AppUtils;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

/**
 * One received, sent or reserved message: sender and date, recipient / cc / hidden cc lines with
 * counts, the body, the first attachment, a bookmark toggle and a menu (reply, reply all, forward,
 * resend, delete). An approval message shows the approval page and the approve/reject panel.
 */
public class ActivityMessageView extends BaseActivity implements View.OnClickListener, AlertDialogs.StringCallback, ContentRequestTask.ContentCallback
{
    private final String TAG = ActivityMessageView.class.getSimpleName();

    private AppCompatTextView nameText = null;
    private AppCompatTextView dateText = null;
    AppCompatTextView receiveMemberView = null;
    AppCompatTextView referMemberView = null;
    AppCompatTextView hiddenReferMemberView = null;
    private LinearLayout hiddenReferLayout = null;
    private AppCompatImageButton bookmarkButton = null;
    private MyRichEditor contentEditor = null;
    private LinearLayout fileInfoLayout = null;
    private LinearLayout fileInfoEmptyLayout = null;
    private AppCompatImageView fileIconView = null;
    private AppCompatTextView fileNameText = null;
    private AppCompatTextView fileSizeText = null;
    private AppCompatTextView fileCountText = null;
    private FrameLayout agreeLayout = null;

    /**
     * Key of the shown message, read once from the intent; a missing extra leaves 0, which still
     * takes the lookup and request path.
     */
    private long messageKey = 0;
    /**
     * True unless the intent says otherwise, so a launch without the Receive extra is treated as a
     * received message.
     */
    private boolean receive = true;
    /**
     * Taken from the intent and flipped locally on each bookmark tap; bindMessage never reads it
     * from the stored message, so a rebind shows the last local value.
     */
    private boolean bookmark = false;
    /**
     * Reserved messages use the reserve tables and requests, hide the bookmark, skip the read
     * request and offer only send now and delete in the menu.
     */
    private boolean reserve = false;
    /**
     * Null until a lookup succeeds, and reset to null whenever a rebind finds nothing; the delete
     * path checks it before use.
     */
    MessageItem messageDetail = null;

    @Override
    public void handleScreenMessage(Message msg)
    {
        // 610 binds (again) from the database; a false result closes the screen. 611 closes it.
        if (msg.what == 610) {
            // A false result comes only from the empty file list case, after the header and body
            // have already been set.
            if (!bindMessage()) finish();
        } else if (msg.what == 611) {
            finish();
        }
    }

    /**
     * Returns false only when the message is flagged as having files but none are stored. A
     * message that is not stored yet is requested and returns true; the MessageListChangedEvent
     * that follows the reply binds it.
     */
    private boolean bindMessage()
    {
        messageDetail = reserve ? MessengerDatabase.loadReserveMessage(messageKey) : MessengerDatabase.getMessage(messageKey);

        if (messageDetail == null) {
            // Also before this screen's bind completes, so the running service is used.
            SocketService service = SocketService.getInstance();
            if (service != null) {
                if (reserve) service.requestReservedMessageDetail(messageKey);
                else service.requestMessageDetail(messageKey);
            }
            // Returning true keeps the screen open while the detail is fetched; with no running
            // service nothing is requested, and the views stay unbound until another 610 arrives.
            return true;
        }

        nameText.setText(OrganizationCache.getMember(messageDetail.getSenderKey()).getDisplayLabel());
        dateText.setText(AppUtils.formatTimestamp(messageDetail.getSendDate()));

        // Each line joins display names from its own list, so an empty list leaves the line blank.
        receiveMemberView.setText(memberNames(messageDetail.getReaders()));
        referMemberView.setText(memberNames(messageDetail.getUnreadMembers()));
        // Hidden cc is known only to the sender.
        hiddenReferMemberView.setText(memberNames(messageDetail.getAttachments()));
        // Visible only on a sent or reserved message (receive false) whose third list has entries.
        hiddenReferLayout.setVisibility(receive || messageDetail.getAttachments().isEmpty() ? View.GONE : View.VISIBLE);

        // Drawn from the local flag; reserved messages hide the button, so it can't be toggled
        // there.
        bookmarkButton.setBackgroundResource(bookmark ? R.drawable.mes_b_bookmark_on : R.drawable.mes_b_bookmark_off);
        bookmarkButton.setVisibility(reserve ? View.GONE : View.VISIBLE);

        String html = messageDetail.getHtmlText();
        JsonReader approval = new JsonReader();
        // Both conditions must hold, so a body that is not JSON, or JSON without an ApprovalKey,
        // is shown as HTML; for an approval the last task argument is 1 when received and 0 when
        // sent, and the page comes back through onResult.
        if (approval.parse(html) && !approval.isNull("ApprovalKey")) {
            // Approval messages carry the request, not text; the page comes from the approval server.
            new ContentRequestTask(this, this, approval.getString("Url"), String.valueOf(approval.getLong("ApprovalKey")),
                    approval.getString("ApprovalType"), receive ? 1 : 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            contentEditor.setHtml(html);
        }

        if (messageDetail.isAttachFile())
        {
            // The file list comes from the reserve or the message file table, matching the table
            // the message itself was loaded from.
            ArrayList<OrganizationMemberDetail> fileList = reserve ? MessengerDatabase.getReserveMessageFiles(messageKey) : MessengerDatabase.getMessageFiles(messageKey);
            // A message flagged with files but with none stored makes the caller finish the
            // screen.
            if (fileList.size() == 0) return false;

            // Only the first entry is shown; the count covers the rest. Folders get the folder icon.
            OrganizationMemberDetail item = fileList.get(0);
            fileIconView.setBackgroundResource(item.isEnabled() ? TextUtil.getFileIconSmall(item.getName()) : R.drawable.b_file_folder);
            fileNameText.setText(item.getSubtitle());
            // The size comes from the entry's getSortOrder value, formatted and wrapped in a
            // leading space and parentheses.
            fileSizeText.setText(" (" + GalleryRepository.getInstance().formatFileSize(item.getSortOrder()) + ")");

            String strText = getString(R.string.Message_Receive_File_CountText1) + " ";
            String strNumber = String.valueOf(fileList.size());
            SpannableStringBuilder ssb = new SpannableStringBuilder(strText + strNumber + getString(R.string.Message_Receive_File_CountText2));
            // Only the number is coloured: the span starts after the first text and its trailing
            // space and covers the digits, e.g. a 5-character strText and 12 files give offsets 5
            // to 7.
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.Message_Receive_FileCount)), strText.length(), strText.length() + strNumber.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fileCountText.setText(ssb);

            fileInfoLayout.setVisibility(View.VISIBLE);
            // Both file layouts are shown or hidden together.
            fileInfoEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            fileInfoLayout.setVisibility(View.GONE);
            fileInfoEmptyLayout.setVisibility(View.GONE);
        }

        // An unread received message is marked read; the read reply updates the lists.
        if (receive && !reserve && !readByMe(messageDetail)) {
            // The read request is sent to SocketService as a started-service intent; because every
            // rebind checks again, it repeats on each 610 until the stored lists show the current
            // member as read.
            Intent intent = new Intent(this, SocketService.class);
            intent.setAction("Intent_Message_Read");
            intent.putExtra("Intent_Message_Read_MessageKey", messageKey);
            startService(intent);
        }

        return true;
    }

    private static boolean readByMe(MessageItem message)
    {
        // The three lists are searched in order and the first entry with the logged-in member's
        // key decides, so a duplicate later in the lists is ignored.
        ArrayList<ReadReceipt> all = new ArrayList<>(message.getReaders());
        all.addAll(message.getUnreadMembers());
        all.addAll(message.getAttachments());
        for (ReadReceipt member : all) {
            if (member.getUserKey() == SessionState.getMemberKey()) return member.isRead();
        }
        // A member not listed counts as unread, so a received message that doesn't list the
        // current member sends a read request on each bind.
        return false;
    }

    private static String memberNames(ArrayList<ReadReceipt> members)
    {
        StringBuilder names = new StringBuilder();
        for (ReadReceipt member : members) {
            // The separator goes before every name but the first; an empty list yields an empty
            // string.
            if (names.length() > 0) names.append(", ");
            names.append(OrganizationCache.getMember(member.getUserKey()).getDisplayLabel());
        }
        return names.toString();
    }

    /**
     * Rebinds the message; the approval panel calls it after an approve or reject.
     */
    void bindSocket()
    {
        // Posted, not called, so the rebind runs on the handler like every other bind.
        handler.sendEmptyMessage(610);
    }

    @Override
    public void onResult(ApprovalInfo approvalInfo)
    {
        // A result that arrives after the screen started closing is dropped.
        if (isFinishing()) return;
        // The returned page is shown whether or not the request succeeded.
        contentEditor.setHtml(approvalInfo.html);
        // The panel is shown only for a request that could be loaded.
        if (approvalInfo.success) {
            agreeLayout.setVisibility(View.VISIBLE);
            // The fragment replaces any earlier panel in the same container, so a later result
            // leaves only one panel; commitAllowingStateLoss avoids an exception when state is
            // already saved.
            getFragmentManager().beginTransaction().replace(R.id.fl_agree_message, AgreeMessageFragment.newInstance(approvalInfo)).commitAllowingStateLoss();
        } else {
            agreeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPermissionResult(boolean result, int reqType)
    {

    }

    @Override
    public void onConfirm(String strSelect)
    {
        // Compared against the same localized labels onClick puts in the menu; composer types 1 to
        // 4 follow the order of these branches.
        if (getString(R.string.Message_Receive_Menu_Answer).equals(strSelect)) {
            openComposer(1);
        } else if (getString(R.string.Message_Receive_Menu_AllAnswer).equals(strSelect)) {
            openComposer(2);
        } else if (getString(R.string.Message_Receive_Menu_Forwarding).equals(strSelect)) {
            openComposer(3);
        } else if (getString(R.string.Message_Receive_Menu_Resend).equals(strSelect)) {
            openComposer(4);
        } else if (getString(R.string.Message_Receive_Menu_Delete).equals(strSelect)) {
            // Delete only opens a confirmation. The deletion itself runs on "DeleteOk".
            if (reserve) AlertDialogs.showReserveDelete(this, this);
            else AlertDialogs.showMessageDelete(this, this);
        } else if (getString(R.string.Message_Reserve_Send_Alert_Ok_Text).equals(strSelect)) {
            AlertDialogs.showReserveSend(this, this);
        } else if ("ReserveMessageSendNowOK".equals(strSelect)) {
            // With no bound service the confirmation does nothing, and no loading indicator is
            // left showing.
            if (socketService == null) return;
            showLoading();
            // Sent now; the reply closes the screen through MessageClosedEvent.
            socketService.sendReservedMessageNow(messageKey);
        } else if ("DeleteOk".equals(strSelect)) {
            if (socketService == null || messageDetail == null) return;
            showLoading();
            // The reply closes the screen through MessageClosedEvent.
            if (reserve) {
                socketService.deleteReservedMessage(messageKey);
            } else if (receive) {
                // The received-message delete takes parallel lists, so index 0 of keys and files
                // both describe this one message.
                ArrayList<Long> keys = new ArrayList<>();
                keys.add(messageKey);
                ArrayList<Boolean> files = new ArrayList<>();
                files.add(messageDetail.isAttachFile());
                socketService.deleteReceivedMessages(keys, files);
            } else {
                socketService.deleteSentMessage(messageKey, messageDetail.isAttachFile());
            }
        }
    }

    private void openComposer(int type)
    {
        Intent intent = new Intent(this, ActivityMessageSend.class);
        intent.putExtra("Type", type);
        intent.putExtra("MessageKey", messageKey);
        startActivity(intent);
        // The viewer closes once the composer starts, so leaving the composer doesn't return here.
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored while loading shows, i.e. while a send-now or delete waits for its
        // reply.
        if (isLoadingShowing()) return;
        finish();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.ibBack) {
            finish();
        } else if (id == R.id.lvMenuInfo) {
            // These labels must match the strings compared in onConfirm.
            CharSequence[] items;
            if (reserve) {
                items = new CharSequence[]{getString(R.string.Message_Reserve_Send_Alert_Ok_Text), getString(R.string.Message_Receive_Menu_Delete)};
            } else if (receive) {
                items = new CharSequence[]{getString(R.string.Message_Receive_Menu_Answer), getString(R.string.Message_Receive_Menu_AllAnswer),
                        getString(R.string.Message_Receive_Menu_Forwarding), getString(R.string.Message_Receive_Menu_Delete)};
            } else {
                items = new CharSequence[]{getString(R.string.Message_Receive_Menu_Resend), getString(R.string.Message_Receive_Menu_Forwarding),
                        getString(R.string.Message_Receive_Menu_Delete)};
            }
            AlertDialogs.showSequenceChoice(this, this, items);
        } else if (id == R.id.ibBookMark) {
            // A tap while the chat is down does nothing; otherwise the flag flips and the icon
            // updates at once, without waiting for a reply.
            if (socketService == null || !socketService.isChatConnected()) return;
            bookmark = !bookmark;
            if (receive) socketService.setReceivedMessageBookmark(messageKey, bookmark);
            else socketService.setSentMessageBookmark(messageKey, bookmark);
            bookmarkButton.setBackgroundResource(bookmark ? R.drawable.mes_b_bookmark_on : R.drawable.mes_b_bookmark_off);
        } else if (id == R.id.llReceiveMember || id == R.id.llReferMember) {
            // The sender sees every recipient with the read time.
            if (receive || reserve) return;
            Intent intent = new Intent(this, ActivityMessageMemberList.class);
            intent.putExtra("Title", getString(id == R.id.llReceiveMember ? R.string.Message_Receive_ReceiveMember : R.string.Message_Receive_ReferMember));
            intent.putExtra("MessageKey", messageKey);
            // Both member lines open the same list with the same key and type, and differ only in
            // the title.
            intent.putExtra("Type", 5);
            startActivity(intent);
        } else if (id == R.id.llFileInfo) {
            Intent intent = new Intent(this, ActivityFileList.class);
            intent.putExtra("Key", messageKey);
            intent.putExtra("Type", 2);
            // Passes the message key and reserve flag, the same pair bindMessage uses to choose
            // its file table.
            intent.putExtra("Reserve", reserve);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_message_view);
        super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            View v = LayoutInflater.from(this).inflate(R.layout.actionbar_common, null);
            ab.setCustomView(v);

            AppCompatImageButton btnBack = v.findViewById(R.id.ibBack);
            btnBack.setOnClickListener(this);

            AppCompatTextView textTitle = v.findViewById(R.id.tvTitle);
            textTitle.setText(getString(R.string.Message_Title));
        }

        Intent intent = getIntent();
        if (intent != null) {
            messageKey = intent.getLongExtra("MessageKey", 0);
            receive = intent.getBooleanExtra("Receive", true);
            intent.getStringExtra("SearchText");
            bookmark = intent.getBooleanExtra("BookMark", false);
            reserve = intent.getBooleanExtra("Reserve", false);
            // After removal, any later read of this intent's key gets 0.
            intent.removeExtra("MessageKey");
        }

        nameText = findViewById(R.id.tvName);
        dateText = findViewById(R.id.tvDate);

        receiveMemberView = findViewById(R.id.tvReceiveMember);
        referMemberView = findViewById(R.id.tvReferMember);
        hiddenReferMemberView = findViewById(R.id.tvHiddenReferMember);
        hiddenReferLayout = findViewById(R.id.llHiddenReferMember);
        findViewById(R.id.llReceiveMember).setOnClickListener(this);
        findViewById(R.id.llReferMember).setOnClickListener(this);

        // Each count shows only while its member line is cut off.
        AppCompatTextView receiveCount = findViewById(R.id.tvReceiveMember_cnt);
        receiveMemberView.getViewTreeObserver().addOnGlobalLayoutListener(new ReadCountLayoutListener(this, receiveCount));
        AppCompatTextView referCount = findViewById(R.id.tvReferMember_cnt);
        referMemberView.getViewTreeObserver().addOnGlobalLayoutListener(new CountLayoutListener(this, referCount));
        AppCompatTextView hiddenReferCount = findViewById(R.id.tvHiddenReferMember_cnt);
        hiddenReferMemberView.getViewTreeObserver().addOnGlobalLayoutListener(new SentCountLayoutListener(this, hiddenReferCount));

        bookmarkButton = findViewById(R.id.ibBookMark);
        bookmarkButton.setOnClickListener(this);
        AppCompatImageView menuButton = findViewById(R.id.lvMenuInfo);
        menuButton.setOnClickListener(this);
        findViewById(R.id.ivDelete).setOnClickListener(new DeleteClickListener(this));

        contentEditor = findViewById(R.id.etContents);
        // Read-only, because the editor only displays the body or the approval page.
        contentEditor.setInputEnabled(false);

        fileInfoLayout = findViewById(R.id.llFileInfo);
        fileInfoLayout.setOnClickListener(this);
        fileInfoEmptyLayout = findViewById(R.id.llFileInfoEmpty);
        fileIconView = findViewById(R.id.ivFileIcon);
        fileNameText = findViewById(R.id.tvFileName);
        fileSizeText = findViewById(R.id.tvFileSize);
        fileCountText = findViewById(R.id.tvFileCount);

        agreeLayout = findViewById(R.id.fl_agree_message);
        // Hidden until onResult reports an approval request that could be loaded.
        agreeLayout.setVisibility(View.GONE);

        // Posted rather than called, so the first bind runs after onCreate returns, once every
        // view above is assigned.
        handler.sendEmptyMessage(610);
    }

    // EventBus events
    @Subscribe
    public void onEventBackgroundThread(MessageListChangedEvent event)
    {
        // Subscribe without a thread mode runs on the posting thread, so the view work is handed
        // to the handler instead of being done here.
        handler.sendEmptyMessage(610);
    }

    @Subscribe
    public void onEventBackgroundThread(MessageClosedEvent event)
    {
        // Closing also goes through the handler, so finish runs on the handler's thread and not on
        // the poster's.
        handler.sendEmptyMessage(611);
    }
}
