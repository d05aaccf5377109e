/*
 * Runnable that takes one level view off the drawer's stack container. It is posted by popStackTo
 * after the level has already left the stack list.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelvomex.officemessenger.solution.R;

class RemoveStackViewRunnable implements Runnable {

    final OrganizationDrawerFragment fragment;
    final View v;
    final boolean animated;

    RemoveStackViewRunnable(OrganizationDrawerFragment drawerHost, boolean animated, View v)
    {
        this.fragment = drawerHost;
        this.animated = animated;
        this.v = v;
    }

    @Override
    public void run() {
        // The slide-out animation starts only when requested and while the fragment has a context.
        // The view is removed from stackContainer in every case.
        if (animated&&fragment.getContext()!=null) {
            Animation popAnimation = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.view_slide_left);
            v.startAnimation(popAnimation);
        }
        fragment.stackContainer.removeView(v);
    }

}
