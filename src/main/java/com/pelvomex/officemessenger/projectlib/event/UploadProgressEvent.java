/*
 * Immutable event holding a single upload progress value in percent, fixed at construction.
 */
package com.pelvomex.officemessenger.projectlib.event;

/** Upload progress in percent. */
public class UploadProgressEvent {
    private final int percent;

    public UploadProgressEvent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
