package com.pelvomex.officemessenger.projectlib.event;

import java.util.ArrayList;

/** Asks the main screen to send a text or file to several rooms. */
public class RoomMessageEvent {
    private final ArrayList<Long> roomKeys;
    private final String text;
    private final int index;
    private final boolean file;

    public RoomMessageEvent(ArrayList<Long> roomKeys, String text, int index, boolean file) {
        this.roomKeys = roomKeys;
        this.text = text;
        this.index = index;
        this.file = file;
    }

    public ArrayList<Long> getRoomKeys() {
        return roomKeys;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public boolean isFile() {
        return file;
    }
}
