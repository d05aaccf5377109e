/*
 * Reads images from MediaStore into GalleryItem objects and formats byte counts for display.
 * queryImages can first build a map from image id to thumbnail path. It then walks an image cursor
 * sorted newest first, dropping paths that contain "./" or "/Android/data/" or that are not a
 * non-empty regular file. It returns null when either MediaStore query yields no cursor.
 * getInstance creates the single shared instance on first use.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 미디어 데이터를 핸들링하는 클래스
 */
public class GalleryRepository {
    private static GalleryRepository instance;

    /**
     * @return 미디어 데이터 핸들링 클래스의 instance 를 리턴한다.
     */
    public static GalleryRepository getInstance() {
        if (instance == null) {
            instance = new GalleryRepository();
        }
        return instance;
    }

    /**
     * Turns a byte count into a unit code (0 KB, 1 MB, 2 GB) and a value. Below 1 MB the KB value
     * is rounded up, and any non-zero size under 1024 bytes counts as 1 KB. For example, 1500
     * bytes gives 1500/1024 = 1.46, rounded up to 2 KB. MB and GB values are left unrounded.
     */
    private FileSize toFileSize(long size) {
        double sizeDouble = Double.valueOf(size);
        if (size == 0) {
            FileSize fileSize = new FileSize();
            fileSize.unit = 0;
            fileSize.value = 0;
            return fileSize;
        }

        if (size < 1024) {
            FileSize fileSize = new FileSize();
            fileSize.unit = 0;
            fileSize.value = 1;
            return fileSize;
        }

        double kb = (sizeDouble / 1024);
        double mb = kb / 1024;
        if(mb < 1) {
            FileSize fileSize = new FileSize();
            fileSize.unit = 0;
            fileSize.value = Math.ceil(kb);
            return fileSize;
        } else {
            double gb = mb / 1024;
            if(gb < 1) {
                FileSize fileSize = new FileSize();
                fileSize.unit = 1;
                fileSize.value = mb;
                return fileSize;
            } else {
                FileSize fileSize = new FileSize();
                fileSize.unit = 2;
                fileSize.value = gb;
                return fileSize;
            }
        }
    }

    /**
     * 미디어 리스트를 리턴한다.
     * @param ctx Context
     * @param isThumbnails 섬네일 리스트 여부
     * @return 미디어 파일 리스트
     */
    public List<GalleryItem> queryImages(Context ctx, boolean isThumbnails, int count) {
        List<GalleryItem> items = new ArrayList<>();
        Map<Integer, String> thumbnails = null;
        // Thumbnails are loaded first so that each image row can look up its thumbnail by _ID.
        if (isThumbnails) {
            thumbnails = queryThumbnails(ctx);
            if (thumbnails == null) {
                return null;
            } //unable to retrieve the thumbnails.
        }
        Cursor cur = queryImageCursor(ctx, count);
        if (cur == null) {
            return null;
        } //Failed to query the ExternalMedia Store

        while (cur.moveToNext()) {
            String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
            int id = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
            long datetaken = cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
            int size = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media.SIZE));
            String name = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            String mimeType = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));

            // Skips paths containing "./", app-private /Android/data/ files, and paths that are
            // missing, empty or directories. The last check touches the file system for every row.
            if (!path.contains("./") && !path.contains("/Android/data/") && isValidPath(path)) {
                GalleryItem item = new GalleryItem();
                item.setId(id);
                item.setDisplayName(name);
                item.setSize(size);
                String folder = path.substring(0, path.lastIndexOf("/"));
                item.setPath(path);
                item.setFolder(folder);
                item.setMimeType(mimeType);

                if (datetaken != 0) {
                    item.setDateTaken(datetaken);
                }
                // A thumbnail path is kept only if its file passes the same existence and length
                // checks; otherwise thumbnailPath stays null.
                if (isThumbnails) {
                    String thumbnail = thumbnails.get(id);
                    if (isValidPath(thumbnail)) {
                        item.setThumbnailPath(thumbnail);
                    }
                }
                items.add(item);
            }
        }
        cur.close();
        return items;
    }

    private Cursor queryImageCursor(Context ctx, int count) {

        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE
        };

        // No selection is given, so every external image comes back and queryImages filters them.
        // Rows are ordered by newest DATE_TAKEN, with ties broken by newest DATE_MODIFIED.
        return ctx.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " desc "+
                        ","+ MediaStore.Images.ImageColumns.DATE_MODIFIED +" desc ");
    }

    /**
     * Maps each thumbnail's IMAGE_ID to its file path. When one image has several thumbnails, the
     * last row read wins because put overwrites.
     */
    private Map<Integer, String> queryThumbnails(Context ctx) {
        Map<Integer, String> map = new HashMap<>();

        Cursor cur = ctx.getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                null);

        if (cur == null) { //Failed to query thumbnails
            return null;
        }

        while (cur.moveToNext()) {
            int image_id = cur.getInt(cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
            String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            map.put(image_id, path);
        }
        cur.close();
        return map;
    }

    /**
     * Returns false for a null, missing or zero-length file or a directory.
     */
    private boolean isValidFile(File file) {
        if (file == null) { return false; } //Invalid file.
        if (!file.exists()) { return false; } //File doesn't exist
        if (file.length() == 0) { return false; } //Invalid file length
        if (file.isDirectory()) { return false; } //File is a folder
        return true;
    }

    private boolean isValidPath(String path) {
        if (path == null) { return false; } //Null path
        File file = new File(path);
        return isValidFile(file);
    }

    /**
     * File 사이즈를 UI 표출을 위해 단위계산해서 리턴
     * @param size 파일 사이즈
     * @return 파일 사이즈 단위 문구
     */
    public String formatFileSize(long size) {
        // MB and GB values are cut to one decimal place. For example, 1,600,000 bytes is 1.5259
        // MB, times 10 is 15.259, truncated to 15, giving "1.5 MB". Unit 0 prints a double, so 2
        // KB shows as "2.0 KB" and 0 bytes as "0.0 KB".
        FileSize fileSize = toFileSize(size);
        switch (fileSize.unit) {
            case 0 :
                return fileSize.value + " KB";
            case 1:
            case 2:
                int temp = (int) (fileSize.value * 10);
                return (((double) temp) / 10) + (fileSize.unit == 1 ? " MB" : " GB");
        }
        // Reached only for a unit other than 0, 1 or 2, which toFileSize never produces.
        return null;
    }

    /**
     * Holds toFileSize's result: unit 0 is KB, 1 is MB, 2 is GB, with the value in that unit.
     */
    public class FileSize {
        int unit = 0;

        double value = 0D;
    }
}
