package com.pelvomex.officemessenger.projectlib.event;

/** A chat image finished downloading; its key is the image's file key. */
public class ChatImageEvent {
    private final long fileKey;

    public ChatImageEvent(long fileKey) {
        this.fileKey = fileKey;
    }

    public long getFileKey() {
        return fileKey;
    }
}
