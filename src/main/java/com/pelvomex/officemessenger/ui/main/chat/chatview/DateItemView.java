/*
 * Shows a date separator row in the chat list. The constructor inflates the layout through the
 * application context and keeps only the date text view. bind formats the message's send time as a
 * date and ignores the highlight, read-progress and group arguments. No listeners are attached.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;

import java.util.ArrayList;

public class DateItemView implements ChatItemView{
    private final View rootView;
    private final AppCompatTextView dateText;

    public DateItemView(){
        LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.layout_chat_date,null, false);

        dateText = this.rootView.findViewById(R.id.tvDate);
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public void bind(ChatMessage chatMessage, String highlightText, boolean isCurrentMatch, ArrayList<TransferProgress> progressList, boolean bGroupChat){
        // Uses formatDate, while the message rows use formatTime for the same send time.
        dateText.setText(ChatTextHelper.formatDate(chatMessage.getSendTime()));
    }
}
