package com.pelvomex.officemessenger.ui.main.message;

import app.draft.SearchRequest;

import com.pelvomex.officemessenger.socket.SocketService;

import java.io.FileInputStream;

/**
 * The composer's requests, each sent through the running SocketService: "send" ones go out now,
 * "reserve" ones belong to a message scheduled with reserveAt. Each upload or forward carries the
 * request id that comes back in its upload event. Before the service has been created the request
 * is dropped, as SocketService itself does while it is not connected.
 */
class MessageHelper {

    // The message itself (4100)
    static void sendMessage(SearchRequest request) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.sendMessage(request);
    }

    // A reserved message (4201)
    static void reserveMessage(SearchRequest request) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.reserveMessage(request);
    }

    // Uploads a local file for a message
    static void sendFile(String path, int requestId) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.uploadFile(path, requestId);
    }

    // Uploads a local file for a reserved message
    static void reserveFile(String path, int requestId) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.uploadReserveFile(path, requestId);
    }

    // Uploads a shared stream for a message
    static void sendStream(FileInputStream stream, String name, long length, int requestId) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.uploadStreamFile(stream, name, length, requestId);
    }

    // Uploads a shared stream for a reserved message
    static void reserveStream(FileInputStream stream, String name, long length, int requestId) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.uploadReserveStream(stream, name, length, requestId);
    }

    // Forwards a file already on the server
    static void sendFileKey(long fileKey, int requestId) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.forwardFile(fileKey, requestId);
    }

    // Forwards a file already on the server to a reserved message
    static void reserveFileKey(long fileKey, int requestId) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.forwardReserveFile(fileKey, requestId);
    }

    // Asks the server whether the reservation time is accepted (4200); answered by ReserveResultEvent
    static void reserveAt(long reserveTime, int requestId) {
        SocketService service = SocketService.getInstance();
        if (service == null) return;
        service.requestReserveTimeCheck(reserveTime, requestId);
    }
}
