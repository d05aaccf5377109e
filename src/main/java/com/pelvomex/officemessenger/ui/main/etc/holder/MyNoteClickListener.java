/*
 * When the note menu button is tapped, starts the note screen from the button holder's activity
 * with a plain intent carrying no extras.
 */
package com.pelvomex.officemessenger.ui.main.etc.holder;

import android.content.Intent;
import android.view.View;

import com.pelvomex.officemessenger.ui.main.mynote.ActivityMyNote;

class MyNoteClickListener implements View.OnClickListener {
    final MenuButtonViewHolder holder;
    MyNoteClickListener(MenuButtonViewHolder holder) {
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.activity, ActivityMyNote.class);
        holder.activity.startActivity(intent);
    }
}
