/*
 * Lets the user pick a share target on two pages: page 0 selects members and page 1 picks a chat
 * room. The OK button in a custom action bar acts on whichever page is showing. The member
 * fragment reports its selection through onSelectionChanged, and the room list reports its pick
 * through onResult. Those calls store the target and enable OK. The click, page-change and back
 * listeners share this activity's fields directly.
 */
package com.pelvomex.officemessenger.ui.share;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberFragment;

import java.util.ArrayList;

public class ActivityShare extends BaseActivity implements ShareCallback {

    RoomListFragment shareFragment;
    SelectMemberFragment memberFragment;

    AppCompatTextView okView;
    ViewPager viewPager;


    private final View.OnClickListener backClickListener = new FinishClickListener(this);
    private  ArrayList<String> selectedIds;
    ChatRoom selectedRoom;

    /**
     * Builds the ids handed on for member sharing, dropping the signed-in member's own key and
     * zero. For example, if the session key is 7, then ["0","42","7"] becomes ["42"].
     */
    final ArrayList<String> getSelectedMemberIds() {
        ArrayList<String> ids = new ArrayList<>();

        for (String id : selectedIds) {
            long memberKey = Long.valueOf(id);
            if (memberKey != SessionState.getMemberKey() && memberKey != 0)
                ids.add(String.valueOf(memberKey));
        }
        return ids;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_share);
        super.onCreate(savedInstanceState);


        Toolbar toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);


        // Passing null lists starts the member page with no preselected or hidden members, and
        // true marks it as share mode.
        memberFragment = SelectMemberFragment.newInstance(null, null, true);
        memberFragment.setShareListener(this);

        shareFragment = RoomListFragment.newInstance();
        // The room list receives the activity's handler so that screen messages can reach it; see
        // handleScreenMessage.
        shareFragment.setHandler(handler);
        shareFragment.setCallback(this);

        SharePagerAdapter adapter = new SharePagerAdapter(getSupportFragmentManager(), this, memberFragment, shareFragment);

        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        ActionBar actionBar = getSupportActionBar();


        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View view = LayoutInflater.from(this).inflate(R.layout.actionbar_common_ok, null);
            actionBar.setCustomView(view);

            AppCompatImageButton backView = view.findViewById(R.id.ibBack);
            backView.setOnClickListener(backClickListener);

            AppCompatTextView titleView = view.findViewById(R.id.tvTitle);
            titleView.setText(getString(R.string.share_title));

            okView = view.findViewById(R.id.tvOK);
            okView.setOnClickListener(new ShareOkClickListener(this));
        }

        // Added after the OK view exists, because page changes reset its text and enabled state.
        viewPager.addOnPageChangeListener(new SharePageChangeListener(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new share intent reuses this activity, so both pages are reset to drop the earlier
        // search and selection.
        if(shareFragment != null)
            shareFragment.clearSearch();

        if(memberFragment != null){
            memberFragment.refresh();
        }
    }

    @Override
    public void handleScreenMessage(Message msg)
    {
        // Messages are passed only while the room page is showing; on the member page they are
        // dropped.
        if(viewPager.getCurrentItem() != 0){
            shareFragment.handleMessage(msg);
        }
    }

    @Override
    public void onSelectionChanged(ArrayList<String> selectedMembers) {
        if (okView == null)
            return;

        // The label is rebuilt from the plain OK text each time. For three members it becomes "OK
        // 3", with only the trailing count styled.
        SpannableStringBuilder builder = new SpannableStringBuilder().append(getResources().getText(R.string.Common_OK));
        if (selectedMembers.size() > 0) {
            builder.append(" ").append(String.valueOf(selectedMembers.size()));
            // The span covers the count's digits, from the length minus the digit count up to the
            // end. For "OK 12" that is the last two characters.
            builder.setSpan(new StyleSpan(Typeface.BOLD), builder.length() - String.valueOf(selectedMembers.size()).length(), builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#64b5f9")), builder.length() - String.valueOf(selectedMembers.size()).length(), builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            okView.setEnabled(true);
        } else {
            okView.setEnabled(false);
        }


        okView.setText(builder);

        // Kept for getSelectedMemberIds when OK is pressed on the member page.
        selectedIds = selectedMembers;
    }

    @Override
    public void onResult(ChatRoom value) {
        // Any room pick enables OK. The stored room is what the OK click sends to.
        okView.setEnabled(true);
        selectedRoom = value;
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestID) {

    }

}
