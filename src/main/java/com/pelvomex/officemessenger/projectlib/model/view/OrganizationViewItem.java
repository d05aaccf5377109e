/*
 * Holds a name, a key and a sort key for one view item.
 */
package com.pelvomex.officemessenger.projectlib.model.view;

public class OrganizationViewItem {

    private String name = "";

    private long key = 0;

    private long sortKey = 0;

    /**
     * Assigns name and key the same values their initializers already gave.
     */
    public OrganizationViewItem ( ) {
        name = "";
        key = 0;
    }

    public void setName ( String strName ) {
        name = strName;
    }

    public String getName ( ) {
        return  name;
    }

    public long getKey ( ) {
        return  key;
    }

    public void setSortKey ( long nSortKey ) {
        sortKey = nSortKey;
    }

    public void setKey ( long nKey ) {
        key = nKey;
    }

    /**
     * Sets only name and sortKey; key stays 0 until setKey is called.
     */
    public OrganizationViewItem ( String strName, long nSortKey ) {
        name = strName;
        sortKey = nSortKey;
    }
}
