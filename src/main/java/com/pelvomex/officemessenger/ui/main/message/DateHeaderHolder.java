/*
 * Builds one date header row for the message list. The constructor inflates layout_list_date once
 * with the application context. bind then puts the message's send date, formatted by
 * TextUtil.formatMessageDate, into the date text.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.solution.R;

public class DateHeaderHolder implements MessageItemView {
    private final AppCompatTextView dateText;
    private final View view;
    private int viewType = 1;

    public DateHeaderHolder() {
        LayoutInflater inflater = (LayoutInflater)OMMan.getAppContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so the returned root is the row itself, and
        // getView hands out this same instance.
        view = inflater.inflate(R.layout.layout_list_date, null, false);
        dateText = view.findViewById(R.id.tvDate);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void bind(MessageItem message, boolean showSender) {
        // Only the send date is used, and showSender has no effect on this row.
        dateText.setText(TextUtil.formatMessageDate(message.getSendDate()));
    }
}
