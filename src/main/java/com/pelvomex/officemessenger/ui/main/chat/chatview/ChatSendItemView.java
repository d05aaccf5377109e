/*
 * Builds and fills one row for a sent text message. The constructor inflates the layout and keeps
 * its child views. For one message, bind sets the top gap, read count, time, middle gap, emoticon
 * and body, and attaches new listeners. Those listeners reach back through the package-visible
 * listener field and share the longPressed flag: the long-click listeners set it, and the two
 * touch listeners clear it or consume it on press and release.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.app.Service;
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

public class ChatSendItemView implements ChatItemView{
    private final int viewType = 5;
    private final View rootView;

    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;

    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatItemLayout;
    private final AppCompatImageView emoticonImage;
    private final AppCompatTextView contentsText;

    /**
     * Each click and long-click listener attached by bind reports to this callback, always with
     * code 5.
     */
    final ChatItemView.ChatItemListener listener;

    /**
     * Raised by the long-click listeners and cleared by the touch listeners, either on ACTION_DOWN
     * or on the ACTION_UP they swallow.
     */
    boolean longPressed = false;

    public ChatSendItemView(final Context context, ChatItemListener listener){
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.layout_chat_chat_send,null, false);

        gapTop = this.rootView.findViewById(R.id.llGap_Top);
        gapMiddle = this.rootView.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = this.rootView.findViewById(R.id.llGap_Bottom);
        readCountText =this.rootView.findViewById(R.id.tvReadCount);
        dateText = this.rootView.findViewById(R.id.tvDate);
        chatItemLayout = this.rootView.findViewById(R.id.llChatItem);

        emoticonImage =   this.rootView.findViewById(R.id.ivEmoticon);
        contentsText =   this.rootView.findViewById(R.id.tvContents);


    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public void bind(ChatMessage chatMessage, String highlightText, boolean isCurrentMatch, ArrayList<TransferProgress> progressList,  boolean bGroupChat){
        // Sent rows have no avatar or name, so isShowProfile only toggles the top gap.
        if(chatMessage.isShowProfile()){
            gapTop.setVisibility(View.VISIBLE);
        }else {
            gapTop.setVisibility(View.GONE);
        }

        // Skips entries whose getMemberKey equals SessionState.getMemberKey(). In a group chat the
        // id must lie within getFirstChatKey..getLastChatKey, so id 100 counts for 90..120. In a
        // one-to-one chat only id <= getLastChatKey is required.
        int nUnReadCount = 0;
        for (int i = 0; i < progressList.size(); ++i) {
            TransferProgress progress = progressList.get(i);
            if (progress.getMemberKey() == SessionState.getMemberKey())
                continue;

            if(bGroupChat){
                if (progress.getFirstChatKey() > chatMessage.getChatKey() || chatMessage.getChatKey() > progress.getLastChatKey())
                    continue;
            }
            else{
                if (chatMessage.getChatKey() > progress.getLastChatKey())
                    continue;
            }

            ++nUnReadCount;
        }

        // With two qualifying entries a group chat shows the read label followed by a space and 2;
        // a one-to-one chat shows only the label.
        if (nUnReadCount > 0) {
            if(bGroupChat) {
                String strReadCount = OMMan.getAppContext().getString(R.string.Chat_Chat_Read) + " " + nUnReadCount;
                readCountText.setText(strReadCount);
            }
            else{
                String strRead = OMMan.getAppContext().getString(R.string.Chat_Chat_Read);
                readCountText.setText(strRead);
            }
            readCountText.setVisibility(View.VISIBLE);
        } else
            readCountText.setVisibility(View.GONE);

        if(chatMessage.isShowTime()){
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(ChatTextHelper.formatTime(chatMessage.getSendTime()));
        }else {
            dateText.setVisibility(View.GONE);
        }

        // The middle gap appears only when no profile is shown and isShowMiddleGap is true.
        if (chatMessage.isShowProfile()) {
            gapMiddle.setVisibility(View.GONE);
        } else {
            if (chatMessage.isShowMiddleGap()){
                gapMiddle.setVisibility(View.VISIBLE);
            } else {
                gapMiddle.setVisibility(View.GONE);
            }
        }

        // ids above 56 carry no emoticon image
        if(chatMessage.getEmoticonId() > 0){

            if(chatMessage.getEmoticonId() > 56){
                emoticonImage.setVisibility(View.GONE);
            }else{
                // Ids 1 to 56 load the drawable EmoticonManager stores for that id; unlike
                // received rows, there is no absence layout to switch to.
                emoticonImage.setVisibility(View.VISIBLE);
                emoticonImage.setBackgroundResource(EmoticonManager.getInstance(OMMan.getAppContext()).getEmoticon(chatMessage.getEmoticonId()).getResourceNum());
            }

        }else{
            // An id of 0 or less hides the emoticon.
            emoticonImage.setVisibility(View.GONE);
        }

        // Both touch listeners are created per bind and share longPressed with the long-click
        // listeners attached below.
        contentsText.setOnTouchListener(new ChatSendContentTouchListener(this));
        chatItemLayout.setOnTouchListener(new ChatSendItemTouchListener(this));

        // An empty body hides the text and drops its long-click listener, so no listener from a
        // previous message remains.
        if(!chatMessage.getBody().isEmpty()) {
            contentsText.setVisibility(View.VISIBLE);
            CharSequence strText = chatMessage.getBody();

            // When a search term is given, the body is replaced by ChatTextHelper's highlighted
            // version; isCurrentMatch is passed through.
            if(!highlightText.isEmpty()) {
                strText = ChatTextHelper.highlight(chatMessage.getBody(), highlightText, isCurrentMatch);
            }

            contentsText.setText(strText);

            contentsText.setOnLongClickListener(new ChatSendContentLongClickListener(this, chatMessage));

        }else {
            contentsText.setVisibility(View.GONE);
            contentsText.setOnLongClickListener(null);
        }

        // Reapplied on every bind, so rows bound after a font change pick up the new size.
        contentsText.setTextSize(SessionState.getFontSize());
        // Both bubble listeners are rebuilt on each bind so they carry the message now shown.
        chatItemLayout.setOnClickListener(new ChatSendItemClickListener(this, chatMessage));
        chatItemLayout.setOnLongClickListener(new ChatSendItemLongClickListener(this, chatMessage));

    }

}
