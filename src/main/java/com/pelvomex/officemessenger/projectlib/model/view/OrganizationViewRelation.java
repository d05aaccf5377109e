/*
 * Links relation, group, member, rank and role keys together with a position. Only the relation
 * key and the member key can be read back through getters, but toString prints all six fields.
 */
package com.pelvomex.officemessenger.projectlib.model.view;

public class OrganizationViewRelation {

    private long relationKey = 0;

    private long groupKey = 0;

    private long memberKey = 0;

    private long rankKey = 0;

    private long roleKey = 0;

    private int position = 0;

    public void setGroupKey ( long nGroupKey ) {
        groupKey = nGroupKey;
    }

    public long getRelationKey ( ) { return relationKey; }

    public void setRankKey ( long nRankKey ) {
        rankKey = nRankKey;
    }

    public void setRelationKey ( long nGroupKey ) {
        relationKey = nGroupKey;
    }

    public void setRoleKey ( long nRankKey ) {
        roleKey = nRankKey;
    }

    @Override
    public String toString ( ) {
        // The labels differ from the field names; for example, relationKey 5 is printed as
        // m_nRelationKey=5.
        return "OrganizationViewRelation{" +
                "m_nRelationKey=" + relationKey +
                ", m_nGroupKey=" + groupKey +
                ", m_nMemberKey=" + memberKey +
                ", m_nRankKey=" + rankKey +
                ", m_nRoleKey=" + roleKey +
                ", m_nPosition=" + position +
                '}';
    }

    public long getMemberKey ( ) {
        return memberKey;
    }

    public void setMemberKey ( long nMemberKey ) {
        memberKey = nMemberKey;
    }

    public void setPosition ( int nPosition ) {
        position = nPosition;
    }
}
