/*
 * Runs the screen where a user writes and sends a rich-text message with recipients, attachments,
 * optional scheduling and a read-receipt flag, and can reply to, forward or resend an existing
 * message. onCreate wires the views, reads intent extras, posts handler message 3 so that
 * loadSourceMessage fills the form for the chosen message type, and restores any saved draft.
 * Pressing send measures the attachments and enters validateAndSend. That method issues one
 * request at a time: a reservation check, then one file upload or existing-file key per call, then
 * the message itself. Each upload or reservation event appends its result and calls
 * validateAndSend again. The member lists, filePaths, fileShares and uploadedKeys are shared by
 * all of these paths, and onSaveInstanceState and restoreDraft round-trip them through a JSON
 * draft.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.MyRichEditor;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.RestrictedTimePickerDialog;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonData;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.projectlib.message.ReadReceipt;
import com.pelvomex.officemessenger.projectlib.state.InputFileHolder;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.event.FileUploadedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.ReserveResultEvent;
import com.pelvomex.officemessenger.projectlib.event.UploadFinishedEvent;
import com.pelvomex.officemessenger.projectlib.event.UploadProgressEvent;
import com.pelvomex.officemessenger.projectlib.event.UploadedKeyEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.main.chat.EmoticonGridAdapter;
import com.pelvomex.officemessenger.ui.main.chat.EmoticonPopup;
import com.pelvomex.officemessenger.ui.main.fileexplorer.ActivityFileExplorer;
import com.pelvomex.officemessenger.ui.main.filelist.ActivityFileList;
import com.pelvomex.officemessenger.ui.main.gallery.ActivityGallery;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryItem;
import com.pelvomex.officemessenger.ui.main.messageeditor.ActivityMessageEditor;
import com.pelvomex.officemessenger.ui.selectMember.ActivitySelectMember;

import app.draft.FileFilter;
import app.draft.SearchRequest;
import app.draft.ShareMode;
import app.util.DateFormats;
import yuku.ambilwarna.AmbilWarnaDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

/**
 * Acts as its own listener for clicks, editor touches, global layout changes, dialog string
 * results, link-mode and link-input dialogs, and emoticon picks. Every callback routes through the
 * shared fields below rather than through separate controller objects.
 */
public class ActivityMessageSend extends BaseActivity implements View.OnClickListener, AlertDialogs.StringCallback, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, AlertDialogs.LinkModeCallback, AlertDialogs.InputLinkCallback, EmoticonGridAdapter.OnEmoticonSelectedListener {
    private final String TAG = ActivityMessageSend.class.getSimpleName();
    private Toolbar toolbar = null;

    private LinearLayout configLayout = null;
    private LinearLayout htmlInfoLayout = null;
    AppCompatTextView receiveMemberView = null;
    AppCompatTextView receiveCountView;
    AppCompatTextView referMemberView = null;
    AppCompatTextView referCountView;
    AppCompatTextView hiddenCountView;

    /**
     * Ids of blind-copy members. They are offered as exclusions in the other two pickers and are
     * not counted by the member limit in validateAndSend.
     */
    final ArrayList<Long> hiddenMemberIds = new ArrayList<Long>();

    private LinearLayout addFileLayout = null;
    private AppCompatTextView fileView = null;
    private AppCompatImageView addFileButton = null;
    private AppCompatCheckBox importantCheckBox = null;
    private LinearLayout htmlEditorLayout = null;
    private AppCompatImageButton defaultActionButton = null;
    AppCompatImageButton boldButton = null;
    AppCompatImageButton italicButton = null;
    AppCompatImageButton strikethroughButton = null;
    AppCompatImageButton underlineButton = null;
    private AppCompatImageButton fontSizeUpButton = null;
    private AppCompatImageButton fontSizeDownButton = null;
    AppCompatImageButton textColorButton = null;
    private AppCompatImageButton insertLinkButton = null;
    private AppCompatImageButton emoticonButton = null;
    private AppCompatImageButton htmlEditorButton = null;

    /**
     * Starting colour handed to the colour picker dialog. onCreate resets it to black.
     */
    int textColor = Color.BLACK;
    /**
     * Editor font step, kept between 1 and 7 by the size buttons, starting at 3.
     */
    private int fontSize = 3;
    /**
     * Set when the image-link mode is chosen, so the next onInput text is inserted as an image
     * rather than as a link.
     */
    private boolean waitingLinkImage = false;
    private boolean waitingLinkText = false;

    private LinearLayout fileLayout=null;
    private RelativeLayout lineLayout=null;

    MyRichEditor richEditor = null;

    private AppCompatTextView titleView;
    /**
     * Key of the source message for replies, forwards and resends. It is also sent in the request
     * and is 0 for a new message.
     */
    private long messageKey = 0;
    /**
     * Chooses how loadSourceMessage prefills the form, which title is shown, the importance value
     * sent, and whether fileShares are used (types 3 and 10 only).
     */
    private long messageType = 0;
    /**
     * Recipient ids. At least one is required to send, and together with referMemberIds the count
     * must stay within SessionState.getMessageMemberLimit().
     */
    final ArrayList<Long> receiveMemberIds = new ArrayList<Long>();
    final ArrayList<Long> referMemberIds = new ArrayList<Long>();
    AppCompatTextView hiddenMemberView = null;

    /**
     * Local attachments as file paths or content URIs. Request code 63 replaces the whole list, so
     * code must not keep a reference to an old instance.
     */
    private ArrayList<String> filePaths = new ArrayList<String>();
    /**
     * Keys returned for each finished upload, in order. Its size is the index of the next item
     * validateAndSend uploads, so it must be cleared before every new send.
     */
    private final ArrayList<Long> uploadedKeys = new ArrayList<Long>();
    /**
     * Existing files carried over for forwarding (types 3 and 10). Each entry uses key for the
     * file key, sortOrder for the size, subtitle for the file name and name for the extension.
     */
    private ArrayList<OrganizationMemberDetail> fileShares = new ArrayList<OrganizationMemberDetail>();

    /**
     * Tag placed on each outgoing request. It is regenerated in validateAndSend, and
     * onEventBackgroundThread(MessageListChangedEvent) only reacts to the latest value.
     */
    private int requestId = AppUtils.getRandomNumber();

    /**
     * True from ACTION_DOWN until the finger moves more than 15 px on both axes.
     */
    private boolean touchClick = false;
    private long touchDownTime = 0;
    private float touchDownX = 0;
    private float touchDownY = 0;
    private InputMethodManager inputMethodManager = null;

    private  LinearLayout uploadLayout=null;
    private  AppCompatTextView uploadCountView=null;
    private  AppCompatTextView uploadPercentView =null;
    private  AppCompatTextView cancelUploadView=null;
    private  ProgressBar uploadProgress=null;

    private LinearLayout fileShareInfoLayout = null;
    private AppCompatImageView fileShareIcon = null;
    private AppCompatTextView fileShareName = null;
    private AppCompatTextView fileShareSize = null;
    private AppCompatTextView fileShareCount = null;

    /**
     * Last reported upload progress, clamped to 0..100 and drawn by handler message 302.
     */
    private int uploadPercent = 0;

    private LinearLayout popupBackground = null;
    private LinearLayout popupFileLayout = null;
    private PopupWindow attachPopup = null;
    private EmoticonPopup emoticonPopup = null;
    /**
     * Height used for the emoticon/attachment popup. It starts from the stored value and is
     * updated whenever onGlobalLayout measures a different open keyboard height.
     */
    private int keyboardHeight = AppSettings.getKeyboardHeight();
    private boolean keyboardShown = false;
    /**
     * Keyboard height seen in the previous layout pass. A drop from this value means the keyboard
     * is closing.
     */
    private int lastKeyboardHeight = 0;

    AppCompatTextView reserveDateView = null;
    String pendingText = "";
    String pendingTitle = "";
    private LinearLayout reserveLayout = null;
    private AppCompatCheckBox reserveCheckBox = null;
    /**
     * Whether the message is scheduled. The reserve checkbox toggle sets it, and validateAndSend
     * switches every call to its reserve variant while it is true.
     */
    private boolean isReserved = false;

    /**
     * Set only by a successful ReserveResultEvent. Until then a scheduled send stops after asking
     * the server to check reserveTime.
     */
    private boolean reserveConfirmed = false;
    /**
     * Scheduled time in epoch seconds (milliseconds / 1000), 0 when not scheduled. It is passed
     * into the SearchRequest.
     */
    long reserveTime = 0;
    /**
     * Epoch seconds reported by a failed reservation. Handler message 1100 multiplies it by 1000
     * before formatting.
     */
    private long reserveFailTime = 0;

    private AppCompatCheckBox receiptConfirmCheckBox = null;

    AppCompatTextView sendButton = null;
    /**
     * Temp file the camera writes into. It is set just before the capture intent and added to
     * filePaths on request code 84.
     */
    private String cameraImagePath = "";

    /**
     * Shows the upload bar at its starting state. The position is fixed at 1 because nothing has
     * uploaded yet; handler message 302 later redraws it with uploadedKeys.size() + 1.
     */
    private void showUploadProgress() {
        if (uploadLayout == null || uploadCountView == null || uploadPercentView == null || cancelUploadView == null)
            return;

        final int postion = 1;
        String contents = postion + " / " + (filePaths.size() + fileShares.size()) + " ";

        contents += getString(R.string.Message_Upload_File_Title_Text);

        SpannableStringBuilder builder = new SpannableStringBuilder(contents);

        // Colours only the leading "position / total " part. For 1 of 3 files that is the 6
        // characters of "1 / 3 ", and the title text after it keeps the default colour.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ActivityMessageSend.this, R.color.Message_Receive_FileCount)), 0, (postion + " / " + (filePaths.size() + fileShares.size()) + " ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        uploadCountView.setText(builder);
        uploadPercentView.setText("0%");
        uploadProgress.setProgress(0);

        uploadLayout.setVisibility(View.VISIBLE);
    }

    private void hideUploadProgress() {
        if (uploadLayout == null || uploadCountView == null || uploadPercentView == null || cancelUploadView == null)
            return;

        uploadLayout.setVisibility(View.GONE);
    }

    /**
     * 저장해 둔 작성 중인 쪽지 내용을 화면에 복원한다.
     */
    private void restoreDraft() {
        // Draft fields are reused as containers: tags hold filePaths, userIds the recipients,
        // groupIds the referees, departmentIds the blind copies, and name the editor HTML. This
        // matches what onSaveInstanceState writes.
        String json = AppSettings.getMessageDraft();

        if (json == null) {
            return;
        }

        try {
            Gson gson = new Gson();
            FileFilter draft = gson.fromJson(json, FileFilter.class);

            if (draft == null) {
                return;
            }

            // Draft entries are appended to whatever the intent already put in these lists, so a
            // path or id present in both appears twice.
            if (draft.getTags() != null && draft.getTags().size() > 0) {
                filePaths.addAll(draft.getTags());

                updateFileSummary();
            }

            if (draft.getUserIds() != null && draft.getUserIds().size() > 0) {
                receiveMemberIds.addAll(draft.getUserIds());

                updateReceiveMemberView();
            }

            if (draft.getGroupIds() != null && draft.getGroupIds().size() > 0) {
                referMemberIds.addAll(draft.getGroupIds());

                updateReferMemberView();
            }
            if (draft.getDepartmentIds() != null && draft.getDepartmentIds().size() > 0) {
                hiddenMemberIds.addAll(draft.getDepartmentIds());

                updateHiddenMemberView();
            }

            // Any stored HTML, even an empty string, re-enables the send button.
            if (draft.getName() != null) {
                richEditor.setHtml(draft.getName());

                sendButton.setEnabled(true);
            }

            // The draft's important flag drives the read-receipt checkbox, and its flagged value
            // drives the important checkbox, mirroring the setters in onSaveInstanceState.
            if (draft.isImportant()) {
                receiptConfirmCheckBox.setChecked(true);
            }

            if (draft.isFlagged()) {
                importantCheckBox.setChecked(true);
            }

            if (draft.isBookmarked()) {
                reserveLayout.setVisibility(View.VISIBLE);
                reserveCheckBox.setChecked(true);
                isReserved = true;

                // The earliest allowed schedule is ten minutes from now, used when no date was
                // saved or the saved one has become too early.
                Date minDate = new Date(System.currentTimeMillis() + 10 * 60 * 1000);

                if (draft.getKeyword() == null || draft.getKeyword().isEmpty()) {
                    reserveDateView.setText(DateFormats.getInstance().getIsoDateTimeFormat().format(minDate));
                    reserveTime = minDate.getTime() / 1000;
                } else {
                    Date reserve = DateFormats.getInstance().getIsoDateTimeFormat().parse(draft.getKeyword());

                    // A saved time must be strictly later than now + 10 min. Saved 14:30 against a
                    // minimum of 14:20 is kept; saved 14:15 is replaced by 14:20. A text that does
                    // not parse throws into the catch below, leaving fields restored so far in
                    // place.
                    if (reserve.compareTo(minDate) > 0) {
                        reserveDateView.setText(DateFormats.getInstance().getIsoDateTimeFormat().format(reserve));
                        reserveTime = reserve.getTime() / 1000;
                    } else {
                        reserveDateView.setText(DateFormats.getInstance().getIsoDateTimeFormat().format(minDate));
                        reserveTime = minDate.getTime() / 1000;
                    }
                }
            }

            // The saved message type replaces the intent's type, so later send logic follows the
            // draft.
            messageType = draft.getDate();

            if (!TextUtils.isEmpty(draft.getSender())) {
                titleView.setText(draft.getSender());
            }

            // Saved shares replace the list rather than merging with it. The info panel is
            // refreshed whenever any shares are present afterwards.
            if (draft.getAttachments() != null && draft.getAttachments().size() > 0) {
                fileShares = draft.getAttachments();
            }

            if (fileShares.size() > 0) {
                updateFileShareInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clears the stored draft on success and on failure alike, so one saved draft is
            // applied only once.
            AppSettings.setMessageDraft(null);
        }
    }

    @Override
    public void finish() {
        AppSettings.setMessageDraft(null);

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Set for every returning result, whatever the request code.
        keepSocketOnPause = true;

        if(resultCode == RESULT_OK)
        {

            // Request codes 1-3 come from ActivitySelectMember. The returned ids are strings,
            // parsed to long, and replace the corresponding list entirely.
            if(requestCode == 1 ) {
                receiveMemberIds.clear();

                ArrayList<String> members = intent.getStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString());

                for (int i = 0; i < members.size(); i++) {
                    long key = Long.parseLong(members.get(i));

                    receiveMemberIds.add(key);
                }

                updateReceiveMemberView();
            } else if(requestCode == 2){
                referMemberIds.clear();

                ArrayList<String> members = intent.getStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString());

                for(int i = 0 ;i < members.size() ; i++) {
                    long key = Long.parseLong(members.get(i));

                    referMemberIds.add(key);
                }

                updateReferMemberView();
            }else if(requestCode == 3){
                hiddenMemberIds.clear();

                ArrayList<String> members = intent.getStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString());

                for(int i = 0 ;i < members.size() ; i++) {
                    long key = Long.parseLong(members.get(i));

                    hiddenMemberIds.add(key);
                }

                updateHiddenMemberView();
            }else if (requestCode == 84) {
                // Camera result. The limit check uses >= 20 because one more file is about to be
                // added: with 20 already attached, the 21st is refused.
                if (filePaths.size() + fileShares.size() >= 20) {
                    AlertDialogs.showUploadLimit(ActivityMessageSend.this);
                } else if (!TextUtil.isFileSizeValid(cameraImagePath)) {
                    AlertDialogs.showFileLimit(ActivityMessageSend.this, SessionState.getFileTransferLimitBytes());
                } else {
                    filePaths.add(cameraImagePath);

                    updateFileSummary();
                }
            }else if (requestCode == 60) {
                // Single-pick result (request 61 is started by the video chooser in onConfirm). An
                // empty path or a path already attached is silently ignored.
                String path = AppUtils.getPathFromUri(this, intent.getData());

                if (path.isEmpty()) {

                } else if (filePaths.contains(path)) {

                } else if (filePaths.size() + fileShares.size() >= 20) {
                    AlertDialogs.showUploadLimit(ActivityMessageSend.this);
                } else if (!TextUtil.isFileSizeValid(path)) {
                    AlertDialogs.showFileLimit(ActivityMessageSend.this, SessionState.getFileTransferLimitBytes());
                } else {
                    filePaths.add(path);

                    updateFileSummary();
                }
            } else if (requestCode == 61) {
                String path = AppUtils.getPathFromUri(this, intent.getData());

                if (path.isEmpty()) {

                } else if (filePaths.contains(path)) {

                } else if (filePaths.size() + fileShares.size() >= 20) {
                    AlertDialogs.showUploadLimit(ActivityMessageSend.this);
                } else if (!TextUtil.isFileSizeValid(path)) {
                    AlertDialogs.showFileLimit(ActivityMessageSend.this, SessionState.getFileTransferLimitBytes());
                } else {
                    filePaths.add(path);

                    updateFileSummary();
                }
            }
            else if(requestCode == 62) {
                // Multi-file result from ActivityFileExplorer. Missing, empty or already attached
                // paths are dropped, and the scan stops at the first file over the size limit.
                boolean isExceededSize = false;
                ArrayList<String> tempFiles = new ArrayList<>();
                ArrayList<String> fileList = intent.getStringArrayListExtra("FileList");

                for(int i=0;i<fileList.size();i++) {
                    if (new File(fileList.get(i)).exists() && !fileList.get(i).isEmpty() && !filePaths.contains(fileList.get(i))) {
                        if (TextUtil.isFileSizeValid(fileList.get(i))) {
                            tempFiles.add(fileList.get(i));
                        } else {
                            isExceededSize = true;
                            break;
                        }
                    }
                }

                // All or nothing: with 18 files attached and 3 new ones, 21 > 20 and none are
                // added. The count check is made before the size check, so an oversized file is
                // reported only when the count fits.
                if (filePaths.size() + fileShares.size() + tempFiles.size() > 20) {
                    AppUtils.showToast(String.format(Locale.getDefault(), getString(R.string.File_Upload_Count_Limit_Message), 20));
                } else if (isExceededSize) {
                    AppUtils.showToast(String.format(Locale.getDefault(), getString(R.string.FileLimit_Message), GalleryRepository.getInstance().formatFileSize(SessionState.getFileTransferLimitBytes())));
                } else {
                    filePaths.addAll(tempFiles);

                    updateFileSummary();
                }
            }
            else if(requestCode == 63) {
                // ActivityFileList returns the edited full list, which replaces filePaths.
                filePaths = intent.getStringArrayListExtra("FileList");

                updateFileSummary();
            }
            else if(requestCode == 65) {
                // Request codes 65-67 return from ActivityMessageMemberList under the "MemberList"
                // extra, with the same replace-the-list handling as codes 1-3.
                receiveMemberIds.clear();

                ArrayList<String> members = intent.getStringArrayListExtra("MemberList");

                for(int i = 0 ;i < members.size() ; i++) {
                    long key = Long.parseLong(members.get(i));

                    receiveMemberIds.add(key);
                }

                updateReceiveMemberView();
            }
            else if(requestCode == 66) {
                referMemberIds.clear();

                ArrayList<String> members = intent.getStringArrayListExtra("MemberList");

                for(int i = 0 ;i < members.size() ; i++) {
                    long key = Long.parseLong(members.get(i));

                    referMemberIds.add(key);
                }

                updateReferMemberView();
            }
            else if(requestCode == 67) {
                hiddenMemberIds.clear();

                ArrayList<String> members = intent.getStringArrayListExtra("MemberList");

                for(int i = 0 ;i < members.size() ; i++) {
                    long key = Long.parseLong(members.get(i));

                    hiddenMemberIds.add(key);
                }

                updateHiddenMemberView();
            }
            else if(requestCode == 86) {
                // The HTML editor returns compressed Base64, the same form compressBase64 produced
                // when it was opened with request 86.
                String html = intent.getStringExtra("strHtml");

                richEditor.setHtml(TextUtil.decompressBase64(html));

                sendButton.setEnabled(true);
            }
            else if(requestCode == 87) {
                // Gallery picks are size-checked before duplicates are skipped, so an oversized
                // image already attached still blocks the batch. The count limit is then applied
                // as for request 62.
                ArrayList<GalleryItem> images = intent.getParcelableArrayListExtra("data");
                ArrayList<String> tempFiles = new ArrayList<>();
                boolean isExceededSize = false;

                for (int i = 0; i < images.size(); i++) {
                    if (!TextUtil.isFileSizeValid(images.get(i).getPath())) {
                        isExceededSize = true;
                        break;
                    }

                    if (!filePaths.contains(images.get(i).getPath()))
                        tempFiles.add(images.get(i).getPath());
                }

                if (filePaths.size() + fileShares.size() + tempFiles.size() > 20) {
                    AppUtils.showToast(String.format(Locale.getDefault(), getString(R.string.File_Upload_Count_Limit_Message), 20));
                } else if (isExceededSize) {
                    AppUtils.showToast(String.format(Locale.getDefault(), getString(R.string.FileLimit_Message), GalleryRepository.getInstance().formatFileSize(SessionState.getFileTransferLimitBytes())));
                } else {
                    filePaths.addAll(tempFiles);

                    updateFileSummary();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The emoticon button is deselected before the early returns, so it resets even while
        // loading or uploading blocks leaving.
        emoticonButton.setSelected(false);

        if (isLoadingShowing())
            return;

        if (isUploading()) {
            return;
        }

        // A non-empty editor asks for confirmation. onConfirm finishes the screen when that dialog
        // answers "DeleteOk".
        if (richEditor.getHtml().length() > 0) {
            TextUtil.hideKeyboard(ActivityMessageSend.this);

            AlertDialogs.showMessageCancel(ActivityMessageSend.this, ActivityMessageSend.this);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.ibBack) {
            onBackPressed();
        } else if (id == R.id.tvSend) {
            // Sums attachment bytes: content URIs through their descriptor length, plain paths
            // through File.length. URIs that fail to open and files that are missing add 0.
            long size = 0;

            for (int i = 0; i < filePaths.size(); i++) {
                if (filePaths.get(i).startsWith("content")) {
                    Uri uri = Uri.parse(filePaths.get(i));
                    AssetFileDescriptor fileDescriptor = null;

                    try {
                        fileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");

                        if (fileDescriptor == null) {
                            continue;
                        }

                        size += fileDescriptor.getLength();
                    } catch (Exception e) {
                        Log.e("File Share ", "parsing Error", e);
                        continue;
                    } finally {
                        if (fileDescriptor != null) {
                            try {
                                fileDescriptor.close();
                            } catch (Exception e) {
                                Log.e("File Share ", "close Error", e);
                            }
                        }
                    }
                } else {
                    File uploadFile = new File(filePaths.get(i));

                    if (!uploadFile.exists()) {
                        continue;
                    }

                    size += uploadFile.length();
                }
            }

            // A total limit of 0 or less means no total limit. The message shows megabytes, so
            // 104,857,600 bytes reads as 100.
            if (SessionState.getFileTransferTotalLimit() > 0 && size > SessionState.getFileTransferTotalLimit()) {
                AppUtils.showToast(String.format(Locale.getDefault(), getString(R.string.File_Upload_Size_Limit_Message), Long.valueOf(SessionState.getFileTransferTotalLimit() / 1024 / 1024)));
            } else {
                // Resets the upload state before validateAndSend reads it: uploadedKeys becomes
                // empty so the first item is chosen, the bar is redrawn at 0%, and the byte totals
                // are set for progress tracking.
                SessionState.setBusy(false);

                uploadedKeys.clear();

                uploadPercent = 0;

                handler.sendEmptyMessage(302);

                SessionState.setUploadTotalBytes(size);
                SessionState.resetUploadedBytes();

                if (validateAndSend()) {
                    // When validateAndSend starts a send, the upload bar is shown if there are
                    // local files and the loading overlay otherwise. A failed validation shows
                    // neither.
                    if (filePaths.size() > 0) {
                        TextUtil.hideKeyboard(ActivityMessageSend.this);

                        showUploadProgress();
                    } else {
                        showLoading();
                    }
                }
            }

        } else if (id == R.id.tvReceiveMember || id == R.id.llAddReceiveMember || id == R.id.ivAddReceiveMember) {
            // With no recipients, or when the add icon is tapped, the member picker opens with
            // referees and blind copies marked hidden so nobody is picked for two roles. Otherwise
            // the current recipients open in ActivityMessageMemberList for editing.
            if(receiveMemberIds.size() == 0 || id == R.id.ivAddReceiveMember)
            {
                ArrayList<String> ReceiveMemberIds = new ArrayList<String>();
                ArrayList<String> HiddenMemberIds = new ArrayList<String>();

                for (int i = 0; i < receiveMemberIds.size(); i++) {
                    ReceiveMemberIds.add(String.valueOf(receiveMemberIds.get(i)));
                }

                for (int i = 0; i < referMemberIds.size(); i++) {
                    HiddenMemberIds.add(String.valueOf(referMemberIds.get(i)));
                }

                for (int i = 0; i < hiddenMemberIds.size(); i++) {
                    HiddenMemberIds.add(String.valueOf(hiddenMemberIds.get(i)));
                }

                Intent intent = new Intent(ActivityMessageSend.this, ActivitySelectMember.class);
                intent.putExtra("Title",getString(R.string.Message_Send_SelectMember_Title_Receive));
                intent.putStringArrayListExtra(ShareMode.ARR_STR_HIDDEN_MEMBER.toString(), HiddenMemberIds);
                intent.putStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString(), ReceiveMemberIds);
                intent.putExtra("RoomType", 3);
                startActivityForResult(intent, 1);
            }
            else
            {
                ArrayList<String> members = new ArrayList<String>();
                for(int i = 0 ; i< receiveMemberIds.size(); i++) {
                    members.add(String.valueOf(receiveMemberIds.get(i)));
                }

                Intent intent = new Intent(ActivityMessageSend.this, ActivityMessageMemberList.class);
                intent.putExtra("Type", 9);
                intent.putExtra("Title",getString(R.string.Message_Receive_ReceiveMember));
                intent.putExtra("MemberList", members);
                startActivityForResult(intent, 65);
            }
        } else if (id == R.id.tvReferMember || id == R.id.llAddReferMember || id == R.id.ivAddReferMember) {
            // Same pattern for referees: recipients and blind copies are excluded, and the current
            // referees are preselected.
            if (referMemberIds.size() == 0 || id == R.id.ivAddReferMember) {
                ArrayList<String> selectedIds = new ArrayList<>();
                ArrayList<String> excludedIds = new ArrayList<>();

                for (int i = 0; i < receiveMemberIds.size(); i++) {
                    excludedIds.add(String.valueOf(receiveMemberIds.get(i)));
                }

                for (int i = 0; i < hiddenMemberIds.size(); i++) {
                    excludedIds.add(String.valueOf(hiddenMemberIds.get(i)));
                }

                for (int i = 0; i < referMemberIds.size(); i++) {
                    selectedIds.add(String.valueOf(referMemberIds.get(i)));
                }

                Intent intent = new Intent(ActivityMessageSend.this, ActivitySelectMember.class);
                intent.putExtra("Title",getString(R.string.Message_Send_SelectMember_Title_Refer));
                intent.putStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString(), selectedIds);
                intent.putStringArrayListExtra(ShareMode.ARR_STR_HIDDEN_MEMBER.toString(), excludedIds);
                intent.putExtra("RoomType", 3);
                startActivityForResult(intent, 2);
            } else {
                ArrayList<String> members = new ArrayList<>();

                for (int i = 0; i < referMemberIds.size(); i++) {
                    members.add(String.valueOf(referMemberIds.get(i)));
                }

                Intent intent = new Intent(ActivityMessageSend.this, ActivityMessageMemberList.class);
                intent.putExtra("Type", 9);
                intent.putExtra("Title", getString(R.string.Message_Receive_ReferMember));
                intent.putExtra("MemberList", members);
                startActivityForResult(intent, 66);
            }
        } else if (id == R.id.tvHiddenReferMember || id == R.id.llAddHiddenReferMember || id == R.id.ivAddHiddenReferMember) {
            // Same pattern for blind copies, excluding recipients and referees. The result returns
            // on request code 3 or 67.
            if (hiddenMemberIds.size() == 0 || id == R.id.ivAddHiddenReferMember) {
                ArrayList<String> selectedIds = new ArrayList<>();
                ArrayList<String> excludedIds = new ArrayList<>();

                for (int i = 0; i < receiveMemberIds.size(); i++) {
                    excludedIds.add(String.valueOf(receiveMemberIds.get(i)));
                }

                for (int i = 0; i < referMemberIds.size(); i++) {
                    excludedIds.add(String.valueOf(referMemberIds.get(i)));
                }

                for (int i = 0; i < hiddenMemberIds.size(); i++) {
                    selectedIds.add(String.valueOf(hiddenMemberIds.get(i)));
                }

                Intent intent = new Intent(ActivityMessageSend.this, ActivitySelectMember.class);
                intent.putExtra("Title",getString(R.string.Message_Send_SelectMember_Title_Refer));
                intent.putStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString(), selectedIds);
                intent.putStringArrayListExtra(ShareMode.ARR_STR_HIDDEN_MEMBER.toString(), excludedIds);
                intent.putExtra("RoomType", 3);
                startActivityForResult(intent, 3);
            } else {
                ArrayList<String> members = new ArrayList<>();

                for (int i = 0; i < hiddenMemberIds.size(); i++) {
                    members.add(String.valueOf(hiddenMemberIds.get(i)));
                }

                Intent intent = new Intent(ActivityMessageSend.this, ActivityMessageMemberList.class);
                intent.putExtra("Type", 9);
                intent.putExtra("Title", getString(R.string.Message_Send_HiddenReferMember));
                intent.putExtra("MemberList", members);
                startActivityForResult(intent, 67);
            }

        } else if (id == R.id.tvFile || id == R.id.llAddFile) {
            // Passes a copy of filePaths so the list screen cannot change this list. Its result
            // (63) replaces filePaths.
            ArrayList<String> files = new ArrayList<>();

            files.addAll(filePaths);

            Intent intent = new Intent(ActivityMessageSend.this, ActivityFileList.class);
            intent.putExtra("Type", 4);
            intent.putStringArrayListExtra("FileList", files);
            startActivityForResult(intent, 63);
        } else if (id == R.id.llFileShareInfo) {
            // Forwarded files open a list built from their keys for type 3. Type 10 opens the list
            // with no keys. No result code 64 is handled in onActivityResult.
            if (messageType == 3) {
                ArrayList<String> key = new ArrayList<String>();

                for (int i = 0; i < fileShares.size(); i++) {
                    key.add(String.valueOf(fileShares.get(i).getKey()));
                }

                Intent intent = new Intent(ActivityMessageSend.this, ActivityFileList.class);
                intent.putExtra("Type", 5);
                intent.putStringArrayListExtra("FileList", key);
                startActivityForResult(intent, 64);
            } else if (messageType == 10) {
                Intent intent = new Intent(ActivityMessageSend.this, ActivityFileList.class);
                intent.putExtra("Type", 7);
                startActivityForResult(intent, 64);
            }
        }
        else if (id == R.id.ivAddFile) {
            // The item labels are later matched by text in onConfirm, so the order here only
            // affects display.
            CharSequence[] items = {
                    getString(R.string.Message_Send_File_Camera),
                    getString(R.string.Message_Send_File_Photo),
                    getString(R.string.Message_Send_File_Video),
                    getString(R.string.Message_Send_File_File)
            };

            AlertDialogs.showSequenceChoice(ActivityMessageSend.this, ActivityMessageSend.this, items);
        } else if (id == R.id.ibActionDefault) {
            richEditor.removeFormat();
        } else if (id == R.id.ibActionBold) {
            richEditor.bold();
        } else if (id == R.id.ibActionItalic) {
            richEditor.italic();
        } else if(id == R.id.ibActionStrikethrough) {
            richEditor.strikeThrough();
        } else if (id == R.id.ibActionUnderline) {
            richEditor.underline();
        } else if (id == R.id.ibActionFontsizeUp) {
            // The size is re-sent even at the bound: pressing up at 7 applies 7 again.
            if (fontSize < 7)
                fontSize++;
            richEditor.setFontSize(fontSize);
        } else if (id == R.id.ibActionFontsizeDown) {
            if (fontSize > 1)
                fontSize--;
            richEditor.setFontSize(fontSize);
        } else if (id == R.id.ibActionTxtColor) {
            showColorPicker(false);
        } else if (id == R.id.ibActionInsertLink) {
            AlertDialogs.showLinkModeChoice(this, this);
        } else if (id == R.id.ibActionHtmlEditor) {
            // The HTML is compressed to Base64 for the extra, and result 86 decompresses the
            // edited version.
            startActivityForResult(new Intent(this, ActivityMessageEditor.class).putExtra("Html", TextUtil.compressBase64(richEditor.getHtml())), 86);
        } else if (id == R.id.tvCancel) {
            // Cancels an upload in progress: hides the bar, sets the busy flag, clears the
            // progress and keys, and redraws at 0%.
            hideUploadProgress();

            SessionState.setBusy(true);

            uploadPercent = 0;
            uploadedKeys.clear();

            handler.sendEmptyMessage(302);
        } else if (id == R.id.ibActionEmoticon) {
            // The button's selected state records whether the emoticon grid is open.
            if (emoticonButton.isSelected()) {
                hideEmoticonPopup();
                emoticonButton.setSelected(false);
            } else {
                showEmoticonPopup();
                emoticonButton.setSelected(true);
            }
        } else if (id == R.id.ibActionEditor) {
            if (htmlEditorButton.isSelected()) {
                htmlEditorLayout.setVisibility(View.GONE);
                htmlEditorButton.setSelected(false);
            } else {
                htmlEditorLayout.setVisibility(View.VISIBLE);
                htmlEditorButton.setSelected(true);
            }
        } else if (id == R.id.llReserveCal) {
            // The date picker opens on today but cannot go earlier than five minutes from now. The
            // chosen date goes to DateSetListener.
            Calendar today = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityMessageSend.this, new DateSetListener(this), today.get(Calendar.YEAR),
                    today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() + (300 * 1000));
            datePickerDialog.show();
        } else if (id == R.id.chkReserve) {
            // Toggles on the panel's visibility, not the checkbox state. Turning on defaults to
            // now + 10 min; turning off clears the date text and sets reserveTime to 0.
            if (reserveLayout.getVisibility() == View.VISIBLE) {
                reserveLayout.setVisibility(View.GONE);
                reserveCheckBox.setChecked(false);
                isReserved = false;

                reserveDateView.setText("");
                reserveTime = 0;
            } else {
                reserveLayout.setVisibility(View.VISIBLE);
                reserveCheckBox.setChecked(true);
                isReserved = true;

                Date minDate = new Date(System.currentTimeMillis() + 10 * 60 * 1000);

                reserveDateView.setText(DateFormats.getInstance().getIsoDateTimeFormat().format(minDate));

                reserveTime = minDate.getTime() / 1000;

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A rotation always closes the attachment popup and its spacer. The settings panel is
        // shown in portrait and hidden in landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (attachPopup.isShowing()) {
                attachPopup.dismiss();
                popupBackground.setVisibility(View.GONE);
            }
            configLayout.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (attachPopup.isShowing()) {
                attachPopup.dismiss();
                popupBackground.setVisibility(View.GONE);
            }
            configLayout.setVisibility(View.GONE);
        }

        if (emoticonButton.isSelected()) {
            emoticonButton.setSelected(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_send);
        super.onCreate(savedInstanceState);

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        configLayout = findViewById(R.id.llConfig);
        htmlInfoLayout = findViewById(R.id.llHtmlInfo);

        receiveMemberView = findViewById(R.id.tvReceiveMember);
        receiveMemberView.setOnClickListener(this);
        referMemberView = findViewById(R.id.tvReferMember);
        referMemberView.setOnClickListener(this);

        hiddenMemberView = findViewById(R.id.tvHiddenReferMember);
        hiddenMemberView.setOnClickListener(this);

        fileView = findViewById(R.id.tvFile);
        fileView.setOnClickListener(this);
        addFileLayout = findViewById(R.id.llAddFile);
        addFileLayout.setOnClickListener(this);

        receiveCountView = findViewById(R.id.tvReceiveMember_cnt);
        referCountView = findViewById(R.id.tvReferMember_cnt);
        hiddenCountView = findViewById(R.id.tvHiddenReferMember_cnt);

        Intent intent = getIntent();

        if (intent != null) {
            // MessageKey, Type and MemberKey are removed once read, so a recreated activity does
            // not reuse them; the draft then carries the state instead.
            messageKey = intent.getLongExtra("MessageKey",0);
            messageType = intent.getIntExtra("Type", 0);

            intent.removeExtra("MessageKey");
            intent.removeExtra("Type");

            // Type 8 starts with a single recipient given by MemberKey; loadSourceMessage only
            // refreshes its name.
            if (messageType == 8) {
                long sendKey = intent.getLongExtra("MemberKey", 0);

                intent.removeExtra("MemberKey");

                receiveMemberIds.add(sendKey);
            }

            // Preselected members and shared files from the launching intent are added before the
            // draft is restored.
            ArrayList<String> members = intent.getStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString());

            if(members != null && members.size() > 0) {
                for (String member:members) {
                    receiveMemberIds.add(Long.parseLong(member));
                }
                updateReceiveMemberView();
            }

            ArrayList<String> sharedFile = intent.getStringArrayListExtra("Intent_Share_file");

            if (sharedFile != null && sharedFile.size() > 0) {
                filePaths.addAll(sharedFile);

                updateFileSummary();
            }
        }

        toolbar = findViewById(com.google.android.gms.R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            View view = LayoutInflater.from(this).inflate(R.layout.actionbar_message_send, null);

            ab.setCustomView(view);

            AppCompatImageButton backButton = view.findViewById(R.id.ibBack);

            backButton.setOnClickListener(this);

            sendButton = (AppCompatTextView) view.findViewById(R.id.tvSend);
            sendButton.setOnClickListener(this);
            sendButton.setEnabled(false);

            titleView = view.findViewById(R.id.tvTitle);

            // Title by type: 1, 2 and 11 use the answer title; 3 and 10 the forwarding title; 4
            // the resend title; every other type the send title. A restored draft may later
            // replace this text.
            if (messageType == 0) {
                titleView.setText(getString(R.string.Message_Send_Title));
            } else if (messageType == 1 || messageType == 2 || messageType == 11) {
                titleView.setText(getString(R.string.Message_Receive_Menu_Answer));
            } else if (messageType == 3 || messageType == 10) {
                titleView.setText(getString(R.string.Message_Receive_Menu_Forwarding));
            } else if (messageType == 4) {
                titleView.setText(getString(R.string.Message_Receive_Menu_Resend));
            } else {
                titleView.setText(getString(R.string.Message_Send_Title));
            }
        }

        fileShareInfoLayout = findViewById(R.id.llFileShareInfo);
        fileShareInfoLayout.setOnClickListener(this);
        fileShareIcon = findViewById(R.id.ivFileShareIcon);
        fileShareName = findViewById(R.id.tvFileShareName);
        fileShareSize = findViewById(R.id.tvFileShareSize);
        fileShareCount = findViewById(R.id.tvFileShareCount);

        findViewById(R.id.llAddReceiveMember).setOnClickListener(this);
        findViewById(R.id.llAddReferMember).setOnClickListener(this);
        findViewById(R.id.llAddHiddenReferMember).setOnClickListener(this);

        findViewById(R.id.ivAddReceiveMember).setOnClickListener(this);

        findViewById(R.id.ivAddReferMember).setOnClickListener(this);

        findViewById(R.id.ivAddHiddenReferMember).setOnClickListener(this);
        importantCheckBox = findViewById(R.id.chk_message_send_important);

        addFileButton = findViewById(R.id.ivAddFile);
        addFileButton.setOnClickListener(this);
        fileLayout = findViewById(R.id.llFile);
        lineLayout = findViewById(R.id.rlLine);

        // Touches on the editor go through onTouch, and text changes go through
        // RichEditorTextListener.
        richEditor = findViewById(R.id.etContents);
        richEditor.setEditorFontSize(15);
        richEditor.setOnTouchListener(this);
        richEditor.setIsSend(false);
        richEditor.setIsEdite(false);
        richEditor.setInputEnabled(true);
        richEditor.setPlaceholder(getString(R.string.Message_Send_Hint));
        richEditor.setOnTextChangeListener(new RichEditorTextListener(this));

        // Shared text is applied after the editor exists and enables send, since sendButton starts
        // disabled.
        if (intent != null) {
            String mContents = intent.getStringExtra("Intent_Share_text");

            if (!TextUtils.isEmpty(mContents)) {
                richEditor.setHtml(mContents);

                sendButton.setEnabled(true);
            }
        }

        htmlEditorLayout = findViewById(R.id.llHtmlEditor);
        htmlEditorLayout.setVisibility(View.GONE);

        textColor = Color.BLACK;

        defaultActionButton = findViewById(R.id.ibActionDefault);
        defaultActionButton.setOnClickListener(this);
        boldButton = findViewById(R.id.ibActionBold);
        boldButton.setOnClickListener(this);
        italicButton = findViewById(R.id.ibActionItalic);
        italicButton.setOnClickListener(this);
        strikethroughButton = findViewById(R.id.ibActionStrikethrough);
        strikethroughButton.setOnClickListener(this);
        underlineButton = findViewById(R.id.ibActionUnderline);
        underlineButton.setOnClickListener(this);
        fontSizeUpButton = findViewById(R.id.ibActionFontsizeUp);
        fontSizeUpButton.setOnClickListener(this);
        fontSizeDownButton = findViewById(R.id.ibActionFontsizeDown);
        fontSizeDownButton.setOnClickListener(this);
        textColorButton = findViewById(R.id.ibActionTxtColor);
        textColorButton.setOnClickListener(this);
        insertLinkButton = findViewById(R.id.ibActionInsertLink);
        insertLinkButton.setOnClickListener(this);
        findViewById(R.id.ibActionHtmlEditor).setOnClickListener(this);
        emoticonButton = findViewById(R.id.ibActionEmoticon);
        emoticonButton.setOnClickListener(this);
        emoticonButton.setSelected(false);
        htmlEditorButton = findViewById(R.id.ibActionEditor);
        htmlEditorButton.setOnClickListener(this);
        htmlEditorButton.setSelected(false);

        richEditor.setOnDecorationChangeListener(new RichEditorStyleListener(this));

        uploadLayout = (LinearLayout) findViewById(R.id.llUploading);
        uploadLayout.setVisibility(View.GONE);

        uploadCountView = (AppCompatTextView) findViewById(R.id.tvFileCount);
        uploadPercentView = (AppCompatTextView) findViewById(R.id.tvPercent);
        cancelUploadView = (AppCompatTextView) findViewById(R.id.tvCancel);
        cancelUploadView.setOnClickListener(this);
        uploadProgress = (ProgressBar) findViewById(R.id.pgPercent);

        // The layout listener on the content root drives keyboard detection in onGlobalLayout.
        getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(this);

        AppCompatCheckBox checkBox = (AppCompatCheckBox) findViewById(R.id.chkHidden);

        checkBox.setOnCheckedChangeListener(new ReferCheckedListener(ActivityMessageSend.this));

        popupBackground = findViewById(R.id.llPopupWindowBG);
        // The spacer takes the keyboard's height so content can shift up by the same amount when
        // the popup replaces the keyboard.
        popupBackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight));

        View popupView = View.inflate(ActivityMessageSend.this, R.layout.layout_chat_popupwindow, null);

        popupFileLayout = popupView.findViewById(R.id.llItemAddFile);

        popupView.findViewById(R.id.llAddFile_File).setOnClickListener(this);
        popupView.findViewById(R.id.llAddFile_Photo).setOnClickListener(this);
        popupView.findViewById(R.id.llAddFile_Camera).setOnClickListener(this);
        popupView.findViewById(R.id.llAddFile_Video).setOnClickListener(this);

        emoticonPopup = popupView.findViewById(R.id.llItemEmoticon);
        emoticonPopup.setCallbacks(this, this);


        // The popup is created not focusable, with the stored keyboard height. showEmoticonPopup
        // resizes it before each display.
        attachPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);

        reserveDateView = (AppCompatTextView) findViewById(R.id.tvDate);

        reserveLayout = findViewById(R.id.llReserveCal);
        reserveLayout.setOnClickListener(this);

        reserveCheckBox = findViewById(R.id.chkReserve);
        reserveCheckBox.setOnClickListener(this);

        receiptConfirmCheckBox = findViewById(R.id.chkReceiptConfirm);
        receiptConfirmCheckBox.setOnClickListener(this);


        // Source-message loading is queued through the handler (message 3), while restoreDraft
        // runs directly.
        handler.sendEmptyMessage(3);
        restoreDraft();

        // One listener per member field is registered on layout, for after each field has been
        // measured.
        receiveMemberView.getViewTreeObserver().addOnGlobalLayoutListener(new RecipientCountLayoutListener(this));

        referMemberView.getViewTreeObserver().addOnGlobalLayoutListener(new ReferCountLayoutListener(this));

        hiddenMemberView.getViewTreeObserver().addOnGlobalLayoutListener(new CcCountLayoutListener(this));
    }

    @Subscribe
    public void onEventBackgroundThread(MessageListChangedEvent event) {
        // Only the list change caused by this screen's latest request closes it.
        if (event.getRequestId() != requestId) {
            return;
        }

        AppSettings.setMessageDraft("");

        finish();
    }

    @Override
    public void onGlobalLayout() {
        // Keyboard height is the screen height minus the bottom of the visible frame. For a 2000
        // px screen with a visible bottom of 1200, the keyboard is 800; a bottom of 2000 gives 0.
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        Point size = new Point();

        getWindowManager().getDefaultDisplay().getSize(size);

        int screenHeight = size.y;
        int keyboardHeight = screenHeight - r.bottom;

        // A smaller height than last time means the keyboard is closing, so the popup, its spacer
        // and the emoticon selection are dropped.
        if (lastKeyboardHeight - keyboardHeight > 0) {
            attachPopup.dismiss();
            popupBackground.setVisibility(View.GONE);
            emoticonButton.setSelected(false);
        }

        lastKeyboardHeight = keyboardHeight;

        if (keyboardHeight > 0) {
            keyboardShown = true;

            // Stores a new height so later popups and later screens match the real keyboard.
            if (this.keyboardHeight != keyboardHeight) {
                AppSettings.setKeyboardHeight(keyboardHeight);

                this.keyboardHeight = keyboardHeight;
            }

            configLayout.setVisibility(View.GONE);
            htmlInfoLayout.setVisibility(View.VISIBLE);
            fileShareInfoLayout.setVisibility(View.GONE);

            // While the keyboard is up, the editor is refocused unless the emoticon grid is
            // showing.
            if (emoticonPopup.getVisibility() != View.VISIBLE) {
                richEditor.focusEditor();
            }
        } else {
            keyboardShown = false;

            configLayout.setVisibility(View.VISIBLE);
            htmlInfoLayout.setVisibility(View.GONE);

            // The share panel's tag is set only by updateFileShareInfo when shares exist, so the
            // panel reappears only in that case.
            if (fileShareInfoLayout != null && fileShareInfoLayout.getTag() != null)  {
                fileShareInfoLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restoring also reads the stored draft, though restoreDraft clears it after each read.
        restoreDraft();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the form into the same draft fields that restoreDraft reads.
        FileFilter draft = new FileFilter();

        draft.setTags((List<String>) filePaths);
        draft.setUserIds(receiveMemberIds);
        draft.setGroupIds(referMemberIds);
        draft.setDepartmentIds(hiddenMemberIds);
        draft.setName(richEditor.getHtml());
        draft.setImportant(receiptConfirmCheckBox.isChecked());
        draft.setBookmarked(isReserved);
        draft.setKeyword(reserveDateView.getText().toString());
        draft.setSender(titleView.getText().toString());
        draft.setDate(messageType);
        draft.setFlagged(importantCheckBox.isChecked());

        // Forwarded shares are saved only for the two forwarding types.
        if (messageType == 10 || messageType == 3) {
            draft.setAttachments(fileShares);
        }

        // An empty draft is not written, so whatever is stored stays unchanged.
        if (!draft.isEmpty()) {
            Gson gson = new Gson();

            AppSettings.setMessageDraft(gson.toJson(draft));
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Tracks whether a touch stays within 15 px. The result does not affect what happens on
        // ACTION_UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownTime = System.currentTimeMillis();
                touchClick = true;
                touchDownX = event.getX();
                touchDownY = event.getY();

                break;
            }

            case MotionEvent.ACTION_UP: {
                if ((System.currentTimeMillis() - touchDownTime < 500) && touchClick) {
                }

                // Every ACTION_UP calls performClick on the view.
                view.performClick();

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float diffX = touchDownX - event.getX();
                float diffY = touchDownY - event.getY();

                if (touchClick && Math.abs(diffX) > 15 && Math.abs(diffY) > 15) {
                    touchClick = false;
                }
                break;
            }
        }

        // Returning false leaves the event to the editor, so typing, cursor placement and
        // selection still work.
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving during an upload aborts it: the busy flag is set, the bar is redrawn, and the
        // failure dialog appears. Its "FileUploadFailOk" answer hides the bar in onConfirm.
        if (isUploading()) {
            SessionState.setBusy(true);

            handler.sendEmptyMessage(302);

            AlertDialogs.showUploadFailed(ActivityMessageSend.this, ActivityMessageSend.this);
        }

        super.onUserLeaveHint();
    }

    /**
     * 이모티콘 및 파일 팝업을 숨긴다.
     *
     */
    private void hideEmoticonPopup() {
        // If the popup is open with the file panel rather than the emoticon grid, this returns
        // without changing anything.
        if (attachPopup.isShowing() && emoticonPopup.getVisibility() == View.GONE) {
            return;
        }

        emoticonPopup.setVisibility(View.GONE);
        popupFileLayout.setVisibility(View.GONE);
        attachPopup.dismiss();
    }

    /**
     * 파일 업로드 중인지를 검사한다.
     *
     */
    private boolean isUploading() {
        // True only when all four upload views exist and the upload bar is visible. onBackPressed
        // and onUserLeaveHint use it to detect an upload in progress.
        return !(uploadLayout == null || uploadCountView == null || uploadPercentView == null || cancelUploadView == null) && uploadLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 원 쪽지를 편집창으로 읽어들인다.
     *
     */
    private void loadSourceMessage() {
        // Type 8 needs only a display refresh, because onCreate already added the member.
        if (messageType == 8) {
            updateReceiveMemberView();
        }
        else if (messageType == 10) {
            // Type 10 forwards a single file taken from SessionState.getCurrentItem with an empty
            // body. The file's size, name and extension are stored in sortOrder, subtitle and name
            // for updateFileShareInfo.
            richEditor.setHtml("");

            sendButton.setEnabled(true);

            OrganizationMemberDetail fileShare = new OrganizationMemberDetail();

            fileShare.setKey(SessionState.getCurrentItem().getFileKey());
            fileShare.setSortOrder(SessionState.getCurrentItem().getFileSize());
            fileShare.setSubtitle(SessionState.getCurrentItem().getFileName());
            fileShare.setName(SessionState.getCurrentItem().getExtension());

            fileShares.clear();
            fileShares.add(fileShare);

            ArrayList<OrganizationMemberDetail> copy = new ArrayList<OrganizationMemberDetail>();

            copy.addAll(fileShares);

            boolean hasExpiredFile = false;
            // Iterates a copy so removing from fileShares does not shift indices. A share whose
            // key is not above SessionState.getFileDeleteVersion() is dropped, and the expired notice is
            // shown once.
            for (int i = 0; i < copy.size(); i++) {
                if (copy.get(i).getKey() <= SessionState.getFileDeleteVersion()) {
                    fileShares.remove(copy.get(i));

                    hasExpiredFile = true;
                }
            }

            if (fileShares.size() > 0) {
                updateFileShareInfo();
            }

            if (hasExpiredFile) {
                AlertDialogs.showForwardingExpired(ActivityMessageSend.this);
            }
        }
        else {
            // Every other type reads the source message from the local database and does nothing
            // when it is absent.
            MessageItem message = MessengerDatabase.getMessage(messageKey);

            if (message == null) {
                return;
            }

            // Type 1 replies to the sender only and quotes the body with mode 1.
            if (messageType == 1) {
                receiveMemberIds.clear();
                referMemberIds.clear();

                // The source key is skipped when it equals SessionState.getMemberKey(). The same
                // value is filtered from reader lists below.
                if (message.getSenderKey() != SessionState.getMemberKey()) {
                    receiveMemberIds.add(message.getSenderKey());
                }

                updateReceiveMemberView();

                richEditor.setHtml(MessageTextBuilder.buildMessageText(message, 1L));

                sendButton.setEnabled(true);
            } else if (messageType == 2 || messageType == 11) {
                receiveMemberIds.clear();
                referMemberIds.clear();

                if (message.getSenderKey() != SessionState.getMemberKey()) {
                    receiveMemberIds.add(message.getSenderKey());
                }

                ArrayList<ReadReceipt> readers = message.getReaders();

                for (int i = 0; i < readers.size(); i++) {
                    long userKey = readers.get(i).getUserKey();

                    if (userKey != SessionState.getMemberKey() && !receiveMemberIds.contains(userKey)) {
                        receiveMemberIds.add(userKey);
                    }
                }

                updateReceiveMemberView();

                ArrayList<ReadReceipt> unreadMembers = message.getUnreadMembers();

                for (int i = 0; i < unreadMembers.size(); i++) {
                    long userKey = unreadMembers.get(i).getUserKey();

                    if (userKey != SessionState.getMemberKey() && !referMemberIds.contains(userKey)) {
                        referMemberIds.add(userKey);
                    }
                }

                updateReferMemberView();

                ArrayList<ReadReceipt> moreUnreadMembers = message.getUnreadMembers();

                for (int i = 0; i < moreUnreadMembers.size(); i++) {
                    long userKey = moreUnreadMembers.get(i).getUserKey();

                    if (userKey != SessionState.getMemberKey() && !referMemberIds.contains(userKey)) {
                        referMemberIds.add(userKey);
                    }
                }

                updateReferMemberView();

                // Only type 2 quotes the original body. Type 11 keeps the recipients but leaves
                // the editor and send button as they were.
                if (messageType == 2) {
                    richEditor.setHtml(MessageTextBuilder.buildMessageText(message, 1L));

                    sendButton.setEnabled(true);
                }
            } else if(messageType == 3) {
                // Type 3 forwards the body built with mode 3 and keeps the existing recipient
                // lists.
                richEditor.setHtml(MessageTextBuilder.buildMessageText(message, 3L));

                sendButton.setEnabled(true);

                // Files are loaded for forwarding only when the source has attachFile set. Expired
                // ones are pruned the same way as for type 10.
                if (message.isAttachFile()) {
                    fileShares = MessengerDatabase.getMessageFiles(messageKey);

                    ArrayList<OrganizationMemberDetail> copy = new ArrayList<OrganizationMemberDetail>();

                    copy.addAll(fileShares);

                    boolean hasExpiredFile = false;
                    for (int i = 0; i < copy.size(); i++) {
                        if (copy.get(i).getKey() <= SessionState.getFileDeleteVersion()) {
                            fileShares.remove(copy.get(i));

                            hasExpiredFile = true;
                        }
                    }

                    if (fileShares.size() > 0) {
                        updateFileShareInfo();
                    }

                    if (hasExpiredFile) {
                        AlertDialogs.showForwardingExpired(ActivityMessageSend.this);
                    }
                }
            }
            else if (messageType == 4) {
                // Type 4 resends the original HTML unchanged. Readers become recipients and unread
                // members become referees.
                receiveMemberIds.clear();

                ArrayList<ReadReceipt> readers = message.getReaders();

                for (int i = 0; i < readers.size(); i++) {
                    long userKey = readers.get(i).getUserKey();

                    if (userKey != SessionState.getMemberKey() && !receiveMemberIds.contains(userKey)) {
                        receiveMemberIds.add(userKey);
                    }
                }

                updateReceiveMemberView();

                referMemberIds.clear();

                ArrayList<ReadReceipt> unreadMembers = message.getUnreadMembers();

                for (int i = 0; i < unreadMembers.size(); i++) {
                    long userKey = unreadMembers.get(i).getUserKey();

                    if (userKey != SessionState.getMemberKey() && !referMemberIds.contains(userKey)) {
                        referMemberIds.add(userKey);
                    }
                }

                updateReferMemberView();

                richEditor.setHtml(message.getHtmlText());
                sendButton.setEnabled(true);
            }
        }
    }

    /**
     * 입력값을 검사하고 예약, 파일 업로드 또는 쪽지 전송을 요청한다.
     *
     */
    private boolean validateAndSend() {
        // Checks recipients first, then the member limit, which counts recipients and referees but
        // not blind copies. With a limit of 100, 60 recipients and 41 referees fail.
        if (receiveMemberIds.size() == 0) {
            TextUtil.hideKeyboard(ActivityMessageSend.this);

            AppUtils.showToast(getString(R.string.Message_Send_Error_Member));

            return false;
        }

        if (receiveMemberIds.size() + referMemberIds.size() > SessionState.getMessageMemberLimit()) {
            AppUtils.showToast(String.format(Locale.getDefault(), getString(R.string.Message_Member_Limit_Over_Text), SessionState.getMessageMemberLimit()));

            return false;
        }

        // A scheduled send first asks the server to check reserveTime and returns true.
        // ReserveResultEvent re-enters this method once reserveConfirmed is set.
        if (isReserved) {
            if (reserveDateView.getText().length() == 0) {
                AppUtils.showToast(getString(R.string.Message_Reserve_Date_Null_Text));
                return false;
            }

            if (!reserveConfirmed) {
                requestId = AppUtils.getRandomNumber();

                MessageHelper.reserveAt(reserveTime, requestId);

                return true;
            }
        }

        // Importance sent with the message: 1 for reply types 1, 2 and 11, 2 for forwarding types
        // 3 and 10, and 0 for the rest.
        int importance = 0;

        if (messageType == 1 || messageType == 2 || messageType == 11) {
            importance = 1;
        } else if (messageType == 3 || messageType == 10) {
            importance = 2;
        }

        // A fresh id for each call, so each upload step and the final message carry a different
        // request id.
        requestId = AppUtils.getRandomNumber();

        // For forwarding, a body or at least one forwarded share must exist; local files alone do
        // not satisfy this check.
        if (messageType == 3 || messageType == 10) {
            if (richEditor.getHtml().isEmpty() && fileShares.size() == 0) {
                AppUtils.showToast(getString(R.string.Message_Send_Error_Contents));

                return false;
            }

            // Shares go before local files, each chosen by how many keys are back. With 2 shares
            // and 1 file: 0 keys sends share 0, 1 key sends share 1, 2 keys uploads filePaths[2 -
            // 2], and 3 keys falls through to the message.
            if (fileShares.size() > uploadedKeys.size()) {
                if (isReserved) {
                    MessageHelper.reserveFileKey(fileShares.get(uploadedKeys.size()).getKey(), requestId);
                } else {
                    MessageHelper.sendFileKey(fileShares.get(uploadedKeys.size()).getKey(), requestId);
                }
            } else if (filePaths.size() + fileShares.size() != uploadedKeys.size()) {
                if (isReserved) {
                    MessageHelper.reserveFile(filePaths.get(uploadedKeys.size() - fileShares.size()), requestId);
                } else {
                    MessageHelper.sendFile(filePaths.get(uploadedKeys.size() - fileShares.size()), requestId);
                }
            } else {
                // All items have keys: the compressed HTML, the keys, the three member lists and
                // the flags are sent as one request, scheduled or immediate.
                String html = richEditor.getHtml();

                html = TextUtil.compressBase64(html);

                SearchRequest request = new SearchRequest(html, uploadedKeys, receiveMemberIds, referMemberIds, hiddenMemberIds, requestId, receiptConfirmCheckBox.isChecked(),
                        0L, importantCheckBox.isChecked(), importance, messageKey, reserveTime);

                if (isReserved) {
                    MessageHelper.reserveMessage(request);
                } else {
                    MessageHelper.sendMessage(request);
                }
            }
        } else {
            // For other types, text or at least one local file is required.
            if (richEditor.getHtml().isEmpty() && filePaths.size() == 0) {
                AppUtils.showToast(getString(R.string.Message_Send_Error_Contents));

                return false;
            }

            // Uploads filePaths in order, one per call, using the key count as the index. With 2
            // files, 0 keys uploads index 0, 1 key uploads index 1, and 2 keys sends the message.
            if (filePaths.size() != uploadedKeys.size()) {

                if(isReserved)
                {
                    String path = filePaths.get(uploadedKeys.size());

                    // Content URIs are opened as a stream with a name and length, while plain
                    // paths are uploaded by path.
                    if (path.startsWith("content")) {
                        InputFileHolder holder = TextUtil.createFileFromUri(ActivityMessageSend.this, path);

                        if (holder.isOpened()) {
                            MessageHelper.reserveStream(holder.getStream(), holder.getName(), holder.getLength(), requestId);
                        }
                    } else {
                        MessageHelper.reserveFile(path, requestId);
                    }
                }
                else {
                    String path = filePaths.get(uploadedKeys.size());

                    if (path.startsWith("content")) {
                        InputFileHolder holder = TextUtil.createFileFromUri(ActivityMessageSend.this, path);

                        if (holder.isOpened()) {
                            MessageHelper.sendStream(holder.getStream(), holder.getName(), holder.getLength(), requestId);
                        }
                    } else {
                        MessageHelper.sendFile(path, requestId);
                    }
                }
            } else {
                String html = richEditor.getHtml();

                html = TextUtil.compressBase64(html);

                SearchRequest request = new SearchRequest(html, uploadedKeys, receiveMemberIds, referMemberIds, hiddenMemberIds, requestId, receiptConfirmCheckBox.isChecked(),
                        0L, importantCheckBox.isChecked(), importance, messageKey, reserveTime);

                if(isReserved)
                    MessageHelper.reserveMessage(request);
                else
                    MessageHelper.sendMessage(request);
            }
        }

        return true;
    }

    /**
     * 첨부 파일 목록을 요약해 표시한다.
     *
     */
    @SuppressLint("StringFormatMatches")
    private void updateFileSummary() {
        // Recomputes the attachment label and total size, removing entries that can no longer be
        // read.
        String text = "";
        long size = 0;

        if (filePaths.size() > 0) {
            // Walks backwards so remove(i) does not shift entries not yet visited. With [a,
            // b(missing), c], c is summed, b is removed, then a is summed.
            for (int i = filePaths.size() - 1; i >= 0; i--) {
                if (filePaths.get(i).startsWith("content")) {
                    Uri uri = Uri.parse(filePaths.get(i));
                    AssetFileDescriptor fd = null;

                    try {
                        fd = getContentResolver().openAssetFileDescriptor(uri, "r");

                        // A URI whose descriptor comes back null is kept but adds no size. Only
                        // one that throws is removed.
                        if (fd == null) {
                            continue;
                        }

                        size += fd.getLength();
                    } catch (Exception e) {
                        Log.e("File Share ", "parsing Error", e);
                        filePaths.remove(i);

                        continue;
                    } finally {
                        if (fd != null) {
                            try {
                                fd.close();
                            } catch (Exception e) {
                                Log.e("File Share ", "close Error", e);
                            }
                        }
                    }
                } else {
                    File file = new File(filePaths.get(i));

                    if (!file.exists()) {
                        filePaths.remove(i);

                        continue;
                    }

                    size += file.length();
                }
            }

            // The label gets the remaining count and formatted total. With no files it stays
            // empty.
            text = String.format(Locale.getDefault(), getString(R.string.Message_Send_File_Text), filePaths.size(), GalleryRepository.getInstance().formatFileSize(size));
        }

        if (sendButton != null) {
            // Send is enabled while any file or any editor HTML remains.
            sendButton.setEnabled(filePaths.size() > 0 || richEditor.getHtml().length() > 0);
        }

        if(fileView != null){
            fileView.setText(text);
        }

    }

    /**
     * 숨은 참조자 목록을 화면에 반영한다.
     *
     */
    private void updateHiddenMemberView() {
        // Joins member names from OrganizationCache with ", " in list order.
        StringBuilder memberNames = new StringBuilder();

        for (int i = 0; i < hiddenMemberIds.size(); i++) {
            OrganizationMember organizationMember = OrganizationCache.getMember(hiddenMemberIds.get(i));

            if (memberNames.length() > 0) {
                memberNames.append(", ");
            }

            memberNames.append(organizationMember.getPlainName());
        }

        if (hiddenMemberView != null) {
            hiddenMemberView.setText(memberNames.toString());
        }

        if (hiddenCountView != null) {
            hiddenCountView.setText(String.valueOf(hiddenMemberIds.size()));
            // The numeric badge is shown only when the names are cut off, because otherwise every
            // name is visible.
            hiddenCountView.setVisibility(TextUtil.isTextEllipsized(hiddenMemberView) ? View.VISIBLE : View.GONE);
        }

        // Any blind copy checks the chkHidden box. An empty list leaves it unchanged.
        if (hiddenMemberIds.size() > 0) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) findViewById(R.id.chkHidden);

            checkBox.setChecked(true);
        }
    }

    /**
     * 수신자 목록을 화면에 반영한다.
     *
     */
    private void updateReceiveMemberView() {
        // Same name-joining and badge rule as for blind copies, applied to recipients.
        StringBuilder memberNames = new StringBuilder();

        for (int i = 0; i < receiveMemberIds.size(); i++) {
            OrganizationMember organizationMember = OrganizationCache.getMember(receiveMemberIds.get(i));

            if (memberNames.length() > 0) {
                memberNames.append(", ");
            }

            memberNames.append(organizationMember.getPlainName());
        }

        if (receiveMemberView != null) {
            receiveMemberView.setText(memberNames.toString());
        }

        if (receiveCountView != null) {
            receiveCountView.setText(String.valueOf(receiveMemberIds.size()));
            receiveCountView.setVisibility(TextUtil.isTextEllipsized(receiveMemberView) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 참조자 목록을 화면에 반영한다.
     *
     */
    private void updateReferMemberView() {
        // Same name-joining and badge rule, applied to referees.
        StringBuilder memberNames = new StringBuilder();

        for (int i = 0; i < referMemberIds.size(); i++) {
            OrganizationMember organizationMember = OrganizationCache.getMember(referMemberIds.get(i));

            if (memberNames.length() > 0) {
                memberNames.append(", ");
            }

            memberNames.append(organizationMember.getPlainName());
        }

        if (referMemberView != null) {
            referMemberView.setText(memberNames.toString());
        }

        if (referCountView != null) {
            referCountView.setText(String.valueOf(referMemberIds.size()));
            referCountView.setVisibility(TextUtil.isTextEllipsized(referMemberView) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 파일 공유 목록을 화면에 반영한다.
     *
     */
    private void updateFileShareInfo() {
        // Fills the panel only for the forwarding types, showing the first share with the total
        // count.
        long fileCount = 0;

        if ((messageType == 3 || messageType == 10) && fileShares.size() > 0) {
            fileCount = fileShares.size();

            OrganizationMemberDetail memberDetail = fileShares.get(0);

            // Enabled shares get an icon picked from their extension (the name field); others use
            // the folder icon. The size shown is sortOrder.
            fileShareIcon.setBackgroundResource(memberDetail.isEnabled() ? TextUtil.getFileIconSmall(memberDetail.getName()) : R.drawable.b_file_folder);
            fileShareName.setText(memberDetail.getSubtitle());
            fileShareSize.setText(" (" + GalleryRepository.getInstance().formatFileSize(memberDetail.getSortOrder()) + ")");
        }

        if (fileCount > 0) {
            // Colours only the number. With prefix "Files " and 3 shares, the span covers index 6
            // to 7.
            String prefix = getString(R.string.Message_Receive_File_CountText1) + " ";
            String suffix = getString(R.string.Message_Receive_File_CountText2);

            String value = String.valueOf(fileCount);
            SpannableStringBuilder builder = new SpannableStringBuilder(prefix + value + suffix);

            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ActivityMessageSend.this, R.color.Message_Receive_FileCount)),
                    prefix.length(),
                    prefix.length() + value.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            fileShareCount.setText(builder);

            fileShareInfoLayout.setVisibility(View.VISIBLE);
            // The tag marks that shares exist, so onGlobalLayout restores the panel after the
            // keyboard closes.
            fileShareInfoLayout.setTag(fileCount);
        }
    }

    /**
     * 이모티콘 표를 화면에 보인다.
     *
     */
    private void showEmoticonPopup() {
        // Opening again while the grid already shows does nothing.
        if (attachPopup.isShowing() && emoticonPopup.getVisibility() == View.VISIBLE) {
            return;
        }

        emoticonPopup.setVisibility(View.VISIBLE);
        popupFileLayout.setVisibility(View.GONE);

        // Uses the last measured keyboard height, so the grid takes the keyboard's place without
        // moving the layout.
        int height = keyboardHeight;
        int orientation = getResources().getConfiguration().orientation;
        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        emoticonPopup.show(height, portrait);

        attachPopup.setHeight(height);
        attachPopup.showAtLocation(richEditor, Gravity.BOTTOM, 0, 0);

        popupBackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        // The spacer is needed only when the keyboard is closed, to lift the content above the
        // popup.
        popupBackground.setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onInput(String text) {
        // "Cancel" clears both waits, so nothing below is inserted.
        if (text.equals("Cancel")) {
            waitingLinkImage = false;
            waitingLinkText = false;
        }

        if (waitingLinkImage) {
            if (TextUtils.indexOf(text, "http://") == 0 || TextUtils.indexOf(text, "https://") == 0) {
                richEditor.insertImage(text, null);
            } else {
                String url = "http://" + text;

                richEditor.insertImage(url, null);
            }

            waitingLinkImage = false;
        }

        if (waitingLinkText) {
            if (TextUtils.indexOf(text, "http://") == 0 || TextUtils.indexOf(text, "https://") == 0) {
                // A link keeps the typed text as its label, even when the URL has a prefix added.
                richEditor.insertLink(text, text);
            } else {
                String url = "http://" + text;

                richEditor.insertLink(url, text);
            }

            waitingLinkText = false;
        }
    }

    @Override
    public void onModeSelected(String mode) {
        // Any real mode choice closes the emoticon and style toolbars before the input dialog
        // opens.
        if (mode.equals("Cancel")) {
            waitingLinkImage = false;
            waitingLinkText = false;
            return;
        } else {
            emoticonButton.setSelected(false);
            htmlEditorButton.setSelected(false);
            htmlEditorLayout.setVisibility(View.GONE);
        }

        // Modes are matched against the localized labels; each match sets the flag that onInput
        // checks.
        if (mode.equals(getString(R.string.Notification_Input_Link_Mode_Image_Text))) {
            waitingLinkImage = true;

            AlertDialogs.showImageLinkInput(this, this);
        }

        if (mode.equals(getString(R.string.Notification_Input_Link_Mode_Nomal_Text))) {
            waitingLinkText = true;

            AlertDialogs.showInputLink(this, this);
        }
    }

    // 다른 클래스에서 예약 시간 선택 창을 열 때 쓴다.
    static void openReserveTimePicker(ActivityMessageSend send, boolean inited) {
        // Static entry point, so another class in this package can open the time picker on a given
        // screen.
        send.showReserveDatePicker(inited);
    }

    /**
     * 잉크 색상선택 창을 보인다.
     *
     */
    private void showColorPicker(boolean supportsAlpha) {
        // Starts from textColor. The chosen colour is delivered to ColorPickListener.
        AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(this, textColor, supportsAlpha, new ColorPickListener(this));

        colorPickerDialog.show();
    }

    @Subscribe
    public void onEventBackgroundThread(FileUploadedEvent event) {
        // Each finished upload adds its key and triggers the next step of validateAndSend.
        long key = event.getFileKey();

        uploadedKeys.add(key);

        validateAndSend();
    }

    private void showReserveDatePicker(boolean inited) {
        // Initial time is now + 5 min, split into hour and minute through the shared formats.
        Date now = new Date(System.currentTimeMillis() + 5 * 60 * 1000);
        String hour = DateFormats.getInstance().getHourFormat().format(now);
        String minute = DateFormats.getInstance().getMinuteFormat().format(now);
        RestrictedTimePickerDialog restrictedTimePickerDialog = new RestrictedTimePickerDialog(this, new TimeSetListener(this), Integer.parseInt(hour), Integer.parseInt(minute),
                false);

        // The minimum time is enforced only when inited is true; otherwise any time can be picked.
        if (inited) {
            restrictedTimePickerDialog.setMinTime(Integer.parseInt(hour), Integer.parseInt(minute));
        }

        restrictedTimePickerDialog.show();
    }

    @Subscribe
    public void onEventBackgroundThread(UploadProgressEvent event) {
        int percent = event.getPercent();

        if (uploadLayout == null || uploadCountView == null || uploadPercentView == null || cancelUploadView == null)
            return;

        // Values over 100 are clamped. The redraw goes through handler message 302.
        if (percent > 100) {
            uploadPercent = 100;
        } else {
            uploadPercent = percent;
        }

        handler.sendEmptyMessage(302);
    }

    @Subscribe
    public void onEventBackgroundThread(ReserveResultEvent event) {
        // Success marks the reservation checked and resumes the send. Failure keeps the rejected
        // time for the toast shown by message 1100.
        if (event.isSuccess()) {
            reserveConfirmed = true;

            validateAndSend();
        } else {
            reserveFailTime = event.getReserveTime();

            handler.sendEmptyMessage(1100);
        }
    }

    @Override
    public void onConfirm(String text) {
        // Cleared before launching any picker from this dialog; onActivityResult sets it again.
        keepSocketOnPause = false;

        // Choices arrive as the localized labels built in onClick for ivAddFile, plus fixed
        // strings from other dialogs.
        if (getString(R.string.Message_Send_File_Photo).equals(text)) {
            startActivityForResult(new Intent(ActivityMessageSend.this, ActivityGallery.class), 87);

            overridePendingTransition(R.anim.activity_slide_up_info, R.anim.activity_no_change);
        } else if (getString(R.string.Message_Send_File_Video).equals(text)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(Intent.createChooser(intent, null), 61);
        } else if (getString(R.string.Message_Send_File_File).equals(text)) {
            Intent intent = new Intent(ActivityMessageSend.this, ActivityFileExplorer.class);
            intent.putExtra("Mode", false);
            intent.putExtra("FolderName","");
            intent.putExtra("FileList", filePaths);
            startActivityForResult(intent, 62);
        } else if (getString(R.string.Message_Send_File_Camera).equals(text)) {
            // A unique temp name per capture. The camera gets a FileProvider URI for it, and
            // request 84 adds the path.
            cameraImagePath = FilePaths.getTempPath() + "camera_" + System.currentTimeMillis() + ".jpg";
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ActivityMessageSend.this, "com.pelvomex.officemessenger.solution.provider", new File(cameraImagePath)));
            cameraIntent.putExtra("scale", true);
            // On Lollipop and below, the URI is also attached as ClipData with read and write
            // flags so the camera app can write to it.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                cameraIntent.setClipData(ClipData.newRawUri("",FileProvider.getUriForFile(ActivityMessageSend.this, "com.pelvomex.officemessenger.solution.provider", new File(cameraImagePath))));
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(cameraIntent, 84);
        } else if ("DeleteOk".equals(text)) {
            // "DeleteOk" comes from the cancel confirmation shown by onBackPressed and closes the
            // screen.
            finish();
        } else if (text.equals("FileUploadFailOk")) {
            hideUploadProgress();
        }
    }

    @Subscribe
    public void onEventBackgroundThread(UploadedKeyEvent event) {
        // Same step as FileUploadedEvent: record the key and continue the send chain.
        long key = event.getFileKey();

        uploadedKeys.add(key);

        validateAndSend();
    }

    @Subscribe
    public void onEventBackgroundThread(UploadFinishedEvent event) {
        // Handled through message 403, which stops the upload and shows the expired dialog.
        handler.sendEmptyMessage(403);
    }

    @Override
    public void handleScreenMessage(Message message) {
        // Handler messages: 3 loads the source message, 302 redraws upload progress, 403 aborts an
        // upload, and 1100 reports a rejected schedule.
        switch (message.what) {
            case 3:
                loadSourceMessage();

                break;

            case 302:
                // Shows the item currently uploading. With 1 of 3 keys back the text starts "2 / 3
                // ", and that prefix is coloured.
                final int postion = uploadedKeys.size() + 1;
                String contents = postion + " / " + (filePaths.size() + fileShares.size()) + " ";

                contents += getString(R.string.Message_Upload_File_Title_Text);

                SpannableStringBuilder builder = new SpannableStringBuilder(contents);

                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ActivityMessageSend.this, R.color.Message_Receive_FileCount)), 0,
                        (postion + " / " + (filePaths.size() + fileShares.size()) + " ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                uploadCountView.setText(builder);
                uploadPercentView.setText(uploadPercent + "%");
                uploadProgress.setProgress(uploadPercent);

                break;

            // Clears both the upload bar and the loading overlay, since either may be showing.
            case 403:
                hideUploadProgress();
                hideLoading();

                SessionState.setBusy(true);

                uploadPercent = 0;

                AlertDialogs.showUploadExpired(ActivityMessageSend.this);

                break;

            // Closes whichever indicator onClick showed (the bar when files exist), then shows the
            // rejected time converted from seconds to milliseconds.
            case 1100:
                if (filePaths.size() > 0) {
                    hideUploadProgress();
                } else {
                    hideLoading();
                }

                AppUtils.showToast(String.format(Locale.getDefault(), getString(R.string.Message_Reserve_Date_Fail_Text), AppUtils.formatTimestamp(reserveFailTime * 1000)));

                break;
        }
    }

    @Override
    public void onResult(EmoticonData emoticon) {
        long key = emoticon.getKey();

        // The image address is built from the emoticon key under FilePaths.httpsBaseUrl. Locale.US
        // keeps the digits ASCII.
        String url = String.format(Locale.US, FilePaths.httpsBaseUrl + "/web/emoticon/%d.png", key);

        richEditor.insertEmoticon(url, 128);
    }

    @Override
    public void onPermissionResult(boolean result, int requestCode) {
    }
}
