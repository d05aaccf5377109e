/*
 * Holds the app's file locations in static strings that initPaths fills in once a user key is
 * known; the getters then hand them to the rest of the app. Per-user folders for profiles, room
 * profiles, long chats and chat files sit under the cache directory in a folder named after the
 * user key, while the DB, download and temp folders sit in an app-named folder on external
 * storage. Every path is an empty string until initPaths runs with a nonzero key, so it must be
 * called before any getter is used.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.Context;
import android.os.Environment;

import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;

import java.io.File;
import java.util.Locale;

/**
 * 파일의 경로들을 한 곳에서 관리하기 위한 정적 클래스
 */
public class FilePaths {

    public static final byte[] keyBytes = new byte[32]; /* placeholder */
    public static final byte[] ivBytes = new byte[16]; /* placeholder */
    public static String host = "";
    /**
     * Both URLs are concatenated once when the class is initialized, from host as it is then;
     * assigning host later does not update them.
     */
    public static String httpsBaseUrl = "https://" + host;
    public static String httpBaseUrl = "http://" + host;

    /**
     * Root of the per-user folders, ending in a slash so getProfileThumbnailPath can rebuild any
     * user's folder from it.
     */
    private static String cachePath = "";

    private static String dbPath = "";
    private static String downloadPath = "";
    private static String memberProfilePath = "";
    private static String memberProfileThumbnailPath = "";
    private static String longChatPath = "";
    private static String roomProfilePath = "";
    private static String tempPath = "";
    private static String chatFilePath = "";

    public static void initPaths(Context context, long userKey) {

        // A zero key returns before anything is assigned, so earlier paths, or the empty defaults,
        // stay in place.
        if (userKey == 0L)
            return;

        // {캐시 디렉토리}/{유저키}/
        cachePath = context.getCacheDir().getPath() + "/";
        // With a cache dir of /data/app/cache and userKey 42 this gives /data/app/cache/42/, so
        // memberProfilePath becomes /data/app/cache/42/MemberProfile/.
        String currentUserKeyPath = cachePath + String.format(Locale.getDefault(), "%d/", userKey);

        memberProfilePath = currentUserKeyPath + "MemberProfile/";
        memberProfileThumbnailPath = currentUserKeyPath + "MemberProfileThumbnail/";
        roomProfilePath = currentUserKeyPath + "RoomProfile/";
        longChatPath = currentUserKeyPath + "LongChat/";
        chatFilePath = currentUserKeyPath + "ChatFile/";

        // These folders do not include userKey, so every user of the app on the device shares the
        // same DB, Download and Temp folders.
        String baseFilePath = Environment.getExternalStorageDirectory().getPath() +
                "/" + context.getString(R.string.AppNameEn) + "/";

        dbPath = baseFilePath + "DB/";
        downloadPath = baseFilePath + "Download/";
        tempPath = baseFilePath + "Temp/";
    }

    public static String getDbPath() {
        return dbPath;
    }

    public static String getLongChatPath() {
        return longChatPath;
    }

    public static String getMemberProfilePath() {
        return memberProfilePath;
    }

    public static String getMemberProfileThumbnailPath() {
        return memberProfileThumbnailPath;
    }

    public static String getRoomProfilePath() {
        return roomProfilePath;
    }

    public static String getTempPath() {

        try {
            // Only the temp folder is created on demand; the other getters return their path
            // without checking that the folder exists.
            File tempDirFile = new File(tempPath);
            if (!tempDirFile.exists())
                //noinspection ResultOfMethodCallIgnored
                tempDirFile.mkdirs();

            return tempPath;
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return tempPath;
    }

    public static String getDownloadPath() {
        return downloadPath;
    }

    public static String getProfileThumbnailPath(long userKey, long memberKey) {

        // Rebuilds the thumbnail folder from the given userKey instead of the stored path, so it
        // can point at another user's folder; cachePath still has to be set by initPaths first.
        String currentUserKeyPath = cachePath + String.format(Locale.getDefault(), "%d/", userKey);
        String memberProfileThumbnailPath = currentUserKeyPath + "MemberProfileThumbnail/";
        OrganizationMember member = MessengerDatabase.getMember(memberKey);
        // The member id read from the database becomes the file name, for example
        // /data/app/cache/42/MemberProfileThumbnail/ followed by the id, with no extension added.
        return memberProfileThumbnailPath + member.getMemberId();
    }

    private static String getChatFileDirectory(long messageKey) {
        return chatFilePath + messageKey + "/";
    }

    public static String getChatFileDirectoryOrThumbnail(long messageKey, boolean isThumbnail) {

        // For messageKey 7 a thumbnail request gives chatFilePath + "7/ImageThumbnail/" and any
        // other gives chatFilePath + "7/"; both end in a slash so a file name can be appended.
        if (isThumbnail)
            return chatFilePath + messageKey + "/ImageThumbnail/";
        else
            return getChatFileDirectory(messageKey);
    }
}
