/*
 * Pairs a MessageFilter's name with a size, a display name and an optional member ID list, and
 * picks a label from the size.
 */
package app.draft;

import androidx.annotation.NonNull;

import java.util.List;

public class FilterOption {
    @NonNull
    private final String typeName;
    @NonNull
    private final  long size;
    @NonNull
    private String name;

    private List<Long> memberIds;

    public FilterOption(@NonNull MessageFilter messageFilter, @NonNull long size, @NonNull String name) {
        this.typeName = messageFilter.toString();
        this.size = size;
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public List<Long> getMemberIds() {
        return memberIds;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    /**
     * Any positive size gives "Low", and zero or negative gives "Last"; for example, size 3
     * returns "Low" and size 0 returns "Last".
     */
    public String getLabel() {
        return getSize() > 0 ? "Low" : "Last";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMemberIds(List<Long> memberIds) {
        this.memberIds = memberIds;
    }
}
