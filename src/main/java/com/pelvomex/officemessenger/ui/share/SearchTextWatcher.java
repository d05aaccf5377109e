/*
 * Reacts to edits in the room search box by toggling the clear button and scheduling a delayed
 * search message on the fragment's handler.
 */
package com.pelvomex.officemessenger.ui.share;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher{ // searchTextWatcher.
    final RoomListFragment searchFragment;
    SearchTextWatcher(RoomListFragment roomListFragment) {
        searchFragment = roomListFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String currentText = searchFragment.searchEditText.getText().toString();

        // The clear button shows only while there is text.
        if (currentText.length() == 0)
            searchFragment.deleteButton.setVisibility(View.GONE);
        else
            searchFragment.deleteButton.setVisibility(View.VISIBLE);

        // Edits that leave the text equal to the last searched text send no message.
        if (currentText.equals(searchFragment.searchText))
            return;

        searchFragment.searchText = currentText;

        // Debounce the search request
        searchFragment.handler.removeMessages(4);
        // Any pending message 4 is dropped first, so typing "abc" quickly sends only one, 300 ms
        // after the last keystroke.
        searchFragment.handler.sendEmptyMessageDelayed(4, 300L);
    }
}
