/*
 * Requests the next page of file-box items when the user scrolls near the end of the list. It
 * picks the SessionState list that matches the current mode and uses the last entry's file key as
 * the cursor for the page request. The fragment's loading flag stops repeated requests until the
 * handler or updateEmptyView clears it.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import android.text.TextUtils;
import android.widget.AbsListView;

import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import app.draft.FileType;
import app.draft.FileTypeItem;

import java.util.ArrayList;

/**
 * Take care of async loading every time the current reading position approaches an end.
 */
class ListScrollListener implements AbsListView.OnScrollListener {

    final FileBoxFragment owner;

    ListScrollListener(FileBoxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A load starts once the visible rows reach within two of the end. For example, with 20
        // rows (header included), 12 as the first visible row and 6 visible, 12 + 6 = 18 >= 18, so
        // a load starts.
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount - 2
            && !owner.loading) {
                ArrayList<FileView> fileViewKeys;
                // The same test used by MessageHandler decides the mode: an empty search word with
                // filter All means the plain box list; anything else means the pinned search
                // results.
                if ((owner.searchText.length() == 0) && (owner.getFilterType() == FileType.All)) {
                    // not search mode.
                    if (owner.receiveButton.isSelected()) {
                        fileViewKeys = SessionState.getRecentItems();
                    } else {
                        fileViewKeys = SessionState.getSelectedItems();
                    }
                } else {
                    // search mode
                    fileViewKeys = SessionState.getPinnedItems();
                }

                // Returning before loading is set leaves it false, so the next scroll event tries
                // again once the service is connected.
                if (owner.socketService == null || !owner.socketService.isChatConnected()) {
                    return;
                }

                // An empty list gives no cursor, so no page is requested; the first page must come
                // from elsewhere, such as the service connection's sent-list request.
                if (fileViewKeys.size() != 0) {
                    // Get more file box items
                    owner.loading = true;
                    // The cursor is the last entry's file key. The server is asked for items
                    // continuing after that key.
                    long currentLastKey = fileViewKeys.get(fileViewKeys.size()-1).getFileKey() == 0 ? 0 : fileViewKeys.get(fileViewKeys.size() - 1).getFileKey();

                    if (owner.receiveButton.isSelected()) {
                        // receive and not search (기본 쿼리).
                        if (FileType.All.equals(owner.getFilterType()) && TextUtils.isEmpty(owner.searchText)) {
                            // Plain mode uses the paged received-files call. Search mode sends a
                            // FileTypeItem with the filter, the cursor and the search word.
                            owner.socketService.requestReceivedFilePage(currentLastKey, "Low");
                        } else {
                            FileTypeItem fti = new FileTypeItem(owner.getFilterType(), currentLastKey, owner.searchText);
                            owner.socketService.searchReceivedFiles(fti);
                        }
                    } else if (FileType.All.equals(owner.getFilterType()) && TextUtils.isEmpty(owner.searchText)) {
                        owner.socketService.requestSentFilePage(currentLastKey, "Low");
                    } else {
                        // Search file box items.
                        FileTypeItem fti = new FileTypeItem(owner.getFilterType(), currentLastKey, owner.searchText);
                        owner.socketService.searchSentFiles(fti);
                    }
                }
        }
    }


}
