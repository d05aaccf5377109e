/*
 * Holds an entry's key, parent key, name, title and sort order, plus visible and enabled flags.
 * Setters assign without checks, and both flags start false.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationEntry {

    private long key = 0;

    private long parentKey = 0;

    private String name = "";

    private String title = "";

    private boolean visible = false;

    private long sortOrder = 0;

    private boolean enabled = false;

    public void setParentKey ( long nKey ) {
        parentKey = nKey;
    }

    public long getKey ( ) {
        return key;
    }

    public String getName ( ) {
        return name;
    }

    public long getSortOrder ( ) {
        return  sortOrder;
    }

    public boolean isVisible ( ) {
        return visible;
    }

    public boolean isEnabled ( ) {
        return enabled;
    }

    public String getTitle ( ) {
        return  title;
    }

    public void setKey ( long nGroupKey ) {
        key = nGroupKey;
    }

    public void setSortOrder ( long nOrederKey ) {
        sortOrder = nOrederKey;
    }

    public void setTitle ( String strGroupName ) {
        title = strGroupName;
    }

    public void setName ( String strName ) {
        name = strName;
    }

    /**
     * Writes visible, not enabled, whatever the parameter is called. setEnabled is the only way to
     * change isEnabled.
     */
    public void setVisible ( boolean bIsEnabled ) {
        visible = bIsEnabled;
    }

    public void setEnabled ( boolean bIsLoaded ) {
        enabled = bIsLoaded;
    }
}
