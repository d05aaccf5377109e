/*
 * Routes a tap on a member-list row body either to onItemClick or to onItemCheck.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class MemberItemClickListener implements View.OnClickListener {
    final MemberListAdapter.MemberViewHolder holder;
    final MemberListAdapter adapter;

    MemberItemClickListener(MemberListAdapter.MemberViewHolder holder, MemberListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            // Member rows, which carry a relation, toggle their check while the all-select mode is
            // on; group rows, and every row when the mode is off, go to onItemClick.
            if (adapter.getItem(position).getRelation() == null || !adapter.showAllItem) {
                adapter.listener.onItemClick(adapter.getItem(position), adapter.toItemPosition(position));
            } else {
                adapter.listener.onItemCheck(adapter.getItem(position), adapter.toItemPosition(position));
            }
        }
    }
}
