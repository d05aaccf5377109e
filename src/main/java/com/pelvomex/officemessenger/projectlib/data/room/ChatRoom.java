/*
 * Plain holder for one chat room and its last chat, filled through setters and read through
 * getters. Several getters are aliases over one field. synced backs four getters and two setters,
 * notify backs five getters (two of them negated), roomName backs three and profile backs two.
 * Each field starts at zero, false or an empty string, except notify, which starts true, so a room
 * never given a value reads as not muted.
 */
package com.pelvomex.officemessenger.projectlib.data.room;

/**
 * A chat room as MessengerDatabase reads it: the TB_Room row with the room's last chat
 * (TB_RoomInfo). Room type 2 is a secret room; LogType of the last chat is its type.
 */
public class ChatRoom {

    private long roomKey = 0;
    private int roomType = 0;
    private boolean group = false;
    /**
     * Read by isSynced, isJoined, isExpanded and isAllLoaded, and written by setSynced and
     * setActive, so all six act on the same value.
     */
    private boolean synced = false;
    /**
     * isAlarmOff and isMuted return the negation of this field, so setNotify(false) makes them
     * true while the other three read false.
     */
    private boolean notify = true;
    private int unreadCount = 0;
    /**
     * Starts empty rather than null, so the name getters return null only after setRoomName(null).
     */
    private String roomName = "";
    private boolean profile = false;
    private long createDate = 0;
    private long refKey = 0;
    private long senderKey = 0;
    private int type = 0;
    private String lastChat = "";
    private long emoticonKey = 0;
    private long lastChatTime = 0;

    public long getRoomKey() { return roomKey; }
    public void setRoomKey(long roomKey) { this.roomKey = roomKey; }

    public int getRoomType() { return roomType; }
    public void setRoomType(int roomType) { this.roomType = roomType; }

    public boolean isGroup() { return group; }
    public void setGroup(boolean group) { this.group = group; }

    /** The room's whole chat history is stored locally. */
    public boolean isSynced() { return synced; }
    public boolean isJoined() { return synced; }
    public boolean isExpanded() { return synced; }
    public boolean isAllLoaded() { return synced; }
    public void setSynced(boolean synced) { this.synced = synced; }
    /**
     * Writes the same field as setSynced, so whichever of the two runs last decides what the four
     * getters return.
     */
    public void setActive(boolean active) { this.synced = active; }

    public boolean isNotifyOn() { return notify; }
    public boolean isAlarmOn() { return notify; }
    public boolean isAlarmEnabled() { return notify; }
    public boolean isAlarmOff() { return !notify; }
    public boolean isMuted() { return !notify; }
    public void setNotify(boolean notify) { this.notify = notify; }

    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }

    public String getRoomName() { return roomName; }
    public String getTitle() { return roomName; }
    public String getName() { return roomName; }
    public void setRoomName(String roomName) { this.roomName = roomName; }

    public boolean hasPhoto() { return profile; }
    public boolean hasProfileImage() { return profile; }
    public void setProfile(boolean profile) { this.profile = profile; }

    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }

    /** The key of the last chat. */
    public long getRefKey() { return refKey; }
    public void setRefKey(long refKey) { this.refKey = refKey; }

    public long getSenderKey() { return senderKey; }
    public void setSenderKey(long senderKey) { this.senderKey = senderKey; }

    /** The LogType of the last chat. */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public String getLastChat() { return lastChat; }
    public void setLastChat(String lastChat) { this.lastChat = lastChat; }

    public long getEmoticonKey() { return emoticonKey; }
    public void setEmoticonKey(long emoticonKey) { this.emoticonKey = emoticonKey; }

    /** In milliseconds; the creation time when the room has no chat yet. */
    public long getLastChatTime() { return lastChatTime; }
    public void setLastChatTime(long lastChatTime) { this.lastChatTime = lastChatTime; }
}
