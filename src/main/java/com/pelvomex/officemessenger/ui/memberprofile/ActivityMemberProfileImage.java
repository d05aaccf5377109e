/*
 * Full-screen viewer for one member's profile picture, opened with a MemberKey extra. onCreate
 * reads the key and posts a handler message. handleScreenMessage then calls loadImage and closes
 * the screen without an exit animation when it returns false. A full image that loads gets pinch
 * zoom through PhotoViewAttacher; otherwise the thumbnail is shown without zoom.
 */
package com.pelvomex.officemessenger.ui.memberprofile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.projectlib.event.ActionEvent;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ActivityMemberProfileImage extends BaseActivity implements View.OnClickListener {
    private final String TAG = ActivityMemberProfileImage.class.getSimpleName();

    private Long memberKey = 0L;
    private AppCompatImageView profileImage = null;

    /**
     * Returns false when the member is not cached or has no picture. When isProfileRequest() is
     * true, or the full image fails to load, only the thumbnail is shown. Zoom allows shrinking to
     * half size, and the maximum scale stays at the attacher's own value.
     */
    private boolean loadImage() {
        if(!OrganizationCache.hasMember(memberKey)) {
            return false;
        }

        OrganizationMember member = OrganizationCache.getMember(memberKey);
        if(!member.isProfile()) {
            return false;
        }

        if(!member.isProfileRequest()) {
            if(!TextUtil.loadMemberProfileImage(profileImage, memberKey, member.getProfileUrl(), 0)) {
                TextUtil.loadMemberProfileThumbnail(profileImage, memberKey, member.getThumbnailUrl());
            }
            else {
                PhotoViewAttacher mAttacher = new PhotoViewAttacher(profileImage);
                mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mAttacher.setMinimumScale(0.5f);
                mAttacher.setMaximumScale(mAttacher.getMaximumScale());
                mAttacher.update();
            }
        }
        else {
            TextUtil.loadMemberProfileThumbnail(profileImage, memberKey, member.getThumbnailUrl());
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_memberprofile_image);
        super.onCreate(savedInstanceState);

        profileImage = findViewById(R.id.ivProfile);

        findViewById(R.id.ivClose).setOnClickListener(this);

        Intent intent = getIntent();
        if(intent != null) {
            memberKey = intent.getLongExtra("MemberKey", 0);
            intent.removeExtra("MemberKey");
        }

        handler.sendEmptyMessage(500);
    }

    @Override
    public void handleScreenMessage(Message msg) {
        if(!loadImage()) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onPermissionResult(boolean result, int requestCode) {

    }

    @Subscribe
    public void onEventBackgroundThread(DataChangedEvent event){
        handler.sendEmptyMessage(100);
    }

    @Subscribe
    public void onEventBackgroundThread(ActionEvent event){
        handler.sendEmptyMessage(101);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id==R.id.ivClose) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        if(isLoadingShowing()) {
            return ;
        }

        finish();
        overridePendingTransition(0, 0);
    }
}
