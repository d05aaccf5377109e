/*
 * Handles a choice in the sort dialog by setting the fragment's message filter, updating the
 * search hint and requesting a refresh. With no search text and the All filter, the adapter
 * reloads its local items. Any other combination sends a filtered search to the socket service,
 * for received or sent messages depending on the receive button. The list is then redrawn and
 * scrolled to the top.
 */
package com.pelvomex.officemessenger.ui.main.message;

import app.draft.FilterOption;
import app.draft.MessageFilter;
import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.solution.R;

/**
 * 排序方式目录选项框选择事件
 */
class SortSelectListener implements AlertDialogs.StringCallback {
    final MessageFragment fragment;

    SortSelectListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(String selectedString) {
        fragment.refreshing = false;
        // The label is matched against the localized strings; an unmatched label leaves the
        // current sort type in place.
        if (selectedString.equals(fragment.getResources().getString(R.string.searchview_sort_all))) {
            fragment.setSortType(MessageFilter.All);
        } else if (selectedString.equals(fragment.getResources().getString(R.string.searchview_sort_unread))) {
            fragment.setSortType(MessageFilter.Unread);
        } else if (selectedString.equals(fragment.getResources().getString(R.string.searchview_sort_bookmark))) {
            fragment.setSortType(MessageFilter.Bookmark);
        } else if (selectedString.equals(fragment.getResources().getString(R.string.searchview_sort_file))) {
            fragment.setSortType(MessageFilter.File);
        } else if (selectedString.equals(fragment.getResources().getString(R.string.searchview_sort_important))) {
            fragment.setSortType(MessageFilter.Important);
        }
        fragment.searchEditText.setHint(fragment.getString(fragment.receiveButton.isSelected() ? R.string.Message_Search_Hint_Receive : R.string.Message_Search_Hint_Send));
        fragment.requestRefresh();

        if (fragment.searchText.length() == 0 && fragment.getSortType() == MessageFilter.All) {
            if (fragment.receiveButton.isSelected()) {
                fragment.messageAdapter.showSentItems();
            } else {
                fragment.messageAdapter.reloadReserveAndReceived();
            }
            fragment.messageAdapter.notifyDataSetChanged();
        } else {
            // Without a connected service this returns early, so the list is neither redrawn nor
            // scrolled to the top.
            if (fragment.socketService == null || fragment.socketService.isChatConnected() == false) {
                return;
            }

            // Receive selected searches received messages, otherwise sent ones; both use the
            // current filter and search text.
            if (fragment.receiveButton.isSelected()) {
                FilterOption option = new FilterOption(fragment.getSortType()
                        , 0
                        , fragment.searchText);
                fragment.socketService.searchReceivedMessages(option);
            } else {
                FilterOption option = new FilterOption(fragment.getSortType()
                        , 0
                        , fragment.searchText);

                fragment.socketService.searchSentMessages(option);
            }

        }

        fragment.messageAdapter.notifyDataSetChanged();
        fragment.messageList.setSelection(0);
    }
}
