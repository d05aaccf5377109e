/*
 * Carries either an upload's progress or its completion, depending on which constructor is used.
 * The three-argument form leaves fileName and receivers null, roomKey at 0 and completed false.
 * The five-argument form fixes percent at 100 and sets completed, so a subscriber checks
 * isCompleted before reading the room or receivers.
 */
package com.pelvomex.officemessenger.projectlib.event;

import java.util.ArrayList;

/** Progress (percent) or end (file key, name, room, receivers) of a chat file upload. */
public class MessageSendEvent {
    private final int tag;
    private final int percent;
    private final long fileKey;
    private final String fileName;
    private final long roomKey;
    private final ArrayList<Long> receivers;
    private final boolean completed;

    public MessageSendEvent(int tag, int percent, long fileKey) {
        this.tag = tag;
        this.percent = percent;
        this.fileKey = fileKey;
        this.fileName = null;
        this.roomKey = 0;
        this.receivers = null;
        this.completed = false;
    }

    public MessageSendEvent(int tag, long fileKey, String fileName, long roomKey, ArrayList<Long> receivers) {
        this.tag = tag;
        // A completed upload always reports 100 percent, whatever progress was last sent.
        this.percent = 100;
        this.fileKey = fileKey;
        this.fileName = fileName;
        this.roomKey = roomKey;
        // The caller's list is stored as is, not copied, so later changes to it show through
        // getReceivers.
        this.receivers = receivers;
        this.completed = true;
    }

    public int getTag() {
        return tag;
    }

    public int getPercent() {
        return percent;
    }

    public long getFileKey() {
        return fileKey;
    }

    public String getFileName() {
        return fileName;
    }

    public long getRoomKey() {
        return roomKey;
    }

    public ArrayList<Long> getReceivers() {
        return receivers;
    }

    public boolean isCompleted() {
        return completed;
    }
}
