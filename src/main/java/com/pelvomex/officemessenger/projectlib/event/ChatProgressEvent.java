package com.pelvomex.officemessenger.projectlib.event;

/** A page of room history (3202) was stored: the room, how many chats and the paging direction. */
public class ChatProgressEvent {
    private final long roomKey;
    private final int bytes;
    private final String status;

    public ChatProgressEvent(long roomKey, int bytes, String status) {
        this.roomKey = roomKey;
        this.bytes = bytes;
        this.status = status;
    }

    public long getRoomKey() {
        return roomKey;
    }

    public int getBytes() {
        return bytes;
    }

    public String getStatus() {
        return status;
    }
}
