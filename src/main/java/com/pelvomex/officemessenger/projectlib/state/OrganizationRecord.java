/*
 * Holds a record's key, name, description, sort order and level. Setters store values as given and
 * getters return them unchanged, with defaults of 0 and the empty string.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationRecord {

    private long key = 0;

    private String name = "";

    private String description = "";

    private long sortOrder = 0;

    private int level = 0;

    public void setKey ( long nMemberKey ) {
        key = nMemberKey;
    }

    public String getName ( ) {
        return name;
    }

    public String getDescription ( ) {
        return description;
    }

    public long getSortOrder ( ) {
        return sortOrder;
    }

    public int getLevel ( ) {
        return level;
    }

    public long getKey ( ) {
        return  key;
    }

    public void setDescription ( String strDescription ) {
        description = strDescription;
    }

    public void setName ( String strName ) {
        name = strName;
    }

    public void setSortOrder ( long nSortOrder ) {
        sortOrder = nSortOrder;
    }

    public void setLevel ( int nLevel ) {
        level = nLevel;
    }
}
