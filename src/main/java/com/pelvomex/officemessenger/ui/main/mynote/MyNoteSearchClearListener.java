/*
 * Clears the note search box when tapped. MyNoteSearchWatcher then reacts to the empty text by
 * hiding this button and rescheduling the search.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import android.view.View;

class MyNoteSearchClearListener implements View.OnClickListener {

    final ActivityMyNote activity;

    MyNoteSearchClearListener ( ActivityMyNote activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick ( View view ) {

        activity.searchInput.setText( "" );
    }

}
