/*
 * Mutable memo record whose content may be stored in an encoded form, marked by the encoded flag,
 * and converted to HTML each time getHtmlContent is called.
 */
package com.pelvomex.officemessenger.projectlib.memo;

import com.pelvomex.officemessenger.projectlib.TextUtil;

public class Memo {

    private long key = 0;
    private long folderKey = 0;
    private String title = "";
    private String content = "";
    private boolean read = false;
    /**
     * Must match how content was stored, because getHtmlContent relies on this flag without
     * inspecting the text.
     */
    private boolean encoded = false;
    private String writer = "";
    private long dueDate = 0;
    private int priority = 0;

    public void setFolderKey(long folderKey) {
        this.folderKey = folderKey;
    }

    public long getKey() {
        return key;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public long getDueDate() {
        return dueDate;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Decoding happens at read time, so setEncoded and setContent may be called in either order.
     * If the resulting text already contains HTML tags it comes back unchanged; otherwise each
     * newline becomes <br>, so a, newline, b returns as a<br>b.
     */
    public String getHtmlContent() {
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

    public void setKey(long key) {
        this.key = key;
    }

    public String getWriter() {
        return writer;
    }

    public void setEncoded(boolean encoded) {
        this.encoded = encoded;
    }

    public void setDueDate(long dueDate) {

        this.dueDate = dueDate;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
