/*
 * Holds a menu item's key, code, title, label, hidden flag and position, plus a menu type fixed at
 * construction. The no-argument constructor leaves the type as NONE, the other constructor takes
 * it from the caller, and no setter changes it afterwards.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationMenuItem {

    private long key = 0;

    private String code = "";

    private String title = "";

    /**
     * Defaults to NONE. Passing null to the one-argument constructor leaves it null.
     */
    private OrganizationMenuType menuType = OrganizationMenuType.NONE;

    private String label = "";

    private boolean hidden = false;

    private int position = 0;

    public OrganizationMenuItem ( ) {
    }

    public void setKey ( long nKey ) {
        key = nKey;
    }

    public long getKey ( ) {
        return  key;
    }

    public void setLabel ( String strLabel ) {
        label = strLabel;
    }

    public OrganizationMenuType getMenuType ( ) {
        return menuType;
    }

    public String getCode ( ) {
        return  code;
    }

    public String getLabel ( ) {
        return  label;
    }

    public void setPosition ( int nPosition ) {
        position = nPosition;
    }

    public void setCode ( String strCode ) {
        code = strCode;
    }

    public int getPosition ( ) {
        return  position;
    }

    public void setTitle ( String strTitle ) {
        title = strTitle;
    }

    public String getTitle ( ) {
        return  title;
    }

    public OrganizationMenuItem ( OrganizationMenuType menu ) {
        menuType = menu;
    }

    /**
     * setIndex writes key and setUrl writes label, so each overwrites what setKey or setLabel
     * stored.
     */
    public void setIndex ( long nIndex ) {
        key = nIndex;
    }

    public void setUrl ( String strUrl ) {
        label = strUrl;
    }
}
