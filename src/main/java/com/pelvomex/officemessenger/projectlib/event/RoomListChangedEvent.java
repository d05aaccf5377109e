package com.pelvomex.officemessenger.projectlib.event;

/** A room was renamed, muted or read. */
public class RoomListChangedEvent {
    private final long roomKey;

    public RoomListChangedEvent(long roomKey) {
        this.roomKey = roomKey;
    }

    public long getRoomKey() {
        return roomKey;
    }
}
