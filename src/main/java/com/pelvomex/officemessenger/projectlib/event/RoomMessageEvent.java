package com.pelvomex.officemessenger.projectlib.event;

import java.util.ArrayList;

/** A folder's files are to be downloaded one by one (keys, folder name, notification id); file = a normal folder, else a reserved message's. */
public class RoomMessageEvent {
    private final ArrayList<Long> fileKeys;
    private final String text;
    private final int index;
    private final boolean file;

    public RoomMessageEvent(ArrayList<Long> fileKeys, String text, int index, boolean file) {
        this.fileKeys = fileKeys;
        this.text = text;
        this.index = index;
        this.file = file;
    }

    public ArrayList<Long> getFileKeys() {
        return fileKeys;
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
