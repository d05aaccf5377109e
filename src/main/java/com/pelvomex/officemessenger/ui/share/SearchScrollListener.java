/*
 * Loads more rooms as the list nears its end, asking for 20 more than are loaded now.
 */
package com.pelvomex.officemessenger.ui.share;

import android.widget.AbsListView;

class SearchScrollListener implements AbsListView.OnScrollListener{ //roomListView Listener.
    final RoomListFragment searchFragment;

    SearchScrollListener(RoomListFragment roomListFragment){
        searchFragment = roomListFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last visible row is within two of the end. For example, with 40 items,
        // first 35 and 4 visible, 39 is at least 38.
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 2) && !searchFragment.loading) {
            int localCount = searchFragment.adapter.getCount();
            searchFragment.adapter.loadRooms((long) (localCount + 20));
            long afterCount = searchFragment.adapter.getCount();
            // If the request added nothing, loading becomes true and further paging stops.
            // Otherwise it stays false so the next scroll can load again.
            searchFragment.loading = localCount == afterCount;
        }
    }
}
