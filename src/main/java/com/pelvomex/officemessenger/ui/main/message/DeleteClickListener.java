/*
 * Forwards a click to ActivityMessageView.onConfirm, passing the delete menu label string as the
 * action text.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;

import com.pelvomex.officemessenger.solution.R;

class DeleteClickListener implements View.OnClickListener {
    final ActivityMessageView messageView;

    DeleteClickListener(ActivityMessageView messageView) {
        this.messageView = messageView;
    }

    @Override
    public void onClick(View view) {
        this.messageView.onConfirm(this.messageView.getString(R.string.Message_Receive_Menu_Delete));
    }
}
