package com.pelvomex.officemessenger.projectlib.event;

/** Asks screens to act on a finished server step; the code names the step (e.g. 2100 my lists, 2900 presence). */
public class ActionEvent {
    private final int code;

    public ActionEvent() {
        this(0);
    }

    public ActionEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
