/*
 * Builds and fills the chat row for a file still being sent, with view type 15. bind switches
 * between the stop control and the resend menu by the message's send-stopped flag, sets the gaps,
 * and shows the file's icon, name and upload percent. The stop and resend icons get
 * ResendClickListener and CancelClickListener. These listeners flip message flags, can change this
 * holder's stopLayout and resendMenu directly, and report action 15 to the listener.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;

import java.util.ArrayList;
import java.util.Locale;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class SendingFileViewHolder implements ChatItemView {
    private final View rootView;
    private final int viewType = 15;
    final ChatItemView.ChatItemListener listener;

    private final LinearLayout topGap;

    private final LinearLayout middleGap;

    private final AppCompatImageView fileIcon;
    private final AppCompatTextView fileNameText;
    private final AppCompatTextView percentText;
    /**
     * Package-visible, like resendMenu, because ResendClickListener swaps their visibility on tap.
     */
    final LinearLayout stopLayout;
    private final AppCompatImageView stopIcon;
    final LinearLayout resendMenu;
    private final AppCompatImageView resendIcon;

    public SendingFileViewHolder(ChatItemView.ChatItemListener listener) {
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(R.layout.layout_chat_file_sending, null, false);

        this.topGap = rootView.findViewById(R.id.llGap_Top);

        this.middleGap = rootView.findViewById(R.id.llGap_Middle);

        LinearLayout bottomGap = rootView.findViewById(R.id.llGap_Bottom);

        LinearLayout chatItem = rootView.findViewById(R.id.llChatItem);
        this.fileIcon = rootView.findViewById(R.id.ivFileIcon);
        this.fileNameText = rootView.findViewById(R.id.tvFileName);
        this.percentText = rootView.findViewById(R.id.tvPercent);
        this.stopLayout = rootView.findViewById(R.id.llStop);
        this.stopIcon = rootView.findViewById(R.id.ivStop);
        this.resendMenu = rootView.findViewById(R.id.llMenuFileReSend);
        this.resendIcon = rootView.findViewById(R.id.ivReSend);

    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bind(final ChatMessage message, String keyword, boolean isCurrentMatch, ArrayList<TransferProgress> progressList, boolean isGroup) {
        // Exactly one of the resend menu and stop layout is visible, and the send-stopped flag
        // picks which, so a rebind restores what a tap set.
        if (message.isSendStopped()) {
            resendMenu.setVisibility(View.VISIBLE);
            stopLayout.setVisibility(View.GONE);
        } else {
            resendMenu.setVisibility(View.GONE);
            stopLayout.setVisibility(View.VISIBLE);
        }

        // New instances on each bind keep the captured message in step with the row being shown.
        stopIcon.setOnClickListener(new ResendClickListener(this, message));
        resendIcon.setOnClickListener(new CancelClickListener(this, message));

        if (message.isShowName())
            topGap.setVisibility(View.VISIBLE);
        else
            topGap.setVisibility(View.GONE);

        // The middle gap is shown only when the name header is hidden and the message asks for it.
        if (!message.isShowName() && message.isShowMiddleGap())
            middleGap.setVisibility(View.VISIBLE);
        else
            middleGap.setVisibility(View.GONE);

        FileView fileView = message.getFileInfo();

        // No database lookup happens here: without attached file info, bind stops after the
        // controls and gaps are set.
        if (fileView == null) {
            return;
        }

        this.fileIcon.setBackgroundResource(fileView.isFile() ? TextUtil.getFileIconLarge(fileView.getExtension())
                : R.drawable.b_file_folder);

        // highlight & set text
        fileNameText.setText(keyword.isEmpty() ? fileView.getFileName() : ChatTextHelper.highlight(fileView.getFileName(), keyword, isCurrentMatch));

        // The percent is printed as an integer with a literal percent sign, so 42 becomes "42%",
        // with digits from the default locale.
        percentText.setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf(fileView.getPercent())));
    }
}
