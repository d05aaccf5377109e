package com.pelvomex.officemessenger.projectlib.event;

/** A file download finished. */
public class FileDownloadedEvent {
    private final long fileKey;
    private final String path;

    public FileDownloadedEvent(long fileKey, String path) {
        this.fileKey = fileKey;
        this.path = path;
    }
}
