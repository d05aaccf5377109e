/*
 * On each global layout pass, writes the attachment count of the open message into countView. The
 * count is shown only when hiddenReferMemberView's text is ellipsized.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;
import com.pelvomex.officemessenger.projectlib.TextUtil;


class SentCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityMessageView messageView;
    final AppCompatTextView countView;

    SentCountLayoutListener(ActivityMessageView messageView, AppCompatTextView countView) {
        this.messageView = messageView;
        this.countView = countView;
    }

    @Override
    public void onGlobalLayout() {
        // Until messageDetail is set, layout passes leave the count view as it was.
        if (messageView.messageDetail != null) {
            this.countView.setText(String.valueOf(this.messageView.messageDetail.getAttachments().size()));
            this.countView.setVisibility(TextUtil.isTextEllipsized(this.messageView.hiddenReferMemberView) ? View.VISIBLE : View.GONE);
        }
    }
}
