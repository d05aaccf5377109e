package com.pelvomex.officemessenger.projectlib.event;

/** A page of room history (3202) was stored: the room, how many chats and the paging direction. */
public class ChatProgressEvent {
    private final long roomKey;
    private final int chatCount;
    private final String direction;

    public ChatProgressEvent(long roomKey, int chatCount, String direction) {
        this.roomKey = roomKey;
        this.chatCount = chatCount;
        this.direction = direction;
    }

    public long getRoomKey() {
        return roomKey;
    }

    public int getChatCount() {
        return chatCount;
    }

    public String getDirection() {
        return direction;
    }
}
