/*
 * Renders a received image message row. The constructor inflates the row once and caches its child
 * views. bind then sets, in order, the sender header, the read count, the send time, the middle
 * gap and finally the image with its click handlers. The message's FileView is fetched from
 * MessengerDatabase once and cached on the message. The outcome of the image load updates both
 * that FileView's request flag and SessionState's download-requested entry, which decides what the
 * next bind passes to the loader.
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
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;

import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class ReceivedImageItem implements ChatItemView {
    /**
     * Package-visible so the click listener classes can reach it through their owner reference.
     */
    final ChatItemView.ChatItemListener listener;
    private final int type;
    private final LinearLayout chatItem;
    private final AppCompatImageView profileImage;
    private final LinearLayout gapMiddle;
    private final LinearLayout gapTop;
    private final AppCompatTextView nameText;
    private final AppCompatImageView image;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final View view;

    @Override
    public View getView() {
        return this.view;
    }

    public ReceivedImageItem(ChatItemView.ChatItemListener chatItemListener) {
        this.type = 12;
        this.listener = chatItemListener;
        this.view = ((LayoutInflater) OMMan.getAppContext().getSystemService("layout_inflater")).inflate(R.layout.layout_chat_image_recv, null, false);
        this.gapTop = this.view.findViewById(R.id.llGap_Top);
        this.gapMiddle = this.view.findViewById(R.id.llGap_Middle);
        this.view.findViewById(R.id.llGap_Bottom);
        this.profileImage = this.view.findViewById(R.id.ivProfile);
        this.nameText = this.view.findViewById(R.id.tvName);
        this.readCountText = this.view.findViewById(R.id.tvReadCount);
        this.dateText = this.view.findViewById(R.id.tvDate);
        this.chatItem = this.view.findViewById(R.id.llChatItem);
        this.image = this.view.findViewById(R.id.ivImage);
    }

    @Override
    public void bind(ChatMessage chatMessage, String text, boolean flag, ArrayList<TransferProgress> arrayList, boolean showReadCount) {
        FileView file;
        long senderId = chatMessage.getSenderKey();
        OrganizationMember member = OrganizationCache.getMember(senderId);
        // With isShowProfile the header is shown. Otherwise the picture turns INVISIBLE rather
        // than GONE, so it keeps its space in the layout, while the name and top gap collapse.
        if (chatMessage.isShowProfile()) {
            this.gapTop.setVisibility(View.VISIBLE);
            this.profileImage.setVisibility(View.VISIBLE);
            this.nameText.setVisibility(View.VISIBLE);
            if (member.isProfile()) {
                TextUtil.loadMemberProfileThumbnail(this.profileImage, senderId, member.getThumbnailUrl());
            } else {
                this.profileImage.setImageResource(R.drawable.add_bg_photo_default);
            }
            this.nameText.setText(member.getDisplayName());
            // bind replaces or clears every listener it sets, so rebinding the same item to
            // another message leaves no listener from the earlier message.
            this.profileImage.setOnClickListener(new ProfileClickListener(this, chatMessage));
        } else {
            this.gapTop.setVisibility(View.GONE);
            this.profileImage.setVisibility(View.INVISIBLE);
            this.nameText.setVisibility(View.GONE);
            this.profileImage.setOnClickListener(null);
        }
        // Example: for message key 50 with other members' entries 40..60 and 55..70, the count is
        // 2 without showReadCount, since only the upper bounds 60 and 70 are checked. With
        // showReadCount it is 1, because 55 <= 50 fails.
        int readCount = 0;
        // Count entries of other users whose range covers this message
        for (int index = 0; index < arrayList.size(); index++) {
            TransferProgress transferProgress = arrayList.get(index);
            if (transferProgress.getMemberKey() != chatMessage.getSenderKey()) {
                // Without showReadCount, only the upper bound getLastChatKey is checked.
                if (!showReadCount) {
                    if (chatMessage.getChatKey() <= transferProgress.getLastChatKey()) {
                        readCount++;
                    }
                } else if (transferProgress.getFirstChatKey() <= chatMessage.getChatKey() && chatMessage.getChatKey() <= transferProgress.getLastChatKey()) {
                    readCount++;
                }
            }
        }
        // With showReadCount the count follows the label after a space, e.g. label plus " 2".
        // Without it only the label appears. A count of zero hides the view.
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
        if (chatMessage.isShowDate()) {
            this.dateText.setVisibility(View.VISIBLE);
            this.dateText.setText(ChatTextHelper.formatTime(chatMessage.getSendTime()));
        } else {
            this.dateText.setVisibility(View.GONE);
        }
        // The middle gap shows only when the profile header is hidden and isShowMiddleGap is true;
        // every other pair of values hides it.
        if (chatMessage.isShowProfile() || !chatMessage.isShowMiddleGap()) {
            this.gapMiddle.setVisibility(View.GONE);
        } else {
            this.gapMiddle.setVisibility(View.VISIBLE);
        }
        // getChatFile runs only when the message has no cached file. setFile stores the result, so
        // later binds reuse the same FileView and keep its request flag.
        FileView cachedFile = chatMessage.getFile();
        if (cachedFile == null) {
            file = MessengerDatabase.getChatFile(chatMessage.getChatKey());
            chatMessage.setFile(file);
        } else {
            file = cachedFile;
        }
        // The path is the room directory from getChatFileDirectoryOrThumbnail with true, followed
        // by the file key. The last argument is the negation of isRequest, so a file flagged by an
        // earlier bind passes false.
        if (TextUtil.loadRoomImage(this.image, FilePaths.getChatFileDirectoryOrThumbnail(chatMessage.getRoomKey(), true) + file.getFileKey(), chatMessage.getRoomKey(), file.getFileKey(), !file.isRequest())) {
            // A successful load clears the request flag in the FileView and in SessionState. Only
            // this branch makes chatItem visible and wires the image listeners.
            file.setRequest(false);
            SessionState.putImageDownloadRequested(file.getFileKey(), false);
            this.chatItem.setVisibility(View.VISIBLE);
            this.image.setOnClickListener(new ImageClickListener(this, chatMessage));
            this.image.setOnLongClickListener(new ImageLongClickListener(this, chatMessage));
        } else if (file.getFileKey() <= SessionState.getFileDeleteVersion()) {
            file.setRequest(false);
            SessionState.putImageDownloadRequested(file.getFileKey(), false);
            this.image.setImageResource(R.drawable.chat_you_noimg);
            this.image.setOnClickListener(new NoImageClickListener(this, chatMessage));
            this.image.setOnLongClickListener(new NoImageLongClickListener(this, chatMessage));
        } else {
            file.setRequest(true);
            SessionState.putImageDownloadRequested(file.getFileKey(), true);
            this.image.setImageResource(R.drawable.chat_you_img_default);
            this.image.setOnClickListener(null);
            this.image.setOnLongClickListener(null);
        }
    }
}
