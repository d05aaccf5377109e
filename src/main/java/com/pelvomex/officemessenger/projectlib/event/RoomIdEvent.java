package com.pelvomex.officemessenger.projectlib.event;

/** A room was created or its members changed. */
public class RoomIdEvent {
    private final long roomKey;

    public RoomIdEvent(long roomKey) {
        this.roomKey = roomKey;
    }

    public long getRoomKey() {
        return roomKey;
    }
}
