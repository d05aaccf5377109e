package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.TextUtil;

/**
 * Shows the number of recipients after each layout pass. It does nothing until messageDetail is
 * set, and the count is shown only while the recipient line is ellipsized.
 */
class ReadCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityMessageView activityView;
    final AppCompatTextView countText;

    ReadCountLayoutListener(ActivityMessageView activityView, AppCompatTextView countText) {
        this.activityView = activityView;
        this.countText = countText;
    }

    @Override
    public void onGlobalLayout() {
        if (null != this.activityView.messageDetail) {
            this.countText.setText(String.valueOf(
                this.activityView.messageDetail.getReaders().size()));
            this.countText.setVisibility((TextUtil.isTextEllipsized(
                this.activityView.receiveMemberView))? View.VISIBLE: View.GONE);
        }
    }
}
