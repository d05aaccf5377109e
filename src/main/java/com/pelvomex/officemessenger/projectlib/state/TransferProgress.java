package com.pelvomex.officemessenger.projectlib.state;

/**
 * No setter checks its input or updates another field, so bytesDone, bytesLeft, bytesTotal and the
 * chunk values agree only if the caller sets each one. Every count starts at zero and completed at
 * false.
 */
public class TransferProgress {
    private long fileSize = 0;
    private long bytesDone = 0;
    private long bytesLeft = 0;
    private long bytesTotal = 0;
    private long chunkSize = 0;
    private long chunkCount = 0;
    private boolean completed = false;

    public void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setBytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public void setChunkCount(long chunkCount) {
        this.chunkCount = chunkCount;
    }

    public void setBytesLeft(long bytesLeft) {
        this.bytesLeft = bytesLeft;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isCompleted() {
        return completed;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public long getBytesDone() {
        return bytesDone;
    }

    public long getChunkCount() {
        return chunkCount;
    }

    public long getBytesLeft() {
        return bytesLeft;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setRoomMemberKey(long roomMemberKey) {
        this.fileSize = roomMemberKey;
    }

    public void setMemberKey(long memberKey) {
        this.bytesDone = memberKey;
    }

    public void setRoomKey(long roomKey) {
        this.bytesLeft = roomKey;
    }

    public void setChatKey(long chatKey) {
        this.chunkSize = chatKey;
    }

    public void setNotify(boolean notify) {
        this.completed = notify;
    }
}
