/*
 * Clears the search box; the resulting text change makes SearchTextWatcher hide this button and
 * schedule a search with empty text.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {
    final ChatRoomListFragment fragment;

    SearchClearClickListener(ChatRoomListFragment chatRoomListFragment) {
        this.fragment = chatRoomListFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.searchEdit.setText("");
    }
}
