/*
 * Click handler for one header row. It converts the stored id back to a string and passes it to
 * the adapter's selectListener. The listener is read at click time, so one set after binding still
 * applies.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import android.view.View;

class MemberClickListener implements View.OnClickListener {
    final long memberId;
    private final MemberAdapter adapter;

    MemberClickListener(MemberAdapter adapter, long memberId) {
        this.adapter = adapter;
        this.memberId = memberId;
    }

    @Override
    public void onClick(View v) {
        if (adapter.selectListener != null)
            adapter.selectListener.onIdRemoved(String.valueOf(this.memberId));
    }
}
