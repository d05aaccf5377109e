/*
 * Holds a badge's key, text, count and enabled flag; enabled starts true.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationBadge {

    private long key = 0;

    private String text = "";

    private int count = 0;

    private boolean enabled = true;

    public long getKey ( ) {
        return  key;
    }

    public int getCount ( ) {
        return count;
    }

    public String getText ( ) {
        return  text;
    }

    public boolean isEnabled ( ) {
        return enabled;
    }

    public void setKey ( long nKey ) {
        key = nKey;
    }

    public void setText ( String strText ) {
        text = strText;
    }

    public void setCount ( int nCount ) {
        count = nCount;
    }

    public void setEnabled ( boolean bEnabled ) {
        enabled = bEnabled;
    }

    /**
     * setMessageType, setTitle and setPosition write key, text and count, so they overwrite what
     * setKey, setText and setCount stored and are read back through the same getters.
     */
    public void setMessageType ( long nType ) {
        key = nType;
    }

    public void setTitle ( String strTitle ) {
        text = strTitle;
    }

    public void setPosition ( int nPosition ) {
        count = nPosition;
    }
}
