/*
 * Breadcrumb selection listener: choosing position p keeps levels 0 to p and pops the rest with
 * animation, so position 0 leaves only the first level.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

class StackPopAction implements OnPositionSelectedListener {

    final OrganizationDrawerFragment fragment;

    StackPopAction(OrganizationDrawerFragment drawerHost) {
        this.fragment = drawerHost;
    }

    @Override
    public void onPositionSelected(int position) {
        fragment.popStackTo(position, true);
    }

}
