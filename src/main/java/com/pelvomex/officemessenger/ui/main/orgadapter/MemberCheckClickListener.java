/*
 * Passes a tap on a member row's check icon to the listener's onItemCheck, ignoring taps made
 * while the row has no adapter position.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

class MemberCheckClickListener implements View.OnClickListener {
    final MemberListAdapter.MemberViewHolder holder;
    final MemberListAdapter adapter;

    MemberCheckClickListener(MemberListAdapter.MemberViewHolder holder, MemberListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            final OrganizationItem item = adapter.getItem(position);
            // Sends the index within items: with the all-select header shown, adapter position 3
            // becomes index 2.
            adapter.listener.onItemCheck(item, adapter.toItemPosition(position));
        }
    }
}
