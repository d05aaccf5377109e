/*
 * Holds a link's key, name, title, enabled flag and sort order. setContents, setAttachFile and
 * setCreateDate are second ways to write name, enabled and sortOrder. getName, isEnabled and
 * getSortOrder therefore return whichever of the paired setters ran last.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationLink {

    private long key = 0;

    private long extraKey = 0;

    private String name = "";

    private String title = "";

    private boolean enabled = false;

    private long sortOrder = 0;

    public String getTitle ( ) {
        return  title;
    }

    public void setKey ( long nKey ) {
        key = nKey;
    }

    public long getKey ( ) {
        return  key;
    }

    public String getName(){
        return name;
    }

    public boolean isEnabled ( ) {
        return enabled;
    }

    public void setTitle ( String strTitle ) {
        title = strTitle;
    }

    public void setName ( String strName ) {
        name = strName;
    }

    public void setEnabled ( boolean bIsEnabled ) {
        enabled = bIsEnabled;
    }

    public long getSortOrder ( ) {
        return  sortOrder;
    }

    public void setSortOrder ( long nSortOrder ) {
        sortOrder = nSortOrder;
    }

    public void setContents ( String strContents ) {
        name = strContents;
    }

    public void setAttachFile ( boolean bAttach ) {
        enabled = bAttach;
    }

    /**
     * For example, setSortOrder(5) followed by setCreateDate(200) leaves getSortOrder at 200.
     */
    public void setCreateDate ( long nDate ) {
        sortOrder = nDate;
    }
}
