/*
 * Switches the emoticon popup's pager to the tab index given at construction, reading the popup's
 * viewPager field directly.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.view.View;

class EmoticonTabClickListener implements View.OnClickListener {
    final EmoticonPopup popup;
    final int index;

    EmoticonTabClickListener (EmoticonPopup popup, int index) {
        this.popup = popup;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        popup.viewPager.setCurrentItem(index);
    }
}
