/*
 * Static helpers used across the app: toasts on the main thread, connectivity and device facts,
 * screen wake-up, random ids, Hangul initials, date formatting, file names and types, file
 * copying, and turning content URIs into file paths. The state is static. appContext must be set
 * through setAppContext before isScreenOn or wakeUpScreen run. showToast lazily creates one
 * main-looper Handler and reuses it for every message. getPathFromUri picks a branch by URI scheme
 * and document authority, and several branches end in getDataColumn, which reads the provider's
 * DATA column.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * App-wide helpers: toasts, dates, file names and paths, device and package facts.
 */
public class AppUtils {

    /**
     * Read without a null check by isScreenOn and wakeUpScreen, so setAppContext must run before
     * either.
     */
    static Context appContext;
    // Shared by ToastMessageHandler, so a new message replaces the one on screen.
    static Toast toast;

    /**
     * Created on the first showToast and bound to the main looper, so messages sent from any
     * thread are handled there in send order.
     */
    private static Handler toastHandler;
    private static final Random random = new Random();

    /**
     * The 19 Hangul initial consonants in Unicode order; toChosungString picks one by dividing a
     * syllable's offset by 588.
     */
    private static final char[] CHOSUNG = {'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Safe from any thread: the toast is shown on the main thread by ToastMessageHandler.
     */
    public static synchronized void showToast(String message) {
        // The method is synchronized so two threads cannot both see null and create two handlers.
        if (toastHandler == null) {
            toastHandler = new Handler(Looper.getMainLooper(), new ToastMessageHandler());
        }
        // The message code and the "strMessage" key are what the message carries to
        // ToastMessageHandler along with the text.
        Message msg = toastHandler.obtainMessage(8100);
        Bundle data = new Bundle();
        data.putString("strMessage", message);
        msg.setData(data);
        toastHandler.sendMessage(msg);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline, and so does a null active network.
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isScreenOn() {
        // isInteractive is true while the device is ready for user interaction, which covers the
        // screen being on.
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    /**
     * Turns the screen on for three seconds.
     */
    @SuppressWarnings("deprecation")
    public static void wakeUpScreen() {
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) return;
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, and ON_AFTER_RELEASE keeps it
        // lit briefly after the lock ends; the string is only the lock's label.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "officemessenger:wakeup");
        // The timed acquire releases the lock by itself after 3000 ms, so nothing here releases
        // it.
        wakeLock.acquire(3000);
    }

    /**
     * A positive number, used for request keys, notification ids and temporary names.
     */
    public static int getRandomNumber() {
        // nextInt(MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, and the +1 shifts that to 1 to
        // MAX_VALUE - 1, so the result is never 0 and never overflows.
        return random.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /**
     * Replaces each Hangul syllable by its initial consonant, so "홍길동" becomes "ㅎㄱㄷ"; other
     * characters stay as they are.
     */
    public static String toChosungString(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Unicode lays out syllables U+AC00 to U+D7A3 as 0xAC00 + (initial * 21 + medial) * 28
            // + final, so the offset divided by 588 is the initial index 0 to 18. For example '가'
            // (offset 0) gives 'ㄱ', and the last syllable (offset 11171) gives 11171 / 588 = 18,
            // 'ㅎ'.
            if (c >= 0xAC00 && c <= 0xD7A3) {
                sb.append(CHOSUNG[(c - 0xAC00) / (21 * 28)]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // "yyyy.MM.dd"
    public static String formatDate(long timeInMillis) {
        return DateFormats.getInstance().getDottedDateFormat().format(new Date(timeInMillis));
    }

    // "yyyy.MM.dd aa hh:mm"
    public static String formatTimestamp(long timeInMillis) {
        return DateFormats.getInstance().getDottedDateTimeFormat().format(new Date(timeInMillis));
    }

    /**
     * The time ("aa hh:mm") for a moment of today, the date ("yyyy.MM.dd") for any other day.
     */
    public static String formatDateOrTime(long timeInMillis) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeInMillis);
        Calendar today = Calendar.getInstance();
        // Both calendars use the default time zone. Comparing YEAR and DAY_OF_YEAR means a moment
        // from yesterday gets a date even when it is under 24 hours old, and the same day a year
        // ago differs in YEAR.
        if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return DateFormats.getInstance().getAmPmTimeFormat().format(date.getTime());
        }
        return formatDate(timeInMillis);
    }

    public static String getFileName(String path) {
        if (path == null) return "";
        // With no '/', lastIndexOf gives -1 and the whole string comes back; a path ending in '/'
        // yields "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // Lower-case text after the last dot of the name, "" when there is none.
    public static String getFileExtension(String fileName) {
        if (fileName == null) return "";
        // Taking the name first keeps a dot in a directory, as in "a.b/file", from being read as
        // an extension.
        String name = getFileName(fileName);
        int dot = name.lastIndexOf('.');
        if (dot < 0) return "";
        // Only the last dot counts: "report.tar.GZ" gives "gz", ".profile" gives "profile" and
        // "file." gives "".
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The kind of a file by its extension, as TextUtil picks the file icon: 1 ppt, 2 word, 3 excel,
     * 4 hwp, 5 pdf, 6 text, 7 image, 8 video, 9 audio, 10 psd, 11 ai, 12 html, 13 css, 15 archive,
     * 0 anything else.
     */
    public static int getFileTypeCode(String extension) {
        if (extension == null) return 0;
        // Lower-cased with Locale.ROOT so "PDF" matches "pdf"; an empty extension falls to 0.
        switch (extension.toLowerCase(Locale.ROOT)) {
            case "ppt": case "pptx": case "pps": case "ppsx":
                return 1;
            case "doc": case "docx":
                return 2;
            case "xls": case "xlsx": case "csv":
                return 3;
            case "hwp":
                return 4;
            case "pdf":
                return 5;
            case "txt":
                return 6;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return 7;
            case "mp4": case "avi": case "mov": case "wmv": case "mkv": case "3gp": case "flv":
                return 8;
            case "mp3": case "wav": case "m4a": case "ogg": case "aac":
                return 9;
            case "psd":
                return 10;
            case "ai":
                return 11;
            case "html": case "htm":
                return 12;
            case "css":
                return 13;
            case "zip": case "rar": case "7z": case "alz": case "egg":
                return 15;
            default:
                return 0;
        }
    }

    // "*/*" when the extension has no known type.
    public static String getMimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path));
        return type != null ? type : "*/*";
    }

    public static boolean copyFile(String fromPath, String toPath) {
        // Both streams close when the try ends, even on failure, and FileOutputStream truncates
        // any existing file at toPath. A missing source or an unwritable destination throws
        // FileNotFoundException, an IOException, and so gives false.
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(toPath)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of file; writing just the count read keeps stale buffer
            // bytes out after a short final read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            LogUtils.logException(e);
            return false;
        }
        return true;
    }

    /**
     * The file system path behind a file, document or media content URI; null when the provider
     * does not expose one.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        // file: URIs carry the path directly, so they are answered before any provider query.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document URIs are content URIs too, so this branch must come before the generic content
        // query to get its per-provider handling.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // The limit 2 keeps later colons in the path part: "primary:DCIM/a:b.jpg" splits into
            // "primary" and "DCIM/a:b.jpg".
            String[] split = docId.split(":", 2);
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume maps onto the external storage directory; ids of
                    // other volumes give null.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id already holds the full path after the prefix.
                    if ("raw".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return split[1];
                    }
                    // Other download ids must parse as a number naming a row of the public
                    // downloads table; a non-numeric id gives null.
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                case "com.android.providers.media.documents":
                    Uri contentUri;
                    // Media ids look like "image:42": the type picks the MediaStore table, and the
                    // number is matched against _id.
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        return null;
                    }
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                default:
                    return null;
            }
        }
        // Any other content URI is asked for its DATA column directly, and an unknown scheme gives
        // null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The try closes the cursor, and only the first row is read.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider without a DATA column yields index -1, which leads to null.
                if (index >= 0) return cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // Provider failures such as a SecurityException are logged and turned into a null
            // result instead of propagating.
            LogUtils.logException(e);
        }
        return null;
    }
}
