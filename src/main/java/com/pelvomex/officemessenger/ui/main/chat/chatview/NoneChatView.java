/*
 * Builds a chat row that shows a sender's profile, a read count and a time but no message body.
 * bind shows or hides the profile block, counts readers from the progress list, and toggles the
 * time and middle gap, each from flags on the ChatMessage. The constructor inflates
 * layout_chat_none once and caches its child views, so bind only sets visibility, text and click
 * handling. Clicking the profile image goes through NoneProfileClickListener, which reads this
 * class's listener field.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;

import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class NoneChatView implements ChatItemView
{
    final ChatItemListener listener = null;

    private final View rootView;

    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;

    private final AppCompatImageView profileImage; // 멤버프로필
    private final AppCompatTextView nameText; // 멤버명
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;


    public NoneChatView()
    {

        // The application context supplies the inflater, and no parent is passed, so the root
        // stays detached until something adds the returned view to a container.
        rootView = ((LayoutInflater) OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_chat_none, null, false);

        gapTop = rootView.findViewById(R.id.llGap_Top); // 상단여백
        gapMiddle = rootView.findViewById(R.id.llGap_Middle); // 중간여백
        LinearLayout gapBottom = rootView.findViewById(R.id.llGap_Bottom); // 하단여백

        profileImage= rootView.findViewById(R.id.ivProfile);
        nameText = rootView.findViewById(R.id.tvName);
        readCountText = rootView.findViewById(R.id.tvReadCount);
        dateText = rootView.findViewById(R.id.tvDate);
    }

    @Override
    public View getView()
    {
        return rootView;
    }

    @Override
    public void bind(final ChatMessage chatMessage, String highlight, boolean isCurrentMatch, ArrayList<TransferProgress> readProgress, boolean showLargeGroup)
    {
        // The sender key selects both the member shown in the profile block and the progress entry
        // skipped when counting readers.
        long memberNo = chatMessage.getSenderKey(); //사용자 번호
        OrganizationMember recvMemberInfo = OrganizationCache.getMember(memberNo); //사용자 정보
        if (chatMessage.isShowProfile())
        {
            gapTop.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);

            // When isProfile is false, the default drawable is set directly, which also replaces a
            // thumbnail left over from an earlier bind.
            if (recvMemberInfo.isProfile())
            {
                TextUtil.loadMemberProfileThumbnail(profileImage, memberNo, recvMemberInfo.getThumbnailUrl());
            }
            else
            {
                // 이미지 설정
                profileImage.setImageResource(R.drawable.add_bg_photo_default);
            }
            nameText.setText(recvMemberInfo.getDisplayName());
            // A new listener is made on each bind and captures this message, so a click reports
            // the sender of the message most recently bound.
            profileImage.setOnClickListener(new NoneProfileClickListener(this, chatMessage));
        }
        else
        {
            gapTop.setVisibility(View.GONE);
            // INVISIBLE keeps the image's space, so the row keeps its indent; the name and the top
            // gap use GONE and give up their space.
            profileImage.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);
            // Clearing the listener stops a view that was bound earlier for a message with a
            // profile from still reporting that sender.
            profileImage.setOnClickListener(null);
        }

        /*읽음처리*/
        int readCount = 0;
        // Counts entries covering this sequence, skipping those whose getMemberKey equals the
        // member number. Large-group mode needs getFirstChatKey <= sequence <= getLastChatKey;
        // otherwise only the upper bound applies. An empty list hides the label.
        for (int i = 0; i < readProgress.size(); i++)
        {
            TransferProgress progress = readProgress.get(i);
            if (progress.getMemberKey() != chatMessage.getSenderKey()
                    && (showLargeGroup ? (progress.getFirstChatKey() <= chatMessage.getSequence() && chatMessage.getSequence() <= progress.getLastChatKey()) : chatMessage.getSequence() <= progress.getLastChatKey()))
            {
                ++readCount;
            }
        }

        // Example: in large-group mode with 3 matching entries, the text is the Chat_Chat_Read
        // string, a space and 3; in normal mode any count above zero shows the string alone.
        if (readCount > 0)
        {
            if (showLargeGroup)
            {
                String info = OMMan.getAppContext().getString(R.string.Chat_Chat_Read) + " " + readCount;
                readCountText.setText(info);
            }
            else
            {
                readCountText.setText(OMMan.getAppContext().getString(R.string.Chat_Chat_Read));
            }
            readCountText.setVisibility(View.VISIBLE);
        }
        else
        {
            readCountText.setVisibility(View.GONE);
        }

        /*채팅시간*/
        if (chatMessage.isShowTime())
        {
            // The text is set only while the date is shown; the hidden view keeps whatever text it
            // had.
            dateText.setVisibility(View.VISIBLE);
            String msgTime = ChatTextHelper.formatTime(chatMessage.getTime());
            dateText.setText(msgTime);
        }
        else
        {
            dateText.setVisibility(View.GONE);
        }
        // The middle gap appears only when the profile block is hidden, so a message with
        // isShowProfile true never shows it even if isShowMiddleGap is set; the top gap covers
        // that case.
        if (!chatMessage.isShowProfile() && chatMessage.isShowMiddleGap())
        {
            gapMiddle.setVisibility(View.VISIBLE);
        }
        else
        {
            gapMiddle.setVisibility(View.GONE);
        }


    }


}
