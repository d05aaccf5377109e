/*
 * Holds keys, text fields, a sort order, a sequence and an enabled flag that starts true. A second
 * group of setters with file and message names writes into the same twelve fields. Values set
 * through those setters are read back through the general getters; for example, the file name
 * comes back from getSubtitle. Where several setters share one field, only the last call survives.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationMemberDetail {

    private long key = 0;

    private long parentKey = 0;

    private long groupKey = 0;

    private long rankKey = 0;

    private long roleKey = 0;

    private String title = "";

    private String subtitle = "";

    private String description = "";

    private String name = "";

    private long sortOrder = 0;

    private long sequence = 0;

    private boolean enabled = true;

    public void setKey ( long nMemberKey ) {
        key = nMemberKey;
    }

    public long getKey ( ) {
        return  key;
    }

    public void setRankKey ( long nKey ) {
        rankKey = nKey;
    }

    public void setGroupKey ( long nGroupKey ) {
        groupKey = nGroupKey;
    }

    public void setParentKey ( long nGroupKey ) {
        parentKey = nGroupKey;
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

    public long getRoleKey ( ) {
        return  roleKey;
    }

    public long getSequence ( ) {
        return  sequence;
    }

    public String getTitle ( ) {
        return  title;
    }

    public boolean isEnabled ( ) {
        return enabled;
    }

    public String getName ( ) {
        return  name;
    }

    public void setSubtitle ( String strSubtitle ) {
        subtitle = strSubtitle;
    }

    public String getSubtitle ( ) {
        return  subtitle;
    }

    public void setTitle ( String strTitle ) {
        title = strTitle;
    }

    public long getSortOrder ( ) {
        return  sortOrder;
    }

    public void setRoleKey ( long nKey ) {
        roleKey = nKey;
    }

    public void setSequence ( long nSequence ) {
        sequence = nSequence;
    }

    public void setName ( String strName ) {
        name = strName;
    }

    public void setSortOrder ( long nSortOrder ) {
        sortOrder = nSortOrder;
    }

    public void setDescription ( String strDescription ) {
        description = strDescription;
    }

    public String getDescription ( ) {
        return  description;
    }

    public void setEnabled ( boolean bEnabled ) {
        enabled = bEnabled;
    }

    /**
     * Writes key, which getKey returns.
     */
    public void setFileKey ( long nKey ) {
        key = nKey;
    }

    /**
     * Writes parentKey, which getParentKey returns.
     */
    public void setParentFileKey ( long nKey ) {
        parentKey = nKey;
    }

    /**
     * Writes groupKey, which getGroupKey returns.
     */
    public void setMemberKey ( long nKey ) {
        groupKey = nKey;
    }

    /**
     * setOwnerType and setCategory both write title, so only the later one survives; for example,
     * setOwnerType("x") followed by setCategory("y") leaves getTitle at "y".
     */
    public void setOwnerType ( String strOwner ) {
        title = strOwner;
    }

    public void setCategory ( String strOwner ) {
        title = strOwner;
    }

    /**
     * setMessageKey, setChatKey and setRankKey all write rankKey, so only the last of the three is
     * kept.
     */
    public void setMessageKey ( long nKey ) {
        rankKey = nKey;
    }

    public void setChatKey ( long nKey ) {
        rankKey = nKey;
    }

    /**
     * Writes roleKey, which getRoleKey returns.
     */
    public void setRoomKey ( long nKey ) {
        roleKey = nKey;
    }

    /**
     * The file name, path and extension land in subtitle, description and name, and the file size
     * lands in sortOrder.
     */
    public void setFileName ( String strName ) {
        subtitle = strName;
    }

    public void setFilePath ( String strPath ) {
        description = strPath;
    }

    public void setFileSize ( long nSize ) {
        sortOrder = nSize;
    }

    public void setExtension ( String strExtension ) {
        name = strExtension;
    }

    /**
     * Writes sequence, which getSequence returns.
     */
    public void setSendDate ( long nDate ) {
        sequence = nDate;
    }

    /**
     * Writes enabled. Because enabled starts true, a detail never given setIsFile or setEnabled
     * reports isEnabled as true.
     */
    public void setIsFile ( boolean bFile ) {
        enabled = bFile;
    }
}
