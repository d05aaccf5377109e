/*
 * Serializable holder for filter criteria: a name, keyword, sender and date, ID lists for users,
 * groups and departments, tags, attached member details, and important, bookmarked and flagged
 * switches. Collections start as empty lists, and their setters replace them with the caller's
 * list rather than copying it, so the filter and the caller share that list. isEmpty decides
 * whether any of the list or text criteria it checks is in use.
 */
package app.draft;

import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileFilter implements Serializable {
    private String name;
    private String keyword;
    private List<Long> userIds = new ArrayList<>();
    private List<Long> groupIds = new ArrayList<>();
    private List<Long> departmentIds = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    /**
     * Serializing the filter also serializes these elements, so it succeeds only if the
     * OrganizationMemberDetail objects are serializable.
     */
    private ArrayList<OrganizationMemberDetail> attachments = new ArrayList<>();
    private String sender;
    private long date;
    private boolean important = false;
    private boolean bookmarked = false;
    private boolean flagged;
    private boolean enabled = true;


    public List<String> getTags() {
        return tags;
    }

    public List<Long> getDepartmentIds() {
        return departmentIds;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public List<Long> getGroupIds() {
        return groupIds;
    }

    public ArrayList<OrganizationMemberDetail> getAttachments() {
        return attachments;
    }

    public String getName() {
        return name;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSender() {
        return sender;
    }

    public long getDate() {
        return date;
    }

    /**
     * Only userIds, groupIds, tags, name and keyword count here; departments, attachments, sender,
     * date and the three switches are ignored. A null list or string counts as empty. For example,
     * empty lists with name null and keyword "" give true, while a single user ID gives false.
     */
    public boolean isEmpty() {
        if (userIds != null && userIds.size() > 0)
            return false;
        if (groupIds != null && groupIds.size() > 0)
            return false;
        if (tags != null && tags.size() > 0)
            return false;
        if (name != null && name.length() > 0)
            return false;
        // Last check: the filter is empty only if keyword is null or has no characters.
        return keyword == null || keyword.length() <= 0;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public boolean isImportant() {
        return important;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setDepartmentIds(List<Long> departmentIds) {
        this.departmentIds = departmentIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public void setGroupIds(List<Long> groupIds) {
        this.groupIds = groupIds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setAttachments(ArrayList<OrganizationMemberDetail> attachments) {
        this.attachments = attachments;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
