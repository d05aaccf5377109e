package com.pelvomex.officemessenger.projectlib.event;

/** A file upload finished; the key the file server gave it. */
public class FileUploadedEvent {
    private final long fileKey;
    private final String path;

    public FileUploadedEvent(long fileKey, String path) {
        this.fileKey = fileKey;
        this.path = path;
    }

    public long getFileKey() {
        return fileKey;
    }
}
