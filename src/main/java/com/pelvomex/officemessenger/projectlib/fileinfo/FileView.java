/*
 * Mutable record for one file entry in a chat: its own key, parent file key, member key, chat key,
 * name, path, extension, size, send date and a progress percentage. Setters assign fields directly
 * without validation, and toString prints every field except the child key list.
 */
package com.pelvomex.officemessenger.projectlib.fileinfo;

import java.util.List;

public class FileView {
    private long m_nFileKey = 0;
    /**
     * Set only through setParentFileKey and read nowhere here except toString.
     */
    private long m_nPFileKey = 0;
    private long m_nMemberKey = 0;
    /**
     * Holds the chat key, and setChatKey and getChatKey are its only accessors besides toString.
     */
    private long m_nKey = 0;
    /**
     * Has no setter or getter, so it stays empty and is visible only in toString.
     */
    private String m_strType = "";
    private String m_strFileName = "";
    private String m_strFilePath = "";
    private String m_strExtension = "";
    private long m_nFileSize = 0;
    private long m_nSendDate = 0;
    /**
     * Defaults to true. setFile and setIsFile both write this same flag, so either one works.
     */
    private boolean m_bFile = true;
    private boolean m_bRequest = false;
    /**
     * Stored as given, and nothing here limits it to 0 through 100.
     */
    private int m_nPercent = 0;
    /**
     * Null until setChildKeys is called. The list reference is stored and returned as is, so a
     * caller's changes to that list show through this object.
     */
    private List<Long> m_nChildKeys= null;
    public void setFileKey(long fileKey){
        this.m_nFileKey = fileKey;
    }

    public void setMemberKey(long memberKey){
        this.m_nMemberKey = memberKey;
    }

    public void setParentFileKey(long parentKey){
        this.m_nPFileKey = parentKey;
    }

    public void setChatKey(long chatKey) {
        m_nKey = chatKey;
    }

    public long getChatKey() {
        return m_nKey;
    }

    public long getFileKey() {
        return m_nFileKey;
    }


    public long getFileSize() {
        return m_nFileSize;
    }

    public long getMemberKey() {
        return m_nMemberKey;
    }

    public int getPercent() {
        return m_nPercent;
    }

    public List<Long> getChildKeys() {
        return m_nChildKeys;
    }

    public long getSendDate() {
        return m_nSendDate;
    }

    public boolean isFile() {
        return m_bFile;
    }

    public boolean isRequest() {
        return m_bRequest;
    }

    @Override
    public String toString() {
        return "FileView{" +
                "m_nFileKey=" + m_nFileKey +
                ", m_nPFileKey=" + m_nPFileKey +
                ", m_nMemberKey=" + m_nMemberKey +
                ", m_nKey=" + m_nKey +
                ", m_strType='" + m_strType + '\'' +
                ", m_strFileName='" + m_strFileName + '\'' +
                ", m_strFilePath='" + m_strFilePath + '\'' +
                ", m_strExtension='" + m_strExtension + '\'' +
                ", m_nFileSize=" + m_nFileSize +
                ", m_nSendDate=" + m_nSendDate +
                ", m_bFile=" + m_bFile +
                ", m_bRequest=" + m_bRequest +
                ", m_nPercent=" + m_nPercent +
                '}';
    }

    public void setChildKeys(List<Long> keys) {
        this.m_nChildKeys = keys;
    }

    public void setFileName(String name) {
        this.m_strFileName = name;
    }

    public String getFileName() {
        return m_strFileName;
    }

    public String getFilePath() {
        return m_strFilePath;
    }

    public void setSendDate(long date) {
        this.m_nSendDate = date;
    }


    public String getExtension() {
        return m_strExtension;
    }

    public void setFileSize(long size) {
        this.m_nFileSize = size;
    }

    public void setFilePath(String path) {
        this.m_strFilePath = path;
    }

    public void setExtension(String extension) {
        this.m_strExtension = extension;
    }



    public void setRequest(boolean request) {
        this.m_bRequest = request;
    }

    public void setFile(boolean file) {
        this.m_bFile = file;
    }

    public void setPercent(int percent) {
        this.m_nPercent = percent;
    }

    public void setIsFile(boolean file) {
        m_bFile = file;
    }
}
