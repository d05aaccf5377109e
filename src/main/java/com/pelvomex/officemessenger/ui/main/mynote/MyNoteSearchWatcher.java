/*
 * Tracks the note search box. After each edit it copies the text into ActivityMyNote.searchKeyword
 * and shows the clear button only while the text is non-empty. It then schedules handler message 4
 * for the activity.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class MyNoteSearchWatcher implements TextWatcher {

    final ActivityMyNote activity;

    MyNoteSearchWatcher ( ActivityMyNote activity ) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged ( CharSequence s , int start , int count , int after ) {

    }

    @Override
    public void onTextChanged ( CharSequence s , int start , int before , int count ) {

    }

    @Override
    public void afterTextChanged ( Editable s ) {

        activity.searchKeyword = activity.searchInput.getText().toString();

        if ( activity.searchKeyword.length() == 0 ) {

            activity.searchDeleteButton.setVisibility( View.GONE );
        }
        else {
            activity.searchDeleteButton.setVisibility( View.VISIBLE );
        }

        // restart the delayed search
        activity.handler.removeMessages( 4 );
        // Removing the pending message first means fast typing sends a single message, 300 ms
        // after the last change.
        activity.handler.sendEmptyMessageDelayed( 4 , 300L );
    }
}
