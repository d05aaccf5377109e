/*
 * Pairs a key with a name. The fields are public, so they can be read or written directly; key has
 * a setter but no getter.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationLabel {

    public long key = 0;

    public String name = "";

    public void setKey ( long nKey ) {
        key = nKey;
    }

    public String getName ( ) {
        return  name;
    }

    public void setName ( String strName ) {
        name = strName;
    }
}
