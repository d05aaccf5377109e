package com.pelvomex.officemessenger.projectlib.message;

import com.pelvomex.officemessenger.projectlib.TextUtil;

import java.util.ArrayList;

/**
 * Message state is held as plain fields. Read and unread counts are stored separately from the
 * reader lists and are never computed from them.
 */
public class MessageItem {
    private final ArrayList<ReadReceipt> readers = new ArrayList<>();
    private final ArrayList<ReadReceipt> unreadMembers = new ArrayList<>();
    private final ArrayList<ReadReceipt> attachments = new ArrayList<>();
    private final ArrayList<Long> memberKeys = new ArrayList<>();
    private long key = 0;
    private long roomKey = 0;
    private String content = "";
    private boolean urgent = false;
    private boolean encoded = false;
    private boolean pinned = false;
    private boolean deleted = false;
    private String text = "";
    private long sendDate = 0;
    private boolean important = false;
    private boolean archived = false;
    private boolean draft = false;
    private int readCount = 0;
    private int unreadCount = 0;

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public long getRoomKey() {
        return roomKey;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Returns the message's own list, so changes made by the caller alter this message.
     */
    public ArrayList<Long> getMemberKeys() {
        return memberKeys;
    }

    public ArrayList<ReadReceipt> getReaders() {
        return readers;
    }

    public ArrayList<ReadReceipt> getUnreadMembers() {
        return unreadMembers;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getText() {
        return text;
    }

    public long getSendDate() {
        return sendDate;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isImportant() {
        return important;
    }

    public boolean isDraft() {
        return draft;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setRoomKey(long roomKey) {
        this.roomKey = roomKey;
    }

    public void setPinned(boolean pin) {
        this.pinned = pin;
    }

    public void setEncoded(boolean encoded) {
        this.encoded = encoded;
    }

    public long getKey() {
        return key;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }


    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Builds HTML from content, not from text. Content is decoded first so the tag check sees the
     * real string.
     */
    public String getHtmlText() {
        String s;
        // setEncoded and setContent are separate calls, so the flag must match the content passed
        // in.
        if (encoded) {
            s = TextUtil.decompressBase64(content);
        } else {
            s = this.content;
        }
        if (TextUtil.containsHtmlTags(s)) {
            return s;
        } else {
            // Plain text gets HTML line breaks. For example, "a\nb" becomes "a<br>b". Only "\n" is
            // replaced, so a "\r" before it is kept.
            return s.replaceAll("\n", "<br>");
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    public void addReader(final ReadReceipt r) {
        this.readers.add(r);
    }

    public void addUnreadMember(final ReadReceipt r) {
        this.unreadMembers.add(r);
    }

    public ArrayList<ReadReceipt> getAttachments() {
        return attachments;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public void addAttachment(ReadReceipt f) {
        this.attachments.add(f);
    }

    /**
     * Appends to the existing keys without replacing or removing duplicates. Passing null throws
     * NullPointerException.
     */
    public void addMemberKeys(ArrayList<Long> keys) {
        this.memberKeys.addAll(keys);
    }
}
