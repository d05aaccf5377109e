/*
 * Holds department state: keys, a name, view flags, and three lists of Long keys for members,
 * children and parents. The lists start empty and stay non-null unless a setter is given null.
 * They are handed out and taken in by reference, not copied. A second set of setters with other
 * names writes into the same fields. Mixing the two sets on one object lets later calls overwrite
 * earlier ones.
 */
package com.pelvomex.officemessenger.projectlib.state;

import java.util.ArrayList;

public class OrganizationDepartment {

    private long key = 0;

    private long groupKey = 0;

    private String name = "";

    private boolean expanded = false;

    private long sortOrder = 0;

    /**
     * Starts as an empty list. getMembers returns this same list, so adding to the result changes
     * the department.
     */
    private ArrayList<Long> members = new ArrayList<>();

    private ArrayList<Long> children = new ArrayList<>();

    private ArrayList<Long> parents = new ArrayList<>();

    private boolean visible = false;

    private int level = 0;

    private boolean selected = false;

    public void setGroupKey ( long nKey ) {
        groupKey = nKey;
    }

    /**
     * Writes key; setMessageKey writes the same field.
     */
    public void setKey ( long nMemberKey ) {
        key = nMemberKey;
    }

    public long getGroupKey ( ) {
        return  groupKey;
    }

    public long getKey ( ) {
        return  key;
    }

    public ArrayList<Long> getMembers ( ) {
        return members;
    }

    public ArrayList<Long> getChildren ( ) {
        return  children;
    }

    public long getSortOrder ( ) {
        return  sortOrder;
    }

    public int getLevel ( ) {
        return level;
    }

    public boolean isExpanded ( ) {
        return expanded;
    }

    public boolean isVisible ( ) {
        return visible;
    }

    public boolean isSelected ( ) {
        return selected;
    }

    public String getName ( ) {
        return  name;
    }

    /**
     * Keeps the caller's list object rather than a copy; setReceiveMembers does the same.
     */
    public void setMembers ( ArrayList<Long> listMemberKey ) {
        members = listMemberKey;
    }

    public void setSortOrder ( long nOrder ) {
        sortOrder = nOrder;
    }

    public void setName ( String strName ) {
        name =  strName;
    }

    public ArrayList<Long> getParents ( ) {
        return  parents;
    }

    public void setChildren ( ArrayList<Long> listChildren ) {
        children = listChildren;
    }

    public void setExpanded ( boolean bExpanded ) {
        expanded = bExpanded;
    }

    public void setVisible(boolean bVisible){
        visible = bVisible;
    }

    public void setSelected ( boolean bSelected ) {
        selected = bSelected;
    }

    public void setParents ( ArrayList<Long> listParents ) {
        parents = listParents;
    }

    public void setLevel ( int nlevel ) {
        level = nlevel;
    }

    public void setMessageKey ( long nKey ) {
        key = nKey;
    }

    /**
     * Writes groupKey, so getGroupKey returns the value passed here; for example, setMemberKey(7)
     * makes getGroupKey() return 7.
     */
    public void setMemberKey ( long nKey ) {
        groupKey = nKey;
    }

    /**
     * Writes name, the same field as setName.
     */
    public void setContents ( String strContents ) {
        name = strContents;
    }

    /**
     * Writes expanded, shared with setExpanded.
     */
    public void setAttachFile ( boolean bAttach ) {
        expanded = bAttach;
    }

    /**
     * Writes sortOrder, so getSortOrder returns the date passed here.
     */
    public void setSendDate ( long nDate ) {
        sortOrder = nDate;
    }

    /**
     * setReceiveMembers, setReferMembers and setHiddenReferMembers replace members, children and
     * parents, in that order, with the caller's list objects.
     */
    public void setReceiveMembers ( ArrayList<Long> listMemberKey ) {
        members = listMemberKey;
    }

    public void setReferMembers ( ArrayList<Long> listMemberKey ) {
        children = listMemberKey;
    }

    public void setHiddenReferMembers ( ArrayList<Long> listMemberKey ) {
        parents = listMemberKey;
    }

    /**
     * Writes visible, so isVisible reports the value given.
     */
    public void setCompress ( boolean bCompress ) {
        visible = bCompress;
    }

    /**
     * Writes level, shared with setLevel.
     */
    public void setType ( int nType ) {
        level = nType;
    }

    /**
     * Writes selected, shared with setSelected.
     */
    public void setImportant ( boolean bImportant ) {
        selected = bImportant;
    }
}
