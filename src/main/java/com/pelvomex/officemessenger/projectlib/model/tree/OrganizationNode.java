/*
 * Holds a tree node made of a key, name and title strings, and expanded, selected, level and
 * sort-order values. Several setters share storage with another setter. setContents writes title,
 * setAttachFile writes expanded, setRead writes selected, setTime writes sortOrder and setType
 * writes level. Values set through either member of a pair therefore overwrite each other.
 */
package com.pelvomex.officemessenger.projectlib.model.tree;

public class OrganizationNode {

    private long key = 0;

    private long extraKey = 0;

    private String name = "";

    private String title = "";

    private boolean expanded = false;

    private long sortOrder = 0;

    private boolean selected = false;

    private int level = 0;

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

    public int getLevel(){
        return level;
    }

    public boolean isExpanded ( ) {
        return expanded;
    }

    public boolean isSelected ( ) {
        return selected;
    }

    public void setTitle ( String strTitle ) {
        title = strTitle;
    }

    public void setName ( String strName ) {
        name = strName;
    }

    public void setExpanded ( boolean bExpanded ) {
        expanded = bExpanded;
    }

    public long getSortOrder ( ) {
        return sortOrder;
    }

    public void setSortOrder ( long nOrder ) {
        sortOrder = nOrder;
    }

    public void setSelected ( boolean bSelected ) {
        selected = bSelected;
    }

    public void setLevel ( int nLevel ) {
        level = nLevel;
    }

    public void setContents ( String strContents ) {
        title = strContents;
    }

    public void setAttachFile ( boolean bAttach ) {
        expanded = bAttach;
    }

    public void setRead ( boolean bRead ) {
        selected = bRead;
    }

    /**
     * Writes sortOrder, so getTime and getSortOrder return the same value; for example,
     * setTime(100) followed by getSortOrder() gives 100.
     */
    public void setTime ( long nTime ) {
        sortOrder = nTime;
    }

    public long getTime ( ) {
        return sortOrder;
    }

    /**
     * Shares level with setLevel, so getLevel returns whichever value was written last.
     */
    public void setType ( int nType ) {
        level = nType;
    }
}
