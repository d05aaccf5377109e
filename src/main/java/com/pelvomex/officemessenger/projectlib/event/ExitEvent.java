package com.pelvomex.officemessenger.projectlib.event;

/** Result of a note request: a positive tag or count, 0 when nothing came, -1 at the end. */
public class ExitEvent {
    private final long result;

    public ExitEvent(long result) {
        this.result = result;
    }

    public long getResult() {
        return result;
    }
}
