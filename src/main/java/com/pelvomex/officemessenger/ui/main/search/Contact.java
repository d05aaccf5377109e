/*
 * A plain data holder for one directory entry that the search list binds and filters. The adapter
 * reads the name, nickname, team, rank, status message, connection type, online flag and employee
 * number when drawing a row, and the filter matches queries against the position, nickname, name,
 * phones, department and email. Its only derived value is the photo URL, built from a shared
 * thumbnail path plus the name.
 */
package com.pelvomex.officemessenger.ui.main.search;

import com.pelvomex.officemessenger.projectlib.FilePaths;

public class Contact {

    private boolean online;
    private String nickname;

    private String position;
    private String email;
    private String fax;
    /**
     * The adapter calls isEmpty() on this value when binding, so it must be non-null, with an
     * empty string meaning no team.
     */
    private String team;
    private String officePhone;
    private String mobilePhone;

    private long memberId;
    /**
     * Selection state in the adapter stores this number as a decimal string, so 1234 is checked as
     * "1234".
     */
    private long employeeNo;
    private String name;
    private boolean pinned;
    /**
     * The adapter branches on the exact, case-sensitive values "PC", "Mobile", "LeftSeat" and
     * "Push"; any other value, null included, is drawn with the logged-out icon.
     */
    private String connectionType;
    /**
     * Must be non-null when a row is bound, for the same isEmpty() reason as team.
     */
    private String rank;
    private int status;
    private boolean blocked;

    private String department;
    private boolean secret;
    private long sortOrder;
    private long deptId;
    private long lastModified;
    private boolean hidden;
    private String statusMessage;

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public long getDeptId() {
        return deptId;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public long getEmployeeNo() {
        return employeeNo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getRank() {
        return rank;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public boolean isOnline() {
        return online;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEmployeeNo(long employeeNo) {
        this.employeeNo = employeeNo;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    /**
     * Concatenates the shared thumbnail directory with the name, with no separator added; a null
     * name yields the text "null" on the end, by Java string concatenation.
     */
    public String getPhotoUrl() {
        return FilePaths.getMemberProfileThumbnailPath() + getName();
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getTeam() {
        return team;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getDepartment() {
        return department;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public String getPosition() {
        return position;
    }

    public String getEmail() {
        return email;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
