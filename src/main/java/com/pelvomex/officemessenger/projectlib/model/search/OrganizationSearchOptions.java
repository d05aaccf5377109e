/*
 * Holds search options in which each search call picks a mode and overwrites name: searchByPrefix
 * sets 1, searchByName 2 and searchByTitle 4, while resetToName sets 0. The boolean argument lands
 * in a different field per call: searchByPrefix writes descending and searchByName writes
 * reversed.
 */
package com.pelvomex.officemessenger.projectlib.model.search;

public class OrganizationSearchOptions {

    private int mode = 0;

    private String name = "";

    private boolean descending = false;

    private boolean reversed = false;

    private boolean archived = false;

    /**
     * Stores bIncludeNone in reversed and leaves descending as it was.
     */
    public OrganizationSearchOptions searchByName ( String strSearchWhat, boolean bIncludeNone ) {
        mode = 2;
        name = strSearchWhat;
        reversed = bIncludeNone;
        return this;
    }

    /**
     * Stores bWithExtra in descending, so isDescending reflects the latest call to either
     * searchByPrefix or setDescending.
     */
    public OrganizationSearchOptions searchByPrefix ( String strSearchWhat, boolean bWithExtra ) {
        mode = 1;
        name = strSearchWhat;
        descending = bWithExtra;
        return this;
    }

    public OrganizationSearchOptions resetToName(String strName) {
        mode = 0;
        name = strName;
        return this;
    }

    public boolean isDescending ( ) {
        return  descending;
    }

    public boolean isArchived ( ) {
        return archived;
    }

    public OrganizationSearchOptions setArchived ( boolean bWithExtra ) {
        archived = bWithExtra;
        return this;
    }

    /**
     * Changes only mode and name; descending and reversed keep their earlier values.
     */
    public OrganizationSearchOptions searchByTitle ( String strSearchWhat ) {
        mode = 4;
        name = strSearchWhat;
        return this;
    }

    public String getName ( ) {
        return  name;
    }

    /**
     * Changes name without touching mode. resetToName, by contrast, also sets mode to 0.
     */
    public void setName ( String strName ) {
        name = strName;
    }

    public int getMode ( ) {
        return  mode;
    }

    public void setDescending ( boolean bDscending ) {
        descending = bDscending;
    }
}
