/*
 * On each global layout, compares the root view height with the content view height. When the gap
 * exceeds 100 px, it scrolls the login NestedScrollView by its own height. Example: root 1920 and
 * content 1100 give 820, so the lower form scrolls into view.
 */
package com.pelvomex.officemessenger.ui.login;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;

import com.pelvomex.officemessenger.solution.R;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityLogin activity ;
    final View contentView ;

    LayoutListener(ActivityLogin activity , View contentView ) {
        this.activity = activity ;
        this.contentView = contentView ;
    }

    @Override
    public void onGlobalLayout() {
        View rootView = this.contentView.getRootView();
        int heightDiff = rootView.getHeight() - this.contentView.getHeight();
        // Content shrank (e.g. soft keyboard shown): scroll the login form down.
        if (heightDiff > 100) {
            NestedScrollView scroll = (NestedScrollView)this.activity.findViewById(R.id.scroll_login);
            scroll.setScrollY(scroll.getHeight());
        }
    }
}
