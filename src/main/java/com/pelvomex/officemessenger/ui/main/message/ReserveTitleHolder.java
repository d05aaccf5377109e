/*
 * Builds an expandable title row. The constructor inflates layout_list_reserve_title once. bind
 * shows the message's HTML text as the title, sets the arrow from the message's expanded flag and
 * attaches a ReserveExpandClickListener. That listener flips the flag and the arrow, then reports
 * action 3 through the shared listener.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.solution.R;

public class ReserveTitleHolder implements MessageItemView {
    /**
     * expandIcon and listener are package-visible because ReserveExpandClickListener changes the
     * arrow and calls the listener.
     */
    final AppCompatImageView expandIcon;
    final OnItemActionListener listener;

    private final LinearLayout itemLayout;
    private final AppCompatTextView titleText;
    private final View view;
    private final int viewType = 3;

    public ReserveTitleHolder(OnItemActionListener listener) {
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater)OMMan.getAppContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_list_reserve_title, null, false);
        itemLayout = view.findViewById(R.id.llItem);
        titleText = view.findViewById(R.id.tvTitle);
        expandIcon = view.findViewById(R.id.ivExpand);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void bind(MessageItem message, boolean showSender) {
        titleText.setText(message.getHtmlText());
        // Up when expanded, down otherwise, matching the toggle listener. Rebinding a reused row
        // therefore restores the correct arrow.
        if (message.isExpanded()) {
            expandIcon.setImageResource(R.drawable.main_btn_bar_up);
        } else {
            expandIcon.setImageResource(R.drawable.main_btn_bar_down);
        }
        // A new listener on each bind keeps a reused row tied to the message it now shows.
        itemLayout.setOnClickListener(new ReserveExpandClickListener(this, message));
    }
}
