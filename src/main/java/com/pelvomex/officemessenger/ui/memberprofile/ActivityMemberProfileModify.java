/*
 * Lets the signed-in member change their profile photo, and opens editors for the state message
 * and the two phone numbers. onCreate wires the views and posts message 500, which
 * handleScreenMessage turns into updateViews. Every subscribed event and the photo reset post the
 * same message, so the screen is always redrawn from OrganizationCache rather than patched field
 * by field. A photo change runs as a chain: onClick checks storage permission and shows a
 * three-way chooser, onConfirm launches the gallery or camera with request 50 or 51, and
 * onActivityResult uploads the file at getPhotoFilePath. During the upload a loading indicator
 * blocks back presses until the next refresh hides it.
 */
package com.pelvomex.officemessenger.ui.memberprofile;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;


import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ActionEvent;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.StateChangedEvent;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;

public class ActivityMemberProfileModify extends BaseActivity implements View.OnClickListener, AlertDialogs.StringCallback{
    private final String TAG = ActivityMemberProfileModify.class.getSimpleName();

    private AppCompatTextView stateMessageText = null;
    private AppCompatImageView profileImage = null;
    private AppCompatTextView telText = null;
    private AppCompatTextView phoneText = null;

    /**
     * Gallery and camera share this one temp file, named from the member's email (the temp
     * directory plus "<email>.jpg"), so each new pick or shot overwrites the last. The current
     * member must be in OrganizationCache, because the result is used without a null check.
     */
    private String getPhotoFilePath() {
        OrganizationMember member = OrganizationCache.getMember(SessionState.getMemberKey());
        return FilePaths.getTempPath() + member.getEmail() + ".jpg";
    }

    /**
     * Rebuilds every field from the cached member. It is the only place hideLoading is called, so
     * a loading indicator shown for an upload stays up until the next message 500 arrives.
     */
    private void updateViews() {
        long memberKey = SessionState.getMemberKey();
        OrganizationMember member = OrganizationCache.getMember(memberKey);
        stateMessageText.setText(member.getStateMessage());

        // Image fallback order is the thumbnail, then the cached full profile image, then the
        // default drawable. A member without the profile flag goes straight to the default.
        if (member.isProfile()) {
            if (!TextUtil.loadMemberProfileThumbnail(profileImage, memberKey, member.getThumbnailUrl()))
                if (!TextUtil.loadCachedImage(profileImage, memberKey, member.getProfileUrl()))
                    profileImage.setImageResource(R.drawable.pro_bg_photo_default);
        } else
            profileImage.setImageResource(R.drawable.pro_bg_photo_default);

        telText.setText(member.getTelePhone());
        phoneText.setText(member.getMobilePhone());

        hideLoading();
    }
    @Override
    public void onPermissionResult(boolean isAllGranted, int requestCode) {
        // A full grant for request 1 replays the photo button click, which reruns onClick's
        // permission check and opens the chooser without a second tap. A partial grant does
        // nothing.
        if (requestCode == 1) {
            if (isAllGranted)
                findViewById(R.id.ibPhoto).performClick();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onConfirm clears this flag before leaving for the gallery or camera. It is set back here
        // on every return, whatever the result.
        keepSocketOnPause = true;
        if (resultCode == RESULT_OK) {
            // Request 50 comes from the gallery. The picked content URI is resolved to a path and
            // copied into the shared temp file; if the copy fails, nothing is uploaded and no
            // loading indicator is shown.
            if (requestCode == 50) {
                Uri uri = data.getData();
                String target = getPhotoFilePath();
                String source = AppUtils.getPathFromUri(OMMan.getAppContext(), uri);
                if (!AppUtils.copyFile(source, target))
                    return;

                showLoading();
                socketService.uploadMemberProfile(target);
                return;
            }

            // Request 51 comes from the camera, which writes straight into the temp file.
            // onConfirm recreated that file empty before launching, so its length below tells
            // whether anything was written.
            if (requestCode == 51) {
                String target = getPhotoFilePath();
                File file = new File(target);
                // 촬영된 사진이 저장되지 않았으면 중단한다.
                if (file.length() == 0)
                    return;

                showLoading();
                socketService.uploadMemberProfile(target);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back is ignored while an upload shows the loading indicator, so the user stays on the
        // screen until updateViews hides it.
        if (isLoadingShowing())
            return;

        finish();
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibBack)
            finish();
        else if (id == R.id.ibPhoto || id == R.id.ivProfile) {
            // Without storage permission the click ends here. onPermissionResult with request 1
            // replays this click once everything is granted.
            if (!checkStoragePermission())
                return;

            // onConfirm matches the chosen label back to these three strings by equality, so their
            // texts must stay distinct.
            CharSequence[] arrays = new CharSequence[3];
            arrays[0] = getString(R.string.MemberProfileModify_Photo_Gallery);
            arrays[1] = getString(R.string.MemberProfileModify_Photo_Camera);
            arrays[2] = getString(R.string.MemberProfileModify_Photo_Reset);
            AlertDialogs.showSequenceChoice(this, this, arrays);
        } else if (id == R.id.llStateMessage) {
            // Types 1, 2 and 3 open the state message, telephone and mobile editors in
            // ActivityMemberProfileModifyDetail. NO_HISTORY keeps the editor off the back stack
            // once it is left.
            Intent intent = new Intent(this, ActivityMemberProfileModifyDetail.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("Type", 1);
            startActivity(intent);
        } else if (id == R.id.llTel) {
            Intent intent = new Intent(this, ActivityMemberProfileModifyDetail.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("Type", 2);
            startActivity(intent);
        } else if (id == R.id.llPhone) {
            Intent intent = new Intent(this, ActivityMemberProfileModifyDetail.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("Type", 3);
            startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_memberprofile_modify);
        super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar)findViewById(com.google.android.gms.R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            View view = LayoutInflater.from(this).inflate(R.layout.actionbar_common, null);
            supportActionBar.setCustomView(view);
            AppCompatImageButton ibBack = view.findViewById(R.id.ibBack);
            ibBack.setOnClickListener(this);

            AppCompatTextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText(getString(R.string.MemberProfileModify_Title));
        }

        profileImage = findViewById(R.id.ivProfile);
        stateMessageText = findViewById(R.id.tvStateMessage);
        telText = findViewById(R.id.tvTel);
        phoneText = findViewById(R.id.tvPhone);

        findViewById(R.id.ibPhoto).setOnClickListener(this);
        findViewById(R.id.ivProfile).setOnClickListener(this);
        findViewById(R.id.llStateMessage).setOnClickListener(this);
        findViewById(R.id.llTel).setOnClickListener(this);
        findViewById(R.id.llPhone).setOnClickListener(this);

        // The first draw goes through the same message 500 path as every later refresh.
        handler.sendEmptyMessage(500);
    }
    @Subscribe
    public void onEventBackgroundThread(ActionEvent event) {
        handler.sendEmptyMessage(500);
    }
    @Override
    public void onConfirm(String choice) {
        if (getString(R.string.MemberProfileModify_Photo_Gallery).equals(choice)) {
            // Cleared before leaving for the picker; onActivityResult sets it back.
            keepSocketOnPause = false;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The picked image comes back to onActivityResult as request 50.
            startActivityForResult(Intent.createChooser(intent, null), 50);
        } else if (getString(R.string.MemberProfileModify_Photo_Camera).equals(choice)) {
            keepSocketOnPause = false;
            // The temp file is deleted and recreated empty, so onActivityResult can read a zero
            // length as "the camera saved nothing". An IOException here is only logged, and the
            // camera is still launched.
            String photoFilePath = getPhotoFilePath();
            File photoFile = new File(photoFilePath);
            try {
                photoFile.delete();
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is given a content URI from the app's FileProvider authority rather than
            // a plain file path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "com.pelvomex.officemessenger.solution.provider", photoFile));
            // On Lollipop and older, the URI is also attached as ClipData with read and write
            // grant flags, so the camera app is allowed to write through it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                intent.setClipData(ClipData.newRawUri("", FileProvider.getUriForFile(this, "com.pelvomex.officemessenger.solution.provider", photoFile)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(intent, 51);
        } else if (getString(R.string.MemberProfileModify_Photo_Reset).equals(choice)) {
            // Reset first asks the server to drop the image, then clears the cached profile flag
            // and deletes the local full-size and thumbnail files. Any failure in the local part
            // is only logged, so the refresh below still runs and updateViews falls back to the
            // default drawable.
            socketService.resetMemberProfileImage();
            try {
                OrganizationMember member = OrganizationCache.getMember(SessionState.getMemberKey());
                member.setProfile(false);
                new File(member.getProfileUrl()).delete();
                new File(member.getThumbnailUrl()).delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            handler.sendEmptyMessage(500);
        }
    }
    @Subscribe
    public void onEventBackgroundThread(StateChangedEvent event) {
        handler.sendEmptyMessage(500);
    }
    @Subscribe
    public void onEventBackgroundThread(DataChangedEvent event) {
        handler.sendEmptyMessage(500);
    }
    @Override
    public void handleScreenMessage(Message msg) {
        if (msg.what == 500)
            updateViews();
    }
}
