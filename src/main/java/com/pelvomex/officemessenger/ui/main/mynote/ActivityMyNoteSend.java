/*
 * Composes a note with a title, an HTML body and up to 20 attached files, then sends it; in mode 7
 * it forwards an existing note with that note's server-side file keys instead. Results from the
 * camera, gallery, video chooser, file explorer, file list and HTML editor arrive in
 * onActivityResult, which adds to or replaces filePaths, and refreshFileInfo shows their count and
 * size. Pressing send resets the upload state and calls sendNote, which uploads the files one at a
 * time. Each FileUploadedEvent appends a key to selectedIds and calls sendNote again until every
 * path has a key and the note itself goes out; an ExitEvent carrying the current sendId then
 * closes the screen. Upload progress and expiry reach the UI through handler messages 601 and 403,
 * and the keyboard height measured in onGlobalLayout sizes the emoticon popup. Title, body and
 * paths are kept as a JSON draft in AppSettings across instance-state saves and are dropped on
 * finish.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.draft.FileFilter;

import com.google.gson.Gson;
import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.MyRichEditor;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.FileUploadedEvent;
import com.pelvomex.officemessenger.projectlib.event.ExitEvent;
import com.pelvomex.officemessenger.projectlib.event.UploadFinishedEvent;
import com.pelvomex.officemessenger.projectlib.event.UploadProgressEvent;
import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonData;
import com.pelvomex.officemessenger.projectlib.memo.Memo;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.main.chat.EmoticonGridAdapter;
import com.pelvomex.officemessenger.ui.main.chat.EmoticonPopup;
import com.pelvomex.officemessenger.ui.main.fileexplorer.ActivityFileExplorer;
import com.pelvomex.officemessenger.ui.main.filelist.ActivityFileList;
import com.pelvomex.officemessenger.ui.main.gallery.ActivityGallery;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryItem;
import com.pelvomex.officemessenger.ui.main.messageeditor.ActivityMessageEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import yuku.ambilwarna.AmbilWarnaDialog;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

public class ActivityMyNoteSend extends BaseActivity
        implements
        View.OnClickListener,
        AlertDialogs.StringCallback,
        View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        AlertDialogs.LinkModeCallback,
        AlertDialogs.InputLinkCallback,
        EmoticonGridAdapter.OnEmoticonSelectedListener {
    private final String TAG = ActivityMyNoteSend.class.getSimpleName();

    private LinearLayout layoutConfig = null;
    private LinearLayout layoutHtmlInfo = null;
    private AppCompatEditText titleEdit = null;

    private AppCompatTextView fileInfoText = null;
    private AppCompatImageView addFileView = null;

    private LinearLayout fileLayout = null;
    private LinearLayout lineLayout = null;

    MyRichEditor editor = null;

    /**
     * Local paths of the files chosen for attachment, in upload order; sendNote uses
     * selectedIds.size() as the index of the next one to upload. Request code 70 replaces this
     * whole list with the one returned by the file list screen.
     */
    private ArrayList<String> filePaths = new ArrayList<>();

    /**
     * Server keys of the attached files. While sending, it gains one key per uploaded path, so its
     * size counts finished uploads. In mode 7 handleScreenMessage fills it from the note's stored
     * files, and it is passed on unchanged for forwarding.
     */
    private final ArrayList<Long> selectedIds = new ArrayList<>();

    /**
     * Id of the latest send request; sendNote replaces it on every call, and the ExitEvent handler
     * finishes the screen only when the event's result matches it.
     */
    private int sendId = AppUtils.getRandomNumber();

    /**
     * Body HTML last loaded from the note or returned by the HTML editor; sendNote reads
     * editor.getHtml() into a local variable of the same name instead of using this field.
     */
    private String htmlContent = "";

    /**
     * Touch tracking for onTouch: tapping starts true on each press and is cleared once the finger
     * moves more than 15 px on both axes away from downX/downY.
     */
    private boolean tapping = false;
    private float downX = 0;
    private float downY = 0;

    /**
     * Note to load and how to treat it, both read from the launching intent extras Key and Type;
     * mode 7 switches sending to forwarding and makes the file list work on server keys.
     */
    private long noteId = 0;
    private int mode = 0;

    int textColor = Color.BLACK;
    /**
     * Font size step passed to editor.setFontSize; it starts at 3 and the size buttons keep it
     * between 1 and 7.
     */
    private int fontSize = 3;

    /**
     * Set by onModeSelected for the kind of link being asked for, so onInput knows whether the
     * typed address becomes an image or a text link; both flags are cleared after one insertion or
     * on Cancel.
     */
    private boolean awaitingImageLink = false;
    private boolean awaitingTextLink = false;

    private LinearLayout htmlEditorLayout = null;

    AppCompatImageButton boldButton = null;
    AppCompatImageButton italicButton = null;
    AppCompatImageButton strikeButton = null;
    AppCompatImageButton underlineButton = null;
    AppCompatImageButton colorButton = null;

    private AppCompatImageButton emoticonButton = null;
    private AppCompatImageButton editorToggleButton = null;

    /**
     * True after a touch ends on the title field. onGlobalLayout skips all keyboard handling while
     * it is set; a touch on the editor or a switch to landscape clears it.
     */
    private boolean titleFocused = false;

    private InputMethodManager inputMethodManager = null;

    private LinearLayout uploadingLayout = null;
    private AppCompatTextView fileCountText = null;
    private AppCompatTextView percentText = null;
    private AppCompatTextView cancelButton = null;
    private ProgressBar progressBar = null;
    /**
     * Last percent reported by UploadProgressEvent and drawn by handler message 601; it is reset
     * to 0 on send, on cancel and on upload expiry.
     */
    private int uploadPercent = 0;

    /**
     * Spacer sized to the keyboard height, shown while the emoticon popup is open and the keyboard
     * is not.
     */
    private LinearLayout popupBackground = null;
    private LinearLayout addFileMenu = null;
    /**
     * A single popup window holds both the emoticon grid and the add-file menu; the show and hide
     * methods set one of them visible at a time.
     */
    private PopupWindow emoticonWindow = null;
    private EmoticonPopup emoticonPopup = null;
    /**
     * Height used for the emoticon popup and its spacer. It starts from the value saved in
     * AppSettings and is updated whenever onGlobalLayout measures a different nonzero keyboard
     * height.
     */
    private int keyboardHeight = AppSettings.getKeyboardHeight();
    private boolean keyboardShown = false;
    /**
     * Keyboard height from the previous layout pass; a drop compared with it means the keyboard
     * closed or shrank, and that dismisses the emoticon popup.
     */
    private int lastKeyboardHeight = 0;
    /**
     * Target file for the camera capture; onConfirm sets it before launching the camera, and it is
     * read back when request code 84 returns.
     */
    private String cameraPath = "";

    /**
     * Hides the emoticon grid and the add-file menu and dismisses the popup window. It returns
     * early when the window is already showing with the grid hidden, and then leaves the add-file
     * menu as it is.
     */
    private void hideEmoticonPanel() {
        if (emoticonWindow.isShowing()
                && emoticonPopup.getVisibility() == View.GONE) return;
        emoticonPopup.setVisibility(View.GONE);
        addFileMenu.setVisibility(View.GONE);
        emoticonWindow.dismiss();
    }

    /**
     * Hides the soft keyboard for whichever view holds focus. With no focused view nothing
     * happens, and any exception from the input manager is only printed.
     */
    private void hideKeyboard() {
        try {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts as uploading only when the progress layout and its three text views were all found
     * and the layout is visible; back presses and leaving the app use this check to protect an
     * upload in progress.
     */
    private boolean isUploading() {
        return uploadingLayout != null
                && fileCountText != null
                && percentText != null
                && cancelButton != null
                && uploadingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Dispatches one send step and returns false only when the title is empty, in which case it
     * shows a toast and sends nothing. The body is compressed with TextUtil.compressBase64 before
     * it is passed on. Outside mode 7 it runs repeatedly: with 3 paths and 0 keys it uploads path
     * 0, each FileUploadedEvent adds a key and calls it again, and at 3 keys the note goes out
     * carrying all three.
     */
    private boolean sendNote() {
        String title = titleEdit.getText().toString();
        if (title.isEmpty()) {
            hideKeyboard();
            AppUtils.showToast(getString(R.string.MyNote_Send_Error_Title));
            return false;
        }

        String htmlContent = TextUtil.compressBase64(editor.getHtml());

        // Forwarding uploads nothing and sends the note with the keys already held in selectedIds.
        if (mode == 7) {
            // A fresh sendId on every request means only an ExitEvent for the newest
            // request closes the screen; events carrying older ids are ignored.
            sendId = AppUtils.getRandomNumber();
            NoteNavigator.forwardNote(noteId,
                    title,
                    htmlContent,
                    selectedIds,
                    sendId
            );
        } else if (filePaths.size() != selectedIds.size()) {
            // Upload the next file that has no server id yet
            sendId = AppUtils.getRandomNumber();
            NoteNavigator.uploadFile(filePaths.get(selectedIds.size()), sendId);
        } else {
            // Every path has a key, which includes the case of no attachments at all, so the note
            // is sent with the collected keys.
            sendId = AppUtils.getRandomNumber();
            NoteNavigator.sendNote(title,
                    htmlContent,
                    selectedIds,
                    sendId
            );
        }

        return true;
    }

    /**
     * Shows the number of attached paths and their combined size formatted by GalleryRepository. A
     * path whose file no longer exists still counts toward the number but adds no bytes, and an
     * empty list clears the text.
     */
    private void refreshFileInfo() {
        String fileText = "";
        if (filePaths.size() > 0) {
            long totalSize = 0;

            for (int i = 0; i < filePaths.size(); i++) {
                final String path = filePaths.get(i);
                final File file = new File(path);
                if (file.exists()) {
                    totalSize += file.length();
                }
            }

            fileText = String.format(Locale.getDefault(),
                    getString(R.string.Message_Send_File_Text),
                    filePaths.size(),
                    GalleryRepository.getInstance().formatFileSize(totalSize));
        }

        fileInfoText.setText(fileText);
    }

    /**
     * Shows the emoticon grid in a popup pinned to the bottom of the editor at the stored keyboard
     * height, and sizes popupBackground to the same height. The spacer is made visible only while
     * the keyboard is hidden, so that space is held under the content. Does nothing if the grid is
     * already showing.
     */
    private void showEmoticonPanel() {
        if (emoticonWindow.isShowing()
                && emoticonPopup.getVisibility() == View.VISIBLE) return;
        emoticonPopup.setVisibility(View.VISIBLE);
        addFileMenu.setVisibility(View.GONE);

        int keyBoardHeight = keyboardHeight;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        emoticonPopup.show(keyBoardHeight, isPortrait);
        emoticonWindow.setHeight(keyBoardHeight);
        emoticonWindow.showAtLocation(editor, Gravity.BOTTOM, 0, 0);
        popupBackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyBoardHeight));
        popupBackground.setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
    }

    /**
     * Both upload-view toggles return quietly if any of the upload views was not found, matching
     * the checks in isUploading.
     */
    private void showUploadingView() {
        if (uploadingLayout == null
                || fileCountText == null
                || percentText == null
                || cancelButton == null) return;

        uploadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideUploadingView() {
        if (uploadingLayout == null
                || fileCountText == null
                || percentText == null
                || cancelButton == null) return;

        uploadingLayout.setVisibility(View.GONE);
    }

    /**
     * Reloads a draft saved by onSaveInstanceState, in which FileFilter serves as a container:
     * tags hold the attachment paths, name holds the body HTML and keyword holds the title. Paths
     * are appended to the current list. A missing draft changes nothing, and an unparsable one
     * only prints a stack trace.
     */
    private void restoreDraft() {
        String json = AppSettings.getNoteDraft();
        if (json != null) {
            try {
                FileFilter filter = new Gson().fromJson(json, FileFilter.class);
                if (filter != null) {

                    if (filter.getTags() != null && filter.getTags().size() > 0) {
                        filePaths.addAll(filter.getTags());
                        refreshFileInfo();
                    }
                    if (filter.getName() != null) {
                        editor.setHtml(filter.getName());
                    }
                    if (filter.getKeyword() != null) {
                        titleEdit.setText(filter.getKeyword());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Every exit through finish drops the saved draft, so restoreDraft on a later screen finds
     * nothing.
     */
    @Override
    public void finish() {
        AppSettings.setNoteDraft(null);
        super.finish();
    }

    /**
     * Handles results from pickers launched on this screen, and only when the result is RESULT_OK.
     * The camera, gallery, video and file explorer branches cap the list at 20 entries and reject
     * files that fail TextUtil.isFileSizeValid. The file list branch replaces the list with the
     * one it receives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set before any branch runs, including for cancelled results; onConfirm clears it before
        // launching a picker.
        keepSocketOnPause = true;
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    // Camera capture written to cameraPath. It is refused when 20 files are
                    // already attached, so the list never grows past 20 here.
                    case 84: {
                        if (filePaths.size() >= 20) {
                            AlertDialogs.showUploadLimit(ActivityMyNoteSend.this);
                            return;
                        }

                        // The photo has to pass the per-file size check of TextUtil before it
                        // is added.
                        if (!TextUtil.isFileSizeValid(cameraPath)) {
                            AlertDialogs.showFileLimit(ActivityMyNoteSend.this,
                                    SessionState.getFileTransferLimitBytes());
                            return;
                        }

                        filePaths.add(cameraPath);
                        refreshFileInfo();
                    }
                    break;
                    // Gallery selection. Paths already attached are skipped, and the scan stops at
                    // the first file over the size limit. The count check runs before the size
                    // check, and either failure adds nothing: with 18 files attached and 3 new
                    // paths, 21 exceeds 20 and the whole selection is dropped.
                    case 87: {
                        ArrayList<GalleryItem> list = data.getParcelableArrayListExtra("data");
                        ArrayList<String> paths = new ArrayList<>();

                        boolean fullQuotaExceeded = false;
                        for (int i = 0; i < list.size(); i++) {
                            if (!TextUtil.isFileSizeValid(list.get(i).getPath())) {
                                fullQuotaExceeded = true;
                                break;
                            }
                            if (!filePaths.contains(list.get(i).getPath())) {
                                paths.add(list.get(i).getPath());
                            }
                        }

                        if (filePaths.size() + paths.size() > 20) {
                            AppUtils.showToast(String.format(Locale.getDefault(),
                                    getString(R.string.File_Upload_Count_Limit_Message), 20));

                            return;
                        }

                        if (fullQuotaExceeded) {
                            AppUtils.showToast(String.format(Locale.getDefault(),
                                    getString(R.string.FileLimit_Message),
                                    GalleryRepository.getInstance().formatFileSize(SessionState.getFileTransferLimitBytes())));
                            return;
                        }

                        filePaths.addAll(paths);
                        refreshFileInfo();
                    }
                    break;
                    // A video picked through the system chooser arrives as a content URI and is
                    // turned into a path; an empty path, or one already attached, is ignored
                    // without a message.
                    case 61:
                        String filePath = AppUtils.getPathFromUri(ActivityMyNoteSend.this, data.getData());
                        if (filePath.isEmpty()) return;

                        if (filePaths.contains(filePath)) return;

                        if (filePaths.size() >= 20) {
                            AlertDialogs.showUploadLimit(ActivityMyNoteSend.this);
                            return;
                        }

                        if (!TextUtil.isFileSizeValid(filePath)) {
                            AlertDialogs.showFileLimit(ActivityMyNoteSend.this,
                                    SessionState.getFileTransferLimitBytes());
                            return;
                        }

                        filePaths.add(filePath);
                        refreshFileInfo();
                        break;
                    // File explorer selection. Entries that do not exist on disk, are empty or are
                    // already attached are skipped. The same count and size rules as the gallery
                    // branch then decide whether all remaining paths are added or none.
                    case 62: {
                        ArrayList<String> addPaths = new ArrayList<>();
                        ArrayList<String> files = data.getStringArrayListExtra("FileList");

                        boolean fullQuotaExceeded = false;
                        for (int i = 0; i < files.size(); i++) {
                            if (!new File(files.get(i)).exists()) continue;
                            if (files.get(i).isEmpty()) continue;
                            if (filePaths.contains(files.get(i))) continue;
                            if (!TextUtil.isFileSizeValid(files.get(i))) {
                                fullQuotaExceeded = true;
                                break;
                            }
                            addPaths.add(files.get(i));
                        }

                        if (filePaths.size() + addPaths.size() > 20) {
                            AppUtils.showToast(String.format(Locale.getDefault(),
                                    getString(R.string.File_Upload_Count_Limit_Message), 20));
                            return;
                        }

                        if (fullQuotaExceeded) {
                            AppUtils.showToast(String.format(Locale.getDefault(),
                                    getString(R.string.FileLimit_Message),
                                    GalleryRepository.getInstance().formatFileSize(SessionState.getFileTransferLimitBytes())));
                            return;
                        }

                        filePaths.addAll(addPaths);
                        refreshFileInfo();
                    }
                    break;
                    // The file list screen returns a whole list, which replaces filePaths rather
                    // than being merged into it.
                    case 70: {
                        filePaths = data.getStringArrayListExtra("FileList");
                        refreshFileInfo();
                    }
                    break;
                    // The HTML editor returns the body compressed the same way onClick sent it, so
                    // it is decompressed before being loaded into the editor.
                    case 86: {
                        String s = data.getStringExtra("strHtml");
                        htmlContent = TextUtil.decompressBase64(s);
                        editor.setHtml(htmlContent);
                    }
                    break;
                }
            }
            break;
        }
    }

    /**
     * Back is ignored while the loading indicator or the upload view is showing. An empty title
     * and body finish at once; otherwise a confirmation dialog opens, and its DeleteOk answer
     * reaches onConfirm and finishes.
     */
    @Override
    public void onBackPressed() {
        emoticonButton.setSelected(false);
        if (isLoadingShowing())
            return;
        if (isUploading()) return;
        if (editor.getHtml().length() <= 0 && titleEdit.getText().length() <= 0) {
            finish();
        } else {
            TextUtil.hideKeyboard(this);
            AlertDialogs.showMyNoteCancel(this, this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same empty check as onBackPressed, but without the loading and upload guards.
            case R.id.ibBack:
                if (editor.getHtml().length() <= 0 && titleEdit.getText().length() <= 0) {
                    finish();
                } else {
                    hideKeyboard();
                    AlertDialogs.showMyNoteCancel(this, this);
                }
                break;
            // Send: sums the sizes of the attachments that exist and, when a total limit is set
            // (greater than 0), refuses to start above it. The toast shows the limit in whole
            // megabytes, so a limit of 10485760 bytes shows as 10.
            case R.id.tvSend:
                long totalSize = 0;

                for (int i = 0; i < filePaths.size(); i++) {
                    final File file = new File(filePaths.get(i));
                    if (file.exists()) {
                        totalSize += file.length();
                    }
                }

                if (SessionState.getFileTransferTotalLimit() > 0) {
                    if (totalSize > SessionState.getFileTransferTotalLimit()) {
                        String error = String.format(Locale.getDefault(),
                                getString(R.string.File_Upload_Size_Limit_Message),
                                SessionState.getFileTransferTotalLimit() / 1024 / 1024);
                        AppUtils.showToast(error);
                        return;
                    }
                }

                // Busy is set to false while sending; cancelling, leaving the app and upload
                // expiry set it back to true.
                SessionState.setBusy(false);
                // Uploading always starts again from the first file, so no ids may remain from an
                // earlier attempt; a modified note keeps the ids of its server files.
                if (mode != 7)
                    selectedIds.clear();
                uploadPercent = 0;
                // Message 601 redraws the progress text and bar from selectedIds and
                // uploadPercent, here showing the restart at 0%.
                handler.sendEmptyMessage(601);

                // The total and uploaded byte counters in SessionState are reset for this attempt
                // before the first upload starts.
                SessionState.setUploadTotalBytes(totalSize);
                SessionState.resetUploadedBytes();


                // With attachments, the keyboard is hidden and the progress view appears; without
                // attachments, only the loading indicator is shown.
                if (sendNote()) {
                    if (filePaths.size() > 0) {
                        hideKeyboard();
                        showUploadingView();
                    } else {
                        showLoading();
                    }
                }
                break;
            // Opens the file list, which returns through request code 70. In mode 7 it receives
            // the server keys with Type 6; otherwise it receives the local paths with Type 4.
            case R.id.tvFile:
                if (mode == 7) {
                    Intent intent = new Intent(ActivityMyNoteSend.this, ActivityFileList.class);
                    intent.putExtra("Type", 6);
                    intent.putExtra("FileList", selectedIds);
                    startActivityForResult(intent, 70);
                } else {
                    Intent intent = new Intent(ActivityMyNoteSend.this, ActivityFileList.class);
                    intent.putExtra("Type", 4);
                    intent.putStringArrayListExtra("FileList", filePaths);
                    startActivityForResult(intent, 70);
                }
                break;
            // The four choices come back through onConfirm as the chosen string, which is compared
            // against the same resource strings.
            case R.id.ivAddFile: {
                AlertDialogs.showSequenceChoice(this, this,
                        new CharSequence[]{
                                getString(R.string.Message_Send_File_Camera),
                                getString(R.string.Message_Send_File_Photo),
                                getString(R.string.Message_Send_File_Video),
                                getString(R.string.Message_Send_File_File)});
            }
            break;
            case R.id.ibActionDefault:
                editor.removeFormat();
                break;
            case R.id.ibActionBold:
                editor.bold();
                break;
            case R.id.ibActionItalic:
                editor.italic();
                break;
            case R.id.ibActionStrikethrough:
                editor.strikeThrough();
                break;
            case R.id.ibActionUnderline:
                editor.underline();
                break;
            // Size steps clamp at the ends: at 7 another increase reapplies 7, and at 1 another
            // decrease reapplies 1.
            case R.id.ibActionFontsizeUp:
                if (fontSize < 7)
                    fontSize++;
                editor.setFontSize(fontSize);
                break;
            case R.id.ibActionFontsizeDown:
                if (fontSize > 1)
                    fontSize--;
                editor.setFontSize(fontSize);
                break;
            case R.id.ibActionTxtColor: {
                showColorPicker(false);
            }
            break;
            case R.id.ibActionInsertLink:
                AlertDialogs.showLinkModeChoice(this, this);
                break;
            // The body is sent out compressed with TextUtil.compressBase64 and comes back on
            // request code 86.
            case R.id.ibActionHtmlEditor:
                startActivityForResult(new Intent(this, ActivityMessageEditor.class).putExtra("Html", TextUtil.compressBase64(editor.getHtml())), 86);
                break;
            // Cancel during an upload hides the progress view, discards the keys gathered so far
            // so the next send starts again at the first file, and redraws the progress as 0%.
            case R.id.tvCancel:
                hideUploadingView();
                SessionState.setBusy(true);
                uploadPercent = 0;
                selectedIds.clear();
                handler.sendEmptyMessage(601);
                break;
            // The button's selected state tracks whether the panel is open; back presses,
            // configuration changes, link mode choices and a closing keyboard also deselect it.
            case R.id.ibActionEmoticon:
                if (emoticonButton.isSelected()) {
                    hideEmoticonPanel();
                    emoticonButton.setSelected(false);
                } else {
                    showEmoticonPanel();
                    emoticonButton.setSelected(true);
                }
                break;
            // Shows or hides the formatting toolbar, again tracking its state in the button's
            // selected flag.
            case R.id.ibActionEditor:
                if (editorToggleButton.isSelected()) {
                    htmlEditorLayout.setVisibility(View.GONE);
                    editorToggleButton.setSelected(false);
                } else {
                    htmlEditorLayout.setVisibility(View.VISIBLE);
                    editorToggleButton.setSelected(true);
                }
                break;
        }
    }

    /**
     * Portrait shows the config area again. Landscape hides it, shows the HTML info bar instead
     * and clears titleFocused, so keyboard tracking in onGlobalLayout resumes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                layoutConfig.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                layoutConfig.setVisibility(View.GONE);
                layoutHtmlInfo.setVisibility(View.VISIBLE);
                titleFocused = false;
                break;
        }

        if (emoticonButton.isSelected()) {
            emoticonButton.setSelected(false);
        }
    }

    /**
     * Binds the views and listeners, reads the note key and mode from the intent, and builds the
     * shared popup that holds the emoticon grid and the add-file menu. It then queues message 3 to
     * load the note and restores any saved draft.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mynote_send);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_mynote_send, null);
            actionBar.setCustomView(actionBarView);

            AppCompatImageButton btnBack = actionBarView.findViewById(R.id.ibBack);
            btnBack.setOnClickListener(this);

            AppCompatTextView sendBtn = actionBarView.findViewById(R.id.tvSend);
            sendBtn.setOnClickListener(this);
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        layoutConfig = (LinearLayout) findViewById(R.id.llConfig);
        layoutHtmlInfo = (LinearLayout) findViewById(R.id.llHtmlInfo);

        titleEdit = findViewById(R.id.etInfoTitle);
        titleEdit.setOnTouchListener(this);

        fileInfoText = findViewById(R.id.tvFile);
        fileInfoText.setOnClickListener(this);

        addFileView = findViewById(R.id.ivAddFile);
        addFileView.setOnClickListener(this);

        fileLayout = findViewById(R.id.llFile);
        lineLayout = findViewById(R.id.llLine);

        editor = findViewById(R.id.etContents);
        editor.setEditorFontSize(15);
        editor.setOnTouchListener(this);
        editor.setInputEnabled(true);
        editor.setIsSend(false);
        editor.setIsEdite(false);
        editor.setPlaceholder(getString(R.string.Message_Send_Hint));
        // Text and decoration changes in the editor go to listener classes that are given this
        // activity.
        editor.setOnTextChangeListener(new EditorStateListener(this));

        htmlEditorLayout = findViewById(R.id.llHtmlEditor);
        htmlEditorLayout.setVisibility(View.GONE);

        textColor = Color.BLACK;

        AppCompatImageButton btnDefault = findViewById(R.id.ibActionDefault);
        btnDefault.setOnClickListener(this);

        boldButton = findViewById(R.id.ibActionBold);
        boldButton.setOnClickListener(this);

        italicButton = findViewById(R.id.ibActionItalic);
        italicButton.setOnClickListener(this);

        strikeButton = findViewById(R.id.ibActionStrikethrough);
        strikeButton.setOnClickListener(this);

        underlineButton = findViewById(R.id.ibActionUnderline);
        underlineButton.setOnClickListener(this);

        AppCompatImageButton fontSizeUpBtn = findViewById(R.id.ibActionFontsizeUp);
        fontSizeUpBtn.setOnClickListener(this);

        AppCompatImageButton fontSizeDownBtn = findViewById(R.id.ibActionFontsizeDown);
        fontSizeDownBtn.setOnClickListener(this);

        colorButton = findViewById(R.id.ibActionTxtColor);
        colorButton.setOnClickListener(this);

        AppCompatImageButton linkBtn = findViewById(R.id.ibActionInsertLink);
        linkBtn.setOnClickListener(this);
        findViewById(R.id.ibActionHtmlEditor).setOnClickListener(this);

        emoticonButton = findViewById(R.id.ibActionEmoticon);
        emoticonButton.setSelected(false);
        emoticonButton.setVisibility(View.GONE);

        editorToggleButton = findViewById(R.id.ibActionEditor);
        editorToggleButton.setOnClickListener(this);
        editorToggleButton.setSelected(false);

        editor.setOnDecorationChangeListener(new StyleStateListener(this));

        uploadingLayout = findViewById(R.id.llUploading);
        uploadingLayout.setVisibility(View.GONE);

        fileCountText = findViewById(R.id.tvFileCount);
        percentText = findViewById(R.id.tvPercent);
        cancelButton = findViewById(R.id.tvCancel);
        cancelButton.setOnClickListener(this);
        progressBar = findViewById(R.id.pgPercent);

        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Every layout pass of the content view calls onGlobalLayout, which is how the keyboard
        // showing and hiding is detected.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            noteId = intent.getLongExtra("Key", 0);
            mode = intent.getIntExtra("Type", 0);

            // The extras are removed after they are read, so a later read of this intent finds the
            // default 0 for both.
            intent.removeExtra("Key");
            intent.removeExtra("Type");
        }

        popupBackground = (LinearLayout) findViewById(R.id.llPopupWindowBG);
        popupBackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight));
        View contentLayout = View.inflate(this, R.layout.layout_chat_popupwindow, null);
        addFileMenu = (LinearLayout) contentLayout.findViewById(R.id.llItemAddFile);
        contentLayout.findViewById(R.id.llAddFile_File).setOnClickListener(this);
        contentLayout.findViewById(R.id.llAddFile_Photo).setOnClickListener(this);
        contentLayout.findViewById(R.id.llAddFile_Camera).setOnClickListener(this);
        contentLayout.findViewById(R.id.llAddFile_Video).setOnClickListener(this);
        emoticonPopup = (EmoticonPopup) contentLayout.findViewById(R.id.llItemEmoticon);
        emoticonPopup.setCallbacks(this, this);
        // The popup is created non-focusable, so showing it does not take focus from the editor.
        emoticonWindow = new PopupWindow(contentLayout, LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight, false);

        // Message 3 loads the note for noteId through handleScreenMessage.
        handler.sendEmptyMessage(3);

        restoreDraft();
    }

    /**
     * Closing goes through finish, which also drops the saved draft.
     */
    @Subscribe
    public void onEventBackgroundThread(ExitEvent event) {
        if (event.getResult() == sendId) {
            finish();
        }
    }

    /**
     * Measures the keyboard as the display height minus the bottom of the visible frame: on a 2000
     * px display with the frame ending at 1200, heightDifference is 800. A positive value means
     * the keyboard is up; it then stores a changed height and shows the HTML info bar in place of
     * the config area, while zero restores the config area.
     */
    @Override
    public void onGlobalLayout() {
        if (!titleFocused) {
            // The part of the screen hidden below the visible frame is taken as the keyboard height
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            int heightDifference = size.y - r.bottom;

            // A smaller value than on the last pass, such as 800 followed by 0, means the keyboard
            // went down or shrank, so the emoticon popup is dismissed and its button is
            // deselected.
            if (lastKeyboardHeight - heightDifference > 0) {
                emoticonWindow.dismiss();
                popupBackground.setVisibility(View.GONE);
                emoticonButton.setSelected(false);
            }
            lastKeyboardHeight = heightDifference;

            if (heightDifference > 0) {
                keyboardShown = true;

                if (keyboardHeight != heightDifference) {
                    AppSettings.setKeyboardHeight(heightDifference);
                    keyboardHeight = heightDifference;
                }

                layoutConfig.setVisibility(View.GONE);
                layoutHtmlInfo.setVisibility(View.VISIBLE);

                // Focus returns to the editor unless the emoticon grid is up.
                if (emoticonPopup.getVisibility() != View.VISIBLE)
                    editor.focusEditor();
            } else {
                keyboardShown = false;

                layoutConfig.setVisibility(View.VISIBLE);
                layoutHtmlInfo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreDraft();
    }

    /**
     * Saves the title, body and paths as a JSON draft in AppSettings. An empty draft is not
     * written, so a draft stored earlier stays in place.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        FileFilter filter = new FileFilter();
        filter.setTags(filePaths);
        filter.setName(editor.getHtml());
        filter.setKeyword(titleEdit.getText().toString());
        if (!filter.isEmpty()) {
            AppSettings.setNoteDraft(new Gson().toJson(filter));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Always returns false so the touched view still does its own handling; performClick is called
     * on release so click handling and accessibility still see the tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                System.currentTimeMillis();
                tapping = true;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = downX - event.getX();
                float moveY = downY - event.getY();

                // Both axes must move past 15 px, so a purely horizontal or purely vertical drag
                // leaves tapping set.
                if (tapping && Math.abs(moveX) > 15 && Math.abs(moveY) > 15)
                    tapping = false;
                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    // A touch on the title suspends keyboard tracking in onGlobalLayout. A touch
                    // on the body resumes it, and if the title had been focused, the body touch
                    // switches to the editing layout directly.
                    case R.id.etInfoTitle:
                        titleFocused = true;
                        break;
                    case R.id.etContents:
                        if (titleFocused) {
                            layoutConfig.setVisibility(View.GONE);
                            layoutHtmlInfo.setVisibility(View.VISIBLE);
                        }
                        titleFocused = false;
                        break;
                }

                v.performClick();
                break;
        }
        return false;
    }

    /**
     * Leaving the app mid-upload marks the session busy, redraws the progress and shows the
     * upload-failed dialog; its FileUploadFailOk answer hides the progress view in onConfirm.
     */
    @Override
    protected void onUserLeaveHint() {
        if (isUploading()) {
            SessionState.setBusy(true);
            handler.sendEmptyMessage(601);
            AlertDialogs.showUploadFailed(ActivityMyNoteSend.this, this);
        }
        super.onUserLeaveHint();
    }

    @Override
    public void onInput(String item) {
        // Cancel clears both flags first, so neither insertion below runs.
        if (item.equals("Cancel")) {
            awaitingImageLink = false;
            awaitingTextLink = false;
        }

        if (awaitingImageLink) {
            if (TextUtils.indexOf(item, "http://") != 0 && TextUtils.indexOf(item, "https://") != 0) {
                String link = "http://" + item;
                editor.insertImage(link, null);
            } else {
                editor.insertImage(item, null);
            }
            awaitingImageLink = false;
        }

        if (awaitingTextLink) {
            if (TextUtils.indexOf(item, "http://") != 0 && TextUtils.indexOf(item, "https://") != 0) {
                String link = "http://" + item;
                editor.insertLink(link, item);
            } else {
                editor.insertLink(item, item);
            }
            awaitingTextLink = false;
        }
    }

    @Override
    public void onModeSelected(String item) {
        // Only one flag is set per choice, and onInput uses it to choose between inserting an
        // image and a link.
        if (item.equals("Cancel")) {
            awaitingImageLink = false;
            awaitingTextLink = false;

            return;
        }

        // Choosing a link kind closes the emoticon and formatting panels before the input dialog
        // opens.
        emoticonButton.setSelected(false);
        editorToggleButton.setSelected(false);
        htmlEditorLayout.setVisibility(View.GONE);

        if (item.equals(getString(R.string.Notification_Input_Link_Mode_Image_Text))) {
            awaitingImageLink = true;
            AlertDialogs.showImageLinkInput(this, this);
        }
        if (item.equals(getString(R.string.Notification_Input_Link_Mode_Nomal_Text))) {
            awaitingTextLink = true;
            AlertDialogs.showInputLink(this, this);
        }
    }

    /**
     * Runs the UI messages queued on handler: 3 loads the note, 601 redraws the upload progress
     * and 403 handles an expired upload.
     */
    @Override
    public void handleScreenMessage(Message msg) {
        switch (msg.what) {
            case 3: {
                // A missing note leaves the title, body and file section untouched.
                Memo note = MessengerDatabase.getNote(this.noteId);
                if (note == null) {
                    return;
                }

                this.titleEdit.setText(note.getTitle());
                this.editor.setHtml(note.getHtmlContent());
                this.htmlContent = note.getHtmlContent();

                // Only a read note in mode 7 brings its files along; an unread note in mode 7
                // hides the file section entirely.
                if (note.isRead()) {
                    if (mode == 7) {
                        ArrayList<OrganizationMemberDetail> files = MessengerDatabase.getNoteFiles(noteId);
                        if (files.size() == 0) return;

                        boolean fullCheck = false;
                        boolean lowerQuota = false;
                        long totalSize = 0;
                        // Only files whose key is above SessionState.getFileDeleteVersion() are kept for
                        // forwarding; their keys go into selectedIds and their getSortOrder values
                        // are summed as the shown size. Any file not kept brings up the
                        // forwarding-expired notice.
                        for (int i = 0; i < files.size(); i++) {
                            if (files.get(i).getKey() > SessionState.getFileDeleteVersion()) {
                                this.selectedIds.add(files.get(i).getKey());
                                totalSize += files.get(i).getSortOrder();
                                fullCheck = true;
                            } else {
                                lowerQuota = true;
                            }
                        }

                        // With no kept file the text stays empty and the file list cannot be
                        // opened; the add button is hidden in both cases.
                        String fileText = "";
                        if (fullCheck) {
                            fileText = String.format(Locale.getDefault(),
                                    getString(R.string.Message_Send_File_Text),
                                    files.size(),
                                    GalleryRepository.getInstance().formatFileSize(totalSize));

                            this.fileInfoText.setText(fileText);

                            this.addFileView.setVisibility(View.GONE);
                            this.fileInfoText.setClickable(true);
                        } else {
                            this.fileInfoText.setText(fileText);

                            this.addFileView.setVisibility(View.GONE);
                            this.fileInfoText.setClickable(false);
                        }

                        if (lowerQuota) {
                            AlertDialogs.showForwardingExpired(this);
                        }
                    }
                } else {
                    if (mode == 7) {
                        this.fileLayout.setVisibility(View.GONE);
                        this.lineLayout.setVisibility(View.GONE);
                    }
                }
            }
            break;
            // Builds "N / M" followed by a title, where N is the file now uploading: with 1 of 3
            // keys collected it reads 2 / 3. Only that prefix gets the file-count color.
            case 601:
                String frontText = (this.selectedIds.size() + 1) + " / "
                        + filePaths.size() + " ";
                String wholeText = frontText
                        + getString(R.string.Message_Upload_File_Title_Text);

                SpannableStringBuilder wholeStyledString = new SpannableStringBuilder(wholeText);

                ForegroundColorSpan frontTextColorSpan = new ForegroundColorSpan(
                        ContextCompat.getColor(this, R.color.Message_Receive_FileCount));
                wholeStyledString.setSpan(frontTextColorSpan, 0, frontText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                fileCountText.setText(wholeStyledString);
                percentText.setText(uploadPercent + "%");
                progressBar.setProgress(uploadPercent);
                break;
            // Sent on UploadFinishedEvent: the progress view closes, busy is set, the percent
            // resets and the expired-upload dialog is shown.
            case 403:
                hideUploadingView();
                SessionState.setBusy(true);
                uploadPercent = 0;
                AlertDialogs.showUploadExpired(this);
                break;
            default:
                break;
        }
    }

    /**
     * Appends the server key of the file just uploaded and runs the next send step, which uploads
     * the following path or, once every path has a key, sends the note.
     */
    @Subscribe
    public void onEventBackgroundThread(FileUploadedEvent event) {
        long id = event.getFileKey();
        selectedIds.add(id);

        sendNote();
    }

    /**
     * Progress is updated only when the upload views exist; the redraw itself is posted through
     * handler message 601.
     */
    @Subscribe
    public void onEventBackgroundThread(UploadProgressEvent event) {
        int percent = event.getPercent();
        if (uploadingLayout == null || fileCountText == null || percentText == null || cancelButton == null)
            return;
        uploadPercent = percent;
        handler.sendEmptyMessage(601);
    }

    @Subscribe
    public void onEventBackgroundThread(UploadFinishedEvent event) {
        handler.sendEmptyMessage(403);
    }

    /**
     * Handles answers from the add-file chooser and from the confirm dialogs. It clears
     * keepSocketOnPause first, and onActivityResult sets it again when a picker returns.
     */
    @Override
    public void onConfirm(String item) {
        keepSocketOnPause = false;

        if (getString(R.string.Message_Send_File_Photo).equals(item)) {
            Intent intent = new Intent(ActivityMyNoteSend.this, ActivityGallery.class);
            startActivityForResult(intent, 87);
            overridePendingTransition(R.anim.activity_slide_up_info, R.anim.activity_no_change);
        } else if (getString(R.string.Message_Send_File_Camera).equals(item)) {
            // A unique temp file name built from the current time, shared as the capture output
            // through the app's FileProvider authority.
            cameraPath = FilePaths.getTempPath()
                    + "camera_"
                    + System.currentTimeMillis()
                    + ".jpg";

            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", FileProvider.getUriForFile(ActivityMyNoteSend.this,
                    "com.pelvomex.officemessenger.solution.provider",
                    new File(cameraPath)));

            intent.putExtra("scale", true);

            // On these older versions the URI is also attached as clip data with read and write
            // grants, so the camera app may write to it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                intent.setClipData(ClipData.newRawUri("", FileProvider.getUriForFile(ActivityMyNoteSend.this,
                        "com.pelvomex.officemessenger.solution.provider",
                        new File(cameraPath))));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            startActivityForResult(intent, 84);
        } else if (getString(R.string.Message_Send_File_Video).equals(item)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");

            startActivityForResult(Intent.createChooser(intent, null), 61);
        } else if (getString(R.string.Message_Send_File_File).equals(item)) {
            Intent intent = new Intent(ActivityMyNoteSend.this, ActivityFileExplorer.class);
            intent.putExtra("Mode", false);
            intent.putExtra("FolderName", "");
            intent.putStringArrayListExtra("FileList", filePaths);
            startActivityForResult(intent, 62);
        } else if ("DeleteOk".equals(item)) {
            finish();
        } else if (item.equals("FileUploadFailOk")) {
            hideUploadingView();
        }
    }

    /**
     * Opens the color dialog starting at the current textColor; ColorPickListener handles the
     * chosen color.
     */
    private void showColorPicker(boolean useAlpha) {
        new AmbilWarnaDialog(this, textColor, useAlpha, new ColorPickListener(this)).show();
    }

    /**
     * Inserts the chosen emoticon as an image whose address is built from the base URL and the
     * emoticon key.
     */
    @Override
    public void onResult(EmoticonData emoticon) {
        String url = String.format(Locale.getDefault(), FilePaths.httpsBaseUrl + "/web/emoticon/%d.png", emoticon.getKey());
        editor.insertEmoticon(url, 128);
    }

    @Override
    public void onPermissionResult(boolean allGranted, int requestCode) {

    }
}
