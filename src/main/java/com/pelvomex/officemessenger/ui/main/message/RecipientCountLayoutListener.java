/*
 * After every layout pass, sets the receive count to the number of receive member ids. The count
 * is shown only while the receiver line is ellipsized, so it appears when names are cut off.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;
import android.view.ViewTreeObserver;

import com.pelvomex.officemessenger.projectlib.TextUtil;

class RecipientCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityMessageSend activity;

    RecipientCountLayoutListener(ActivityMessageSend activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.receiveCountView.setText(String.valueOf(activity.receiveMemberIds.size()));
        activity.receiveCountView.setVisibility(
            (TextUtil.isTextEllipsized(activity.receiveMemberView))? View.VISIBLE: View.GONE);
    }
}
