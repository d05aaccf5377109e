/*
 * Debounces room search. Each edit updates the clear button's visibility, and a real change stores
 * the new text and reschedules handler message 4, which runs the search.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    final ChatRoomListFragment fragment;

    SearchTextWatcher(ChatRoomListFragment chatRoomListFragment) {
        this.fragment = chatRoomListFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = fragment.searchEdit.getText().toString();
        // The clear button is shown only while the box has text.
        if(keyword.length() == 0) {
            fragment.searchClearButton.setVisibility(View.GONE);
        }
        else{
            fragment.searchClearButton.setVisibility(View.VISIBLE);
        }
        // Acts only when the text differs from the last stored keyword. It removes the pending
        // message 4 and posts it again 300 ms later, so typing "abc" quickly runs a single search
        // 300 ms after the last key. searchText is updated at once so the handler reads the latest
        // keyword.
        if(!keyword.equals(fragment.searchText)) {
            fragment.searchText = keyword;
            fragment.handler.removeMessages(4);
            fragment.handler.sendEmptyMessageDelayed(4, 300);
        }
    }
}
