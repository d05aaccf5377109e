/*
 * Holds one MediaStore image row and passes it between components as a Parcelable. writeToParcel
 * and the Parcel constructor must keep the same order of fields: path, folder, displayName,
 * thumbnailPath, mimeType, checked, dateTaken, dateModified, size, index, id. If the two differ,
 * each later read takes bytes meant for another field.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 이미지 데이터
 */
public class GalleryItem implements Parcelable {
    /**
     * Bundle.getParcelableArrayList uses this to rebuild items. createFromParcel always returns a
     * plain GalleryItem, whatever subclass was written.
     */
    public static final Creator<GalleryItem> CREATOR =
            new Creator<GalleryItem>() {
                // Parcel 객체에서 값을 꺼내 데이터 클래스의 객체를 생성한다.
                public GalleryItem createFromParcel(Parcel source) {
                    return new GalleryItem(source);
                }
                public GalleryItem[] newArray(int size) {
                    return new GalleryItem[size];
                }
            };
    // 이미지의 id
    private int id;
    // 이미지 파일의 전체 경로
    private String path;
    // 이미지 파일의 폴더
    private String folder;
    // 이미지 제목
    private String displayName;
    // 이미지 섬네일
    private String thumbnailPath;
    // 이미지 사이즈
    private long size;
    // 이미지 타입
    private String mimeType;
    // 인덱스
    private int index;
    // 선택 여부
    private boolean checked;
    // 촬영한 날짜
    private long dateTaken;
    // 이미지가 최종 변경된 날짜
    private long dateModified;

    /**
     * Used when building items from a cursor; every field keeps its default until a setter runs.
     */
    GalleryItem() {
    }

    // Parcel 객체를 데이터 클래스의 멤버변수로 데이터를 채운다.
    GalleryItem(Parcel src) {
        path = src.readString();
        folder = src.readString();
        displayName = src.readString();
        thumbnailPath = src.readString();
        mimeType = src.readString();
        // The checked flag travels as a single byte, 1 or 0, matching the writeByte call in
        // writeToParcel.
        checked = src.readByte() != 0;
        dateTaken = src.readLong();
        dateModified = src.readLong();
        size = src.readLong();
        index = src.readInt();
        id = src.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(folder);
        dest.writeString(displayName);
        dest.writeString(thumbnailPath);
        dest.writeString(mimeType);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeLong(dateTaken);
        dest.writeLong(dateModified);
        dest.writeLong(size);
        dest.writeInt(index);
        dest.writeInt(id);
    }
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String type) {
        this.mimeType = type;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDateTaken(long datetaken) {
        this.dateTaken = datetaken;
    }
}
