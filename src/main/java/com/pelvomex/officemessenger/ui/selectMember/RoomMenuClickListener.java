/*
 * Builds and shows a PopupMenu anchored to the title on each tap. It lists every organization in
 * OrganizationCache as its name and key. Each item's id is its index, which MenuItemListener
 * passes on, and the menu is rebuilt each time so it follows the current cache.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;

import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewItem;

class RoomMenuClickListener implements View.OnClickListener {
    final AppCompatTextView anchor;
    final ActivitySelectMember activity;

    RoomMenuClickListener(ActivitySelectMember activity, AppCompatTextView anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View view) {
        final PopupMenu popupMenu = new PopupMenu(activity, this.anchor);
        popupMenu.setOnMenuItemClickListener(new MenuItemListener(this));

        // Null entries are skipped without renumbering, so each item id still equals its cache
        // index.
        for (int i = 0; i < OrganizationCache.getOrganizationCount(); i++) {
            OrganizationViewItem item = OrganizationCache.getOrganization(i);
            if (item != null)
                popupMenu.getMenu().add(0, i, 0, item.getName() + " " + item.getKey());
        }
        popupMenu.show();
    }
}
