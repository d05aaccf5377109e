/*
 * Runnable that pushes one organization level for the given item's group onto the drawer's stack.
 * It is posted to the main looper by pushOrganizationItem, so views are created on the UI thread.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

class AddStackViewRunnable implements Runnable {

    final OrganizationDrawerFragment fragment;
    final OrganizationItem item;

    AddStackViewRunnable(OrganizationDrawerFragment mFragment, OrganizationItem item) {
        this.fragment = mFragment;
        this.item = item;
    }

    @Override
    public void run() {
        // Uses the fragment's current organizationType, not one stored in the item. The slide-in
        // animation runs only while the fragment still has a context.
        View v = fragment.createStackItem(fragment.organizationType, item.getGroup().getMemberKey(), item.getGroup().getViewKey());
        if(fragment.getContext()!=null)
            v.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(), R.anim.view_slide_right));
    }

}
