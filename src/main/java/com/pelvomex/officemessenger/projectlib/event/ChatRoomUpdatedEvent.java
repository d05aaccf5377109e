package com.pelvomex.officemessenger.projectlib.event;

/** A room got a new chat. */
public class ChatRoomUpdatedEvent {
    private final long roomKey;

    public ChatRoomUpdatedEvent(long roomKey) {
        this.roomKey = roomKey;
    }
}
