/*
 * Debounces search input for MessageFragment. Each edit shows the clear button only for non-empty
 * text. When the text differs from the stored searchText, it is saved and a handler message is
 * rescheduled to fire 300 ms later.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    final MessageFragment host;

    SearchTextWatcher(MessageFragment host) {
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String q = editable.toString();
        host.searchDeleteButton.setVisibility(q.length() == 0 ? View.GONE : View.VISIBLE);
        // Edits that leave the same text, such as re-setting an identical string, schedule
        // nothing.
        if (!q.equals(host.searchText)) {
            host.searchText = q;
            // Dropping the pending message 4 restarts the delay on every keystroke, so typing "ab"
            // quickly gives one search for "ab".
            host.handler.removeMessages(4);
            // Debounced search: message 4 searches, 300 is sent when the text was cleared
            host.handler.sendEmptyMessageDelayed(q.length() == 0 ? 300 : 4, 300);
        }
    }
}
