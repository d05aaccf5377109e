package com.pelvomex.officemessenger.projectlib.event;

/** Room list or room images changed; key of the room or file concerned, 0 for all. */
public class ChatRoomEvent {
    private final long key;

    public ChatRoomEvent(long key) {
        this.key = key;
    }
}
