/*
 * Renders a sent image message row with the same bind sequence as ReceivedImageItem, except that
 * there is no profile picture or name, only a top gap. Read counting skips the entry whose member
 * key matches SessionState.getMemberKey() rather than the message's sender. File caching and the
 * three image outcomes mirror the received row, but use the chat_my drawables and the Sent*
 * listeners, which report code 11.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.FilePaths;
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

public class SentImageItem implements ChatItemView {
    /**
     * Package-visible so the Sent* listener classes can call it through their owner field.
     */
    final ChatItemView.ChatItemListener listener;
    private final int type;
    private final LinearLayout chatItem;
    private final LinearLayout gapMiddle;
    private final LinearLayout gapTop;
    private final AppCompatImageView image;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final View view;

    @Override
    public View getView() {
        return this.view;
    }

    public SentImageItem(ChatItemView.ChatItemListener chatItemListener) {
        this.type = 11;
        this.listener = chatItemListener;
        this.view = ((LayoutInflater) OMMan.getAppContext().getSystemService("layout_inflater")).inflate(R.layout.layout_chat_image_send, null, false);
        this.gapTop = this.view.findViewById(R.id.llGap_Top);
        this.gapMiddle = this.view.findViewById(R.id.llGap_Middle);
        this.view.findViewById(R.id.llGap_Bottom);
        this.readCountText = this.view.findViewById(R.id.tvReadCount);
        this.dateText = this.view.findViewById(R.id.tvDate);
        this.chatItem = this.view.findViewById(R.id.llChatItem);
        this.image = this.view.findViewById(R.id.ivImage);
    }

    @Override
    public void bind(ChatMessage chatMessage, String text, boolean flag, ArrayList<TransferProgress> arrayList, boolean showReadCount) {
        FileView file;
        // isShowProfile only toggles the top gap here, because this row has no picture or name
        // views.
        if (chatMessage.isShowProfile()) {
            this.gapTop.setVisibility(View.VISIBLE);
        } else {
            this.gapTop.setVisibility(View.GONE);
        }
        // Example: message key 50 with showReadCount, and other members' entries 45..60 and
        // 51..60. Only the first covers 50, so readCount is 1 and the text reads the label plus "
        // 1". Without showReadCount both entries count and only the label shows.
        int readCount = 0;
        // Count entries of other users whose range covers this message
        for (int index = 0; index < arrayList.size(); index++) {
            TransferProgress transferProgress = arrayList.get(index);
            // Entries whose getMemberKey equals SessionState.getMemberKey() are skipped. The others
            // are counted by the same range rule as received images.
            if (transferProgress.getMemberKey() != SessionState.getMemberKey()) {
                if (!showReadCount) {
                    if (chatMessage.getChatKey() <= transferProgress.getLastChatKey()) {
                        readCount++;
                    }
                } else if (transferProgress.getFirstChatKey() <= chatMessage.getChatKey() && chatMessage.getChatKey() <= transferProgress.getLastChatKey()) {
                    readCount++;
                }
            }
        }
        // A count of zero hides the label instead of showing 0.
        if (readCount > 0) {
            if (showReadCount) {
                this.readCountText.setText(OMMan.getAppContext().getString(R.string.Chat_Chat_Read) + " " + readCount);
            } else {
                this.readCountText.setText(OMMan.getAppContext().getString(R.string.Chat_Chat_Read));
            }
            this.readCountText.setVisibility(View.VISIBLE);
        } else {
            this.readCountText.setVisibility(View.GONE);
        }
        // The time is formatted only when the date is shown; otherwise the view is GONE and its
        // text is left as it was.
        if (chatMessage.isShowDate()) {
            this.dateText.setVisibility(View.VISIBLE);
            this.dateText.setText(ChatTextHelper.formatTime(chatMessage.getSendTime()));
        } else {
            this.dateText.setVisibility(View.GONE);
        }
        // The middle gap is visible only when the top gap's profile flag is off and
        // isShowMiddleGap is on.
        if (chatMessage.isShowProfile() || !chatMessage.isShowMiddleGap()) {
            this.gapMiddle.setVisibility(View.GONE);
        } else {
            this.gapMiddle.setVisibility(View.VISIBLE);
        }
        // The FileView is read from the database only when the message has none cached. Storing it
        // on the message keeps its request flag across rebinds.
        FileView cachedFile = chatMessage.getFile();
        if (cachedFile == null) {
            file = MessengerDatabase.getChatFile(chatMessage.getChatKey());
            chatMessage.setFile(file);
        } else {
            file = cachedFile;
        }
        // The last argument is !isRequest, so the first load of a file passes true, and a file
        // flagged as requested by an earlier bind passes false.
        if (TextUtil.loadRoomImage(this.image, FilePaths.getChatFileDirectoryOrThumbnail(chatMessage.getRoomKey(), true) + file.getFileKey(), chatMessage.getRoomKey(), file.getFileKey(), !file.isRequest())) {
            // Success clears the request flag in both the FileView and SessionState, and only here
            // is chatItem made visible with the image listeners.
            file.setRequest(false);
            SessionState.putImageDownloadRequested(file.getFileKey(), false);
            this.chatItem.setVisibility(View.VISIBLE);
            this.image.setOnClickListener(new SentImageClickListener(this, chatMessage));
            this.image.setOnLongClickListener(new SentImageLongClickListener(this, chatMessage));
        } else if (file.getFileKey() <= SessionState.getFileDeleteVersion()) {
            file.setRequest(false);
            SessionState.putImageDownloadRequested(file.getFileKey(), false);
            this.image.setImageResource(R.drawable.chat_my_noimg);
            this.image.setOnClickListener(new SentNoImageClickListener(this, chatMessage));
            this.image.setOnLongClickListener(new SentNoImageLongClickListener(this, chatMessage));
        } else {
            file.setRequest(true);
            SessionState.putImageDownloadRequested(file.getFileKey(), true);
            this.image.setImageResource(R.drawable.chat_my_img_default);
            this.image.setOnClickListener(null);
            this.image.setOnLongClickListener(null);
        }
    }
}
