/*
 * Keeps filter state in a mutable, chainable object whose mode records the last search call made:
 * searchKeyword sets 2, searchKeywordFiltered and searchKeywordRange set 3, and setKeyword resets
 * it to 0. Each of these calls overwrites keyword, so the last call decides both the mode and the
 * keyword.
 */
package com.pelvomex.officemessenger.projectlib.model.search;

public class OrganizationSearchFilter {

    private int mode = 0;

    private long timestamp = 0;

    private String keyword = "";

    private boolean pinned = false;

    private boolean searched = false;

    private boolean included = false;

    private boolean excluded = false;

    /**
     * Leaves included and timestamp as earlier calls left them.
     */
    public OrganizationSearchFilter searchKeyword ( String strSearchWhat ) {
        mode = 2;
        keyword = strSearchWhat;
        searched = true;
        return this;
    }

    /**
     * Resets mode to 0 but keeps searched, included and timestamp from earlier calls.
     */
    public OrganizationSearchFilter setKeyword(String strWhere) {
        mode = 0;
        keyword = strWhere;
        return this;
    }

    public int getMode ( ) {
        return mode;
    }

    public boolean isIncluded ( ) {
        return included;
    }

    public boolean isExcluded ( ) {
        return  excluded;
    }

    public OrganizationSearchFilter setExcluded ( boolean bExclude ) {
        excluded = bExclude;
        return this;
    }

    public OrganizationSearchFilter searchKeywordFiltered ( String strSearchWhat, boolean bInclude ) {
        mode = 3;
        keyword = strSearchWhat;
        included = bInclude;
        return this;
    }

    public String getKeyword ( ) {
        return  keyword;
    }

    /**
     * Works like searchKeywordFiltered but also stores timestamp. searchKeywordFiltered leaves an
     * earlier timestamp in place, so a range call with 500 followed by a filtered call still gives
     * 500 from getTimestamp.
     */
    public OrganizationSearchFilter searchKeywordRange ( String strSearchWhat, long nTimestmap, boolean bInclude ) {
        mode = 3;
        keyword = strSearchWhat;
        timestamp = nTimestmap;
        included = bInclude;
        return this;
    }

    /**
     * Returns void, unlike setExcluded, so it cannot be chained.
     */
    public void setIncluded ( boolean bInclude ) {
        included = bInclude;
    }

    public long getTimestamp ( ) {
        return  timestamp;
    }
}
