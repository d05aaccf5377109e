/*
 * Holds a key, a name and a type code, each set and read without checks; they default to 0, the
 * empty string and 0.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationKeyInfo {

    private long key = 0;

    private String name = "";

    private int type = 0;

    public void setKey ( long nKey ) {
        key = nKey;
    }

    public String getName ( ) {
        return name;
    }

    public int getType ( ) {
        return type;
    }

    public long getKey ( ) {
        return  key;
    }

    public void setName ( String strName ) {
        name = strName;
    }

    public void setType ( int nType ) {
        type = nType;
    }
}
