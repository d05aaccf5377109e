/*
 * Holds one organization tree entry, either a group or a member relation, together with expand,
 * hide and own-info flags. The flags default to false and the member key to 0 until the setters
 * run.
 */
package com.pelvomex.officemessenger.ui.main.organization;

import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewGroup;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewRelation;

public class OrganizationItem
{
    private boolean m_bMyInfo = false;
    private long m_nMemberKey = 0;

    private boolean m_bGroup = false;

    private OrganizationViewGroup m_stGroup;
    private OrganizationViewRelation m_stRelation;

    private boolean b_Expand;
    private boolean b_Hide = false;

    public void setMemberKey(long key)
    {
        // Setting a key also marks the item as the user's own entry; there is no way to clear that
        // flag.
        m_bMyInfo = true;
        m_nMemberKey = key;
    }

    public long getMemberKey()
    {
        return m_nMemberKey;
    }

    public OrganizationViewRelation getRelation()
    {
        return m_stRelation;
    }

    public boolean isExpanded()
    {
        return this.b_Expand;
    }

    public boolean isHidden()
    {
        return this.b_Hide;
    }

    public boolean isMyInfo()
    {
        return this.m_bMyInfo;
    }

    @Override
    public String toString() {
        return "OrganizationItemData{" +
                "m_bMyInfo=" + m_bMyInfo +
                ", m_nMemberKey=" + m_nMemberKey +
                ", m_bGroup=" + m_bGroup +
                ", m_stGroup=" + m_stGroup +
                ", m_stRelation=" + m_stRelation +
                ", b_Expand=" + b_Expand +
                ", b_Hide=" + b_Hide +
                '}';
    }

    public void setHidden(boolean hidden)
    {
        this.b_Hide = hidden;
    }

    public void setGroup(OrganizationViewGroup group)
    {
        // m_bGroup follows whichever of setGroup and setRelation ran last. Neither clears the
        // other's field, so an item can hold both a group and a relation.
        m_bGroup = true;
        m_stGroup = group;
    }

    public OrganizationViewGroup getGroup()
    {
        return m_stGroup;
    }

    public void setRelation(OrganizationViewRelation relation)
    {
        m_bGroup = false;
        m_stRelation = relation;
    }

    public void setExpanded(boolean expanded)
    {
        b_Expand = expanded;
    }
}
