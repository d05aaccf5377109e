package com.pelvomex.officemessenger.projectlib.event;

/** A file download finished; subscribers of ChatImageEvent hear it too, keyed by the file key. */
public class FileDownloadedEvent extends ChatImageEvent {
    private final String path;

    public FileDownloadedEvent(long fileKey, String path) {
        super(fileKey);
        this.path = path;
    }
}
