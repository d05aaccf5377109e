/*
 * Pairs a FileType's name with a size, a display name and an optional list of member IDs.
 */
package app.draft;

import androidx.annotation.NonNull;

import java.util.List;

public class FileTypeItem {
    @NonNull
    private final String typeName;
    @NonNull
    private final  long size;
    @NonNull
    private String name;

    private List<Long> memberIds;

    public FileTypeItem(@NonNull FileType fileType, @NonNull long size, @NonNull String name){
        // Stores the enum's default name, so FileType.PDF becomes "PDF"; a null fileType throws
        // here.
        this.typeName = fileType.toString();
        this.size = size;
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Null until setMemberIds is called.
     */
    public List<Long> getMemberIds() {
        return memberIds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMemberIds(List<Long> memberIds) {
        this.memberIds = memberIds;
    }
}
