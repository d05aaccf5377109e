/*
 * Holds one chat message: sender, send date, raw content and a separate plain text field, status
 * flags, a stored read count, and lists of readers, unread members, attachments and recipient
 * member keys. Each list is created once and never replaced, and its getter hands out the live
 * list, so callers and the add methods edit the same storage. getHtmlText turns the raw content
 * into HTML on demand.
 */
package com.pelvomex.officemessenger.projectlib.message;

import com.pelvomex.officemessenger.projectlib.TextUtil;

import java.util.ArrayList;

/**
 * Message state is held as plain fields. The read count is stored separately from the
 * reader lists and is never computed from them.
 */
public class MessageItem {
    private final ArrayList<ReadReceipt> readers = new ArrayList<>();
    private final ArrayList<ReadReceipt> unreadMembers = new ArrayList<>();
    /**
     * Attachments are held as ReadReceipt objects, the same type used for reader entries.
     */
    private final ArrayList<ReadReceipt> attachments = new ArrayList<>();
    private final ArrayList<Long> receiveMemberKeys = new ArrayList<>();
    private long key = 0;
    private long senderKey = 0;
    private String content = "";
    /**
     * Separate from the attachments list, and setting one does not change the other.
     */
    private boolean attachFile = false;
    /**
     * Has no getter and only decides whether getHtmlText decodes content first.
     */
    private boolean encoded = false;
    private boolean bookmarked = false;
    /**
     * Independent of important, and each flag has its own setter and getter.
     */
    private boolean markedImportant = false;
    /**
     * Separate from content: getText returns this field unchanged, while getHtmlText reads only
     * content.
     */
    private String text = "";
    private long sendDate = 0;
    private boolean important = false;
    private boolean expanded = false;
    private boolean reserved = false;
    private int readCount = 0;
    private int viewType = 0;

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public long getSenderKey() {
        return senderKey;
    }

    public void setMarkedImportant(boolean markedImportant) {
        this.markedImportant = markedImportant;
    }

    public ArrayList<Long> getReceiveMemberKeys() {
        return receiveMemberKeys;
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

    public int getViewType() {
        return viewType;
    }

    public boolean isAttachFile() {
        return attachFile;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public boolean isMarkedImportant() {
        return markedImportant;
    }

    public boolean isImportant() {
        return important;
    }

    public boolean isReserved() {
        return reserved;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setSenderKey(long senderKey) {
        this.senderKey = senderKey;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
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


    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Uses the same conversion as memo content. It decodes when encoded is set and returns the
     * text as is if it already contains HTML tags; otherwise it replaces every newline with <br>,
     * so two lines come back joined by one <br>.
     */
    public String getHtmlText() {
        String s;
        if (encoded) {
            s = TextUtil.decompressBase64(content);
        } else {
            s = this.content;
        }
        if (TextUtil.containsHtmlTags(s)) {
            return s;
        } else {
            return s.replaceAll("\n", "<br>");
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    /**
     * Appends without checking for an existing entry for the same user, so one user can appear
     * more than once.
     */
    public void addReader(final ReadReceipt r) {
        this.readers.add(r);
    }

    public void addUnreadMember(final ReadReceipt r) {
        this.unreadMembers.add(r);
    }

    public ArrayList<ReadReceipt> getAttachments() {
        return attachments;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAttachFile(boolean attachFile) {
        this.attachFile = attachFile;
    }

    public void addAttachment(ReadReceipt f) {
        this.attachments.add(f);
    }

    /**
     * Appends every key in order and keeps duplicates. A null list makes addAll throw
     * NullPointerException.
     */
    public void addReceiveMemberKeys(ArrayList<Long> keys) {
        this.receiveMemberKeys.addAll(keys);
    }
}
