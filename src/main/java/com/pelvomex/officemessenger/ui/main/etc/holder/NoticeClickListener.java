/*
 * When the notice menu button is tapped, starts the notice screen from the button holder's
 * activity with a plain intent carrying no extras.
 */
package com.pelvomex.officemessenger.ui.main.etc.holder;

import android.content.Intent;
import android.view.View;

import com.pelvomex.officemessenger.ui.main.notice.ActivityNotice;

class NoticeClickListener implements View.OnClickListener {
    final MenuButtonViewHolder holder;
    NoticeClickListener(MenuButtonViewHolder holder) {
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.activity, ActivityNotice.class);
        holder.activity.startActivity(intent);
    }
}
