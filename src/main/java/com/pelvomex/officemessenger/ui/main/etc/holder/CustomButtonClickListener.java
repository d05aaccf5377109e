/*
 * Opens a custom menu button's label as a URL in a browser, using the tapped holder's activity.
 */
package com.pelvomex.officemessenger.ui.main.etc.holder;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuItem;
import com.pelvomex.officemessenger.projectlib.TextUtil;

class CustomButtonClickListener implements View.OnClickListener {
    final MenuButtonViewHolder holder;
    final OrganizationMenuItem item;
    CustomButtonClickListener(MenuButtonViewHolder holder, OrganizationMenuItem item) {
        this.holder = holder;
        this.item = item;
    }
    @Override
    public void onClick(View v) {
        // The item is fixed when bind creates the listener, so a tap uses the item bound at that
        // time.
        TextUtil.openUrlInBrowser(holder.activity, item.getLabel());
    }
}
