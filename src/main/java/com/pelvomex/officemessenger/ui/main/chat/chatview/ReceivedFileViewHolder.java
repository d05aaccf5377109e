/*
 * Builds and fills the chat row for a file received from another member, with view type 10. The
 * constructor inflates the layout once and keeps the child views. bind can run many times on the
 * same holder, so every branch sets visibility explicitly and replaces click listeners instead of
 * relying on earlier state. Taps on the bubble, long presses and avatar taps go to the
 * ChatItemListener through small listener classes that capture the bound message.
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
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

public class ReceivedFileViewHolder implements ChatItemView {
    private final View rootView;
    private final int viewType = 10;
    /**
     * Package-visible so the click listener classes can report back through the holder.
     */
    final ChatItemView.ChatItemListener listener;

    private final LinearLayout topGap;

    private final LinearLayout middleGap;

    private final AppCompatImageView profileImage;
    private final AppCompatTextView nameText;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatItem;
    private final AppCompatImageView fileIcon;
    private final AppCompatTextView fileNameText;
    private final AppCompatTextView fileSizeText;

    public ReceivedFileViewHolder(ChatItemView.ChatItemListener listener) {
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and attachToRoot false, so getView hands an unattached root to
        // the caller.
        rootView = inflater.inflate(R.layout.layout_chat_file_recv, null, false);

        this.topGap = rootView.findViewById(R.id.llGap_Top);

        this.middleGap = rootView.findViewById(R.id.llGap_Middle);

        LinearLayout bottomGap = rootView.findViewById(R.id.llGap_Bottom);

        this.profileImage = rootView.findViewById(R.id.ivProfile);
        this.nameText = rootView.findViewById(R.id.tvName);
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
        // The sender's key drives both the avatar lookup and the read count, which skips the
        // sender's own progress entry.
        long memberKey = message.getSenderKey();
        OrganizationMember member = OrganizationCache.getMember(memberKey);

        if (message.isShowName()) {
            topGap.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);

            // Members with a profile get a thumbnail loaded by key and URL; others get the default
            // photo drawable.
            if (member.isProfile())
                TextUtil.loadMemberProfileThumbnail(profileImage, memberKey, member.getThumbnailUrl());
            else
                profileImage.setImageResource(R.drawable.add_bg_photo_default);

            nameText.setText(member.getDisplayName());

            profileImage.setOnClickListener(new ReceivedProfileClickListener(this, message));
        } else {
            topGap.setVisibility(View.GONE);
            // INVISIBLE keeps the avatar's layout space, while the name and top gap collapse with
            // GONE.
            profileImage.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);
            // Cleared so a reused holder does not keep an avatar listener from an earlier bind.
            profileImage.setOnClickListener(null);
        }

        // Counts the other members who have read this message. Example: for chat key 50, entries
        // [40,60] and [55,70] count 1 in a group; in a one-to-one chat only the last key matters,
        // so both count.
        int readCount = 0;
        for (int i=0; i<progressList.size(); i++) {
            TransferProgress progress = progressList.get(i);

            if (progress.getMemberKey() != message.getSenderKey()) {
                if (isGroup) {
                    if (progress.getFirstChatKey() <= message.getChatKey() && message.getChatKey() <= progress.getLastChatKey())
                        readCount++;
                } else {
                    if (message.getChatKey() <= progress.getLastChatKey())
                        readCount++;
                }
            }
        }

        // Groups show the read label, a space and the count; one-to-one chats show the label
        // alone.
        if (readCount > 0) {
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

        // The middle gap appears only when the name header is hidden and the message asks for it.
        if (!message.isShowName() && message.isShowMiddleGap())
            middleGap.setVisibility(View.VISIBLE);
        else
            middleGap.setVisibility(View.GONE);

        FileView fileView = message.getFileInfo();

        // With no file info cached on the message, it is read from MessengerDatabase by chat key
        // and stored back, so later binds of the same message skip the lookup.
        if (fileView == null) {
            fileView = MessengerDatabase.getChatFile(message.getChatKey());
            message.setFileInfo(fileView);
        }

        // Files get a large icon chosen by extension; anything else gets the folder drawable.
        fileIcon.setBackgroundResource(fileView.isFile() ? TextUtil.getFileIconLarge(fileView.getExtension())
                : R.drawable.b_file_folder);

        // highlight & set text
        fileNameText.setText(keyword.isEmpty() ? fileView.getFileName() : ChatTextHelper.highlight(fileView.getFileName(), keyword, isCurrentMatch));

        // Text size follows the session's font setting on every bind.
        fileNameText.setTextSize(SessionState.getFontSize());

        fileSizeText.setText(GalleryRepository.getInstance().formatFileSize(fileView.getFileSize()));

        // New listeners on each bind capture the current message, so taps report the message now
        // shown, not one from a previous bind.
        chatItem.setOnClickListener(new ReceivedItemClickListener(this, message));
        chatItem.setOnLongClickListener(new ReceivedItemLongClickListener(this, message));
    }
}
