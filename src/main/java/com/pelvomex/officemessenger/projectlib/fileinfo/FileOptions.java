/*
 * Mutable set of attributes for one file: name, path, URL, thumbnail, size, and locked, favorite
 * and hidden flags, each with a plain getter and setter.
 */
package com.pelvomex.officemessenger.projectlib.fileinfo;

public class FileOptions {

    /**
     * String fields start empty and size starts at zero, so an unset value reads back as "" or 0
     * rather than null. Setters store whatever is passed, including null.
     */
    private String name = "";
    private String path = "";
    private String url = "";
    private String thumbnail = "";
    private long size = 0;
    private boolean locked = false;
    /**
     * The three flags are independent, and no setter changes any other field.
     */
    private boolean favorite = false;
    private boolean hidden = false;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getSize() {
        return size;
    }


    public boolean isFavorite() {
        return favorite;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
