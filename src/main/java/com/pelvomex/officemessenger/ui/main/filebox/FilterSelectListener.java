/*
 * Handles the choice from the filter dialog that FileBoxFragment opens. It maps the picked label
 * back to a FileType, stores it through setFilterIcon and drops the old search results. It then
 * reloads the plain cached list, or asks SocketService for the first page of a search in the
 * current box.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;
import app.draft.FileType;
import app.draft.FileTypeItem;

import java.util.ArrayList;

/**
 * フィルタ選択ダイアログで選んだファイル種類を反映する
 */
class FilterSelectListener implements AlertDialogs.StringCallback {

    final FileBoxFragment owner;

    FilterSelectListener(FileBoxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(String filterName) {
        // Labels are compared with the same resource strings used to build the dialog list;
        // anything that matches none of the eight checks, including the etc label, becomes
        // FileType.ETC.
        if (filterName.equals(owner.getResources().getString(R.string.filter_all))) owner.setFilterIcon(FileType.All);
        else if (filterName.equals(owner.getResources().getString(R.string.filter_ppt))) owner.setFilterIcon(FileType.PPT);
        else if (filterName.equals(owner.getResources().getString(R.string.filter_doc))) owner.setFilterIcon(FileType.DOC);
        else if (filterName.equals(owner.getResources().getString(R.string.filter_xls))) owner.setFilterIcon(FileType.XLS);
        else if (filterName.equals(owner.getResources().getString(R.string.filter_hwp))) owner.setFilterIcon(FileType.HWP);
        else if (filterName.equals(owner.getResources().getString(R.string.filter_pdf))) owner.setFilterIcon(FileType.PDF);
        else if (filterName.equals(owner.getResources().getString(R.string.filter_txt))) owner.setFilterIcon(FileType.TXT);
        else if (filterName.equals(owner.getResources().getString(R.string.filter_img))) owner.setFilterIcon(FileType.IMG);
        else owner.setFilterIcon(FileType.ETC);

        // Emptying the pinned list first keeps results of the previous filter from showing while
        // the new search runs.
        SessionState.setPinnedItems(new ArrayList<>());

        owner.updateEmptyView();

        // The new filter is already on the icon tag here, so picking All with an empty search word
        // returns to the plain list of the selected box.
        if ((owner.searchText.length() == 0) && (owner.getFilterType() == FileType.All)) {
            if (owner.receiveButton.isSelected()) {
                owner.adapter.loadReceived();
            } else {
                owner.adapter.loadSent();
            }
        } else {
            // Search file box items.
            if (owner.socketService == null || !owner.socketService.isChatConnected()) {
                // Returning early when the service is missing or disconnected also skips
                // notifyDataSetChanged and the scroll reset below.
                return;
            }

            if (owner.receiveButton.isSelected()) {
                // Cursor 0 asks for the first page of results. Later pages are requested by
                // ListScrollListener using the last item's file key.
                FileTypeItem fti = new FileTypeItem(owner.getFilterType(), 0, owner.searchText);
                owner.socketService.searchReceivedFiles(fti);
            } else {
                FileTypeItem fti = new FileTypeItem(owner.getFilterType(), 0, owner.searchText);
                owner.socketService.searchSentFiles(fti);
            }
        }
        owner.adapter.notifyDataSetChanged();
        owner.listView.setSelection(0);

    }
}
