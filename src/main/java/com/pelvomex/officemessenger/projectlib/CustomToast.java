/*
 * Shows a custom toast near the top of the screen for chat, message or notice alerts. The
 * constructor inflates one layout and keeps references to its child views. Each show method
 * restyles those same views (background, density-scaled padding and minimum width, which views are
 * visible), fills in the text, and calls show(). Because the views are reused across calls, each
 * method sets the visibility of the profile, name and emoticon views itself. The chat and message
 * variants look the sender up in OrganizationCache first and fall back to MessengerDatabase.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonManager;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;

public class CustomToast extends Toast
{
    private final View view;

    private final LinearLayout layoutBackground;
    private final AppCompatImageView profileImage;
    private final AppCompatTextView nameText;
    private final AppCompatTextView messageText;
    private final AppCompatImageView emoticonImage;

    public CustomToast(Context context)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so the root's XML layout_* attributes are not
        // applied. The same view object is passed to setView on every show call.
        view = inflater.inflate(R.layout.layout_toast, null);
        layoutBackground = view.findViewById(R.id.llBG);
        profileImage = view.findViewById(R.id.ivProfile);
        nameText = view.findViewById(R.id.tvName);
        messageText = view.findViewById(R.id.tvText);
        emoticonImage = view.findViewById(R.id.ivEmoticon);
    }

    public void showChatToast(long memberKey, String from, String message, long emoticonIndex, long emoticonType)
    {
        // Members not found in the in-memory cache are looked up in the database.
        OrganizationMember member = OrganizationCache.getMember(memberKey);
        if(member == null)
            member = MessengerDatabase.getMember(memberKey);

        layoutBackground.setBackgroundResource(R.drawable.alarm_top_chat);
        // Converts dp to pixels. At density 2.0, 20 dp becomes 40 px of padding and 150 dp becomes
        // a 300 px minimum width.
        float scale = OMMan.getAppContext().getResources().getDisplayMetrics().density;
        int padding = Math.round(20 * scale);
        layoutBackground.setPadding(padding, padding, padding,padding);
        int weight = Math.round(150 * scale);
        layoutBackground.setMinimumWidth(weight);

        profileImage.setVisibility(View.VISIBLE);
        // The placeholder is set before any load starts, so a member without a profile image never
        // shows the previous toast's picture.
        profileImage.setImageResource(R.drawable.main_bg_photo_default);
        if(member.isProfile())
        {
            TextUtil.loadMemberProfileImage(profileImage, memberKey, member.getThumbnailUrl());
        }

        nameText.setVisibility(View.VISIBLE);
        nameText.setText(from);
        messageText.setText(message);
        // Only type 1 emoticons with index 1 to 56 are shown.
        if(emoticonIndex > 0 && emoticonType == 1)
        {
            if(emoticonIndex > 56)
                emoticonImage.setVisibility(View.GONE);
            else
            {
                emoticonImage.setVisibility(View.VISIBLE);
                // The emoticon's drawable is applied as the view background, not as its image
                // source.
                emoticonImage.setBackgroundResource(EmoticonManager.getInstance(OMMan.getAppContext()).getEmoticon(emoticonIndex).getResourceNum());
            }
        }
        else
            emoticonImage.setVisibility(View.GONE);

        // Anchored to the top, centred horizontally, 220 px down. This offset is raw pixels and is
        // not scaled by density.
        setGravity(Gravity.TOP, 0, 220);
        setDuration(Toast.LENGTH_SHORT);
        // The view must be attached before show(). It is re-attached on each call because the same
        // instance may be reused.
        setView(view);
        show();
    }

    public void showMessageToast(long memberKey, String from, String message)
    {
        OrganizationMember member = OrganizationCache.getMember(memberKey);
        if(member == null)
            member = MessengerDatabase.getMember(memberKey);

        layoutBackground.setBackgroundResource(R.drawable.alarm_top_message);
        float scale = OMMan.getAppContext().getResources().getDisplayMetrics().density;
        int padding = Math.round(20 * scale);
        layoutBackground.setPadding(padding, padding, padding,padding);
        int weight = Math.round(150 * scale);
        layoutBackground.setMinimumWidth(weight);

        profileImage.setVisibility(View.VISIBLE);
        profileImage.setImageResource(R.drawable.main_bg_photo_default);
        if(member.isProfile())
        {
            TextUtil.loadMemberProfileImage(profileImage, memberKey, member.getThumbnailUrl());
        }

        nameText.setVisibility(View.VISIBLE);
        nameText.setText(from);
        messageText.setText(message);
        // Message toasts never show an emoticon, so it is hidden to clear any left over from an
        // earlier chat toast on this instance.
        emoticonImage.setVisibility(View.GONE);

        setGravity(Gravity.TOP, 0, 220);
        setDuration(Toast.LENGTH_SHORT);
        setView(view);
        show();
    }

    public void showNoticeToast(String message)
    {
        layoutBackground.setBackgroundResource(R.drawable.alarm_top_notice);
        float scale = OMMan.getAppContext().getResources().getDisplayMetrics().density;
        int padding = Math.round(20 * scale);
        layoutBackground.setPadding(padding, padding, padding,padding);
        int weight = Math.round(150 * scale);
        layoutBackground.setMinimumWidth(weight);

        profileImage.setVisibility(View.GONE);
        // INVISIBLE keeps the name row's space in the layout, while the profile image is removed
        // entirely with GONE.
        nameText.setVisibility(View.INVISIBLE);
        messageText.setText(message);
        emoticonImage.setVisibility(View.GONE);

        setGravity(Gravity.TOP, 0, 220);
        setDuration(Toast.LENGTH_SHORT);
        setView(view);
        show();
    }
}
