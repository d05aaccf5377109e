/*
 * Redraws the fragment's room list when run, if the adapter exists; onCreateView posts it 10 ms
 * after reusing the view.
 */
package com.pelvomex.officemessenger.ui.main.chat;

class RoomListRefreshRunnable implements Runnable {
    final ChatRoomListFragment fragment;

    RoomListRefreshRunnable(ChatRoomListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
