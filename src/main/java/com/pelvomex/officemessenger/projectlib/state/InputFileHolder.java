/*
 * Holds an input file stream together with its length and name. setStream also marks the holder as
 * opened, and the other setters only store their values.
 */
package com.pelvomex.officemessenger.projectlib.state;


import java.io.FileInputStream;
import app.util.AppUtils;

public class InputFileHolder {
    private FileInputStream stream;
    private long length;
    private String name;
    private boolean opened = false;

    public void setStream(FileInputStream stream) {
        this.stream = stream;
        // opened becomes true even when the stream passed in is null.
        opened = true;
    }

    /**
     * With no name set, each call returns a string built from AppUtils.getRandomNumber, and that
     * string is never saved into name.
     */
    public String getName() {
        return name == null ? String.valueOf(AppUtils.getRandomNumber()) : name;
    }

    public FileInputStream getStream() {
        return stream;
    }

    public boolean isOpened() {
        return opened;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setName(String name) {
        this.name = name;
    }
}
