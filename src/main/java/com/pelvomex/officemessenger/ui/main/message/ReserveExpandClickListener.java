package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.solution.R;

/**
 * Flips the header message's expanded flag and its arrow, then reports action 3. The flag changes
 * before the callback, so the listener sees the new state.
 */
class ReserveExpandClickListener implements View.OnClickListener {
    final ReserveTitleHolder holder;
    final MessageItem message;

    ReserveExpandClickListener(ReserveTitleHolder holder, MessageItem message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        if (this.message.isExpanded()) {
            this.message.setExpanded(false);
            this.holder.expandIcon.setImageResource(R.drawable.main_btn_bar_down);
        } else {
            this.message.setExpanded(true);
            this.holder.expandIcon.setImageResource(R.drawable.main_btn_bar_up);
        }
        this.holder.listener.onItemAction(3, this.message);
    }
}
