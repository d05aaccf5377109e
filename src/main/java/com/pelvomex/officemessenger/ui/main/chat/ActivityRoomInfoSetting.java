/*
 * Edits one chat room's settings: its name, its profile image and the loading of its older chat
 * history. Room data comes from MessengerDatabase and is redrawn by refreshRoomInfo whenever
 * message 200 or 202 arrives; renames, profile uploads, resets and history requests go to
 * socketService. The profile image comes from the gallery (request 50) or the camera (request 51),
 * is staged in a temp file named after the room key and uploaded from onActivityResult. History
 * sync shows an overlay whose percent text messages 212 and 213 update or close; while it is
 * visible, back and OK do nothing.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;


import com.google.common.base.Strings;
import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ChatCountEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatRoomEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomListChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;

public class ActivityRoomInfoSetting extends BaseActivity implements View.OnClickListener, AlertDialogs.StringCallback{

    private final String TAG = ActivityRoomInfoSetting.class.getSimpleName();

    /**
     * Enforced by a LengthFilter on the name box, which cuts typed or pasted text beyond 20
     * characters.
     */
    private final int MAX_NAME_LENGTH = 20;

    private long roomKey = 0;
    private AppCompatImageView profileImage = null;
    AppCompatImageView clearButton = null;
    private AppCompatEditText nameEditText = null;
    AppCompatTextView textCountView = null;

    // 1. 동기화 설정 부분
    private AppCompatTextView chatSyncText = null;
    /**
     * Its visibility is the only sync state: isSyncing reports true while it is visible, and the
     * screen's exit and OK actions check it.
     */
    private LinearLayout loadingSyncLayout = null;
    private AnimationDrawable loadingSyncAnimation = null;
    private AppCompatTextView loadingSyncCountText = null;

    @Override
    public void handleScreenMessage(Message screenMsg) {
        switch (screenMsg.what) {
            // Room updates and room list changes both redraw the room from the database, so the
            // screen keeps no other copy of the room.
            case 200:
                //Room Update
                refreshRoomInfo();
                break;
            //RoomList 동기화 완료
            case 202:
                refreshRoomInfo();
                break;
            // 채팅동기화 퍼센트 계산
            case 212:
                // Progress comes from session state: with 30 of 120 messages synced, 30.0 / 120.0
                // * 100 = 25.0 and the label reads "(25 / 100%)".
                double syncedCount = SessionState.getRoomHistorySyncedCount();
                double syncTotal = SessionState.getRoomHistorySyncTotal();
                // The values are doubles, so a total of 0 does not throw: 0/0 gives NaN, which
                // casts to 0, and a positive count over 0 gives Infinity, which casts to
                // Integer.MAX_VALUE.
                double resultPercent = (syncedCount / syncTotal) * 100;

                // 동기화 텍스트 변경
                String loadingSyncCount = String.valueOf((int)resultPercent);
                String loadingSyncHeader = "(";
                String loadingSyncFooter = " / 100%)";
                String loadingSyncData = loadingSyncHeader + loadingSyncCount + loadingSyncFooter;

                SpannableStringBuilder loadingSb = new SpannableStringBuilder(loadingSyncData);
                ForegroundColorSpan loadingFcs = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.Loading_Sync_Count)); // 글자 색 설정
                // Only the number is coloured: it starts at index 1 after "(", so for "(25 /
                // 100%)" the span covers indexes 1 to 2.
                loadingSb.setSpan(loadingFcs, 1, 1 + loadingSyncCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 글자 일부 스타일 설정
                loadingSyncCountText.setText(loadingSb);

                break;
            // A count of 0 or less from ChatCountEvent means nothing is left to load, so the
            // overlay closes and the sync entry turns the same grey used for an already synced
            // room.
            case 213:
                hideSyncLoading();
                chatSyncText.setTextColor(ContextCompat.getColor(OMMan.getAppContext() ,R.color.MemberProfileModify_Hint));
                break;
        }

    }

    @Override
    public void onPermissionResult(boolean canUseWriteStorage, int requestCode) {
        switch (requestCode) {
            // After write storage is granted for request 1, the photo button is clicked again so
            // the user is taken back to the photo choice dialog.
            case 1:
                if (canUseWriteStorage == true) {
                    findViewById(R.id.ibPhoto).performClick();
                }
                break;
        }
    }

    /**
     * Gallery and camera both stage the image at this one temp path, so each new pick overwrites
     * the previous one for the same room.
     */
    private String getProfileImagePath() {
        return FilePaths.getTempPath() + roomKey + ".jpg";
    }

    /**
     * The default group or single drawable is set first so a room without a profile image, or with
     * one that fails to load, still shows an icon.
     */
    private void refreshRoomInfo() {
        ChatRoom chatRoom = MessengerDatabase.getRoomInfo(roomKey);

        if (chatRoom.isGroup()) {
            profileImage.setImageResource(R.drawable.chat_list_photo_group_default);
        }
        else {
            profileImage.setImageResource(R.drawable.chat_list_photo_default);
        }

        if (chatRoom.hasProfileImage() == true) {
            TextUtil.loadRoomImage(profileImage, roomKey, FilePaths.getRoomProfilePath() + roomKey, 0);
        }

        // Setting the name also fires RoomNameWatcher, as any change to the box does.
        nameEditText.setText(chatRoom.getName());
    }

    // 동기화 로딩화면
    private boolean isSyncing() {
        // Without the overlay views from the layout, syncing is never reported, so back and OK are
        // never blocked by it.
        if (loadingSyncLayout == null || loadingSyncAnimation == null) {
            return false;
        }
        if (loadingSyncLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }
    private void showSyncLoading() {
        if (loadingSyncLayout == null || loadingSyncAnimation == null) {
            return;
        }
        loadingSyncLayout.setVisibility(View.VISIBLE);
        loadingSyncAnimation.start();
    }
    private void hideSyncLoading() {
        if (loadingSyncLayout == null || loadingSyncAnimation == null) {
            return;
        }
        // 동기화데이터 텍스트 초기화
        String loadingSyncCount = String.valueOf(100);
        String loadingSyncHeader = "(";
        String loadingSyncFooter = " / 100%)";
        String loadingSyncData = loadingSyncHeader + loadingSyncCount + loadingSyncFooter;

        SpannableStringBuilder loadingSb = new SpannableStringBuilder(loadingSyncData);
        ForegroundColorSpan loadingFcs = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.Loading_Sync_Count)); // 글자 색 설정
        loadingSb.setSpan(loadingFcs, 1, 1 + loadingSyncCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 글자 일부 스타일 설정
        loadingSyncCountText.setText(loadingSb);

        loadingSyncLayout.setVisibility(View.GONE);
        loadingSyncAnimation.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Set back to true on any result, since onConfirm cleared it before launching the gallery
        // or camera.
        keepSocketOnPause = true;

        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 50: // 갤러리
                        // The picked content URI is resolved to a file path and copied to the temp
                        // path; a failed copy cancels the upload.
                        Uri uri = data.getData();
                        String cropTarget = getProfileImagePath();
                        String originPath = AppUtils.getPathFromUri(OMMan.getAppContext(), uri);
                        if (!AppUtils.copyFile(originPath, cropTarget))
                            break;
                        socketService.uploadRoomProfile(roomKey, cropTarget);
                        break;
                    case 51: // 카메라
                        String cropTarget_camera = getProfileImagePath();
                        File cropTargetFile = new File(cropTarget_camera);
                        long cameraImageSize = cropTargetFile.length();
                        // onConfirm leaves an empty file at the target before launching the
                        // camera, so a length of 0 means no picture was written and nothing is
                        // uploaded.
                        if (cameraImageSize == 0) {
                            return;
                        }
                        socketService.uploadRoomProfile(roomKey, cropTarget_camera);
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isLoadingShowing() == true) {
            return;
        }

        // Back is blocked both while the general loading screen and while the sync overlay is up,
        // and the keyboard is hidden before leaving.
        if (isSyncing() == true) {
            return;
        }
        TextUtil.hideKeyboard(this);
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                if (isLoadingShowing() == true) {
                    return;
                }
                if (isSyncing() == true) {
                    return;
                }
                finish();
                break;
            case R.id.tvOK:
                // The rename is sent with the box text as it is, then the screen closes without
                // waiting for a reply; a ChatRoomEvent may redraw it meanwhile.
                if (isSyncing() == true) {
                    return;
                }
                String roomName = nameEditText.getText().toString();
                socketService.requestRoomRename(roomKey, roomName);
                finish();
                break;
            case R.id.ivClear:
                nameEditText.setText("");
                break;
            case R.id.ibPhoto:
            case R.id.ivProfile:
                // Without storage permission no dialog is shown; onPermissionResult re-clicks the
                // photo button for request code 1 once write access is granted.
                if (checkStoragePermission() == false) {
                    return;
                }

                CharSequence[] items = {
                        getString(R.string.MemberProfileModify_Photo_Gallery),
                        getString(R.string.MemberProfileModify_Photo_Camera),
                        getString(R.string.MemberProfileModify_Photo_Reset)};

                com.pelvomex.officemessenger.projectlib.AlertDialogs.showSequenceChoice(ActivityRoomInfoSetting.this, this, items);
                break;
            case R.id.llChatSync:

                ChatRoom _chatRoom = MessengerDatabase.getRoomInfo(roomKey);
                // A synced room has nothing more to load, so the click does nothing.
                if(_chatRoom.isSynced()) {
                    return;
                }

                // 동기화 로딩창 표시
                showSyncLoading();
                // The request starts from the room's smallest stored chat key; the ChatCountEvent
                // answer drives message 212 or 213.
                long lastChatKey = MessengerDatabase.getMinChatKey(roomKey);
                socketService.requestLoadableChatCount(roomKey, lastChatKey);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_roominfosetting);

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

        View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_common_ok, null);
        appBar.setCustomView(actionBarView);
        AppCompatImageButton ibBack = actionBarView.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);
        AppCompatTextView tvTitle = actionBarView.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.Chat_RoomInfoSetting_Title));
        AppCompatTextView tvOK = actionBarView.findViewById(R.id.tvOK);
        tvOK.setOnClickListener(this);
        // Starts disabled; the button is passed to RoomNameWatcher together with the name box.
        tvOK.setEnabled(false);

        profileImage = findViewById(R.id.ivProfile);

        findViewById(R.id.ibPhoto).setOnClickListener(this);
        findViewById(R.id.ivProfile).setOnClickListener(this);

        this.textCountView = findViewById(R.id.tvTextCount);
        this.clearButton = findViewById(R.id.ivClear);
        this.clearButton.setOnClickListener(this);
        this.nameEditText = findViewById(R.id.edText);

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(MAX_NAME_LENGTH);
        this.nameEditText.setFilters(filterArray);
        this.nameEditText.addTextChangedListener(new RoomNameWatcher(this, tvOK));

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        roomKey = intent.getLongExtra("RoomKey", 0);
        intent.removeExtra("RoomKey");

        if (roomKey == 0) {
            finish();
            return;
        }

        String roomNameHint = intent.getStringExtra("RoomNameHint");
        intent.removeExtra("RoomNameHint");
        // The hint is applied only when the extra holds text, so the layout's own hint stays
        // otherwise.
        if (Strings.isNullOrEmpty(roomNameHint) == false) {
            nameEditText.setHint(roomNameHint);
        }

        // 1. 채팅동기화부분
        loadingSyncLayout = findViewById(R.id.llLoadingSync);

        AppCompatImageView ivLoading = findViewById(R.id.ivLoadingSync);
        if (ivLoading != null) {
            loadingSyncAnimation = (AnimationDrawable) ivLoading.getBackground();
        }

        // 1-1. 동기화데이터 텍스트 초기화
        String loadingSyncCount = String.valueOf(0);
        String loadingSyncHeader = "(";
        String loadingSyncFooter = " / 100%)";
        String loadingSyncData = loadingSyncHeader + loadingSyncCount + loadingSyncFooter;

        SpannableStringBuilder loadingSb = new SpannableStringBuilder(loadingSyncData);
        ForegroundColorSpan loadingFcs = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.Loading_Sync_Count)); // 글자 색 설정
        loadingSb.setSpan(loadingFcs, 1, 1 + loadingSyncCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 글자 일부 스타일 설정
        loadingSyncCountText = findViewById(R.id.tvLoadingSyncData);
        loadingSyncCountText.setText(loadingSb);

        LinearLayout chatSyncLayout = findViewById(R.id.llChatSync);
        chatSyncText = findViewById(R.id.tvChatSync);
        // The sync entry is drawn grey when the room is already synced and in the menu colour when
        // it can still be synced.
        boolean chatSync = MessengerDatabase.getRoomInfo(roomKey).isSynced();
        if(chatSync){
            chatSyncText.setTextColor(ContextCompat.getColor(OMMan.getAppContext() ,R.color.MemberProfileModify_Hint));
        } else {
            chatSyncText.setTextColor(ContextCompat.getColor(OMMan.getAppContext() ,R.color.Setting_Title_Menu));
        }
        chatSyncLayout.setOnClickListener(this);


        // The first fill of the name and image goes through the same handler path as later room
        // updates.
        handler.sendEmptyMessage(202);
    }

    @Subscribe
    public void onEventBackgroundThread(ChatRoomEvent event) {

        handler.sendEmptyMessage(200);

    }
    @Subscribe
    public void onEventBackgroundThread(RoomListChangedEvent event) {
        handler.sendEmptyMessage(202);
    }
    @Subscribe
    public void onEventBackgroundThread(ChatCountEvent event) {
        long chatCount = event.getCount();
        // Each count above zero only redraws the percent from session state; the count itself is
        // not shown.
        if(chatCount > 0){
            handler.sendEmptyMessage(212);
        } else {
            handler.sendEmptyMessage(213);
        }
    }

    @Override
    public void onConfirm(String item) {
        if (getString(R.string.MemberProfileModify_Photo_Gallery).equals(item)) {

            keepSocketOnPause = false;

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, null), 50);
        }
        else if (getString(R.string.MemberProfileModify_Photo_Camera).equals(item)) {

            keepSocketOnPause = false;

            // The old temp file is deleted and an empty one created so a stale picture cannot pass
            // the size check in onActivityResult.
            String cameraTarget = getProfileImagePath();
            File cameraTargetFile = new File(cameraTarget);

            try {
                cameraTargetFile.delete();
                cameraTargetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.pelvomex.officemessenger.solution.provider", cameraTargetFile));

            // On Lollipop and older, URI permission grants for the output URI are not passed to
            // the camera app by themselves, so the URI is set as ClipData with read and write
            // flags.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                cameraIntent.setClipData(ClipData.newRawUri("", FileProvider.getUriForFile(this, "com.pelvomex.officemessenger.solution.provider", cameraTargetFile)));
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivityForResult(cameraIntent, 51);
        }
        else if (getString(R.string.MemberProfileModify_Photo_Reset).equals(item)) {
            // A reset needs no local file; it is sent straight to the socket service.
            socketService.resetRoomProfileImage(roomKey);
        }
    }
}
