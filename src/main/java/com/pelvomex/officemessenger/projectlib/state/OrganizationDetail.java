package com.pelvomex.officemessenger.projectlib.state;

/**
 * Group membership detail for one member. Keys default to 0, active defaults to false and member
 * defaults to null.
 */
public class OrganizationDetail {

    private long key = 0;

    private long groupKey = 0;

    private long rankKey = 0;

    private String title = "";

    private long roleKey = 0;

    private int position = 0;

    private boolean active = false;

    private long parentKey = 0;

    /**
     * Stays null until setMember is called, so callers of getMember must handle null.
     */
    private OrganizationMemberDetail member = null;

    public long getKey ( ) {
        return  key;
    }

    public String getTitle ( ) {
        return  title;
    }

    public void setRankKey ( long nKey ) {
        rankKey = nKey;
    }

    public void setGroupKey ( long nGroupKey ) {
        groupKey = nGroupKey;
    }

    public int getPosition(){
        return position;
    }

    public long getRankKey ( ) {
        return  rankKey;
    }

    public long getGroupKey ( ) {
        return  groupKey;
    }

    public long getParentKey ( ) {
        return  parentKey;
    }

    public boolean isActive ( ) {
        return active;
    }

    public void setKey ( long nMemberKey ) {
        key = nMemberKey;
    }

    public void setRoleKey ( long nKey ) {
        roleKey = nKey;
    }

    public long getRoleKey ( ) {
        return  roleKey;
    }

    public OrganizationMemberDetail getMember ( ) {
        return member;
    }

    public void setParentKey ( long nGroupKey ) {
        parentKey = nGroupKey;
    }

    public void setTitle ( String strGroupName ) {
        title = strGroupName;
    }

    public void setPosition ( int nPosition ) {
        position = nPosition;
    }

    public void setActive ( boolean bEnabled ) {
        active = bEnabled;
    }

    /**
     * Kept by reference. Changes made through the caller's object show through getMember.
     */
    public void setMember ( OrganizationMemberDetail detail ) {
        member = detail;
    }

    public void setChatKey ( long nKey ) {
        key = nKey;
    }

    public long getChatKey ( ) {
        return key;
    }

    public void setRoomKey ( long nKey ) {
        groupKey = nKey;
    }

    public long getRoomKey ( ) {
        return groupKey;
    }

    public void setMemberKey ( long nKey ) {
        rankKey = nKey;
    }

    public void setContents ( String strContents ) {
        title = strContents;
    }

    public void setEmoticonKey ( long nKey ) {
        roleKey = nKey;
    }

    public void setLogType ( int nType ) {
        position = nType;
    }

    public void setAttachFile ( boolean bAttach ) {
        active = bAttach;
    }

    public void setHasAttachment ( boolean bAttach ) {
        active = bAttach;
    }

    public void setSendDate ( long nDate ) {
        parentKey = nDate;
    }

    public void setFile ( OrganizationMemberDetail detail ) {
        member = detail;
    }
}
