/*
 * Builds a single-line row: the Chat_Chat_Out string formatted with the display name of the
 * message's sender, which is looked up in OrganizationCache on every bind.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import java.util.Locale;

public class OutChatView implements ChatItemView
{

    private final View rootView;

    private final AppCompatTextView textView; // 내용


    public OutChatView()
    {

        // The application context inflates the layout with no parent attached; getView hands back
        // this detached root.
        rootView = ((LayoutInflater) OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_chat_out, null, false);
        textView = rootView.findViewById(R.id.tvText); // 내용
    }

    @Override
    public View getView()
    {
        return rootView;
    }




    @Override
    public void bind(ChatMessage chatMessage, String highlight, boolean isCurrentMatch, ArrayList<TransferProgress> readProgress, boolean showLargeGroup)
    {

        // Only the sender key is used; highlight, read progress and the other arguments do not
        // change this row. String.format substitutes the name into the resource using the default
        // locale.
        textView.setText(String.format(Locale.getDefault(), OMMan.getAppContext().getString(R.string.Chat_Chat_Out), OrganizationCache.getMember(chatMessage.getSenderKey()).getDisplayName()));

    }




}
