/*
 * Passes a tap on MemberListAdapter's all-select row to the listener's onItemSelect, ignoring taps
 * while the row has no adapter position.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

class AllSelectClickListener implements View.OnClickListener {
    final MemberListAdapter.AllSelectViewHolder holder;
    final MemberListAdapter adapter;

    AllSelectClickListener(MemberListAdapter.AllSelectViewHolder holder, MemberListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            // Uses the raw position without toItemPosition, so the header at position 0 passes the
            // first entry of items.
            final OrganizationItem item = adapter.items.get(position);
            adapter.listener.onItemSelect(item);
        }
    }
}
