package com.pelvomex.officemessenger.projectlib.event;

import java.util.List;

/** A folder download was prepared or finished. */
public class ChatRoomEvent2 {
    private final List<Long> fileKeys;
    private final String folderName;
    private final int notificationId;
    private final boolean finished;

    public ChatRoomEvent2(List<Long> fileKeys, String folderName, int notificationId, boolean finished) {
        this.fileKeys = fileKeys;
        this.folderName = folderName;
        this.notificationId = notificationId;
        this.finished = finished;
    }
}
