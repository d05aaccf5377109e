package com.pelvomex.officemessenger.projectlib.event;

/** An upload ended without a result (disk full or expired). */
public class UploadFinishedEvent {
    private final int tag;

    public UploadFinishedEvent(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
