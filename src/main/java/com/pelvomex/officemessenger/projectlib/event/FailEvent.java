package com.pelvomex.officemessenger.projectlib.event;

/** End of the log-in sync (success) or a failed server or database step. */
public class FailEvent {
    private final boolean success;
    private final String message;

    public FailEvent(boolean success) {
        this(success, null);
    }

    public FailEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
