/*
 * Tracks the notice search box. After each edit it copies the text into ActivityNotice.searchText
 * and shows the clear button only while the text is non-empty. It then schedules message 4, which
 * runs the search.
 */
package com.pelvomex.officemessenger.ui.main.notice;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class NoticeSearchWatcher implements TextWatcher {

    final ActivityNotice activity;

    NoticeSearchWatcher ( ActivityNotice activity ) {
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

        activity.searchText = activity.searchEdit.getText().toString();

        if ( activity.searchText.length() == 0 ) {
            activity.searchDelete.setVisibility( View.GONE );
        }
        else {
            activity.searchDelete.setVisibility( View.VISIBLE );
        }

        // restart the delayed search
        activity.handler.removeMessages( 4 );
        // Removing the pending message first means fast typing sends a single message, 300 ms
        // after the last change.
        activity.handler.sendEmptyMessageDelayed( 4 , 300L );
    }

}
