/*
 * Builds and fills one row for a sent video message. The constructor inflates the layout from the
 * application context and keeps its child views. bind sets the top gap, read count, time and
 * middle gap, then the file name and size, and last attaches click and long-click listeners that
 * report code 13. File details come from the message or, if absent, from MessengerDatabase, and
 * are then stored on the message for later binds.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;

import java.util.ArrayList;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

public class VideoSendItemView implements ChatItemView{

    private final int viewType = 13;
    private final View rootView;

    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;

    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatItemLayout;
    private final AppCompatTextView fileNameText;
    private final AppCompatTextView fileSizeText;

    /**
     * VideoSendClickListener and VideoSendLongClickListener read this through their owner
     * reference.
     */
    final ChatItemView.ChatItemListener listener;

    public VideoSendItemView(ChatItemListener listener){
        this.listener = listener;
        // Inflates through the application context, since no Context is passed in.
        LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.layout_chat_video_send,null, false);

        gapTop = this.rootView.findViewById(R.id.llGap_Top);
        gapMiddle = this.rootView.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = this.rootView.findViewById(R.id.llGap_Bottom);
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
        // Sent rows have no avatar or name, so isShowProfile only toggles the top gap.
        if(chatMessage.isShowProfile()){
            gapTop.setVisibility(View.VISIBLE);
        }else {
            gapTop.setVisibility(View.GONE);
        }

        int nUnReadCount = 0;
        // Uses the same count as the received rows, except that an entry is skipped when
        // getMemberKey equals SessionState.getMemberKey(). In a group chat the rule is
        // getFirstChatKey <= id <= getLastChatKey, and in a one-to-one chat it is id <= getLastChatKey.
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

        // A group chat with 3 qualifying entries shows the read label, a space and 3; a one-to-one
        // chat shows only the label.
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

        // The middle gap shows only when the profile is hidden and isShowMiddleGap is true.
        if (chatMessage.isShowProfile()) {
            gapMiddle.setVisibility(View.GONE);
        } else {

            if (chatMessage.isShowMiddleGap()){
                gapMiddle.setVisibility(View.VISIBLE);
            } else {
                gapMiddle.setVisibility(View.GONE);
            }

        }

        // File info already on the message is used first; otherwise a database result is stored on
        // the message, so later binds skip the lookup.
        FileView meta = chatMessage.getFileInfo();
        if (meta == null) {
            meta = MessengerDatabase.getChatFile(chatMessage.getChatKey());
            // When no file record exists the method returns here, so the file name, size and
            // listeners keep whatever an earlier bind set, or stay unset.
            if (meta == null)
                return;
            chatMessage.setFileInfo(meta);
        }

        // The name is highlighted when a search term is given; the size goes through
        // GalleryRepository.formatFileSize.
        CharSequence strFileName =  meta.getFileName();
        if(!highlightText.isEmpty())
            strFileName = ChatTextHelper.highlight(meta.getFileName(), highlightText, isCurrentMatch );

        this.fileNameText.setText(strFileName);
        this.fileSizeText.setText(GalleryRepository.getInstance().formatFileSize(meta.getFileSize()));

        // Listeners are attached last, only once file info exists, and they replace those of any
        // earlier bind.
        chatItemLayout.setOnClickListener(new VideoSendClickListener(this, chatMessage));
        chatItemLayout.setOnLongClickListener(new VideoSendLongClickListener(this, chatMessage));

    }
}
