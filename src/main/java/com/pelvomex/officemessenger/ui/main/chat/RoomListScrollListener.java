/*
 * Loads more rooms as the user scrolls toward the end of the list, and records in endReached when
 * no more arrive.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.widget.AbsListView;

class RoomListScrollListener implements AbsListView.OnScrollListener {
    final ChatRoomListFragment fragment;

    RoomListScrollListener(ChatRoomListFragment chatRoomListFragment) {
        this.fragment = chatRoomListFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // An empty list is skipped, so it never triggers a load.
        if (totalItemCount > 0) {
            // This triggers within two rows of the end. For example, with total 20, first 12 and
            // visible 6, it checks 18 >= 18 and loads 40. If the count does not grow, endReached
            // stops further loads until it is reset.
            if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 2) && fragment.endReached == false) {
                int before = fragment.adapter.getCount();
                fragment.adapter.loadRooms((long) (before + 20));
                fragment.adapter.notifyDataSetChanged();
                long after = fragment.adapter.getCount();
                fragment.endReached = before == after;
            }
        }
    }
}
