/*
 * Defers a call to the owning fragment's applyGroupStates until this runnable is run.
 */
package com.pelvomex.officemessenger.ui.main.organization2;

class RefreshRunnable implements Runnable {
    final OrgTreeFragment owner;

    RefreshRunnable(OrgTreeFragment root) {
        owner= root;
    }

    @Override
    public void run() {
        owner.applyGroupStates();
    }
}
