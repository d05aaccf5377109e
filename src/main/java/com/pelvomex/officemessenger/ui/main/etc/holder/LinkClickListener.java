/*
 * When a link row is tapped, opens the link's address, stored as the item's label, in a browser
 * through the holder's activity.
 */
package com.pelvomex.officemessenger.ui.main.etc.holder;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuItem;
import com.pelvomex.officemessenger.projectlib.TextUtil;

class LinkClickListener implements View.OnClickListener {
    final LinkViewHolder holder;
    /**
     * Captured at bind time, and each rebind installs a new listener.
     */
    final OrganizationMenuItem item;
    LinkClickListener(LinkViewHolder holder, OrganizationMenuItem item) {
        this.holder = holder;
        this.item = item;
    }
    @Override
    public void onClick(View v) {
        TextUtil.openUrlInBrowser(holder.activity, item.getLabel());
    }
}
