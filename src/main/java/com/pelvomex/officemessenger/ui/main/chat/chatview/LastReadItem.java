/*
 * Builds a fixed text row. The constructor inflates the layout once from the app context, and bind
 * always sets the same Chat_Chat_LastRead string whatever message or flags are passed.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;

public class LastReadItem implements ChatItemView {
    private final AppCompatTextView textView;
    private final View view;

    @Override
    public View getView() {
        return this.view;
    }

    public LastReadItem() {
        // Inflated without a parent, so the caller must attach getView() to a container itself;
        // getView() returns this same view every time.
        this.view = ((LayoutInflater) OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_chat_lastread, null, false);
        this.textView = this.view.findViewById(R.id.tvText);
    }

    @Override
    public void bind(ChatMessage chatMessage, String text, boolean flag, ArrayList<TransferProgress> arrayList, boolean showReadCount) {
        this.textView.setText(OMMan.getAppContext().getString(R.string.Chat_Chat_LastRead));
    }
}
