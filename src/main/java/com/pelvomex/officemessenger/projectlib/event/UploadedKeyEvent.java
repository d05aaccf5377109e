package com.pelvomex.officemessenger.projectlib.event;

/** A file was forwarded; the key of the copy. */
public class UploadedKeyEvent {
    private final long fileKey;
    private final int targetId;

    public UploadedKeyEvent(long fileKey, int targetId) {
        this.fileKey = fileKey;
        this.targetId = targetId;
    }

    public long getFileKey() {
        return fileKey;
    }
}
