/*
 * On each global layout pass, writes the number of unread members of the open message into
 * countView. The count is made visible only when referMemberView's text is ellipsized, so it
 * appears when the member list does not fit.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;
import com.pelvomex.officemessenger.projectlib.TextUtil;


class CountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityMessageView messageView;
    final AppCompatTextView countView;

    CountLayoutListener(ActivityMessageView messageView, AppCompatTextView countView) {
        this.messageView = messageView;
        this.countView = countView;
    }

    @Override
    public void onGlobalLayout() {
        // Layout can run before messageDetail is loaded; until then the count view is left
        // unchanged.
        if (messageView.messageDetail != null) {
            this.countView.setText(String.valueOf(messageView.messageDetail.getUnreadMembers().size()));
            this.countView.setVisibility(TextUtil.isTextEllipsized(this.messageView.referMemberView) ? View.VISIBLE : View.GONE);
        }
    }
}
