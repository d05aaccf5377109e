/*
 * Passes a tap on an OrgTreeAdapter row to its OnItemClickListener with the tapped item and
 * position, ignoring taps while the row has no adapter position.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

class OrgTreeClickListener implements View.OnClickListener {
    final OrgTreeAdapter.OrgTreeViewHolder holder;
    final OrgTreeAdapter adapter;

    OrgTreeClickListener(OrgTreeAdapter.OrgTreeViewHolder holder, OrgTreeAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            // OrgTreeAdapter has no header row, so the adapter position indexes items as is.
            final OrganizationItem item = adapter.items.get(position);
            adapter.listener.onItemClick(item, position);
        }
    }
}
