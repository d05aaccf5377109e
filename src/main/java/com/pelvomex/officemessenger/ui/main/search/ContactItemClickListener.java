/*
 * Forwards a click on one row to the adapter's listener, carrying the contact that row was bound
 * to.
 */
package com.pelvomex.officemessenger.ui.main.search;

import android.view.View;

class ContactItemClickListener implements View.OnClickListener {

    final ContactAdapter.ContactViewHolder holder;
    final Contact item;

    ContactItemClickListener(ContactAdapter.ContactViewHolder holder, Contact item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Reaches the listener through the holder's adapter reference.
        holder.adapter.listener.onItemClick(item);
    }
}
