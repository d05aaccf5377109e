package com.pelvomex.officemessenger.ui.main.gallery;

/**
 * Redeclares path, folder, displayName and thumbnailPath, so the overridden getters read these
 * copies while GalleryItem's own fields stay unset. Use getFolderPath, not getFolder, for the folder
 * path. writeToParcel sends only GalleryItem's fields.
 */
public class FolderItem extends GalleryItem {
    private String path;
    private String folder;
    private String displayName;
    private String thumbnailPath;
    private int count;
    private FolderItemType type;

    /**
     * 폴더 이미지 아이템 생성자
     * @param path 이미지 파일의 경로
     * @param folder 이미지 파일의 폴더
     * @param displayName 표시 이름
     * @param thumbnailPath 섬네일 경로
     * @param type 폴더 타입
     * @param count 폴더 내 이미지 개수
     */
    public FolderItem(String path, String folder, String displayName, String thumbnailPath, FolderItemType type, int count) {
        this.path = path;
        this.folder = folder;
        this.displayName = displayName;
        this.thumbnailPath = thumbnailPath;
        this.type = type;
        this.count = count;
    }

    /**
     * 폴더 타입 설정용 생성자
     * @param type 폴더 타입
     */
    public FolderItem(FolderItemType type) {
        this.type = type;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderPath() {
        return folder;
    }

    public void setFolderPath(String folder) {
        this.folder = folder;
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public FolderItemType getType() {
        return type;
    }

    /**
     * 폴더 이미지 아이템의 타입
     */
    public enum FolderItemType {
        /**
         * Declaration order matters: loadFolders sorts by ordinal, putting favorites first, then
         * the header, then the other folders.
         */
        content_favorite,
        header,
        content
    }

}
