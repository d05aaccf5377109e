/*
 * Builds and fills one row for a received video message. The constructor inflates the layout from
 * the application context and keeps its child views. bind sets the avatar and name from the cached
 * member, then the read count, time and gaps, then the file name and size. File details come from
 * the message when present; otherwise they are loaded from MessengerDatabase and stored back on
 * the message. Listeners are recreated on each bind and reach this object through the
 * package-visible listener field.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;

import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

public class VideoRecvItemView implements ChatItemView{

    private final int viewType = 14;
    private final View rootView;
    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;

    private final AppCompatImageView profileImage;
    private final AppCompatTextView nameText;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatItemLayout;
    private final AppCompatTextView fileNameText;
    private final AppCompatTextView fileSizeText;

    /**
     * Package-visible so the listener objects created in bind, which receive this row, can reach
     * it.
     */
    final ChatItemView.ChatItemListener listener;

    public VideoRecvItemView(ChatItemListener listener){
        this.listener = listener;
        // Inflates through the application context, since no Context is taken as an argument.
        LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.layout_chat_video_recv,null, false);

        gapTop = this.rootView.findViewById(R.id.llGap_Top);
        gapMiddle = this.rootView.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = this.rootView.findViewById(R.id.llGap_Bottom);
        profileImage = this.rootView.findViewById(R.id.ivProfile);
        nameText = this.rootView.findViewById(R.id.tvName);
        readCountText =this.rootView.findViewById(R.id.tvReadCount);
        dateText = this.rootView.findViewById(R.id.tvDate);
        chatItemLayout = this.rootView.findViewById(R.id.llChatItem);

        fileNameText =   this.rootView.findViewById(R.id.tvFileName);
        fileSizeText =   this.rootView.findViewById(R.id.tvFileSize);

    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public void bind(ChatMessage chatMessage, String highlightText, boolean isCurrentMatch, ArrayList<TransferProgress> progressList,  boolean bGroupChat){
        // The sender key drives both the member lookup and the read-count filter below.
        long memberKey = chatMessage.getSenderKey();

        OrganizationMember member = OrganizationCache.getMember(memberKey);

        // When the message asks for a profile, the top gap, avatar and name are shown; otherwise
        // the avatar is INVISIBLE, keeping its space, and the name is GONE.
        if(chatMessage.isShowProfile()){
            gapTop.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);

            // Members without a profile picture get the default drawable, which replaces any image
            // from an earlier bind.
            if(member.isProfile()){
                TextUtil.loadMemberProfileThumbnail(this.profileImage,memberKey, member.getThumbnailUrl());

            }
            else {
                this.profileImage.setImageResource(R.drawable.add_bg_photo_default);
            }

            this.nameText.setText(member.getDisplayName());

            profileImage.setOnClickListener(new HostProfileClickListener(this, chatMessage));

        }else {
            gapTop.setVisibility(View.GONE);
            profileImage.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);

            // Cleared so a hidden avatar carries no listener from an earlier bind.
            profileImage.setOnClickListener(null);

        }

        // Counts entries whose getMemberKey differs from the sender's key and whose range admits
        // this message id. In a group chat the rule is getFirstChatKey <= id <= getLastChatKey, so id
        // 100 counts for 90..120 but not for 90..95. In a one-to-one chat only id <= getLastChatKey
        // is checked.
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

        // For example, with 4 qualifying entries a group row reads the label, a space and 4; in a
        // one-to-one chat any count above 0 shows the label alone.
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

        // A shown profile always hides the middle gap; otherwise isShowMiddleGap decides.
        if (chatMessage.isShowProfile()) {
            gapMiddle.setVisibility(View.GONE);
        } else {

            if (chatMessage.isShowMiddleGap()){
            gapMiddle.setVisibility(View.VISIBLE);
            } else {
                gapMiddle.setVisibility(View.GONE);
            }
        }

        // File details are looked up by chat key only once, because the result is stored on the
        // message and later binds of the same message reuse it.
        FileView meta = chatMessage.getFileInfo();
        if (meta == null) {
            meta = MessengerDatabase.getChatFile(chatMessage.getChatKey());
            chatMessage.setFileInfo(meta);
        }

        // Only the file name is highlighted for a search; the size is formatted by
        // GalleryRepository.
        CharSequence strFileName =  meta.getFileName();
        if(!highlightText.isEmpty())
            strFileName = ChatTextHelper.highlight(meta.getFileName(), highlightText, isCurrentMatch );

        this.fileNameText.setText(strFileName);
        this.fileSizeText.setText(GalleryRepository.getInstance().formatFileSize(meta.getFileSize()));

        // The tap and long-press handlers are rebuilt on each bind so they hold the current
        // message.
        chatItemLayout.setOnClickListener(new HostItemClickListener(this, chatMessage));
        chatItemLayout.setOnLongClickListener(new HostItemLongClickListener(this, chatMessage));

    }

}
