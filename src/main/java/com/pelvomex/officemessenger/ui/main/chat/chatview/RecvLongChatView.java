/*
 * Builds a chat row that shows the sender's profile together with the message text. bind fills the
 * profile block, a read count from the progress list, the time, the gaps, an emoticon image or
 * absence panel, and the text with optional search highlighting. The constructor inflates
 * layout_chat_longchat_recv from the given context and caches each child view. Clicks and long
 * clicks on the item layout, and long clicks on the text, go to listener classes that receive this
 * view and the bound message. Each bind sets every view it changes in both branches, so rebinding
 * for another message leaves nothing from the previous one.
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
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonManager;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;

import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class RecvLongChatView implements ChatItemView
{
    private final int type;

    private final View rootView;

    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;



    private final AppCompatImageView profileImage; // 멤버프로필
    private final AppCompatTextView nameText; // 멤버명
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;

    /*채팅아이템 레이아웃*/
    private final LinearLayout chatItemLayout;


    /*감정 표현*/
    private final AppCompatImageView emoticonImage;
    private final AbsenceLayout absenceLayout; // 감정표현 - 마켓링크


    private final AppCompatTextView contentsText; // 내용


    /**
     * Package-visible so the listener classes created in bind can reach it through this view.
     */
    final ChatItemListener listener;


    /**
     * Unlike NoneChatView, this view inflates from the caller's context rather than the
     * application context.
     */
    public RecvLongChatView(Context context, ChatItemListener listener)
    {
        type = 8;

        this.listener = listener;

        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_chat_longchat_recv, null, false);

        gapTop = rootView.findViewById(R.id.llGap_Top); // 상단여백
        gapMiddle = rootView.findViewById(R.id.llGap_Middle); // 중간여백
        LinearLayout gapBottom = rootView.findViewById(R.id.llGap_Bottom); // 하단여백

        profileImage= rootView.findViewById(R.id.ivProfile);
        nameText = rootView.findViewById(R.id.tvName);
        readCountText = rootView.findViewById(R.id.tvReadCount);
        dateText = rootView.findViewById(R.id.tvDate);

        /*채팅아이템 레이아웃*/
        chatItemLayout = rootView.findViewById(R.id.llChatItem);

        /*감정 표현*/
        emoticonImage = rootView.findViewById(R.id.ivEmoticon);
        // Shown instead of the emoticon image when the emoticon id is above 56.
        absenceLayout = rootView.findViewById(R.id.absence_layout);

        contentsText = rootView.findViewById(R.id.tvContents); // 내용

    }

    @Override
    public View getView()
    {
        return rootView;
    }

    @Override
    public void bind(final ChatMessage chatMessage, String highlight, boolean isCurrentMatch, ArrayList<TransferProgress> readProgress, boolean showLargeGroup)
    {
        /*사용자 정보*/
        long memberNo = chatMessage.getSenderKey(); //사용자 번호
        // The sender key picks the member shown and the progress entry skipped when counting
        // readers.
        OrganizationMember recvMemberInfo = OrganizationCache.getMember(memberNo); //사용자 정보
        if (chatMessage.isShowProfile())
        {
            gapTop.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);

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
            // A new NameClickListener is created on each bind and receives this message, tying the
            // click to the message most recently bound.
            profileImage.setOnClickListener(new NameClickListener(this, chatMessage));
        }
        else
        {
            gapTop.setVisibility(View.GONE);
            // INVISIBLE keeps the image's space so the row stays indented, while the name and the
            // top gap collapse with GONE.
            profileImage.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);
            // Clearing the listener stops an earlier bind's sender from still being reported.
            profileImage.setOnClickListener(null);
        }

        /*읽음처리*/
        int readCount = 0;
        // Counts progress entries that cover this message's sequence, skipping any whose
        // getMemberKey equals the message's member number. In large-group mode the sequence must
        // lie between getFirstChatKey and getLastChatKey inclusive; otherwise only the upper bound
        // applies. Example: sequence 5 with entries (total 3, chunk 9) and (total 6, chunk 9)
        // counts 1 in large-group mode and 2 otherwise. An empty list gives 0, which hides the
        // label.
        for (int i = 0; i < readProgress.size(); i++)
        {
            TransferProgress progress = readProgress.get(i);
            if (progress.getMemberKey() != chatMessage.getSenderKey()
                    && (showLargeGroup ? (progress.getFirstChatKey() <= chatMessage.getSequence() && chatMessage.getSequence() <= progress.getLastChatKey()) : chatMessage.getSequence() <= progress.getLastChatKey()))
            {
                ++readCount;
            }
        }

        // Example: in large-group mode with readCount 2, the text is the Chat_Chat_Read string, a
        // space and 2; in normal mode any count above zero shows the string alone.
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
            dateText.setVisibility(View.VISIBLE);
            String msgTime = ChatTextHelper.formatTime(chatMessage.getTime());
            dateText.setText(msgTime);
        }
        else
        {
            dateText.setVisibility(View.GONE);
        }

        // The middle gap shows only when the profile block is hidden and the message asks for it.
        if (!chatMessage.isShowProfile() && chatMessage.isShowMiddleGap())
        {
            gapMiddle.setVisibility(View.VISIBLE);
        }
        else
        {
            gapMiddle.setVisibility(View.GONE);
        }

        // Ids of 0 or below hide both views; ids from 1 to 56 show the image from EmoticonManager;
        // ids above 56 hide the image and show absenceLayout. Example: id 57 shows the absence
        // panel, and id 3 shows emoticon 3.
        if (chatMessage.getEmoticonId() > 0)
        {
            if (chatMessage.getEmoticonId() > 56)
            {
                emoticonImage.setVisibility(View.GONE);
                absenceLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                emoticonImage.setVisibility(View.VISIBLE);
                absenceLayout.setVisibility(View.GONE);
                // Only ids from 1 to 56 reach getEmoticon; setting the background replaces any
                // emoticon from an earlier bind.
                emoticonImage.setBackgroundResource(EmoticonManager.getInstance(OMMan.getAppContext()).getEmoticon(chatMessage.getEmoticonId()).getResourceNum());
            }
        }
        else
        {
            emoticonImage.setVisibility(View.GONE);
            absenceLayout.setVisibility(View.GONE);
        }

        // highlight must not be null. An empty string shows the plain contents; otherwise
        // ChatTextHelper.highlight marks the term and is passed isCurrentMatch.
        contentsText.setText(highlight.isEmpty() ? chatMessage.getContents() : ChatTextHelper.highlight(chatMessage.getContents(), highlight, isCurrentMatch));
        // The font size is read from SessionState on each bind, so a changed setting takes effect
        // when a row is rebound.
        contentsText.setTextSize(SessionState.getFontSize());

        // The listeners are replaced on every bind, so each click reports the message that is
        // currently bound.
        chatItemLayout.setOnClickListener(new TextClickListener(this, chatMessage));
        chatItemLayout.setOnLongClickListener(new TextLongClickListener(this, chatMessage));
        // The text view gets its own long-click handler, so a long press on the text is handled
        // there rather than by chatItemLayout.
        contentsText.setOnLongClickListener(new TextLongClickHandler(this, chatMessage));

    }





}
