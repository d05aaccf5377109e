/*
 * Holds selection state: a key, a type, text, a count and a target key, plus selected, checked,
 * enabled and expanded flags. enabled starts true, and the other flags start false. setRoomKey
 * writes key and setUnreadCount writes count, so they overwrite setKey and setCount and are read
 * through getKey and getCount.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationSelection {

    private long key = 0;

    private int type = 0;

    private boolean selected = false;

    private String text = "";

    private boolean checked = false;

    /**
     * Starts true, unlike the other flags, so a new selection reports isEnabled as true until
     * setEnabled(false) is called.
     */
    private boolean enabled = true;

    private int count = 0;

    private long targetKey = 0;

    private boolean expanded = false;

    public void setType ( int nType ) {
        type = nType;
    }

    public void setKey ( long nGroupKey ) {
        key = nGroupKey;
    }

    public String getText ( ) {
        return  text;
    }

    public int getType ( ) {
        return type;
    }

    public int getCount ( ) {
        return count;
    }

    public boolean isSelected ( ) {
        return selected;
    }

    public boolean isEnabled ( ) {
        return enabled;
    }

    public boolean isChecked ( ) {
        return checked;
    }

    public boolean isExpanded ( ) {
        return  expanded;
    }

    public void setSelected ( boolean bSelected ) {
        selected = bSelected;
    }

    public long getKey ( ) {
        return key;
    }

    public void setChecked ( boolean bCheck ) {
        checked = bCheck;
    }

    public void setExpanded ( boolean bExpanded ) {
        expanded = bExpanded;
    }

    public void setText ( String strText ) {
        text = strText;
    }

    public void setEnabled ( boolean bEnable ) {
        enabled = bEnable;
    }

    public void setTargetKey ( long nGroupKey ) {
        targetKey = nGroupKey;
    }

    public void setCount ( int nCount ) {
        count = nCount;
    }

    public long getTargetKey ( ) {
        return targetKey;
    }

    public void setRoomKey ( long nKey ) {
        key = nKey;
    }

    /**
     * For example, setCount(2) followed by setUnreadCount(9) makes getCount return 9.
     */
    public void setUnreadCount ( int nCount ) {
        count = nCount;
    }
}
