/*
 * Runs when the SwipeTouchListener set on the main pager invokes it. It pops the member
 * organization page's stack, but only while the first tab is selected and that page is in use.
 */
package com.pelvomex.officemessenger.ui.main;

import com.pelvomex.officemessenger.projectlib.ActionListener;

class MainTouchCallback implements ActionListener {
    final ActivityMain activity;

    MainTouchCallback(ActivityMain owner) {
        this.activity = owner;
    }

    @Override
    public void invoke() {
        // organizationFragment is null when the tree-list organization page was chosen, so nothing
        // happens then.
        if (this.activity.pagerAdapter.getSelectedTab() == 0 && this.activity.organizationFragment != null)
            this.activity.organizationFragment.popStack(true);
    }
}
