/*
 * Holds one chat row as a plain mutable bean: every field starts at a fixed default (0, empty
 * text, no file, all flags false) and changes only through its setters, which do no checks.
 * Several getters are aliases for the same field, so code may read the key, text, emoticon key or
 * send time under different names and always get one value. The view type, display flags and
 * send-state flags are stored independently; only isPending derives anything, and only from the
 * view type.
 */
package com.pelvomex.officemessenger.projectlib.model.chat;

import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;

/**
 * One row of a chat room's message list: a stored chat (TB_Chat) as MessengerDatabase reads it,
 * a date or last-read row, or a file still being sent. The view type picks the row view in
 * ChatMessageAdapter (0 date, 1 last read, 2 invite, 3/4 leave, 5/6 text, 7/8 long chat, 9/10 file,
 * 11/12 image, 13/14 video, 15 sending); the sub type is the chat's LogType. Times are in
 * milliseconds.
 */
public class ChatMessage {

    /**
     * Returned by getChatKey, getId and getSequence alike; 0 until set.
     */
    private long chatKey = 0;
    private long roomKey = 0;
    private long senderKey = 0;
    private int logType = 0;
    /**
     * Starts as an empty string, so a row never given text returns "" from all three text getters;
     * setText stores whatever it is given, null included.
     */
    private String text = "";
    private long emoticonKey = 0;
    /**
     * Read by four getters that all return this one value.
     */
    private long sendDate = 0;
    private int viewType = 0;
    private int localId = 0;
    /**
     * Shared by getFile/getFileInfo and setFile/setFileInfo, so whichever setter ran last decides
     * the value.
     */
    private FileView file = null;
    /**
     * Display flags only; nothing in this class ties them to the view type or to each other.
     */
    private boolean showDate = false;
    private boolean showName = false;
    private boolean showProfile = false;
    private boolean showTime = false;
    private boolean showMiddleGap = false;
    /**
     * Neither send-state flag changes isPending, which reads only the view type.
     */
    private boolean failed = false;
    private boolean sendStopped = false;
    private boolean resendRequested = false;

    public ChatMessage() {
    }

    public long getChatKey() { return chatKey; }
    public long getId() { return chatKey; }
    public long getSequence() { return chatKey; }
    public void setChatKey(long chatKey) { this.chatKey = chatKey; }

    public long getRoomKey() { return roomKey; }
    public void setRoomKey(long roomKey) { this.roomKey = roomKey; }

    public long getSenderKey() { return senderKey; }
    public void setSenderKey(long senderKey) { this.senderKey = senderKey; }

    /** The chat's LogType. */
    public int getLogType() { return logType; }
    public void setLogType(int logType) { this.logType = logType; }

    public String getText() { return text; }
    public String getBody() { return text; }
    public String getContents() { return text; }
    public void setText(String text) { this.text = text; }

    public long getEmoticonKey() { return emoticonKey; }
    public long getEmoticonId() { return emoticonKey; }
    public void setEmoticonKey(long emoticonKey) { this.emoticonKey = emoticonKey; }

    public long getSendDate() { return sendDate; }
    public long getSendTime() { return sendDate; }
    public long getTime() { return sendDate; }
    public long getTimestamp() { return sendDate; }
    public void setSendDate(long sendDate) { this.sendDate = sendDate; }

    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }

    /** A row still being sent (view type 15) carries the tag of its upload. */
    public boolean isPending() { return viewType == 15; }
    public int getLocalId() { return localId; }
    public void setLocalId(int localId) { this.localId = localId; }

    public FileView getFile() { return file; }
    public void setFile(FileView file) { this.file = file; }
    public FileView getFileInfo() { return file; }
    public void setFileInfo(FileView fileInfo) { this.file = fileInfo; }

    public boolean isShowDate() { return showDate; }
    public void setShowDate(boolean showDate) { this.showDate = showDate; }
    public boolean isShowName() { return showName; }
    public void setShowName(boolean showName) { this.showName = showName; }
    public boolean isShowProfile() { return showProfile; }
    public void setShowProfile(boolean showProfile) { this.showProfile = showProfile; }
    public boolean isShowTime() { return showTime; }
    public void setShowTime(boolean showTime) { this.showTime = showTime; }
    public boolean isShowMiddleGap() { return showMiddleGap; }
    public void setShowMiddleGap(boolean showMiddleGap) { this.showMiddleGap = showMiddleGap; }

    public boolean isFailed() { return failed; }
    public void setFailed(boolean failed) { this.failed = failed; }
    public boolean isSendStopped() { return sendStopped; }
    public void setSendStopped(boolean sendStopped) { this.sendStopped = sendStopped; }
    public void setResendRequested(boolean resendRequested) { this.resendRequested = resendRequested; }
}
