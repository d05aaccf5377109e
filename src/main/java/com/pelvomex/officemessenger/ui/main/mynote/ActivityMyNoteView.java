/*
 * Shows one note read-only: its title, date and HTML body, plus a summary of its attached files
 * when isRead is true. The note key arrives in the "NoteKey" extra. onCreate posts message 600,
 * and each ExitEvent posts it again, so bindNote reloads the note from MessengerDatabase each time
 * and asks NoteNavigator for it when it is not stored yet. A menu offers modify, which hands over
 * to ActivityMyNoteSend, and delete, which asks for confirmation through the same StringCallback
 * before calling NoteNavigator. Long-pressing a link, phone number or e-mail address in the body
 * copies it to the clipboard.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;


import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.MyRichEditor;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.memo.Memo;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.event.ExitEvent;
import com.pelvomex.officemessenger.projectlib.event.ScreenCloseEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.main.filelist.ActivityFileList;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

public class ActivityMyNoteView extends BaseActivity implements View.OnClickListener, AlertDialogs.StringCallback, View.OnLongClickListener
{
    private final String TAG = ActivityMyNoteView.class.getSimpleName();
    private LinearLayout menuInfoEmptyLayout = null;
    private AppCompatTextView infoTitleText = null;
    private AppCompatTextView dateText = null;
    private MyRichEditor contentEditor = null;
    private LinearLayout fileInfoLayout = null;
    private LinearLayout fileInfoEmptyLayout = null;
    private AppCompatImageView fileIconView = null;
    private AppCompatTextView fileNameText = null;
    private AppCompatTextView fileSizeText = null;
    private AppCompatTextView fileCountText = null;

    /**
     * Key of the note shown; 0 when the intent has no "NoteKey" extra.
     */
    private long noteId = 0;
    /**
     * Latest copy loaded by bindNote. It is null until the database has the note, and the delete
     * confirmation is ignored while it is null.
     */
    private Memo note = null;
    private MotionEvent lastTouchEvent = null;
    /**
     * When true, bindNote shows a swipe hint toast once and then clears the flag.
     */
    private boolean showSwipeToast = false;

    @Override
    public void handleScreenMessage(Message msg)
    {
        // A false result from bindNote closes the screen; a true result, including the
        // not-yet-stored case, keeps it open.
        if(msg.what == 600 && !bindNote()){
            finish();
        }
    }

    private boolean bindNote()
    {
        note = MessengerDatabase.getNote(noteId);

        // A missing note is requested from NoteNavigator and true is returned so the screen stays
        // open; a later 600 message binds the note once it has been stored.
        if(note == null) {
            NoteNavigator.requestNote(noteId);
            return true;
        }

        infoTitleText.setText(note.getTitle());
        dateText.setText(AppUtils.formatTimestamp(note.getDueDate()));

        contentEditor.setHtml(note.getHtmlContent());

        // The file section is used only when isRead is true. In that case an empty file list makes
        // bindNote return false, so the screen closes before the visibility and toast steps below
        // run.
        if(note.isRead())
        {
            ArrayList<OrganizationMemberDetail> fileList = MessengerDatabase.getNoteFiles(note.getKey());
            int nCount = fileList.size();
            if(nCount == 0) return false;

            OrganizationMemberDetail item = fileList.get(0);
            // Enabled items get an icon chosen from their name; the others get the folder icon.
            int fileId = item.isEnabled() ? TextUtil.getFileIconSmall(item.getName()) : R.drawable.b_file_folder;
            fileIconView.setBackgroundResource(fileId);
            fileNameText.setText(item.getSubtitle());
            // The size shown comes from getSortOrder, formatted by GalleryRepository and wrapped
            // in parentheses.
            fileSizeText.setText(" (" + GalleryRepository.getInstance().formatFileSize(item.getSortOrder()) + ")");

            String strText = getString(R.string.Message_Receive_File_CountText1) + " ";
            String strText2 = getString(R.string.Message_Receive_File_CountText2);
            String strNumber = String.valueOf(fileList.size());
            String strFinal = strText + strNumber + strText2;

            SpannableStringBuilder ssb = new SpannableStringBuilder(strFinal);
            // Only the count is coloured. The span starts at the end of strText, which already
            // includes the trailing space, and covers the digits; with 3 files and a strText of
            // length 10 it covers index 10 to 11.
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.Message_Receive_FileCount)), strText.length(), strText.length() + strNumber.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            fileCountText.setText(ssb);

            // The file row and both empty layouts are shown together here and hidden together
            // otherwise.
            fileInfoLayout.setVisibility(View.VISIBLE);
            fileInfoEmptyLayout.setVisibility(View.VISIBLE);
            menuInfoEmptyLayout.setVisibility(View.VISIBLE);
        }else {
            fileInfoLayout.setVisibility(View.GONE);
            fileInfoEmptyLayout.setVisibility(View.GONE);
            menuInfoEmptyLayout.setVisibility(View.GONE);
        }

        if(showSwipeToast){
            Toast.makeText(getApplicationContext(), R.string.Message_Swipe_Next_Text, Toast.LENGTH_SHORT).show();
            showSwipeToast = false;
        }

        return true;
    }

    @Override
    public void onPermissionResult(boolean result, int reqType)
    {

    }

    @Override
    public void onConfirm(String strSelect)
    {
        // keepSocketOnPause is reset for every dialog choice, before the choice is examined.
        keepSocketOnPause = false;

        if(getString(R.string.MyNote_Modify).equals(strSelect))
        {
            Intent intent = new Intent(this, ActivityMyNoteSend.class);
            intent.putExtra("Key", noteId);
            // Type 7 and the key go to ActivityMyNoteSend, and this view then finishes.
            intent.putExtra("Type", 7);
            startActivity(intent);

            finish();
        }
        else if(getString(R.string.MyNote_Delete).equals(strSelect))
        {
            // Uses this activity as the callback; the "DeleteOk" branch below handles its answer.
            AlertDialogs.showMyNoteDelete(this, this);
        }
        else if(strSelect.equals("DeleteOk"))
        {
            if(note == null) return;
            showLoading();
            // Loading stays shown while the delete runs; isRead is passed along with the key.
            NoteNavigator.deleteNote(noteId, note.isRead());
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored while loading is shown, for example during a delete.
        if(isLoadingShowing()) return;
        finish();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.ibBack) {
            finish();
        } else if (id == R.id.lvMenuInfo) {
            // Menu choices come back to onConfirm as the selected label text.
            AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.MyNote_Modify), getString(R.string.MyNote_Delete)});
        } else if (id == R.id.llFileInfo) {
            Intent intent = new Intent(this, ActivityFileList.class);
            intent.putExtra("Key", noteId);
            // Opens the file list with the note key and type 3.
            intent.putExtra("Type", 3);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_mynote_view);
        super.onCreate(savedInstanceState);

        // custom toolbar
        setSupportActionBar((Toolbar) findViewById(com.google.android.gms.R.id.toolbar));
        final ActionBar ab = getSupportActionBar();
        if(ab != null)
        {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            LayoutInflater inflator = LayoutInflater.from(this);
            View v = inflator.inflate(R.layout.actionbar_mynote_view, null);
            ab.setCustomView(v);

            AppCompatImageButton btnBack = v.findViewById(R.id.ibBack);
            btnBack.setOnClickListener(this);

            AppCompatTextView textTitle = v.findViewById(R.id.tvTitle);
            textTitle.setText(getString(R.string.MyNote_View_Title));
        }

        infoTitleText = findViewById(R.id.tvInfoTitle);

        LinearLayout menuInfoLayout = findViewById(R.id.llMenuInfo);
        menuInfoEmptyLayout = findViewById(R.id.llMenuInfoEmpty);
        menuInfoEmptyLayout.setVisibility(View.GONE);
        AppCompatImageView menuInfoButton = findViewById(R.id.lvMenuInfo);
        menuInfoButton.setOnClickListener(this);

        dateText = findViewById(R.id.tvDate);

        contentEditor = findViewById(R.id.etContents);
        // The body is display-only, but long clicks are still handled for copying.
        contentEditor.setInputEnabled(false);

        contentEditor.setOnLongClickListener(this);

        fileInfoLayout = findViewById(R.id.llFileInfo);
        fileInfoLayout.setOnClickListener(this);
        fileInfoEmptyLayout = findViewById(R.id.llFileInfoEmpty);

        fileIconView = findViewById(R.id.ivFileIcon);
        fileNameText = findViewById(R.id.tvFileName);
        fileSizeText = findViewById(R.id.tvFileSize);
        fileCountText = findViewById(R.id.tvFileCount);

        Intent intent = getIntent();
        if(intent != null) {
            noteId = intent.getLongExtra("NoteKey", 0);
            intent.getStringExtra("SearchText");
            intent.removeExtra("NoteKey");
        }

        // The first bind goes through the handler, the same path ExitEvent uses.
        handler.sendEmptyMessage(600);
    }

    // EventBus events
    @Subscribe
    public void onEventBackgroundThread(ExitEvent event)
    {
        handler.sendEmptyMessage(600);
    }

    @Subscribe
    public void onEventBackgroundThread(ScreenCloseEvent event)
    {
        // Any ScreenCloseEvent closes this view.
        finish();
    }

    @Override
    public boolean onLongClick(View v)
    {
        if(v == contentEditor)
        {
            WebView.HitTestResult hr = contentEditor.getHitTestResult();

            // WebView hit types 7, 2 and 4 are an anchor with a source, a phone number and an
            // e-mail address. For each, the extra holds that text, which is copied as plain text.
            if(hr.getType() == 7 || hr.getType() == 2 || hr.getType() == 4)
            {
                String value = hr.getExtra();
                ClipboardManager clipboard = (ClipboardManager) OMMan.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", value);
                clipboard.setPrimaryClip(clip);
                AppUtils.showToast(getString(R.string.Chat_Menu_Copy_Clipbard));
            }
        }

        // Returning false leaves the long click unconsumed, so default handling can still follow.
        return false;
    }
}
