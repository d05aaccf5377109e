package com.pelvomex.officemessenger.projectlib.event;

/** A long chat text was uploaded for a request; the key the file server gave it. */
public class SendResultEvent {
    private final int requestKey;
    private final long fileKey;

    public SendResultEvent(int requestKey, long fileKey) {
        this.requestKey = requestKey;
        this.fileKey = fileKey;
    }

    public int getRequestKey() {
        return requestKey;
    }

    public long getFileKey() {
        return fileKey;
    }
}
