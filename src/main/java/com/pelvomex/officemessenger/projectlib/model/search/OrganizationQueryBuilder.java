/*
 * Holds query settings in a mutable builder whose setters return the same instance, so calls can
 * be chained. The mode starts at 0 and the page size at 12 until a setter changes them.
 */
package com.pelvomex.officemessenger.projectlib.model.search;

public class OrganizationQueryBuilder {

    private int mode = 0;

    private String keyword = "";

    private boolean includeHidden = false;

    private boolean includeArchived = false;

    private boolean exact = false;

    private boolean reverseOrder = false;

    private int pageSize = 12;

    /**
     * Sets mode to 3 and stores the second argument in exact, so isExact returns whatever was
     * passed as bReverseOrder; the reverseOrder field is left as it was.
     */
    public OrganizationQueryBuilder setKeyword ( String strSearchWhat, boolean bReverseOrder ) {
        mode = 3;
        keyword = strSearchWhat;
        exact = bReverseOrder;
        return this;
    }

    public String getKeyword ( ) {
        return  keyword;
    }

    public int getMode ( ) {
        return mode;
    }

    public boolean isExact ( ) {
        return exact;
    }

    public OrganizationQueryBuilder setPageSize ( int nPageSize ) {
        pageSize = nPageSize;
        return this;
    }

    public int getPageSize ( ) {
        return  pageSize;
    }
}
