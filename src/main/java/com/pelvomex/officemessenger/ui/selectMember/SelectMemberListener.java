/*
 * Callbacks the header and picker children use to report selection changes to
 * SelectMemberFragment, which implements them.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import java.util.ArrayList;

public interface SelectMemberListener {
    void addMember(String memberId, boolean scroll);
    void setSelectedMembers(ArrayList<String> memberIds);
    void removeMember(String memberId);
}
