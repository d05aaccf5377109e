/*
 * Handles a choice in the organization popup. It passes the item id, which RoomMenuClickListener
 * set to the organization index, to SelectMemberFragment.setRoomType.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import android.os.Message;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    private final RoomMenuClickListener listener;

    MenuItemListener(RoomMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        Message msg = new Message();
        msg.what = 100;
        // the menu item id is the organization index
        msg.obj = item.getItemId();
        // obj holds the item id boxed as an Integer, which is unboxed back to int here. It reaches
        // the picker through the activity's package-visible field.
        listener.activity.selectMemberFragment.setRoomType((int) msg.obj);

        return false;
    }
}
