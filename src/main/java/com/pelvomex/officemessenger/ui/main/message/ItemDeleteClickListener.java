/*
 * Forwards a tap on a row's delete icon to the owning adapter's MemberListRemoveCallback with the
 * position captured at bind time, and does nothing when no callback is set.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;

class ItemDeleteClickListener implements View.OnClickListener {

    final MemberListAdapter.MemberViewHolder holder;
    final int position;

    ItemDeleteClickListener(MemberListAdapter.MemberViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        if (holder.adapter.listener != null) {
            holder.adapter.listener.onItemRemoved(position);
        }
    }
}
