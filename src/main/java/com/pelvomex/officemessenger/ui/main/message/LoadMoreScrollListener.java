/*
 * Pages MessageFragment's list as it nears its end. It picks the cached list that matches the
 * current tab, filter and search, then asks the socket service for messages after that list's last
 * key. The host's refreshing flag is set before each request and blocks more requests until it is
 * cleared elsewhere, so one scroll burst sends one request. receiveButton's selection decides
 * between received and sent.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.text.TextUtils;
import android.widget.AbsListView;

import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import app.draft.FilterOption;
import app.draft.MessageFilter;

import java.util.ArrayList;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final MessageFragment host;
    LoadMoreScrollListener(MessageFragment host) {
        this.host = host;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // Requests the next page once the list is scrolled near its end
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 20 items, first visible 10 and 8 visible, 18 >= 18, so loading starts when
        // two or fewer items remain below the view. An empty list never triggers.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 2 && !host.refreshing) {
            ArrayList<MessageItem> messageList;
            // With no search and the All filter, the tab's main cache is used (favorite for
            // received, contacts for sent); otherwise recent or group contacts are used.
            if (host.searchText.length() == 0 && MessageFilter.All == host.getSortType()) {
                if (host.receiveButton.isSelected()) {
                    messageList = SessionState.getFavoriteContacts();
                } else {
                    messageList = SessionState.getContacts();
                }
            } else if (host.receiveButton.isSelected()) {
                messageList = SessionState.getRecentContacts();
            } else {
                messageList = SessionState.getGroupContacts();
            }
            // No request is sent with an empty cache or without a connected chat, and refreshing
            // stays false so a later scroll can retry.
            if (messageList.size() != 0 && host.socketService != null && host.socketService.isChatConnected()) {
                host.refreshing = true;
                long key = messageList.get(messageList.size() - 1).getKey();
                long startKey = 0;
                if (key != 0) {
                    startKey = messageList.get(messageList.size() - 1).getKey();
                }
                // Unfiltered paging calls the request methods with "Low". Any filter or search
                // text sends a FilterOption carrying the filter, start key and query instead.
                if (host.receiveButton.isSelected()) {
                    if (MessageFilter.All.equals(host.getSortType()) && TextUtils.isEmpty(host.searchText)) {
                        host.socketService.requestReceivedMessages(startKey, "Low");
                    } else {
                        FilterOption option = new FilterOption(host.getSortType(), startKey, host.searchText);
                        host.socketService.searchReceivedMessages(option);
                    }
                } else if (MessageFilter.All.equals(host.getSortType()) && TextUtils.isEmpty(host.searchText)) {
                    host.socketService.requestSentMessages(startKey, "Low");
                } else {
                    FilterOption option = new FilterOption(host.getSortType(), startKey, host.searchText);
                    host.socketService.searchSentMessages(option);
                }
            }
        }
    }
}
