/*
 * Immutable record of one bookmark change, set once in the constructor and read through getters.
 */
package com.pelvomex.officemessenger.projectlib.event;

/** A message bookmark was set or cleared on the server (4300 received, 4301 sent). */
public class BookmarkChangedEvent {
    private final long messageKey;
    /**
     * The new bookmark state: true when the bookmark was set, false when it was cleared.
     */
    private final boolean checked;
    private final boolean received;

    public BookmarkChangedEvent(long messageKey, boolean checked, boolean received) {
        this.messageKey = messageKey;
        this.checked = checked;
        this.received = received;
    }

    public long getMessageKey() {
        return messageKey;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isReceived() {
        return received;
    }
}
