/*
 * Holds a view key, a member key, a type, an enabled flag and a list of item strings, each set and
 * read without checks.
 */
package com.pelvomex.officemessenger.projectlib.model.view;

import java.util.ArrayList;

public class OrganizationViewGroup {

    private long viewKey = 0;

    private long memberKey = 0;

    /**
     * Null until setItems is called, so getItems can return null.
     */
    private ArrayList<String> items;

    private int type = 0;

    private boolean enabled = false;

    public void setViewKey ( long nKey ) {
        viewKey = nKey;
    }

    public long getViewKey ( ) {
        return viewKey;
    }

    public long getMemberKey ( ) {
        return memberKey;
    }

    public boolean isEnabled ( ) {
        return enabled;
    }

    public void setType ( int nType ) {
        type = nType;
    }

    public void setMemberKey ( long nKey ) {
        memberKey = nKey;
    }

    public void setEnabled ( boolean bEnidsabled ) {
        enabled = bEnidsabled;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getItems.
     */
    public void setItems ( ArrayList<String> listItems ) {
        items = listItems;
    }

    public ArrayList<String> getItems ( ) {
        return items;
    }
}
