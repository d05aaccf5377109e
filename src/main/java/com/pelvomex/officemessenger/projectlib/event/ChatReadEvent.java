/*
 * Immutable record of a read mark, holding the room, member and chat keys given to the
 * constructor.
 */
package com.pelvomex.officemessenger.projectlib.event;

/** A room member read up to a chat (3212). */
public class ChatReadEvent {
    private final long roomKey;
    private final long memberKey;
    /**
     * The chat up to which the member has read in that room.
     */
    private final long chatKey;

    public ChatReadEvent(long roomKey, long memberKey, long chatKey) {
        this.roomKey = roomKey;
        this.memberKey = memberKey;
        this.chatKey = chatKey;
    }

    public long getRoomKey() {
        return roomKey;
    }

    public long getMemberKey() {
        return memberKey;
    }

    public long getChatKey() {
        return chatKey;
    }
}
