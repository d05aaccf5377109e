/*
 * After every layout pass, shows the number of hidden member ids beside the hidden member line,
 * but only while that line's text is ellipsized; otherwise the count is GONE.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;
import android.view.ViewTreeObserver;

import com.pelvomex.officemessenger.projectlib.TextUtil;

class CcCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityMessageSend activity;

    CcCountLayoutListener(ActivityMessageSend activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.hiddenCountView.setText(String.valueOf(activity.hiddenMemberIds.size()));
        activity.hiddenCountView.setVisibility(
            (TextUtil.isTextEllipsized(activity.hiddenMemberView))? View.VISIBLE: View.GONE);
    }
}
