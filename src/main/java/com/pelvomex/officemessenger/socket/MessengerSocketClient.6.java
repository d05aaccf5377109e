package com.pelvomex.officemessenger.socket;

import app.net.Connection;

/**
 * Handles note, notice, file and message sync packets, keeping the local database and the
 * SessionState lists in step with the server. Each handler reports its outcome through EventBus
 * events.
 */
class MessengerSocketClient implements Runnable, Connection.Listener {

    private final String className = MessengerSocketClient.class.getName();
    private final java.util.concurrent.CountDownLatch readyLatch = new java.util.concurrent.CountDownLatch(1);
    /**
     * Server-side versions and "request already sent" flags for each sync stage. They are compared
     * against localVersion to decide which request to send next.
     */
    private final com.pelvomex.officemessenger.projectlib.state.VersionData pendingState = new com.pelvomex.officemessenger.projectlib.state.VersionData();
    /**
     * Versions held locally. These are advanced only after the matching database write has
     * succeeded.
     */
    private final com.pelvomex.officemessenger.projectlib.state.VersionData localVersion = new com.pelvomex.officemessenger.projectlib.state.VersionData();
    private final java.util.ArrayList<Long> pendingKeys = new java.util.ArrayList<>();

    /**
     * Turns one page of notes into display items and merges it into the folder items. Each day
     * gets a header item (priority 1) placed before its notes. An empty page posts ExitEvent(0).
     * "Low" appends the page, "High" prepends it, and any other direction replaces the list. The
     * dirty flag is set on every path.
     */
    private void handleNoteList(app.util.JsonReader reader) {
        String direction = reader.getString("Direction");
        app.util.JsonReader listReader = reader.getArray("List");
        java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> notes = new java.util.ArrayList<>();
        boolean checkDate = true;
        long lastDate = 0;
        for (int i = 0; i < listReader.arrayLength(); i++) {
            app.util.JsonReader item = listReader.getArrayObject(i);
            long noteKey = item.getLong("NoteKey");
            long memberKey = item.getLong("MemberKey");
            String title = item.getString("Title");
            String contents = item.getString("Contents");
            boolean attachFile = item.getBoolean("AttachFile");
            long updateDate = item.getLong("UpdateDate");
            // UpdateDate is scaled by 1000, from seconds to milliseconds. For example,
            // 1,700,000,000 becomes 1,700,000,000,000.
            updateDate *= 1000;
            // A header is built on every pass but is added only when the formatted date changes.
            com.pelvomex.officemessenger.projectlib.memo.Memo header = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            // Add a date header item whenever the day changes
            if (checkDate) {
                String prevDate = com.pelvomex.officemessenger.projectlib.AppUtils.formatMessageDate(lastDate);
                String date = com.pelvomex.officemessenger.projectlib.AppUtils.formatMessageDate(updateDate);
                // lastDate starts at 0, so the first note of a page always gets a header. This
                // means notes.get(0) is always a header item.
                if (lastDate == 0 || !prevDate.equalsIgnoreCase(date)) {
                    header.setDueDate(updateDate);
                    header.setPriority(1);
                    notes.add(header);
                    lastDate = updateDate;
                }
                // After the first note that falls within the last week, checkDate stays false. The
                // remaining notes on the page then get no further headers.
                if (com.pelvomex.officemessenger.projectlib.AppUtils.isWithinLastWeek(updateDate)) {
                    checkDate = false;
                }
            }
            com.pelvomex.officemessenger.projectlib.memo.Memo note = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            note.setKey(noteKey);
            note.setFolderKey(memberKey);
            note.setTitle(title);
            note.setContent(contents);
            note.setWriter(contents);
            note.setRead(attachFile);
            note.setDueDate(updateDate);
            notes.add(note);
        }
        if (notes.size() == 0) {
            com.pelvomex.officemessenger.projectlib.SessionState.setDirty(true);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(0));
            return;
        }
        if (direction.equals("Low")) {
            // This works on a copy. The session list changes only through setFolderItems below.
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> notes1 = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getFolderItems());
            // Skip the boundary item when both pages meet on the same date
            if (notes1.size() != 0) {
                // If the existing list's last item and this page's leading header share a
                // formatted date, the new header is dropped. That day then shows only one header.
                String prevKey = com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(notes1.get(notes1.size() - 1).getDueDate());
                com.pelvomex.officemessenger.projectlib.memo.Memo first = notes.get(0);
                if (com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(first.getDueDate()).equals(prevKey)) {
                    notes.remove(0);
                }
            }
            notes1.addAll(notes);
            com.pelvomex.officemessenger.projectlib.SessionState.setFolderItems(notes1);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(1));
        } else if (direction.equals("High")) {
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> notes1 = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getFolderItems());
            if (notes1.size() != 0) {
                // The new page goes in front. Its last note's date is compared with the existing
                // first item, and that item is dropped when the dates match.
                String nextKey = com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(notes.get(notes.size() - 1).getDueDate());
                com.pelvomex.officemessenger.projectlib.memo.Memo first = notes1.get(0);
                if (com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(first.getDueDate()).equals(nextKey)) {
                    notes1.remove(0);
                }
            }
            notes.addAll(notes1);
            com.pelvomex.officemessenger.projectlib.SessionState.setFolderItems(notes);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(1));
        } else {
            // A replace posts ExitEvent(-1), while a paged merge posts 1.
            com.pelvomex.officemessenger.projectlib.SessionState.setFolderItems(notes);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(-1));
        }
        com.pelvomex.officemessenger.projectlib.SessionState.setDirty(true);
    }

    /**
     * Stores an updated note and its attachments, then asks for DeleteNoteKey to be removed. The
     * database entry keeps UpdateDate unscaled; only the display memo built below is scaled to
     * milliseconds.
     */
    private void handleNoteUpdate(app.util.JsonReader reader) {
        long noteKey = reader.getLong("NoteKey");
        long memberKey = reader.getLong("MemberKey");
        String title = reader.getString("Title");
        String contents = reader.getString("Contents");
        long updateDate = reader.getLong("UpdateDate");
        // The presence of a non-null Files array is the single value used for the entry's visible
        // flag and the memo's read flag.
        boolean hasFiles = !reader.isNull("Files");
        reader.getLong("NoteVersion");
        long deleteNoteKey = reader.getLong("DeleteNoteKey");
        boolean compress = reader.getBoolean("Compress");
        long tag = reader.getLong("Tag");
        com.pelvomex.officemessenger.projectlib.state.OrganizationEntry entry = new com.pelvomex.officemessenger.projectlib.state.OrganizationEntry();
        entry.setKey(noteKey);
        entry.setParentKey(memberKey);
        entry.setTitle(contents);
        entry.setVisible(hasFiles);
        entry.setName(title);
        entry.setSortOrder(updateDate);
        entry.setEnabled(compress);
        java.util.ArrayList<com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail> fileList = new java.util.ArrayList<>();
        if (hasFiles) {
            com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail fileDetail;
            app.util.JsonReader filesReader = reader.getArray("Files");
            for (int i = 0; i < filesReader.arrayLength(); i++) {
                app.util.JsonReader fileItem = filesReader.getArrayObject(i);
                fileDetail = new com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail();
                long fileKey = fileItem.getLong("FileKey");
                long parentFileKey = fileItem.getLong("PFileKey");
                String fileName = fileItem.getString("FileName");
                String filePath = fileItem.getString("FilePath");
                long fileSize = fileItem.getLong("FileSize");
                String extension = fileItem.getString("Extension");
                long sendDate = fileItem.getLong("SendDate");
                boolean isFile = fileItem.getBoolean("IsFile");
                fileDetail.setKey(fileKey);
                fileDetail.setParentKey(parentFileKey);
                fileDetail.setGroupKey(memberKey);
                fileDetail.setTitle("Note");
                fileDetail.setRankKey(noteKey);
                fileDetail.setSubtitle(fileName);
                fileDetail.setDescription(filePath);
                fileDetail.setSortOrder(fileSize);
                fileDetail.setName(extension);
                fileDetail.setSequence(sendDate);
                fileDetail.setEnabled(isFile);
                fileList.add(fileDetail);
                // A folder entry: request its contents
                if (!isFile) {
                    // Every non-file entry in Files sends its own 7001 request for the first page
                    // (CurrentKey 0) of up to 100 items.
                    app.util.JsonWriter writer = new app.util.JsonWriter();
                    writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getSessionId());
                    writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getSyncTime());
                    writer.put("FileKey", fileKey);
                    writer.put("CurrentKey", 0);
                    writer.put("Count", 100);
                    this.sendPacket(7001, writer.toJsonString());
                }
                // Each new FileView is put in front of the current selected items. Within one
                // Files array the order therefore ends up reversed: files A, B give [B, A,
                // ...previous].
                if (com.pelvomex.officemessenger.projectlib.SessionState.hasPending()) {
                    com.pelvomex.officemessenger.projectlib.fileinfo.FileView fileView = new com.pelvomex.officemessenger.projectlib.fileinfo.FileView();
                    fileView.setMemberKey(memberKey);
                    fileView.setFileKey(fileKey);
                    fileView.setParentFileKey(parentFileKey);
                    fileView.setFileName(fileName);
                    fileView.setFileSize(fileSize);
                    fileView.setExtension(extension);
                    fileView.setFilePath(filePath);
                    // Only the FileView converts SendDate to milliseconds. The detail row above
                    // keeps the raw value.
                    fileView.setSendDate(sendDate * 1000);
                    fileView.setFile(isFile);
                    java.util.ArrayList<com.pelvomex.officemessenger.projectlib.fileinfo.FileView> fileViews = new java.util.ArrayList<>();
                    fileViews.add(fileView);
                    fileViews.addAll(com.pelvomex.officemessenger.projectlib.SessionState.getSelectedItems());
                    com.pelvomex.officemessenger.projectlib.SessionState.setSelectedItems(fileViews);
                }
            }
        }
        // A failed save returns without posting any event or sending a delete request. The 7001
        // requests and the selected-item changes above have already happened by this point.
        if (!com.pelvomex.officemessenger.projectlib.MessengerDatabase.saveNote(entry, fileList)) {
            return;
        }
        // The folder item list is touched only while the dirty flag is set. In that case a header
        // and the note are put in front of it.
        if (com.pelvomex.officemessenger.projectlib.SessionState.isDirty()) {
            com.pelvomex.officemessenger.projectlib.memo.Memo memo = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> memos = new java.util.ArrayList<>();
            updateDate *= 1000;
            memo.setDueDate(updateDate);
            memo.setPriority(1);
            memos.add(memo);
            com.pelvomex.officemessenger.projectlib.memo.Memo note = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            note.setKey(noteKey);
            note.setFolderKey(memberKey);
            note.setTitle(title);
            note.setRead(hasFiles);
            note.setDueDate(updateDate);
            if (compress) {
                // Compressed contents are decoded before HTML is stripped. Content and writer
                // receive the same text.
                note.setContent(com.pelvomex.officemessenger.projectlib.AppUtils.stripHtml(com.pelvomex.officemessenger.projectlib.AppUtils.decompressBase64(contents)));
                note.setWriter(com.pelvomex.officemessenger.projectlib.AppUtils.stripHtml(com.pelvomex.officemessenger.projectlib.AppUtils.decompressBase64(contents)));
            } else {
                note.setContent(com.pelvomex.officemessenger.projectlib.AppUtils.stripHtml(contents));
                note.setWriter(com.pelvomex.officemessenger.projectlib.AppUtils.stripHtml(contents));
            }
            memos.add(note);
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> memos2 = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getFolderItems());
            // memos always holds two items here, so only memos2 can be empty. The existing first
            // item is dropped when its formatted date matches the new note's date.
            if (memos.size() != 0 && memos2.size() != 0) {
                String prevKey = com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(memos.get(memos.size() - 1).getDueDate());
                com.pelvomex.officemessenger.projectlib.memo.Memo first = memos2.get(0);
                if (com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(first.getDueDate()).equals(prevKey)) {
                    memos2.remove(0);
                }
            }
            memos.addAll(memos2);
            com.pelvomex.officemessenger.projectlib.SessionState.setFolderItems(memos);
        }
        // The delete request is sent only after the save has succeeded.
        this.requestNoteDelete(deleteNoteKey, hasFiles);
        // Tag is passed back unchanged so the receiver can match the event to its request.
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(tag));
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent(1));
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.RefreshEvent());
    }

    /**
     * Same paging rules as handleNoteList, but for share items, and the dirty flag is never
     * touched. The replace branch posts ExitEvent(1) here, not -1.
     */
    private void handleNoteListCache(app.util.JsonReader reader) {
        String direction = reader.getString("Direction");
        app.util.JsonReader listReader = reader.getArray("List");
        java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> notes = new java.util.ArrayList<>();
        // An empty list with an empty Direction clears the share items and counts as success. An
        // empty list with any other Direction falls through and posts ExitEvent(0).
        if (listReader.arrayLength() == 0 && direction.length() == 0) {
            com.pelvomex.officemessenger.projectlib.SessionState.setShareItems(notes);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(1));
            return;
        }
        boolean checkDate = true;
        long lastDate = 0;
        for (int i = 0; i < listReader.arrayLength(); i++) {
            app.util.JsonReader item = listReader.getArrayObject(i);
            long noteKey = item.getLong("NoteKey");
            long memberKey = item.getLong("MemberKey");
            String title = item.getString("Title");
            String contents = item.getString("Contents");
            boolean attachFile = item.getBoolean("AttachFile");
            long updateDate = item.getLong("UpdateDate");
            // Converted from seconds to milliseconds, as in handleNoteList.
            updateDate *= 1000;
            com.pelvomex.officemessenger.projectlib.memo.Memo header = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            // Add a date header item whenever the day changes
            if (checkDate) {
                String prevDate = com.pelvomex.officemessenger.projectlib.AppUtils.formatMessageDate(lastDate);
                String date = com.pelvomex.officemessenger.projectlib.AppUtils.formatMessageDate(updateDate);
                if (lastDate == 0 || !prevDate.equalsIgnoreCase(date)) {
                    header.setDueDate(updateDate);
                    header.setPriority(1);
                    notes.add(header);
                    lastDate = updateDate;
                }
                // Headers stop after the first note within the last week.
                if (com.pelvomex.officemessenger.projectlib.AppUtils.isWithinLastWeek(updateDate)) {
                    checkDate = false;
                }
            }
            com.pelvomex.officemessenger.projectlib.memo.Memo note = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            note.setKey(noteKey);
            note.setFolderKey(memberKey);
            note.setTitle(title);
            note.setContent(contents);
            note.setWriter(contents);
            note.setRead(attachFile);
            note.setDueDate(updateDate);
            notes.add(note);
        }
        if (notes.size() == 0) {
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(0));
            return;
        }
        if (direction.equals("Low")) {
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> notes1 = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getShareItems());
            // Skip the boundary item when both pages meet on the same date
            if (notes1.size() != 0) {
                String prevKey = com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(notes1.get(notes1.size() - 1).getDueDate());
                com.pelvomex.officemessenger.projectlib.memo.Memo first = notes.get(0);
                if (com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(first.getDueDate()).equals(prevKey)) {
                    notes.remove(0);
                }
            }
            notes1.addAll(notes);
            com.pelvomex.officemessenger.projectlib.SessionState.setShareItems(notes1);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(1));
        } else if (direction.equals("High")) {
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> notes1 = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getShareItems());
            if (notes1.size() != 0) {
                // The new page goes in front. The existing first item is dropped when it shares
                // the formatted date of the page's last note.
                String nextKey = com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(notes.get(notes.size() - 1).getDueDate());
                com.pelvomex.officemessenger.projectlib.memo.Memo first = notes1.get(0);
                if (com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(first.getDueDate()).equals(nextKey)) {
                    notes1.remove(0);
                }
            }
            notes.addAll(notes1);
            com.pelvomex.officemessenger.projectlib.SessionState.setShareItems(notes);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(1));
        } else {
            com.pelvomex.officemessenger.projectlib.SessionState.setShareItems(notes);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(1));
        }
    }

    /**
     * Same flow as handleNoteUpdate but with no delete request. When Tag is 0, a NoteSentEvent is
     * also posted after the other events.
     */
    private void handleNoteSaved(app.util.JsonReader reader) {
        long noteKey = reader.getLong("NoteKey");
        long memberKey = reader.getLong("MemberKey");
        String title = reader.getString("Title");
        String contents = reader.getString("Contents");
        long updateDate = reader.getLong("UpdateDate");
        boolean hasFiles = !reader.isNull("Files");
        reader.getLong("NoteVersion");
        boolean compress = reader.getBoolean("Compress");
        long tag = reader.getLong("Tag");
        com.pelvomex.officemessenger.projectlib.state.OrganizationEntry entry = new com.pelvomex.officemessenger.projectlib.state.OrganizationEntry();
        entry.setKey(noteKey);
        entry.setParentKey(memberKey);
        entry.setTitle(contents);
        entry.setVisible(hasFiles);
        entry.setEnabled(compress);
        entry.setName(title);
        entry.setSortOrder(updateDate);
        java.util.ArrayList<com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail> fileList = new java.util.ArrayList<>();
        if (hasFiles) {
            com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail fileDetail;
            app.util.JsonReader filesReader = reader.getArray("Files");
            for (int i = 0; i < filesReader.arrayLength(); i++) {
                app.util.JsonReader fileItem = filesReader.getArrayObject(i);
                fileDetail = new com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail();
                long fileKey = fileItem.getLong("FileKey");
                long parentFileKey = fileItem.getLong("PFileKey");
                String fileName = fileItem.getString("FileName");
                String filePath = fileItem.getString("FilePath");
                long fileSize = fileItem.getLong("FileSize");
                String extension = fileItem.getString("Extension");
                long sendDate = fileItem.getLong("SendDate");
                boolean isFile = fileItem.getBoolean("IsFile");
                fileDetail.setKey(fileKey);
                fileDetail.setParentKey(parentFileKey);
                fileDetail.setGroupKey(memberKey);
                fileDetail.setTitle("Note");
                fileDetail.setRankKey(noteKey);
                fileDetail.setSubtitle(fileName);
                fileDetail.setDescription(filePath);
                fileDetail.setSortOrder(fileSize);
                fileDetail.setName(extension);
                fileDetail.setSequence(sendDate);
                fileDetail.setEnabled(isFile);
                fileList.add(fileDetail);
                // A folder entry: request its contents
                if (!isFile) {
                    app.util.JsonWriter writer = new app.util.JsonWriter();
                    writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getSessionId());
                    writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getSyncTime());
                    writer.put("FileKey", fileKey);
                    writer.put("CurrentKey", 0);
                    writer.put("Count", 100);
                    this.sendPacket(7001, writer.toJsonString());
                }
                if (com.pelvomex.officemessenger.projectlib.SessionState.hasPending()) {
                    com.pelvomex.officemessenger.projectlib.fileinfo.FileView fileView = new com.pelvomex.officemessenger.projectlib.fileinfo.FileView();
                    fileView.setMemberKey(memberKey);
                    fileView.setFileKey(fileKey);
                    fileView.setParentFileKey(parentFileKey);
                    fileView.setFileName(fileName);
                    fileView.setFileSize(fileSize);
                    fileView.setExtension(extension);
                    fileView.setFilePath(filePath);
                    fileView.setSendDate(sendDate * 1000);
                    fileView.setFile(isFile);
                    java.util.ArrayList<com.pelvomex.officemessenger.projectlib.fileinfo.FileView> fileViews = new java.util.ArrayList<>();
                    fileViews.add(fileView);
                    fileViews.addAll(com.pelvomex.officemessenger.projectlib.SessionState.getSelectedItems());
                    com.pelvomex.officemessenger.projectlib.SessionState.setSelectedItems(fileViews);
                }
            }
        }
        // A failed save posts nothing. Any folder requests and selected-item changes have already
        // been made.
        if (!com.pelvomex.officemessenger.projectlib.MessengerDatabase.saveNote(entry, fileList)) {
            return;
        }
        if (com.pelvomex.officemessenger.projectlib.SessionState.isDirty()) {
            com.pelvomex.officemessenger.projectlib.memo.Memo memo = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> memos = new java.util.ArrayList<>();
            // Scaled to milliseconds for display only. The database entry above keeps the raw
            // value.
            updateDate *= 1000;
            memo.setDueDate(updateDate);
            memo.setPriority(1);
            memos.add(memo);
            com.pelvomex.officemessenger.projectlib.memo.Memo note = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            note.setKey(noteKey);
            note.setFolderKey(memberKey);
            note.setTitle(title);
            note.setRead(hasFiles);
            note.setDueDate(updateDate);
            if (compress) {
                note.setContent(com.pelvomex.officemessenger.projectlib.AppUtils.stripHtml(com.pelvomex.officemessenger.projectlib.AppUtils.decompressBase64(contents)));
                note.setWriter(com.pelvomex.officemessenger.projectlib.AppUtils.stripHtml(com.pelvomex.officemessenger.projectlib.AppUtils.decompressBase64(contents)));
            } else {
                note.setContent(com.pelvomex.officemessenger.projectlib.AppUtils.stripHtml(contents));
                note.setWriter(com.pelvomex.officemessenger.projectlib.AppUtils.stripHtml(contents));
            }
            memos.add(note);
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> memos2 = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getFolderItems());
            // memos already holds the header and the note, so only memos2 can be empty.
            if (memos.size() != 0 && memos2.size() != 0) {
                String prevKey = com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(memos.get(memos.size() - 1).getDueDate());
                com.pelvomex.officemessenger.projectlib.memo.Memo first = memos2.get(0);
                if (com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(first.getDueDate()).equals(prevKey)) {
                    memos2.remove(0);
                }
            }
            memos.addAll(memos2);
            com.pelvomex.officemessenger.projectlib.SessionState.setFolderItems(memos);
        }
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(tag));
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent(1));
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.RefreshEvent());
        // Tag 0 is the only value that posts NoteSentEvent.
        if (tag == 0) {
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.NoteSentEvent());
        }
    }

    /**
     * Applies a note delta: keys listed in Delete are removed, and InsertOrUpdate entries are
     * written. UpdateDate is stored unscaled, as in handleNoteUpdate.
     */
    private void handleNoteDeltas(app.util.JsonReader reader) {
        long currentVersion = reader.getLong("CurrentVersion");
        reader.getLong("LastVersion");
        app.util.JsonReader deleteReader = reader.getArray("Delete");
        app.util.JsonReader upsertReader = reader.getArray("InsertOrUpdate");
        java.util.ArrayList<Long> deleteKeys = new java.util.ArrayList<>();
        for (int index = 0; index < deleteReader.arrayLength(); index++) {
            deleteKeys.add(deleteReader.getArrayLong(index));
        }
        java.util.ArrayList<com.pelvomex.officemessenger.projectlib.state.OrganizationEntry> entries = new java.util.ArrayList<>();
        for (int i = 0; i < upsertReader.arrayLength(); i++) {
            app.util.JsonReader entryReader = upsertReader.getArrayObject(i);
            long noteKey = entryReader.getLong("NoteKey");
            long memberKey = entryReader.getLong("MemberKey");
            String title = entryReader.getString("Title");
            String contents = entryReader.getString("Contents");
            boolean attachFile = entryReader.getBoolean("AttachFile");
            long updateDate = entryReader.getLong("UpdateDate");
            boolean compress = entryReader.getBoolean("Compress");
            com.pelvomex.officemessenger.projectlib.state.OrganizationEntry entry = new com.pelvomex.officemessenger.projectlib.state.OrganizationEntry();
            entry.setKey(noteKey);
            entry.setParentKey(memberKey);
            entry.setName(title);
            entry.setTitle(contents);
            entry.setVisible(attachFile);
            entry.setSortOrder(updateDate);
            entry.setEnabled(compress);
            entries.add(entry);
        }
        // If the database write fails, FailEvent(false) is posted and neither the stored note
        // version nor localVersion moves.
        if (!com.pelvomex.officemessenger.projectlib.MessengerDatabase.replaceNotes(deleteKeys, entries)) {
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.FailEvent(false));
            return;
        }
        // The version is saved only after the delta has been written. It is kept both in the
        // database and in memory.
        com.pelvomex.officemessenger.projectlib.MessengerDatabase.setNoteVersion(currentVersion);
        this.localVersion.noteVersion = currentVersion;
        this.syncNotes(0);
    }

    /**
     * Works in two steps. The first call sends a 7000 request from fileMaxKey and marks it as
     * sent. Any later call stores fileDeleteVersion and then either continues the initial load
     * (flag 0) or posts a RefreshEvent. The fileSync flag is never cleared here.
     */
    private void requestFileSync(int flag) {
        if (!this.pendingState.fileSync) {
            this.pendingState.fileSync = true;
            app.util.JsonWriter writer = new app.util.JsonWriter();
            writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getSessionId());
            writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getSyncTime());
            writer.put("FileKey", this.localVersion.fileMaxKey);
            writer.put("Count", 100);
            this.sendPacket(7000, writer.toJsonString());
        } else {
            com.pelvomex.officemessenger.projectlib.MessengerDatabase.setFileDeleteVersion(this.pendingState.fileDeleteVersion);
            com.pelvomex.officemessenger.projectlib.SessionState.setMaxFileSize(this.pendingState.fileDeleteVersion);
            if (flag == 0) {
                this.requestInitialData(flag);
            } else {
                de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.RefreshEvent());
            }
        }
    }

    /**
     * Removes a notice locally and from the session list, together with its date header when the
     * header would be left with nothing under it.
     */
    private void handleNoticeDelete(app.util.JsonReader reader) {
        long noticeKey = reader.getLong("NoticeKey");
        long noticeVersion = reader.getLong("NoticeVersion");
        // The notice version is not advanced when the delete fails.
        if (!com.pelvomex.officemessenger.projectlib.MessengerDatabase.deleteFile(noticeKey)) {
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.FailEvent(false));
            return;
        }
        com.pelvomex.officemessenger.projectlib.MessengerDatabase.setNoticeVersion(noticeVersion);
        this.localVersion.noticeVersion = noticeVersion;
        java.util.ArrayList<com.pelvomex.officemessenger.projectlib.model.notice.Notice> notices = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getNotices());
        if (notices.size() > 0) {
            int index = 0;
            // If the key is not found, index ends equal to size. Both branches below are then
            // skipped and the list is unchanged; for example, size 3 gives index 3.
            for (; index < notices.size(); index++) {
                com.pelvomex.officemessenger.projectlib.model.notice.Notice notice = notices.get(index);
                if (noticeKey == notice.getKey()) {
                    break;
                }
            }
            // Also remove the date header when the deleted notice was the only one under it
            if (index == notices.size() - 1) {
                com.pelvomex.officemessenger.projectlib.model.notice.Notice element = notices.get(index - 1);
                if (element.getLevel() == 1) {
                    notices.remove(index);
                    notices.remove(index - 1);
                } else {
                    notices.remove(index);
                }
            } else if (index < notices.size()) {
                com.pelvomex.officemessenger.projectlib.model.notice.Notice element1 = notices.get(index - 1);
                com.pelvomex.officemessenger.projectlib.model.notice.Notice element2 = notices.get(index + 1);
                if (element1.getLevel() == 1 && element2.getLevel() == 1) {
                    notices.remove(index);
                    notices.remove(index - 1);
                } else {
                    notices.remove(index);
                }
            }
            com.pelvomex.officemessenger.projectlib.SessionState.setNotices(notices);
        }
        // A 6002 request is sent only when the session count is positive.
        if (com.pelvomex.officemessenger.projectlib.SessionState.getSessionCount() > 0) {
            app.util.JsonWriter writer = new app.util.JsonWriter();
            writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getSessionId());
            writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getSyncTime());
            this.sendPacket(6002, writer.toJsonString());
        }
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ListUpdateEvent(1));
    }

    /**
     * Sends at most one request per call, in a fixed order. The first call always sends 4000 from
     * messageMaxKey. Later calls catch up reads (4001), then deletes (4002), then received-message
     * deletes (4003). A stage is chosen only while the pending version is ahead of the local one.
     * Each request sends the local version as its starting point and asks for up to 100 items.
     */
    private void requestMessageSync(int flag) {
        if (!this.pendingState.messageSync) {
            this.pendingState.messageSync = true;
            app.util.JsonWriter writer = new app.util.JsonWriter();
            writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getSessionId());
            writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getSyncTime());
            writer.put("LastMessageKey", this.localVersion.messageMaxKey);
            writer.put("Count", 100);
            this.sendPacket(4000, writer.toJsonString());
        } else if (this.pendingState.messageReadVersion > this.localVersion.messageReadVersion) {
            app.util.JsonWriter writer = new app.util.JsonWriter();
            writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getSessionId());
            writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getSyncTime());
            writer.put("MessageReadVersion", this.localVersion.messageReadVersion);
            writer.put("Count", 100);
            this.sendPacket(4001, writer.toJsonString());
        } else if (this.pendingState.messageDeleteVersion > this.localVersion.messageDeleteVersion) {
            app.util.JsonWriter writer = new app.util.JsonWriter();
            writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getSessionId());
            writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getSyncTime());
            writer.put("MessageDeleteVersion", this.localVersion.messageDeleteVersion);
            writer.put("Count", 100);
            this.sendPacket(4002, writer.toJsonString());
        } else if (this.pendingState.messageReceiveDeleteVersion > this.localVersion.messageReceiveDeleteVersion) {
            app.util.JsonWriter writer = new app.util.JsonWriter();
            writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getSessionId());
            writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getSyncTime());
            writer.put("MessageReceiveDeleteVersion", this.localVersion.messageReceiveDeleteVersion);
            writer.put("Count", 100);
            this.sendPacket(4003, writer.toJsonString());
        } else {
            // All stages are caught up at this point. Flag 0 moves on to note sync, and any other
            // flag posts a RefreshEvent. MessageListChangedEvent is posted in both cases.
            if (flag == 0) {
                this.syncNotes(flag);
            } else {
                de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.RefreshEvent());
            }
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent(0));
        }
    }
}
