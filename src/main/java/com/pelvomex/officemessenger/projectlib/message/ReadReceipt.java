/*
 * Records one user's read state for a message: the user key, whether it was read, and the read
 * time. All three start at zero or false and are set independently.
 */
package com.pelvomex.officemessenger.projectlib.message;

public class ReadReceipt {

    private long userKey = 0;
    private boolean read = false;
    private long readTime = 0;

    public long getUserKey() {
        return userKey;
    }

    public long getReadTime() {
        return readTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setUserKey(long userKey) {
        this.userKey = userKey;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
