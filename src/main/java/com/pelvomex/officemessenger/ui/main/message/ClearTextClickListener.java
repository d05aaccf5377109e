/*
 * Clears MessageFragment's search field, so any text watcher on it sees an empty query.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
    final MessageFragment host;

    ClearTextClickListener(MessageFragment messageFragment) {
        this.host = messageFragment;
    }

    @Override
    public void onClick(View v) {
        host.searchEditText.setText("");
    }
}
