/*
 * Keeps the main screen's tabs in step with TabLayout selection changes. A newly selected tab is
 * activated and its position stored in AppSettings. An unselected tab is deactivated, and a
 * reselected tab is ignored.
 */
package com.pelvomex.officemessenger.ui.main;

import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.TextUtil;

class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    final ActivityMain activity;

    TabSelectedListener(ActivityMain owner) {
        this.activity = owner;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Selecting the position already stored does nothing. For that reason ActivityMain
        // activates its starting tab itself.
        if (AppSettings.getTabPosition() != tab.getPosition()) {
            TextUtil.hideKeyboard(this.activity);

            this.activity.setTabActive(tab.getPosition(), true);

            // The position is stored after activation, so the next comparison uses this tab.
            AppSettings.setTabPosition(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Only clears the tab's selected icon; the adapter's selected position stays until another
        // tab is activated.
        this.activity.setTabActive(tab.getPosition(), false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
