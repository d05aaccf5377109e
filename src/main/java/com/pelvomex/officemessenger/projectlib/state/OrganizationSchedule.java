/*
 * Holds a start time, an end time, a reminder and an all-day flag. setMessageKey, setMemberKey,
 * setRead and setReadDate write startTime, endTime, allDay and reminder. They share storage with
 * the time setters and overwrite them.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationSchedule {

    private long endTime = 0;

    private long startTime = 0;

    private boolean allDay = false;

    private long reminder = 0;

    public long getStartTime ( ) {
        return startTime;
    }

    public long getEndTime ( ) {
        return endTime;
    }

    public long getReminder ( ) {
        return reminder;
    }

    public boolean isAllDay ( ) {
        return allDay;
    }

    public void setStartTime ( long nTimeStamp ) {
        startTime = nTimeStamp;
    }

    public void setEndTime ( long nDate ) {
        endTime = nDate;
    }

    public void setReminder ( long nTimeStamp ) {
        reminder = nTimeStamp;
    }

    public void setAllDay ( boolean bAllday ) {
        allDay = bAllday;
    }

    /**
     * For example, setStartTime(1000) followed by setMessageKey(5) leaves getStartTime at 5.
     */
    public void setMessageKey ( long nKey ) {
        startTime = nKey;
    }

    public void setMemberKey ( long nKey ) {
        endTime = nKey;
    }

    public void setRead ( boolean bRead ) {
        allDay = bRead;
    }

    public void setReadDate ( long nDate ) {
        reminder = nDate;
    }
}
