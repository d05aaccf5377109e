package com.pelvomex.officemessenger.ui.main.chat;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the emoticon popup's tab highlight on the page the pager shows.
 */
class EmoticonPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final EmoticonPopup popup;

    EmoticonPageChangeListener(EmoticonPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onPageSelected(int position) {
        popup.selectTab(position);
    }
}
