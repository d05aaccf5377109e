/*
 * Shows a pop-up over the lock screen for an incoming notification, filling one layout in one of
 * three styles picked by the intent's Type extra: chat with an optional emoticon, message with the
 * sender photo, or plain text. Each launch or new intent goes through handleIntent. It reads the
 * extras, removes Type, Key and RoomType, wakes the screen, then posts message 900, which
 * BaseActivity's handler forwards to handleScreenMessage to clear the keep-screen-on flag. Close
 * just finishes. View cancels the notification for the stored type and restarts ActivityLogin as a
 * fresh task carrying the stored type and key.
 */
package com.pelvomex.officemessenger.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;


import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonManager;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.login.ActivityLogin;
import app.util.AppUtils;

/**
 * Subclasses of BaseActivity must set their layout before super.onCreate, as onCreate here does.
 */
public class ActivityNoti extends BaseActivity implements View.OnClickListener {
    private final String TAG = ActivityNoti.class.getSimpleName();
    private LinearLayout notiLayout = null;
    private AppCompatImageView profileImage = null;
    private AppCompatTextView nameText = null;
    private AppCompatTextView contentText = null;
    private AppCompatImageView emoticonImage = null;

    /**
     * Defaults to 6, the value for which handleIntent shows nothing; handleIntent overwrites it
     * and onClick passes it on to NotificationHelper and ActivityLogin.
     */
    private int type = 6;
    /**
     * Holds the Key extra of the current notification, because handleIntent removes that extra
     * from the intent.
     */
    private long key = 0;

    /**
     * In the plain-text style the name line is INVISIBLE rather than GONE, so it still takes its
     * space, while the photo and emoticon are GONE.
     */
    private void showText(String text) {
        notiLayout.setBackgroundResource(R.drawable.alarm_noti_notice);

        float density = OMMan.getAppContext().getResources().getDisplayMetrics().density;
        // Converts 20 dp to pixels: at density 2.0 this is 40 px on every side, and the 150 dp
        // minimum width below becomes 300 px.
        int padding = Math.round(20 * density);
        notiLayout.setPadding(padding, padding, padding, padding);

        int minWidth = Math.round(150 * density);
        notiLayout.setMinimumWidth(minWidth);

        profileImage.setVisibility(View.GONE);
        nameText.setVisibility(View.INVISIBLE);
        contentText.setText(text);
        emoticonImage.setVisibility(View.GONE);
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    public void handleScreenMessage(Message msg) {
        // Every UiHandler message reaches here after BaseActivity's own switch; only 900 is
        // handled.
        switch(msg.what) {
            case 900:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while BaseActivity's loading overlay is visible.
        if(isLoadingShowing()) {
            return;
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvClose:
                if(handler.hasMessages(900)) {
                    handler.removeMessages(900);
                }
                finish();
                break;
            case R.id.tvView:
                if(handler.hasMessages(900)) {
                    handler.removeMessages(900);
                }

                NotificationHelper.cancelNotification(type);

                // CLEAR_TASK with NEW_TASK replaces the whole task with ActivityLogin. It gets the
                // type and key from the fields, since those extras were already removed from the
                // launch intent.
                Intent intent = new Intent(OMMan.getAppContext(), ActivityLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Type", type);
                intent.putExtra("Key", key);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because BaseActivity.onCreate looks up llLoading
        // and ivLoading; set later, they would not be found and the loading overlay would stay
        // disabled.
        setContentView(R.layout.activity_noti);
        super.onCreate(savedInstanceState);

        // These flags let the pop-up show over the lock screen and turn the screen on;
        // keep-screen-on is cleared again by message 900.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        notiLayout = (LinearLayout) findViewById(R.id.llBG);
        profileImage = (AppCompatImageView) findViewById(R.id.ivProfile);
        nameText = (AppCompatTextView) findViewById(R.id.tvName);
        contentText = (AppCompatTextView) findViewById(R.id.tvText);
        emoticonImage = (AppCompatImageView) findViewById(R.id.ivEmoticon);

        findViewById(R.id.tvClose).setOnClickListener(this);
        findViewById(R.id.tvView).setOnClickListener(this);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // onNewIntent does not replace getIntent(), so the new intent is handed over directly.
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A null intent closes the pop-up at once.
        if(intent == null) {
            finish();
            return;
        }

        long memberKey = intent.getLongExtra("MemberKey", 0);
        String msg = intent.getStringExtra("Contents");
        type = intent.getIntExtra("Type", 6);
        key = intent.getLongExtra("Key", 0);
        long roomType = intent.getLongExtra("RoomType", 0);
        String title = intent.getStringExtra("Title");

        // Removing these makes a second pass over the same intent read the defaults, so type
        // becomes 6 and nothing is shown again.
        intent.removeExtra("Type");
        intent.removeExtra("Key");
        intent.removeExtra("RoomType");

        // Type 6, also used when the extra is missing, leaves the current content as it is,
        // without waking the screen or posting 900.
        if(type == 6) {
            return;
        }

        AppUtils.wakeUpScreen();

        // Types other than 0, 1, 2 and 6 still wake the screen and post 900 but change no views.
        if(type == 1) {
            long emoticonKey = intent.getLongExtra("EmoticonKey", 0);
            intent.removeExtra("EmoticonKey");
            showChatNoti(memberKey, title, msg, emoticonKey, roomType);
        } else if(type == 0) {
            showMessageNoti(memberKey, title, msg);
        } else if(type == 2) {
            showText(msg);
        }

        // Removing a pending 900 first keeps at most one queued.
        if(handler.hasMessages(900)) {
            handler.removeMessages(900);
        }

        // Posted with no delay, so the keep-screen-on flag added in onCreate is cleared as soon as
        // the main looper handles it.
        handler.sendEmptyMessage(900);

    }

    private void showChatNoti(long memberKey, String title, String msg, long emoticonKey, long roomType) {
        // The in-memory cache is tried first; the database is read only on a miss.
        OrganizationMember member = OrganizationCache.getMember(memberKey);
        if(member == null) {
            member = MessengerDatabase.getMember(memberKey);
        }

        notiLayout.setBackgroundResource(R.drawable.alarm_noti_chat);

        float density = OMMan.getAppContext().getResources().getDisplayMetrics().density;
        int padding = Math.round(20 * density);
        notiLayout.setPadding(padding, padding, padding, padding);

        int minWidth = Math.round(150 * density);
        notiLayout.setMinimumWidth(minWidth);

        profileImage.setVisibility(View.VISIBLE);
        // The default photo is set first, so a sender without a profile, or a pop-up reused
        // through onNewIntent, never keeps the previous sender's image.
        profileImage.setImageResource(R.drawable.main_bg_photo_default);
        if(member.isProfile()) {
            TextUtil.loadCachedImage(profileImage, memberKey, member.getThumbnailUrl());
        }
        nameText.setVisibility(View.VISIBLE);
        nameText.setText(title);
        contentText.setText(msg);
        // The emoticon appears only for a positive key in a room of type 1; for example, key 0 or
        // room type 2 hides it.
        if(emoticonKey > 0 && roomType == 1) {
            emoticonImage.setVisibility(View.VISIBLE);
            emoticonImage.setBackgroundResource(EmoticonManager.getInstance(OMMan.getAppContext()).getEmoticon(emoticonKey).getResourceNum());
        } else {
            emoticonImage.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the chat style, but with the message background and never an emoticon.
     */
    private void showMessageNoti(long memberKey, String title, String msg) {
        OrganizationMember member = OrganizationCache.getMember(memberKey);
        if(member == null) {
            member = MessengerDatabase.getMember(memberKey);
        }

        notiLayout.setBackgroundResource(R.drawable.alarm_noti_message);

        float density = OMMan.getAppContext().getResources().getDisplayMetrics().density;
        int padding = Math.round(20 * density);
        notiLayout.setPadding(padding, padding, padding, padding);

        int minWidth = Math.round(150 * density);
        notiLayout.setMinimumWidth(minWidth);

        profileImage.setVisibility(View.VISIBLE);
        profileImage.setImageResource(R.drawable.main_bg_photo_default);
        if(member.isProfile()) {
            TextUtil.loadCachedImage(profileImage, memberKey, member.getThumbnailUrl());
        }
        nameText.setVisibility(View.VISIBLE);
        nameText.setText(title);
        contentText.setText(msg);
        emoticonImage.setVisibility(View.GONE);
    }
}
