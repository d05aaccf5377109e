/*
 * Removes a member row when the member list activity's type is 9, and ignores the callback for any
 * other type.
 */
package com.pelvomex.officemessenger.ui.main.message;

import app.core.common.listener.OnItemRemovedListener;

class MemberListRemoveCallback implements OnItemRemovedListener {
    final ActivityMessageMemberList activity;

    MemberListRemoveCallback(ActivityMessageMemberList activity) {
        this.activity = activity;
    }

    @Override
    public void onItemRemoved(int position) {
        if (this.activity.type != 9) {
            return;
        }
        // Positions past the end of memberList are ignored. The adapter and the list drop the same
        // index, so they stay in step.
        if (position < this.activity.memberList.size()) {
            this.activity.adapter.removeItem(position);
            this.activity.memberList.remove(position);
        }
    }
}
