/*
 * Builds and fills one row for a received text message in the chat list. The constructor inflates
 * the layout once and keeps its child views. bind is then called per message to set the profile,
 * read count, time, gaps, emoticon and body, and to attach fresh listeners. Those listeners reach
 * back into this object through the package-visible listener field and longPressed flag, so these
 * two fields are the state this class shares with the listener classes. getView returns the same
 * inflated root on every call.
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

public class ChatRecvItemView implements ChatItemView {

    private final int viewType = 6;
    private final View rootView;

    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;

    /**
     * Package-visible so the listener objects created in bind, which receive this row, can report
     * taps and long presses through it.
     */
    final ChatItemListener listener;

    private final AppCompatImageView profileImage;
    private final AppCompatTextView nameText;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatItemLayout;
    private final AppCompatImageView emoticonImage;
    private final AbsenceLayout absenceLayout;
    private final AppCompatTextView contentsText;

    /**
     * Set to true by this row's long-click listeners; package-visible so the listener classes can
     * write it.
     */
    boolean longPressed = false;

    public ChatRecvItemView(final Context context, final ChatItemListener listener){
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so whoever uses this row must attach getView() to a
        // container.
        this.rootView = inflater.inflate(R.layout.layout_chat_chat_recv,null, false);

        gapTop = this.rootView.findViewById(R.id.llGap_Top);
        gapMiddle = this.rootView.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = this.rootView.findViewById(R.id.llGap_Bottom);
        profileImage = this.rootView.findViewById(R.id.ivProfile);
        nameText = this.rootView.findViewById(R.id.tvName);
        readCountText =this.rootView.findViewById(R.id.tvReadCount);
        dateText = this.rootView.findViewById(R.id.tvDate);
        chatItemLayout = this.rootView.findViewById(R.id.llChatItem);

        emoticonImage =   this.rootView.findViewById(R.id.ivEmoticon);
        absenceLayout =   this.rootView.findViewById(R.id.absence_layout);
        contentsText =   this.rootView.findViewById(R.id.tvContents);

    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public void bind(ChatMessage chatMessage,String highlightText, boolean isCurrentMatch, ArrayList<TransferProgress> progressList, boolean bGroupChat){
        chatMessage.getChatKey();
        long memberKey = chatMessage.getSenderKey();

        // Looked up by sender key; the member supplies the thumbnail flag, URL and display name
        // used below.
        OrganizationMember member = OrganizationCache.getMember(memberKey);

        // When the message asks for a profile, the top gap, avatar and name are shown and filled
        // from the cached member.
        if(chatMessage.isShowProfile()){
            gapTop.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);

            // Members without a profile picture get the default drawable, which also replaces any
            // image left from an earlier bind.
            if(member.isProfile()){
                    TextUtil.loadMemberProfileThumbnail(this.profileImage,memberKey, member.getThumbnailUrl());

            }
            else {
                this.profileImage.setImageResource(R.drawable.add_bg_photo_default);
            }

            this.nameText.setText(member.getDisplayName());

            // A new listener is created on each bind so it holds the message currently shown.
            profileImage.setOnClickListener(new ChatItemClickListener(this, chatMessage));

        }else {
            gapTop.setVisibility(View.GONE);
            // INVISIBLE hides the avatar but keeps its space in the layout, while the name is GONE
            // and takes no space.
            profileImage.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);


            // Cleared so a hidden avatar keeps no listener from an earlier bind.
            profileImage.setOnClickListener(null);

        }

        // Skips entries whose getMemberKey equals the sender's key. In a group chat the message id
        // must lie within getFirstChatKey..getLastChatKey, so id 100 counts for 90..120 but not for
        // 90..95. In a one-to-one chat only id <= getLastChatKey is required.
        int nUnReadCount = 0;
        for (int i = 0; i < progressList.size(); ++i) {
            TransferProgress progress = progressList.get(i);
            if (progress.getMemberKey() == chatMessage.getSenderKey())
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

        // Group chats append the count to the read label, so 3 qualifying entries give the label,
        // a space and 3; one-to-one chats show the label alone.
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

        // The middle gap never shows together with the profile; otherwise isShowMiddleGap decides.
        if (chatMessage.isShowProfile()) {
            gapMiddle.setVisibility(View.GONE);
        } else {

            if (chatMessage.isShowMiddleGap()){
                gapMiddle.setVisibility(View.VISIBLE);
            } else {
                gapMiddle.setVisibility(View.GONE);
            }

        }

        // ids above 56 show the absence layout instead of an emoticon
        if(chatMessage.getEmoticonId() > 0) {
           if(chatMessage.getEmoticonId() > 56){
                emoticonImage.setVisibility(View.GONE);
                absenceLayout.setVisibility(View.VISIBLE);
           }else{
               // Ids 1 to 56 show the emoticon image, whose background is the resource
               // EmoticonManager holds for that id.
               emoticonImage.setVisibility(View.VISIBLE);
               absenceLayout.setVisibility(View.GONE);
               emoticonImage.setBackgroundResource(EmoticonManager.getInstance( OMMan.getAppContext()).getEmoticon(chatMessage.getEmoticonId()).getResourceNum());
           }

        }else{
            // An id of 0 or less hides both the emoticon and the absence layout.
            emoticonImage.setVisibility(View.GONE);
            absenceLayout.setVisibility(View.GONE);
        }

        // Both touch listeners receive this row, which gives them access to longPressed and
        // listener.
        contentsText.setOnTouchListener(new ChatItemTouchListener(this));
        chatItemLayout.setOnTouchListener(new ChatItemTouchReleaseListener(this));

        // An empty body hides the text view and removes its long-click listener; a non-empty body
        // is shown, and is highlighted when a search term is given.
        if(!chatMessage.getBody().isEmpty()) {
            contentsText.setVisibility(View.VISIBLE);
            CharSequence strText = chatMessage.getBody();

            if(!highlightText.isEmpty()) {
                // ChatTextHelper.highlight marks highlightText within the body; isCurrentMatch is
                // passed through to it.
                strText = ChatTextHelper.highlight(chatMessage.getBody(), highlightText, isCurrentMatch);
            }

            contentsText.setText(strText);
            contentsText.setOnLongClickListener(new ChatRecvContentLongClickListener(this, chatMessage));

        }else {
            contentsText.setVisibility(View.GONE);
            contentsText.setOnLongClickListener(null);
        }

        // The font size is reapplied on every bind, so a change in SessionState takes effect
        // whenever rows are rebound.
        contentsText.setTextSize(SessionState.getFontSize());

        // Click and long-click on the bubble are replaced on each bind, and both report code 6
        // with this message.
        chatItemLayout.setOnClickListener(new ChatRecvItemClickListener(this, chatMessage));
        chatItemLayout.setOnLongClickListener(new ChatRecvItemLongClickListener(this, chatMessage));

    }

}
