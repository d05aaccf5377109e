/*
 * Holds a key, start and end times, a duration, a deadline, a priority and a parent key. Each
 * value is stored as given. The duration is not computed from the start and end, and no order
 * between them is enforced, so a start of 10 and an end of 5 are both kept.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationTimeRange {

    private long key = 0;

    private long startTime = 0;

    private long endTime = 0;

    private long duration = 0;

    private long deadline = 0;

    private int priority = 0;

    private long parentKey = 0;

    public void setStartTime ( long nStartTime ) {
        startTime = nStartTime;
    }

    public void setEndTime ( long nEndDate ) {
        endTime = nEndDate;
    }

    public long getKey ( ) {
        return key;
    }

    public void setDuration ( long nDuration ) {
        duration = nDuration;
    }

    /**
     * Uses this. because the parameter has the same name as the field; without it the assignment
     * would leave the field unchanged.
     */
    public void setParentKey ( long parentKey ) {
        this.parentKey = parentKey;
    }

    public long getParentKey ( ) {
        return  parentKey;
    }

    public long getDeadline ( ) {
        return deadline;
    }

    public long getStartTime ( ) {
        return startTime;
    }

    public long getEndTime ( ) {
        return endTime;
    }

    public void setKey ( long nMemberKey ) {
        key = nMemberKey;
    }

    public int getPriority ( ) {
        return  priority;
    }

    public long getDuration ( ) {
        return  duration;
    }

    public void setDeadline ( long date ) {
        deadline = date;
    }

    public void setPriority ( int nPriority ) {
        priority = nPriority;
    }
}
