/*
 * Loads the next page of notes when the list is scrolled near its end. ActivityMyNote's
 * initialLoad flag lets only one request go out at a time. The page after the last loaded key is
 * requested from the socket service: a folder page when there is no keyword, or a search page for
 * the current keyword.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import android.widget.AbsListView;

import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.memo.Memo;

import java.util.ArrayList;

class MyNoteScrollListener implements AbsListView.OnScrollListener {

    final ActivityMyNote activity;

    MyNoteScrollListener ( ActivityMyNote activity ) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged ( AbsListView view , int scrollState ) {

    }

    @Override
    public void onScroll ( AbsListView view , int firstVisibleItem , int visibleItemCount , int totalItemCount ) {

        // Passes when the last visible row is within two rows of the end. Example: 20 rows, first
        // 10, 8 visible gives 18 >= 18.
        if ( totalItemCount > 0 && ( firstVisibleItem + visibleItemCount >= totalItemCount - 2 ) && activity.initialLoad == false ) {

            // Checked before initialLoad is set, so a scroll while disconnected leaves the flag
            // false and a later scroll tries again.
            if ( !activity.socketService.isChatConnected() ) {
                return;
            }
            activity.initialLoad = true;

            if ( activity.searchKeyword.length() == 0 ) {

                ArrayList<Memo> items = SessionState.getFolderItems();

                if ( items.size() == 0 ) {
                    return;
                }
                long lastKey = ( items.get( items.size() - 1 ).getKey() != 0 ) ? items.get( items.size() - 1 ).getKey() : 0;

                activity.socketService.requestNotePage( lastKey , "Low" );
            }
            else {
                ArrayList<Memo> items = SessionState.getShareItems();

                if ( items.size() == 0 ) {
                    return;
                }

                long lastKey = ( items.get( items.size() - 1 ).getKey() != 0 ) ? items.get( items.size() - 1 ).getKey() : 0;

                activity.socketService.searchNotePage( lastKey , "Low" , activity.searchKeyword );
            }
        }
    }
}
