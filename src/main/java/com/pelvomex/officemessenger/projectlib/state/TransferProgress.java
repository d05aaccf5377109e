package com.pelvomex.officemessenger.projectlib.state;

/**
 * No setter checks its input or updates another field, so memberKey, roomKey, firstChatKey and the
 * other chat keys agree only if the caller sets each one. Every key starts at zero and inMember at
 * false.
 */
public class TransferProgress {
    private long roomMemberKey = 0;
    private long memberKey = 0;
    private long roomKey = 0;
    private long firstChatKey = 0;
    private long lastChatKey = 0;
    private long outChatKey = 0;
    private boolean inMember = false;

    public void setFirstChatKey(long firstChatKey) {
        this.firstChatKey = firstChatKey;
    }

    public void setLastChatKey(long lastChatKey) {
        this.lastChatKey = lastChatKey;
    }

    public void setMemberKey(long memberKey) {
        this.memberKey = memberKey;
    }

    public void setOutChatKey(long outChatKey) {
        this.outChatKey = outChatKey;
    }

    public void setRoomKey(long roomKey) {
        this.roomKey = roomKey;
    }

    public void setRoomMemberKey(long roomMemberKey) {
        this.roomMemberKey = roomMemberKey;
    }

    public boolean isInMember() {
        return inMember;
    }

    public long getFirstChatKey() {
        return firstChatKey;
    }

    public long getLastChatKey() {
        return lastChatKey;
    }

    public long getMemberKey() {
        return memberKey;
    }

    public long getOutChatKey() {
        return outChatKey;
    }

    public long getRoomKey() {
        return roomKey;
    }

    public long getRoomMemberKey() {
        return roomMemberKey;
    }

    public void setInMember(boolean inMember) {
        this.inMember = inMember;
    }
}
