/*
 * Immutable record linking a request key to the room created for it and to that room's type, so
 * the requester can match the answer to its request.
 */
package com.pelvomex.officemessenger.projectlib.event;

/** A room was created for a request (3100/3110). */
public class RoomUpdatedEvent {
    private final int requestKey;
    private final long roomKey;
    private final int roomType;

    public RoomUpdatedEvent(int requestKey, long roomKey, int roomType) {
        this.requestKey = requestKey;
        this.roomKey = roomKey;
        this.roomType = roomType;
    }

    public int getRequestKey() {
        return requestKey;
    }

    public long getRoomKey() {
        return roomKey;
    }

    public int getRoomType() {
        return roomType;
    }
}
