/*
 * Connects a header-row tap to the selection. It first removes the id from the header, then calls
 * the parent listener so the picker views drop it too. The parent's removeMember removes it from
 * the header again, which finds no match and changes nothing.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import app.core.common.callback.FormatProvider;

class MemberSelectListener implements FormatProvider {
    final MemberListFragment fragment;

    MemberSelectListener(MemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onIdRemoved(String id) {
        fragment.removeMember(id);

        fragment.listener.removeMember(id);
    }
}
