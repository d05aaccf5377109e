/*
 * Shows the full text of one long chat message in a read-only text box. The text lives in a file
 * named by the chat key under the long chat directory: if that file already exists, message 3
 * reads it at once; otherwise a loading screen is shown and message 207 asks the socket service to
 * download it. Once a LongChatEvent for the same chat key arrives, message 3 is posted and fills
 * the text box from the file.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.LongChatEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.Subscribe;

public class ActivityLongChat extends BaseActivity implements View.OnClickListener {

    private final String TAG = ActivityLongChat.class.getSimpleName();

    private AppCompatEditText contentEditText = null;
    private long chatKey = 0;
    /**
     * Set in onCreate to the long chat directory plus the chat key; message 3 reads from it and a
     * read failure deletes it.
     */
    private String filePath = "";
    @Override
    public void handleScreenMessage(Message screenMsg) {
        switch (screenMsg.what) {
            // Reached either straight from onCreate or after a LongChatEvent, so a missing file at
            // this point ends the screen instead of waiting.
            case 3:
                File file = new File(filePath);
                if (!file.exists()) {
                    finish();
                    return;
                }
                StringBuilder text = new StringBuilder();
                try {
                    FileInputStream fis = new FileInputStream(file);
                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                    String line;
                    // readLine drops line endings, so each line is rejoined with '\n'; the text
                    // therefore always ends with one newline, e.g. "a\nb" on disk becomes
                    // "a\nb\n".
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();
                } catch (IOException e) {
                    file.delete();
                    finish();
                    return;
                }
                contentEditText.setText(text.toString());
                hideLoading();
                break;
            // Retries every 500 ms until the socket service is bound, then asks it to download
            // this chat's text once.
            case 207:
                if (isSocketBound() == true) {
                    socketService.downloadLongChat(chatKey);
                }
                else {
                    handler.sendEmptyMessageDelayed(207, 500);
                }
                break;
        }
    }

    @Override
    public void onPermissionResult(boolean canUseWriteStorage, int requestCode) {

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading screen is up, so the user waits for the download or
        // closes with the toolbar button.
        if (isLoadingShowing() == true) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_chat_longchat);

        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(com.google.android.gms.R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar appBar = getSupportActionBar();

        if (appBar == null) {
            finish();
            return;
        }

        appBar.setDisplayShowCustomEnabled(true);
        appBar.setDisplayShowTitleEnabled(false);

        View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_common, null);
        appBar.setCustomView(actionBarView);
        AppCompatImageButton ibBack = actionBarView.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);
        AppCompatTextView tvTitle = actionBarView.findViewById(R.id.tvTitle);
        
        contentEditText = findViewById(R.id.etContents);
        contentEditText.setTextSize(SessionState.getFontSize());
        // Removing the key listener makes the text box read-only while it can still be scrolled
        // and selected.
        contentEditText.setKeyListener(null);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        intent.getLongExtra("RoomKey", 0);
        chatKey = intent.getLongExtra("ChatKey", 0);
        String title = intent.getStringExtra("Title");
        intent.removeExtra("RoomKey");
        intent.removeExtra("ChatKey");
        intent.removeExtra("Title");

        if (chatKey == 0) {
            finish();
            return;
        }

        tvTitle.setText(title);
        filePath = FilePaths.getLongChatPath() + chatKey;
        File file = new File(filePath);
        // A cached file skips the download; the message is posted instead of the file being read
        // here so the reading runs through handleScreenMessage like the event path.
        if (file.exists() == true) {
            handler.sendEmptyMessage(3);
        }
        else {
            showLoading();
            handler.sendEmptyMessage(207);
        }

    }

    @Subscribe
    public void onEventBackgroundThread(LongChatEvent event) {
        // Events for other chats are ignored, so only the download of this screen's chat triggers
        // a reload.
        if (event.getChatKey() == chatKey) {
            handler.sendEmptyMessage(3);
        }
    }

}
