/*
 * Empties the room search box. The text watcher then hides this button and schedules a new search.
 */
package com.pelvomex.officemessenger.ui.share;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener { // deleteButton Listener.
    final RoomListFragment searchFragment;

    SearchClearClickListener(RoomListFragment roomListFragment) {
        searchFragment = roomListFragment;
    }

    @Override
    public void onClick(View v) {
        searchFragment.searchEditText.setText("");
    }
}
