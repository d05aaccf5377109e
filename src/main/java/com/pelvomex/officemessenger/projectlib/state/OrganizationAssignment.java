/*
 * Links a member to rank, role and group keys, with an order key and a position. The fields are
 * public, so they can be changed directly as well as through the setters, which assign without
 * checks.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationAssignment {

    public long memberKey = 0;

    public long rankKey = 0;

    public long roleKey = 0;

    public long groupKey = 0;

    public long orderKey = 0;

    /**
     * Has a setter but no getter, so read it through the public field.
     */
    public int position = 0;

    public void setRankKey ( long nKey ) {
        rankKey = nKey;
    }

    public void setRoleKey ( long nKey ) {
        roleKey = nKey;
    }

    public long getMemberKey ( ) {
        return memberKey;
    }

    public void setMemberKey ( long nMemberKey ) {
        memberKey = nMemberKey;
    }

    public void setOrderKey ( long nOrderKey ) {
        orderKey = nOrderKey;
    }

    public long getRankKey ( ) {
        return  rankKey;
    }

    public long getGroupKey ( ) {
        return  groupKey;
    }

    public void setGroupKey ( long nGroupKey ) {
        groupKey = nGroupKey;
    }

    public long getOrderKey ( ) {
        return orderKey;
    }

    public void setPosition ( int nPosition ) {
        position = nPosition;
    }
}
