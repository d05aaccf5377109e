package com.pelvomex.officemessenger.projectlib.state;

/**
 * One TB_Chat row (a chat or a log entry). Keys default to 0, attachFile defaults to false and file
 * defaults to null.
 */
public class OrganizationDetail {

    private long chatKey = 0;

    private long roomKey = 0;

    private long memberKey = 0;

    private String contents = "";

    private long emoticonKey = 0;

    private int logType = 0;

    private boolean attachFile = false;

    private long sendDate = 0;

    /**
     * Stays null until setFile is called, so callers of getFile must handle null.
     */
    private OrganizationMemberDetail file = null;

    public long getChatKey ( ) {
        return  chatKey;
    }

    public String getContents ( ) {
        return  contents;
    }

    public void setMemberKey ( long nKey ) {
        memberKey = nKey;
    }

    public void setRoomKey ( long nKey ) {
        roomKey = nKey;
    }

    public int getLogType(){
        return logType;
    }

    public long getMemberKey ( ) {
        return  memberKey;
    }

    public long getRoomKey ( ) {
        return  roomKey;
    }

    public long getSendDate ( ) {
        return  sendDate;
    }

    public boolean isAttachFile ( ) {
        return attachFile;
    }

    public void setChatKey ( long nKey ) {
        chatKey = nKey;
    }

    public void setEmoticonKey ( long nKey ) {
        emoticonKey = nKey;
    }

    public long getEmoticonKey ( ) {
        return  emoticonKey;
    }

    public OrganizationMemberDetail getFile ( ) {
        return file;
    }

    public void setSendDate ( long nDate ) {
        sendDate = nDate;
    }

    public void setContents ( String strContents ) {
        contents = strContents;
    }

    public void setLogType ( int nType ) {
        logType = nType;
    }

    public void setAttachFile ( boolean bAttach ) {
        attachFile = bAttach;
    }

    /**
     * Kept by reference. Changes made through the caller's object show through getFile.
     */
    public void setFile ( OrganizationMemberDetail detail ) {
        file = detail;
    }
}
