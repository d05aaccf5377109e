package com.pelvomex.officemessenger.projectlib.event;

/** A message list changed: positive (or the request tag) when items came, 0 when nothing came, -1 at the end. */
public class MessageListChangedEvent {
    private final long requestId;

    public MessageListChangedEvent(long requestId) {
        this.requestId = requestId;
    }

    public long getRequestId() {
        return requestId;
    }
}
