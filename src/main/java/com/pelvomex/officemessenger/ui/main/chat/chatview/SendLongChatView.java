/*
 * Builds a chat row for a text message with no profile block. bind toggles the top and middle gaps
 * from the message flags, counts readers from the progress list, and shows the time, an emoticon
 * image and the text with optional search highlighting. Readers are counted by excluding
 * SessionState.getMemberKey() rather than the message's sender key. The constructor inflates
 * layout_chat_longchat_send from the given context and caches the child views. bind then attaches
 * SendItemClickListener and SendItemLongClickListener to the item layout and
 * SendTextLongClickListener to the text, and each of them reaches listener through this view.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonManager;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;

import java.util.ArrayList;

public class SendLongChatView implements ChatItemView
{
    private final int type;

    private final View rootView;

    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;

    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;

    /*채팅아이템 레이아웃*/
    private final LinearLayout chatItemLayout;


    /*감정 표현*/
    private final AppCompatImageView emoticonImage;

    private final AppCompatTextView contentsText; // 내용


    /**
     * Package-visible so SendItemClickListener, SendItemLongClickListener and
     * SendTextLongClickListener can call it through their owner.
     */
    final ChatItemListener listener;


    public SendLongChatView(Context context, ChatItemListener listener)
    {
        // 7 is also the value those listeners pass to onItemAction and onItemLongAction.
        type = 7;

        this.listener = listener;

        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_chat_longchat_send, null, false);

        gapTop = rootView.findViewById(R.id.llGap_Top);
        gapMiddle = rootView.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = rootView.findViewById(R.id.llGap_Bottom);

        readCountText = rootView.findViewById(R.id.tvReadCount);
        dateText = rootView.findViewById(R.id.tvDate);

        /*채팅아이템 레이아웃*/
        chatItemLayout = rootView.findViewById(R.id.llChatItem);

        /*감정 표현*/
        emoticonImage = rootView.findViewById(R.id.ivEmoticon);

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
        // Only the top gap follows isShowProfile here, since this class holds no profile or name
        // views.
        if (chatMessage.isShowProfile())
        {
            gapTop.setVisibility(View.VISIBLE);
        }
        else
        {
            gapTop.setVisibility(View.GONE);
        }
        /*읽음처리*/
        int readCount = 0;
        // Same range rule as the received row: large-group mode needs getFirstChatKey <= sequence <=
        // getLastChatKey, otherwise only sequence <= getLastChatKey. Entries are skipped when
        // getMemberKey equals SessionState.getMemberKey(), not the message's member number. An
        // empty list hides the label.
        for (int i = 0; i < readProgress.size(); i++)
        {
            TransferProgress progress = readProgress.get(i);

            if (progress.getMemberKey() != SessionState.getMemberKey()
                    && (showLargeGroup ? (progress.getFirstChatKey() <= chatMessage.getSequence() && chatMessage.getSequence() <= progress.getLastChatKey()) : chatMessage.getSequence() <= progress.getLastChatKey()))
            {
                ++readCount;
            }
        }

        // Example: with entries for two other members and for the session member, all with last
        // keys at or above the sequence, normal mode counts 2 and shows the bare read label.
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
        // The middle gap shows only when isShowProfile is false and isShowMiddleGap is true.
        if (!chatMessage.isShowProfile() && chatMessage.isShowMiddleGap())
        {
            gapMiddle.setVisibility(View.VISIBLE);
        }
        else
        {
            gapMiddle.setVisibility(View.GONE);
        }
        // Ids from 1 to 56 show the emoticon image; anything else hides it. Unlike
        // RecvLongChatView, an id above 56 shows no absence panel here. Example: id 10 shows its
        // emoticon, while id 57 shows nothing.
        if (chatMessage.getEmoticonId() > 0)
        {
            if (chatMessage.getEmoticonId() > 56)
            {
                emoticonImage.setVisibility(View.GONE);
            }
            else
            {
                emoticonImage.setVisibility(View.VISIBLE);
                emoticonImage.setBackgroundResource(EmoticonManager.getInstance(OMMan.getAppContext()).getEmoticon(chatMessage.getEmoticonId()).getResourceNum());
            }
        }
        else
        {
            emoticonImage.setVisibility(View.GONE);
        }


        // highlight must not be null; an empty string shows the plain contents, and any other term
        // is marked by ChatTextHelper.highlight.
        contentsText.setText(highlight.isEmpty() ? chatMessage.getContents() : ChatTextHelper.highlight(chatMessage.getContents(), highlight, isCurrentMatch));
        // The font size is read from SessionState on each bind, so a rebound row picks up a
        // changed setting.
        contentsText.setTextSize(SessionState.getFontSize());

        // The listeners are replaced on every bind, so clicks report the message that is currently
        // bound.
        chatItemLayout.setOnClickListener(new SendItemClickListener(this, chatMessage));
        chatItemLayout.setOnLongClickListener(new SendItemLongClickListener(this, chatMessage));
        // This listener returns false, unlike the item layout's, so the text view's own long-press
        // handling may still run.
        contentsText.setOnLongClickListener(new SendTextLongClickListener(this, chatMessage));

    }


}
