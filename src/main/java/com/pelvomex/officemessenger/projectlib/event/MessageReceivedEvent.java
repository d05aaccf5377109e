/*
 * Immutable wrapper handing a received chat's detail, its type and an extra member detail to
 * subscribers, all fixed in the constructor.
 */
package com.pelvomex.officemessenger.projectlib.event;

import com.pelvomex.officemessenger.projectlib.state.OrganizationDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;

/** A chat arrived (3210 own, 3211 others) with its unread count and first file. */
public class MessageReceivedEvent {
    private final OrganizationDetail detail;
    private final int type;
    private final OrganizationMemberDetail extra;

    /**
     * No argument is checked, so a null detail or extra reaches subscribers as null.
     */
    public MessageReceivedEvent(OrganizationDetail detail, int type, OrganizationMemberDetail extra) {
        this.detail = detail;
        this.type = type;
        this.extra = extra;
    }

    public OrganizationDetail getDetail() {
        return detail;
    }

    public int getType() {
        return type;
    }

    public OrganizationMemberDetail getExtra() {
        return extra;
    }
}
