/*
 * Holds a key, a name, an owner key, a role key, a level and a description. Each setter stores its
 * value as given and each getter returns it unchanged, with defaults of 0 for numbers and the
 * empty string for text.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationMemberSummary {

    private long key = 0;

    private String name = "";

    private long ownerKey = 0;

    private long roleKey = 0;

    private int level = 0;

    private String description = "";

    public long getKey ( ) {
        return  key;
    }

    public String getName ( ) {
        return  name;
    }

    public void setRoleKey ( long nKey ) {
        roleKey = nKey;
    }

    public long getOwnerKey ( ) {
        return ownerKey;
    }

    public long getRoleKey ( ) {
        return roleKey;
    }

    public int getLevel ( ) {
        return level;
    }

    public void setKey ( long nMemberKey ) {
        key = nMemberKey;
    }

    /**
     * Stores the value in ownerKey, which getOwnerKey returns, whatever the parameter is called.
     */
    public void setOwnerKey ( long nMemberKey ) {
        ownerKey = nMemberKey;
    }

    public String getDescription ( ) {
        return description;
    }

    public void setName ( String strName ) {
        name = strName;
    }

    public void setDescription ( String strDescription ) {
        description = strDescription;
    }

    public void setLevel ( int nLevel ) {
        level = nLevel;
    }
}
