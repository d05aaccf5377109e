/*
 * Forwards each invoke to the owning drawer's closeListener, and does nothing while no close
 * listener is set.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import com.pelvomex.officemessenger.projectlib.ActionListener;

class ActionForwarder implements ActionListener {
    final OrgDrawerView owner;

    ActionForwarder(OrgDrawerView root) {
        owner = root;
    }

    @Override
    public void invoke() {
        if (owner.closeListener != null) {
            owner.closeListener.invoke();
        }
    }
}
