/*
 * Builds and fills the chat row for a file the current user sent, with view type 9. The
 * constructor inflates the layout and keeps child views. bind then sets the top and middle gaps, a
 * read indicator computed from the transfer progress list, the time, and the file's icon, name and
 * size. Because a holder can be rebound, each branch sets visibility explicitly. Bubble taps and
 * long presses go to the ChatItemListener as action 9 through SentProfileClickListener and
 * SentItemLongClickListener.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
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
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

/**
 * Chat row for a file the current user sent. It has no avatar or name, and only the top gap
 * follows isShowName.
 */
public class SentFileViewHolder implements ChatItemView {
    private final View rootView;
    private final int viewType = 9;
    /**
     * Package-visible so the listener classes can call back through the holder.
     */
    final ChatItemView.ChatItemListener listener;

    private final LinearLayout topGap;

    private final LinearLayout middleGap;

    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatItem;
    private final AppCompatImageView fileIcon;
    private final AppCompatTextView fileNameText;
    private final AppCompatTextView fileSizeText;

    public SentFileViewHolder(ChatItemView.ChatItemListener listener) {
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and attachToRoot false; getView hands the root to the caller to
        // attach.
        rootView = inflater.inflate(R.layout.layout_chat_file_send, null, false);

        this.topGap = rootView.findViewById(R.id.llGap_Top);

        this.middleGap = rootView.findViewById(R.id.llGap_Middle);

        LinearLayout bottomGap = rootView.findViewById(R.id.llGap_Bottom);

        this.readCountText = rootView.findViewById(R.id.tvReadCount);
        this.dateText = rootView.findViewById(R.id.tvDate);
        this.chatItem = rootView.findViewById(R.id.llChatItem);
        this.fileIcon = rootView.findViewById(R.id.ivFileIcon);
        this.fileNameText = rootView.findViewById(R.id.tvFileName);
        this.fileSizeText = rootView.findViewById(R.id.tvFileSize);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bind(final ChatMessage message, String keyword, boolean isCurrentMatch, ArrayList<TransferProgress> progressList, boolean isGroup) {
        if (message.isShowName())
            topGap.setVisibility(View.VISIBLE);
        else
            topGap.setVisibility(View.GONE);

        // set read count
        int readCount = 0;
        for (int i=0; i<progressList.size(); i++) {
            TransferProgress progress = progressList.get(i);

            // Entries for the session's own member key are skipped. The rest count when their chat
            // key range covers this message in a group, or when their last key is at least this
            // message's key in a one-to-one chat. Example: for chat key 50, entries [40,60] and
            // [55,70] give 1 in a group and 2 one-to-one.
            if (progress.getMemberKey() != SessionState.getMemberKey()) {
                if (isGroup) {
                    if (progress.getFirstChatKey() <= message.getChatKey() && message.getChatKey() <= progress.getLastChatKey())
                        readCount++;
                } else {
                    if (message.getChatKey() <= progress.getLastChatKey())
                        readCount++;
                }
            }
        }

        if (readCount > 0) {
            // Groups append a space and the count to the read label; one-to-one chats show only
            // the label.
            if (isGroup) {
                String read_count = OMMan.getAppContext().getString(R.string.Chat_Chat_Read);
                read_count += " ";
                read_count += readCount;
                readCountText.setText(read_count);
            } else {
                String read_count = OMMan.getAppContext().getString(R.string.Chat_Chat_Read);
                readCountText.setText(read_count);
            }
            readCountText.setVisibility(View.VISIBLE);
        } else {
            readCountText.setVisibility(View.GONE);
        }

        if (message.isShowTime()) {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(ChatTextHelper.formatTime(message.getTime()));
        } else {
            dateText.setVisibility(View.GONE);
        }

        // Shown only when the top gap is hidden and the message asks for a middle gap.
        if (!message.isShowName() && message.isShowMiddleGap())
            middleGap.setVisibility(View.VISIBLE);
        else
            middleGap.setVisibility(View.GONE);

        FileView fileView = message.getFileInfo();

        // Missing file info is loaded from MessengerDatabase by chat key and cached on the
        // message. If the database has none either, bind returns before filling the file views or
        // attaching click listeners.
        if (fileView == null) {
            fileView = MessengerDatabase.getChatFile(message.getChatKey());

            if (fileView == null)
                return;

            message.setFileInfo(fileView);
        }

        // Files get a large extension-based icon; other entries get the folder drawable.
        this.fileIcon.setBackgroundResource(fileView.isFile() ? TextUtil.getFileIconLarge(fileView.getExtension())
                : R.drawable.b_file_folder);

        // highlight & set text
        fileNameText.setText(keyword.isEmpty() ? fileView.getFileName() : ChatTextHelper.highlight(fileView.getFileName(), keyword, isCurrentMatch));

        // Font size comes from the session setting on every bind.
        fileNameText.setTextSize(SessionState.getFontSize());

        fileSizeText.setText(GalleryRepository.getInstance().formatFileSize(fileView.getFileSize()));

        // Listeners are recreated on each bind so they report the message currently shown.
        chatItem.setOnClickListener(new SentProfileClickListener(this, message));
        chatItem.setOnLongClickListener(new SentItemLongClickListener(this, message));
    }
}
