/*
 * Builds a one-line chat notice naming a sender and the other room members. The constructor
 * inflates the row once from the app context. bind reads the room's member entries from
 * MessengerDatabase by the message's room key, joins their display names from OrganizationCache,
 * and puts the sender's name and the joined names into the Chat_Chat_In format string using the
 * default locale.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import java.util.Locale;

public class ChatInItem implements ChatItemView {
    private final AppCompatTextView textView;
    private final View view;

    @Override
    public View getView() {
        return this.view;
    }

    public ChatInItem() {
        // Inflated with a null parent and attachToRoot false, so the caller must add getView() to
        // a container, and the same view is returned on every call.
        this.view = ((LayoutInflater) OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_chat_in, null, false);
        this.textView = this.view.findViewById(R.id.tvText);
    }

    @Override
    public void bind(ChatMessage chatMessage, String text, boolean flag, ArrayList<TransferProgress> arrayList, boolean showReadCount) {
        // Member entries are fetched again from the database on every bind.
        ArrayList<TransferProgress> roomMembers = MessengerDatabase.getRoomMembers(chatMessage.getRoomKey());
        String names = "";
        // The sender is always skipped. With showReadCount, only members whose getFirstChatKey
        // equals the message id are listed. Names are joined as "A, B", and no match leaves the
        // string empty.
        for (int i = 0; i < roomMembers.size(); i++) {
            TransferProgress transferProgress = roomMembers.get(i);
            if (showReadCount) {
                if (chatMessage.getSenderKey() != transferProgress.getMemberKey() && chatMessage.getChatKey() == transferProgress.getFirstChatKey()) {
                    if (!names.isEmpty()) {
                        names = names + ", ";
                    }
                    names = names + OrganizationCache.getMember(transferProgress.getMemberKey()).getDisplayName();
                }
            } else if (chatMessage.getSenderKey() != transferProgress.getMemberKey()) {
                if (!names.isEmpty()) {
                    names = names + ", ";
                }
                names = names + OrganizationCache.getMember(transferProgress.getMemberKey()).getDisplayName();
            }
        }
        // The sender's display name is the first format argument and the joined list is the
        // second; e.g. sender S with other members A and B gives the arguments S and "A, B", and
        // with no other members the second argument is an empty string.
        this.textView.setText(String.format(Locale.getDefault(), OMMan.getAppContext().getString(R.string.Chat_Chat_In), OrganizationCache.getMember(chatMessage.getSenderKey()).getDisplayName(), names));
    }
}
