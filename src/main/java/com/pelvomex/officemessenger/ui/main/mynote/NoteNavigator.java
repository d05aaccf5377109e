package com.pelvomex.officemessenger.ui.main.mynote;

import com.pelvomex.officemessenger.socket.SocketService;

import java.util.ArrayList;

/**
 * The note screens' requests, each sent through the running SocketService. Before the service has
 * been created the request is dropped, as SocketService itself does while it is not connected.
 */
class NoteNavigator {

    // First page of the note list (5001)
    static void requestNoteList() {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.requestNoteList();
    }

    // First page of the notes matching the text (5002)
    static void searchNotes(String searchText) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.searchNotes(searchText);
    }

    // One note with its files (5103)
    static void requestNote(long noteKey) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.requestNoteDetail(noteKey);
    }

    // Deletes a note, its files too when it has any (5104)
    static void deleteNote(long noteKey, boolean hasFile) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.deleteNote(noteKey, hasFile);
    }

    // A new note with the uploaded file ids (5100)
    static void sendNote(String title, String contents, ArrayList<Long> fileIds, int requestId) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.sendNote(title, contents, fileIds, requestId);
    }

    // Replaces a note's title, contents and files (5102)
    static void forwardNote(long noteKey, String title, String contents, ArrayList<Long> fileIds, int requestId) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.sendNoteUpdate(noteKey, title, contents, fileIds, requestId);
    }

    // Uploads one attachment; its id comes back with the request id in FileUploadedEvent
    static void uploadFile(String path, int requestId) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.uploadFile(path, requestId);
    }
}
