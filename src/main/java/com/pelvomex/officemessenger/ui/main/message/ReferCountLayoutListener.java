/*
 * After every layout pass, sets the refer count to the number of refer member ids. The count is
 * shown only while the refer member line is ellipsized, and is GONE otherwise.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;
import android.view.ViewTreeObserver;

import com.pelvomex.officemessenger.projectlib.TextUtil;

class ReferCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityMessageSend activity;

    ReferCountLayoutListener(ActivityMessageSend activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.referCountView.setText(String.valueOf(activity.referMemberIds.size()));
        activity.referCountView.setVisibility(
            (TextUtil.isTextEllipsized(activity.referMemberView))? View.VISIBLE: View.GONE);
    }
}
