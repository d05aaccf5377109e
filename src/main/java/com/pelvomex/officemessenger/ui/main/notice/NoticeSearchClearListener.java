/*
 * Clears the notice search box when tapped. NoticeSearchWatcher then reacts to the empty text by
 * hiding this button and rescheduling the search.
 */
package com.pelvomex.officemessenger.ui.main.notice;

import android.view.View;

class NoticeSearchClearListener implements View.OnClickListener {

    final ActivityNotice activity;

    NoticeSearchClearListener ( ActivityNotice activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick ( View view ) {

        activity.searchEdit.setText( "" );
    }

}
