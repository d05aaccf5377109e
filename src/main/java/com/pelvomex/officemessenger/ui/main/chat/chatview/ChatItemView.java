/*
 * Contract shared by the chat row views: getView returns the row's root view, bind fills it for
 * one message with search and read-progress data, and ChatItemListener receives item actions and
 * profile clicks.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;

import java.util.ArrayList;

public interface ChatItemView
{
    View getView();

    void bind(ChatMessage chatMessage, String highlight, boolean isCurrentMatch, ArrayList<TransferProgress> readProgress, boolean showLargeGroup);

    interface ChatItemListener
    {
        void onItemAction(int position, ChatMessage item);
        void onItemLongAction(int position, ChatMessage item);

        void onProfileClick(long memberNo);
    }
}
