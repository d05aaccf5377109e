/*
 * Keeps the app's local data in one encrypted SQLite database per company and member, reached only
 * through static calls after open() has set the shared helper. A few helpers carry the work: args
 * turns each bind value into text, queryLong and queryKeys read one number or a key list,
 * inTransaction runs a batch that commits whole or not at all, and bool, lng and str read NULL as
 * false, 0 and "". Each area (organization, my lists, rooms, room members, chats, files, messages,
 * alarms, notes, notices, links) has put methods that map a carrier object's fields onto columns
 * and read methods that map them back. Several readers multiply stored dates by 1000 to return
 * milliseconds. Sync versions and settings live in TB_Info.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.memo.Memo;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.projectlib.message.ReadReceipt;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewGroup;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewRelation;
import com.pelvomex.officemessenger.projectlib.notification.NotificationSettings;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationBadge;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDepartment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationEntry;
import com.pelvomex.officemessenger.projectlib.state.OrganizationKeyInfo;
import com.pelvomex.officemessenger.projectlib.state.OrganizationLabel;
import com.pelvomex.officemessenger.projectlib.state.OrganizationLink;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberSummary;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuItem;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuType;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRank;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRecord;
import com.pelvomex.officemessenger.projectlib.state.OrganizationSchedule;
import com.pelvomex.officemessenger.projectlib.state.OrganizationSelection;
import com.pelvomex.officemessenger.projectlib.state.OrganizationTimeRange;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.crypto.AesUtil;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The app's database: one SQLCipher file per company and member, opened by open() and shared by
 * every screen and the socket client through these static calls. The state classes carry the rows
 * with the field mapping the socket client uses when it fills them.
 */
public class MessengerDatabase {

    private static final int DB_VERSION = 20;

    /**
     * Null until open succeeds and again after closeAll. Its companyKey and memberKey tell open
     * whether the wanted database is already open.
     */
    private static EncryptedDbHelper helper = null;

    /* ------------------------------- Lifecycle ------------------------------- */

    /**
     * Opens (and creates on first use) the database of this company and member. Returns false when
     * either key is 0, as there is no signed-in member then, or when the file cannot be opened.
     */
    public static synchronized boolean open(Context context, long companyKey, long memberKey) {
        if (companyKey == 0 || memberKey == 0)
            return false;
        // The same company and member reuse the open database, so repeated calls to open cost
        // nothing.
        if (helper != null && helper.companyKey == companyKey && helper.memberKey == memberKey)
            return true;
        // Switching company or member closes the previous database first, so only one is open at a
        // time.
        closeAll();

        FilePaths.initPaths(context, companyKey); // the first log-in opens before its own initPaths
        String dbPath = FilePaths.getDbPath();
        // The folder is created only when a path is set. With companyKey 12 and memberKey 34, the
        // file is the path followed by 12_34.db.
        if (!dbPath.isEmpty())
            new File(dbPath).mkdirs();
        String name = dbPath + companyKey + "_" + memberKey + ".db";
        // The password is derived from FilePaths.keyBytes and the same company_member text, so a
        // member's file always opens with the password it was created with.
        String password = AesUtil.encrypt(FilePaths.keyBytes, companyKey + "_" + memberKey);
        try {
            helper = new EncryptedDbHelper(context, DB_VERSION, name, password, companyKey, memberKey);
            // Opening the file here surfaces a failure inside this try, so open reports false and
            // clears helper instead of failing at the first query.
            helper.getDatabase();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            helper = null;
            return false;
        }
    }

    /**
     * Synchronized with open, so closing and reopening cannot interleave between threads.
     */
    public static synchronized void closeAll() {
        if (helper != null) {
            helper.closeDatabase();
            helper = null;
        }
    }

    public static void close2() {
        closeAll();
    }

    /**
     * Every query goes through here, so every public call other than open and closeAll needs a
     * successful open beforehand.
     */
    private static SQLiteDatabase db() {
        return helper.getDatabase();
    }

    /**
     * The signed-in member's key, used to tell own chats and messages from others' and to leave
     * the own name out of searches.
     */
    private static long myKey() {
        return helper.memberKey;
    }

    public static boolean schemaContains(SQLiteDatabase db, String table, String column) {
        Cursor c = db.rawQuery("PRAGMA table_info(`" + table + "`)", null);
        try {
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(c.getColumnIndex("name"))))
                    return true;
            }
            return false;
        } finally {
            c.close();
        }
    }

    /**
     * Data that rebuildInfoTable empties. TB_Info is not listed, so sign-in values and settings
     * survive a reset.
     */
    private static final String[] DATA_TABLES = {"TB_Group", "TB_Member", "TB_Role", "TB_Rank", "TB_Relation",
            "TB_MyList", "TB_MyListGroup", "TB_MyListRelation", "TB_Room", "TB_RoomInfo", "TB_RoomMember", "TB_Chat",
            "TB_ChatFileRefer", "TB_Emoticon", "TB_UnsendChat", "TB_UnsendFile", "TB_Message", "TB_MessageReceiver",
            "TB_MessageFileRefer", "TB_Reserve_Message", "TB_Reserve_MessageReceiver", "TB_Reserve_MessageFileRefer",
            "TB_Note", "TB_NoteFileRefer", "TB_Notice", "TB_NoticeFileRefer", "TB_NoticeFile", "TB_File",
            "TB_Reserve_File", "TB_Link", "TB_CustomMessageAlarm", "TB_CustomButton"};

    /**
     * ResetVersion is not in this list, so a reset leaves it as it was.
     */
    private static final String[] VERSION_COLUMNS = {"OrganizationGroupVersion", "OrganizationMemberVersion",
            "OrganizationRankVersion", "OrganizationRelationVersion", "OrganizationRoleVersion", "MyListVersion",
            "MemberProfileImageVersion", "RoomListVersion", "RoomMemberVersion", "RoomProfileImageVersion",
            "ChatDeleteVersion", "ChatPreviewVersion", "MessageReadVersion", "MessageDeleteVersion",
            "MessageReceiveDeleteVersion", "NoteVersion", "NoticeVersion", "NoticeReadVersion", "FileDeleteVersion",
            "NoticePopupVersion", "MessageMinVersion", "ChatMinVersion", "CustomMessageAlarmVersion",
            "CustomButtonVersion", "LinkVersion"};

    /**
     * The server's reset: every data table is emptied and every sync version goes back to 0, so the
     * next sync loads everything again. Sign-in values and settings in TB_Info stay.
     */
    public static void rebuildInfoTable() {
        SQLiteDatabase db = db();
        // No catch is present: an exception skips setTransactionSuccessful, endTransaction rolls
        // back every delete and the update, and the exception reaches the caller.
        db.beginTransaction();
        try {
            for (String table : DATA_TABLES)
                db.delete(table, null, null);
            ContentValues values = new ContentValues();
            for (String column : VERSION_COLUMNS)
                values.put(column, 0);
            db.update("TB_Info", values, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /* ------------------------------- Helpers ------------------------------- */

    private static String[] args(Object... values) {
        // Each value becomes text through String.valueOf, so args(5L, "a%") gives {"5", "a%"}, and
        // a null becomes the text "null".
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++)
            a[i] = String.valueOf(values[i]);
        return a;
    }

    private static long queryLong(String sql, Object... values) {
        Cursor c = db().rawQuery(sql, args(values));
        try {
            // No row and a NULL result both give 0, so MAX or SUM over an empty table reads as 0
            // and a stored 0 cannot be told from a missing value.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private static ArrayList<Long> queryKeys(String sql, Object... values) {
        ArrayList<Long> keys = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args(values));
        try {
            while (c.moveToNext())
                keys.add(c.getLong(0));
        } finally {
            c.close();
        }
        return keys;
    }

    private static String infoString(String column) {
        // The column name is quoted with backquotes, and only the first row is read. A missing row
        // or NULL reads as "".
        Cursor c = db().rawQuery("SELECT `" + column + "` FROM TB_Info", null);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    private static long infoLong(String column) {
        return queryLong("SELECT `" + column + "` FROM TB_Info");
    }

    private static boolean setInfo(String column, Object value) {
        ContentValues values = new ContentValues();
        // A Boolean is stored as 1 or 0. Any other non-String value must be a Number and is
        // widened to long, so an int 3 is stored as 3L.
        if (value instanceof String)
            values.put(column, (String) value);
        else if (value instanceof Boolean)
            values.put(column, (Boolean) value ? 1 : 0);
        else
            values.put(column, ((Number) value).longValue());
        try {
            // True only when at least one row changed, so a TB_Info without a row gives false.
            // Errors are printed and reported as false.
            return db().update("TB_Info", values, null, null) > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /** Database work that runs inside one transaction. */
    private interface Work {
        /**
         * Lets the lambdas passed to inTransaction throw checked exceptions, which inTransaction
         * catches in one place.
         */
        void run(SQLiteDatabase db) throws Exception;
    }

    /** Runs the work in one transaction: true once committed, false (nothing kept) when it throws. */
    private static boolean inTransaction(Work work) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The commit mark is set only after the work returns. A throw skips it, and
            // endTransaction in finally then discards every change of the batch.
            work.run(db);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private static boolean deleteByKeys(String table, String column, List<Long> keys) {
        // One delete per key inside a single transaction. A key with no row deletes nothing, and
        // an empty list commits nothing and returns true.
        return inTransaction(db -> {
            for (Long key : keys)
                db.delete(table, column + "=?", args(key));
        });
    }

    private static boolean bool(Cursor c, String column) {
        // NULL reads as false and any non-zero value as true, so a stored 2 is true.
        int i = c.getColumnIndex(column);
        return !c.isNull(i) && c.getInt(i) != 0;
    }

    private static long lng(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return c.isNull(i) ? 0 : c.getLong(i);
    }

    private static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return c.isNull(i) ? "" : c.getString(i);
    }

    /* ------------------------------- TB_Info values ------------------------------- */

    public static String getCompanyCode() { return infoString("CompanyCode"); }
    /**
     * Each getter and setter pair reads or writes one TB_Info column. A missing value reads as ""
     * or 0, and the int getters cast the stored long down.
     */
    public static void updateCompanyCode(String code) { setInfo("CompanyCode", code); }
    public static String getMemberId() { return infoString("MemberID"); }
    public static void setMemberId(String id) { setInfo("MemberID", id); }
    public static String getPassword() { return infoString("Password"); }
    public static void setPassword(String password) { setInfo("Password", password); }
    public static String getLockPassword() { return infoString("LockPassword"); }
    public static void setLockPassword(String password) { setInfo("LockPassword", password); }
    public static int getMemberViewType() { return (int) infoLong("MemberViewType"); }
    public static void setMemberViewType(int type) { setInfo("MemberViewType", type); }
    public static int getChatFontSizeType() { return (int) infoLong("ChatFontSizeType"); }
    public static void setChatFontSizeType(int type) { setInfo("ChatFontSizeType", type); }
    public static int getOrgIndex() { return (int) infoLong("OrgIndex"); }
    public static void updateOrgIndex(long index) { setInfo("OrgIndex", index); }

    /** Sets one of the Noti* switches of TB_Info, named by its column. */
    public static void setInfoFlag(String column, boolean enabled) { setInfo(column, enabled); }

    /** Sets a number column of TB_Info, named by its column (NotiAlertType). */
    public static void setInfoColumn(String column, int value) { setInfo(column, value); }

    public static NotificationSettings getNotifySettings() {
        // Without a TB_Info row, the settings keep NotificationSettings' own defaults. A NULL
        // switch reads as off.
        NotificationSettings settings = new NotificationSettings();
        Cursor c = db().rawQuery("SELECT NotiState, NotiChat, NotiMessage, NotiNotice, NotiRead, NotiSound, NotiVibrate, NotiAlert, NotiAlertType FROM TB_Info", null);
        try {
            if (c.moveToFirst()) {
                settings.setNotificationsEnabled(bool(c, "NotiState"));
                settings.setChatNotifyEnabled(bool(c, "NotiChat"));
                settings.setMessageNotifyEnabled(bool(c, "NotiMessage"));
                settings.setNoticeNotifyEnabled(bool(c, "NotiNotice"));
                settings.setMessageReadNotifyEnabled(bool(c, "NotiRead"));
                settings.setSoundEnabled(bool(c, "NotiSound"));
                settings.setVibrateEnabled(bool(c, "NotiVibrate"));
                settings.setPopupEnabled(bool(c, "NotiAlert"));
                settings.setPopupType((int) lng(c, "NotiAlertType"));
            }
        } finally {
            c.close();
        }
        return settings;
    }

    /* ------------------------------- Versions ------------------------------- */

    public static long getOrganizationGroupVersion() { return infoLong("OrganizationGroupVersion"); }
    /**
     * Each version pair holds one sync point in TB_Info. Every getter returns 0 until its value is
     * set, and rebuildInfoTable puts all of these back to 0 except ResetVersion.
     */
    public static void setOrganizationGroupVersion(long v) { setInfo("OrganizationGroupVersion", v); }
    public static long getOrganizationMemberVersion() { return infoLong("OrganizationMemberVersion"); }
    public static void setOrganizationMemberVersion(long v) { setInfo("OrganizationMemberVersion", v); }
    public static long getOrganizationRankVersion() { return infoLong("OrganizationRankVersion"); }
    public static void setOrganizationRankVersion(long v) { setInfo("OrganizationRankVersion", v); }
    public static long getOrganizationRoleVersion() { return infoLong("OrganizationRoleVersion"); }
    public static void setOrganizationRoleVersion(long v) { setInfo("OrganizationRoleVersion", v); }
    public static long getOrganizationRelationVersion() { return infoLong("OrganizationRelationVersion"); }
    public static void setOrganizationRelationVersion(long v) { setInfo("OrganizationRelationVersion", v); }
    public static long getMyListVersion() { return infoLong("MyListVersion"); }
    public static void setMyListVersion(long v) { setInfo("MyListVersion", v); }
    public static long getMemberProfileImageVersion() { return infoLong("MemberProfileImageVersion"); }
    public static void setMemberProfileImageVersion(long v) { setInfo("MemberProfileImageVersion", v); }
    public static long getRoomListVersion() { return infoLong("RoomListVersion"); }
    public static void setRoomListVersion(long v) { setInfo("RoomListVersion", v); }
    public static long getRoomMemberVersion() { return infoLong("RoomMemberVersion"); }
    public static void setRoomMemberVersion(long v) { setInfo("RoomMemberVersion", v); }
    public static long getRoomProfileImageVersion() { return infoLong("RoomProfileImageVersion"); }
    public static void setRoomProfileImageVersion(long v) { setInfo("RoomProfileImageVersion", v); }
    public static long getChatDeleteVersion() { return infoLong("ChatDeleteVersion"); }
    public static void setChatDeleteVersion(long v) { setInfo("ChatDeleteVersion", v); }
    public static long getChatPreviewVersion() { return infoLong("ChatPreviewVersion"); }
    public static void setChatPreviewVersion(long v) { setInfo("ChatPreviewVersion", v); }
    public static long getMessageReadVersion() { return infoLong("MessageReadVersion"); }
    public static void setMessageReadVersion(long v) { setInfo("MessageReadVersion", v); }
    public static long getMessageDeleteVersion() { return infoLong("MessageDeleteVersion"); }
    public static void setMessageDeleteVersion(long v) { setInfo("MessageDeleteVersion", v); }
    public static long getMessageReceiveDeleteVersion() { return infoLong("MessageReceiveDeleteVersion"); }
    public static void setMessageReceiveDeleteVersion(long v) { setInfo("MessageReceiveDeleteVersion", v); }
    public static long getNoteVersion() { return infoLong("NoteVersion"); }
    public static void setNoteVersion(long v) { setInfo("NoteVersion", v); }
    public static long getNoticeVersion() { return infoLong("NoticeVersion"); }
    public static void setNoticeVersion(long v) { setInfo("NoticeVersion", v); }
    public static long getNoticeReadVersion() { return infoLong("NoticeReadVersion"); }
    public static void setNoticeReadVersion(long v) { setInfo("NoticeReadVersion", v); }
    public static long getNoticePopupVersion() { return infoLong("NoticePopupVersion"); }
    public static void setNoticePopupVersion(long v) { setInfo("NoticePopupVersion", v); }
    public static long getMessageMinVersion() { return infoLong("MessageMinVersion"); }
    public static void setMessageMinVersion(long v) { setInfo("MessageMinVersion", v); }
    public static long getChatMinVersion() { return infoLong("ChatMinVersion"); }
    public static void setChatMinVersion(long v) { setInfo("ChatMinVersion", v); }
    public static long getResetVersion() { return infoLong("ResetVersion"); }
    public static void setResetVersion(long v) { setInfo("ResetVersion", v); }
    public static long getCustomMessageAlarmVersion() { return infoLong("CustomMessageAlarmVersion"); }
    public static void setCustomMessageAlarmVersion(long v) { setInfo("CustomMessageAlarmVersion", v); }
    public static long getCustomButtonVersion() { return infoLong("CustomButtonVersion"); }
    public static void setCustomButtonVersion(long v) { setInfo("CustomButtonVersion", v); }
    public static long getLinkVersion() { return infoLong("LinkVersion"); }
    public static void setLinkVersion(long v) { setInfo("LinkVersion", v); }
    public static void setFileDeleteVersion(long v) { setInfo("FileDeleteVersion", v); }

    /** The message types are the custom message alarms (TB_CustomMessageAlarm), so they share its version. */
    public static void setMessageTypeVersion(long v) { setInfo("CustomMessageAlarmVersion", v); }

    /**
     * Each maximum is taken over the whole table and is 0 when the table is empty.
     */
    public static long getLastMessageKey() { return queryLong("SELECT MAX(MessageKey) FROM TB_Message"); }
    public static long getMaxFileKey() { return queryLong("SELECT MAX(FileKey) FROM TB_File"); }
    public static long getMaxChatKey() { return queryLong("SELECT MAX(ChatKey) FROM TB_Chat"); }
    /**
     * The room's highest and lowest chat key, both 0 when the room has no chats.
     */
    public static long getMaxChatKey(long roomKey) { return queryLong("SELECT MAX(ChatKey) FROM TB_Chat WHERE RoomKey=?", roomKey); }
    public static long getMinChatKey(long roomKey) { return queryLong("SELECT MIN(ChatKey) FROM TB_Chat WHERE RoomKey=?", roomKey); }

    /* ------------------------------- Organization ------------------------------- */

    public static boolean saveGroups(ArrayList<OrganizationRecord> groups) {
        // db.replace drops any row that conflicts on a unique column before inserting, so a
        // re-sent group is rewritten whole rather than patched. readGroup reads the same columns
        // back into the same fields.
        return inTransaction(db -> {
            for (OrganizationRecord g : groups) {
                ContentValues v = new ContentValues();
                v.put("GroupKey", g.getKey());
                v.put("PGroupKey", g.getSortOrder());
                v.put("Position", g.getLevel());
                v.put("GroupName", g.getName());
                v.put("Initial", g.getDescription());
                db.replace("TB_Group", null, v);
            }
        });
    }

    public static boolean saveMembers(ArrayList<OrganizationMember> members) {
        return inTransaction(db -> {
            // Boolean fields go in as 1 or 0, and readMember reads them back through bool, which
            // also turns NULL into false.
            for (OrganizationMember m : members) {
                ContentValues v = new ContentValues();
                v.put("MemberKey", m.getMemberKey());
                v.put("MemberID", m.getMemberId());
                v.put("MemberName", m.getMemberName());
                v.put("InOffice", m.isInOffice() ? 1 : 0);
                v.put("Bot", m.isBot() ? 1 : 0);
                v.put("Initial", m.getInitial());
                v.put("Profile", m.isProfile() ? 1 : 0);
                v.put("Email", m.getEmail());
                v.put("StateMessage", m.getStateMessage());
                v.put("MobilePhone", m.getMobilePhone());
                v.put("TelePhone", m.getTelePhone());
                db.replace("TB_Member", null, v);
            }
        });
    }

    public static boolean saveRanks(ArrayList<OrganizationRank> ranks) {
        return inTransaction(db -> {
            for (OrganizationRank r : ranks) {
                ContentValues v = new ContentValues();
                // The rank key is read from the public field, and the name from its getter.
                v.put("RankKey", r.rankKey);
                v.put("Rank", r.getRankName());
                db.replace("TB_Rank", null, v);
            }
        });
    }

    public static boolean saveRoles(ArrayList<OrganizationLabel> roles) {
        return inTransaction(db -> {
            for (OrganizationLabel r : roles) {
                ContentValues v = new ContentValues();
                v.put("RoleKey", r.key);
                v.put("Role", r.getName());
                db.replace("TB_Role", null, v);
            }
        });
    }

    /**
     * An OrganizationAssignment carries a relation row as the socket client fills it: memberKey =
     * RelationKey, rankKey = GroupKey, roleKey = MemberKey, groupKey = RankKey, orderKey = RoleKey.
     */
    public static boolean saveRelations(ArrayList<OrganizationAssignment> relations) {
        return inTransaction(db -> {
            for (OrganizationAssignment a : relations) {
                ContentValues v = new ContentValues();
                v.put("RelationKey", a.getMemberKey());
                v.put("GroupKey", a.getRankKey());
                v.put("MemberKey", a.roleKey);
                v.put("RankKey", a.getGroupKey());
                v.put("RoleKey", a.getOrderKey());
                v.put("Position", a.position);
                db.replace("TB_Relation", null, v);
            }
        });
    }

    /**
     * Reverses saveRelations' column mapping, so an assignment that is saved and then read keeps
     * every field in place.
     */
    private static OrganizationAssignment readAssignment(Cursor c) {
        OrganizationAssignment a = new OrganizationAssignment();
        a.setMemberKey(lng(c, "RelationKey"));
        a.setRankKey(lng(c, "GroupKey"));
        a.setRoleKey(lng(c, "MemberKey"));
        a.setGroupKey(lng(c, "RankKey"));
        a.setOrderKey(lng(c, "RoleKey"));
        a.setPosition((int) lng(c, "Position"));
        return a;
    }

    /** Deleted groups. */
    public static boolean deleteGroups(ArrayList<Long> groupKeys) { return deleteByKeys("TB_Group", "GroupKey", groupKeys); }

    /** Deleted members. */
    public static boolean deleteMembers(ArrayList<Long> memberKeys) { return deleteByKeys("TB_Member", "MemberKey", memberKeys); }

    /** Deleted relations. */
    public static boolean deleteRelations(ArrayList<Long> relationKeys) { return deleteByKeys("TB_Relation", "RelationKey", relationKeys); }

    /**
     * Each of these deletes runs in one transaction through deleteByKeys.
     */
    public static boolean deleteRankKeys(ArrayList<Long> rankKeys) { return deleteByKeys("TB_Rank", "RankKey", rankKeys); }

    public static boolean deleteRoleKeys(ArrayList<Long> roleKeys) { return deleteByKeys("TB_Role", "RoleKey", roleKeys); }

    private static OrganizationMember readMember(Cursor c) {
        OrganizationMember m = new OrganizationMember();
        m.setMemberKey(lng(c, "MemberKey"));
        m.setMemberId(str(c, "MemberID"));
        m.setMemberName(str(c, "MemberName"));
        m.setInOffice(bool(c, "InOffice"));
        m.setBot(bool(c, "Bot"));
        m.setInitial(str(c, "Initial"));
        m.setProfile(bool(c, "Profile"));
        m.setEmail(str(c, "Email"));
        m.setStateMessage(str(c, "StateMessage"));
        m.setMobilePhone(str(c, "MobilePhone"));
        m.setTelePhone(str(c, "TelePhone"));
        return m;
    }

    /** A member no longer in TB_Member comes back marked deleted, with only its key. */
    public static OrganizationMember getMember(long memberKey) {
        Cursor c = db().rawQuery("SELECT * FROM TB_Member WHERE MemberKey=?", args(memberKey));
        try {
            if (c.moveToFirst())
                return readMember(c);
        } finally {
            c.close();
        }
        OrganizationMember m = new OrganizationMember();
        m.setMemberKey(memberKey);
        m.setDeleted(true);
        return m;
    }

    /**
     * One entry per member key, taken from every row of TB_Member.
     */
    public static HashMap<Long, OrganizationMember> getAllMembers() {
        HashMap<Long, OrganizationMember> map = new HashMap<>();
        Cursor c = db().rawQuery("SELECT * FROM TB_Member", null);
        try {
            while (c.moveToNext()) {
                OrganizationMember m = readMember(c);
                map.put(m.getMemberKey(), m);
            }
        } finally {
            c.close();
        }
        return map;
    }

    /** Each member's main relation (the default one, else the first by position), by member key. */
    public static HashMap<Long, OrganizationAssignment> getAssignments() {
        HashMap<Long, OrganizationAssignment> map = new HashMap<>();
        // The order puts default rows last and, within each group, lower positions later. Because
        // put keeps the last row per member, a member with a default row at position 2 and a plain
        // row at position 0 keeps the default. A member with only plain rows at positions 3 and 1
        // keeps position 1.
        Cursor c = db().rawQuery("SELECT * FROM TB_Relation ORDER BY IsDefault ASC, Position DESC", null);
        try {
            while (c.moveToNext())
                map.put(lng(c, "MemberKey"), readAssignment(c));
        } finally {
            c.close();
        }
        return map;
    }

    public static HashMap<Long, OrganizationRank> getRankMap() {
        HashMap<Long, OrganizationRank> map = new HashMap<>();
        // Read by position: column 0 is RankKey and column 1 is Rank, in the order of the select
        // list.
        Cursor c = db().rawQuery("SELECT RankKey, Rank FROM TB_Rank", null);
        try {
            while (c.moveToNext()) {
                OrganizationRank r = new OrganizationRank();
                r.setRankKey(c.getLong(0));
                r.setRankName(c.getString(1));
                map.put(r.rankKey, r);
            }
        } finally {
            c.close();
        }
        return map;
    }

    public static HashMap<Long, OrganizationLabel> getRoles() {
        HashMap<Long, OrganizationLabel> map = new HashMap<>();
        Cursor c = db().rawQuery("SELECT RoleKey, Role FROM TB_Role", null);
        try {
            while (c.moveToNext()) {
                OrganizationLabel l = new OrganizationLabel();
                l.setKey(c.getLong(0));
                l.setName(c.getString(1));
                map.put(l.key, l);
            }
        } finally {
            c.close();
        }
        return map;
    }

    /**
     * Mirrors saveGroups' mapping, so PGroupKey comes back in sortOrder and Position in level.
     */
    private static OrganizationRecord readGroup(Cursor c) {
        OrganizationRecord g = new OrganizationRecord();
        g.setKey(lng(c, "GroupKey"));
        g.setName(str(c, "GroupName"));
        g.setSortOrder(lng(c, "PGroupKey"));
        g.setLevel((int) lng(c, "Position"));
        g.setDescription(str(c, "Initial"));
        return g;
    }

    private static HashMap<Long, OrganizationRecord> readGroups(Cursor c) {
        HashMap<Long, OrganizationRecord> map = new HashMap<>();
        try {
            while (c.moveToNext()) {
                OrganizationRecord g = readGroup(c);
                map.put(g.getKey(), g);
            }
        } finally {
            c.close();
        }
        return map;
    }

    /**
     * Child groups by parent key, each list in position order. A group whose parent is not a group
     * of the same table (the top of the tree) is filed under -1.
     */
    private static HashMap<Long, ArrayList<OrganizationViewGroup>> readGroupTree(Cursor c) {
        HashMap<Long, ArrayList<OrganizationViewGroup>> map = new HashMap<>();
        // All rows are read and the cursor closed before the tree is built, because a row's parent
        // can only be judged once every key of the query is known.
        ArrayList<long[]> rows = new ArrayList<>();
        ArrayList<Long> keys = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                rows.add(new long[]{lng(c, "GroupKey"), lng(c, "PGroupKey"), lng(c, "Position"), bool(c, "Expandable") ? 1 : 0});
                keys.add(lng(c, "GroupKey"));
            }
        } finally {
            c.close();
        }
        for (long[] row : rows) {
            // With groups 1 (parent 0), 2 (parent 1) and 3 (parent 3): group 1 goes under -1
            // because 0 is not a stored key, group 2 goes under 1, and group 3 goes under -1
            // because it names itself.
            long parent = keys.contains(row[1]) && row[1] != row[0] ? row[1] : -1L;
            OrganizationViewGroup g = new OrganizationViewGroup();
            g.setViewKey(row[0]);
            // The view group keeps the stored parent key in memberKey, Position in type and
            // Expandable in enabled.
            g.setMemberKey(row[1]);
            g.setType((int) row[2]);
            g.setEnabled(row[3] != 0);
            if (!map.containsKey(parent))
                map.put(parent, new ArrayList<OrganizationViewGroup>());
            map.get(parent).add(g);
        }
        return map;
    }

    /**
     * Relations grouped by GroupKey, each list in the cursor's order.
     */
    private static HashMap<Long, ArrayList<OrganizationViewRelation>> readRelationTree(Cursor c) {
        HashMap<Long, ArrayList<OrganizationViewRelation>> map = new HashMap<>();
        try {
            while (c.moveToNext()) {
                OrganizationViewRelation r = new OrganizationViewRelation();
                r.setRelationKey(lng(c, "RelationKey"));
                r.setGroupKey(lng(c, "GroupKey"));
                r.setMemberKey(lng(c, "MemberKey"));
                r.setRankKey(lng(c, "RankKey"));
                r.setRoleKey(lng(c, "RoleKey"));
                r.setPosition((int) lng(c, "Position"));
                long group = lng(c, "GroupKey");
                if (!map.containsKey(group))
                    map.put(group, new ArrayList<OrganizationViewRelation>());
                map.get(group).add(r);
            }
        } finally {
            c.close();
        }
        return map;
    }

    public static HashMap<Long, ArrayList<OrganizationViewGroup>> getGroupTree() {
        // Sorting by Position gives each child list of the tree its position order.
        return readGroupTree(db().rawQuery("SELECT * FROM TB_Group ORDER BY Position", null));
    }

    public static HashMap<Long, OrganizationRecord> getGroups() {
        return readGroups(db().rawQuery("SELECT * FROM TB_Group", null));
    }

    public static HashMap<Long, ArrayList<OrganizationViewRelation>> getRelationMap() {
        // Sorting by Position gives each group's relation list its position order.
        return readRelationTree(db().rawQuery("SELECT * FROM TB_Relation ORDER BY Position", null));
    }

    public static Long getInofficeMemberCount() {
        // 0 when no member is in the office. The result is boxed to Long.
        return queryLong("SELECT COUNT(*) FROM TB_Member WHERE InOffice=1");
    }

    /** A relation no longer stored comes back empty (all keys 0). */
    public static OrganizationAssignment getRelation(long relationKey) {
        Cursor c = db().rawQuery("SELECT * FROM TB_Relation WHERE RelationKey=?", args(relationKey));
        try {
            return c.moveToFirst() ? readAssignment(c) : new OrganizationAssignment();
        } finally {
            c.close();
        }
    }

    /** The member's relations, the default one first. */
    public static ArrayList<OrganizationAssignment> getRelationsByMember(long memberKey) {
        ArrayList<OrganizationAssignment> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT * FROM TB_Relation WHERE MemberKey=? ORDER BY IsDefault DESC, Position", args(memberKey));
        try {
            while (c.moveToNext())
                list.add(readAssignment(c));
        } finally {
            c.close();
        }
        return list;
    }

    public static long getRankKeyByRelation(long relationKey) {
        return queryLong("SELECT RankKey FROM TB_Relation WHERE RelationKey=?", relationKey);
    }

    public static long getRoleKeyByRelation(long relationKey) {
        return queryLong("SELECT RoleKey FROM TB_Relation WHERE RelationKey=?", relationKey);
    }

    /**
     * Returns true even when no member row matched; false only when the update throws.
     */
    public static boolean updateMemberInfo(long memberKey, String email, String mobilePhone, String stateMessage, String telePhone) {
        ContentValues v = new ContentValues();
        v.put("Email", email);
        v.put("MobilePhone", mobilePhone);
        v.put("StateMessage", stateMessage);
        v.put("TelePhone", telePhone);
        try {
            db().update("TB_Member", v, "MemberKey=?", args(memberKey));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /** Members in update get a profile image, members in delete lose it. */
    public static boolean updateMemberProfiles(ArrayList<Long> update, ArrayList<Long> delete) {
        return setFlag("TB_Member", "Profile", "MemberKey", update, delete);
    }

    /**
     * One ContentValues serves both loops, and the second put replaces 1 with 0. Because the off
     * loop runs last, a key in both lists ends at 0.
     */
    private static boolean setFlag(String table, String column, String keyColumn, List<Long> on, List<Long> off) {
        return inTransaction(db -> {
            ContentValues v = new ContentValues();
            v.put(column, 1);
            for (Long key : on)
                db.update(table, v, keyColumn + "=?", args(key));
            v.put(column, 0);
            for (Long key : off)
                db.update(table, v, keyColumn + "=?", args(key));
        });
    }

    /** Members whose name, initials or ID start with the text (for @mentions). */
    public static ArrayList<Long> searchMemberKeys(String text) {
        // A prefix match on any of the three columns, sorted by name, so "Ki" finds a member named
        // Kim.
        String like = text + "%";
        return queryKeys("SELECT MemberKey FROM TB_Member WHERE MemberName LIKE ? OR Initial LIKE ? OR MemberID LIKE ? ORDER BY MemberName",
                like, like, like);
    }

    /* ------------------------------- My lists ------------------------------- */

    /**
     * Deletes the lists in deleteKeys, then stores lists with their groups and relations. A stored
     * list is replaced as a whole: its old groups and relations go first.
     */
    public static boolean saveMyListData(ArrayList<Long> deleteKeys, ArrayList<OrganizationKeyInfo> lists,
                                         ArrayList<OrganizationMemberSummary> groups, ArrayList<OrganizationTimeRange> relations) {
        return inTransaction(db -> {
            // The lists to store are cleared along with the ones to delete, and each list's
            // relations and groups go before the list row. Stored lists therefore start with no
            // old rows, which lets the list rows use a plain insert.
            ArrayList<Long> cleared = new ArrayList<>(deleteKeys);
            for (OrganizationKeyInfo l : lists)
                cleared.add(l.getKey());
            for (Long key : cleared) {
                db.delete("TB_MyListRelation", "MyListKey=?", args(key));
                db.delete("TB_MyListGroup", "MyListKey=?", args(key));
                db.delete("TB_MyList", "MyListKey=?", args(key));
            }
            for (OrganizationKeyInfo l : lists) {
                ContentValues v = new ContentValues();
                v.put("MyListKey", l.getKey());
                v.put("MyListName", l.getName());
                v.put("Position", l.getType());
                db.insert("TB_MyList", null, v);
            }
            // Groups and relations carry their own MyListKey and are written with replace.
            for (OrganizationMemberSummary g : groups) {
                ContentValues v = new ContentValues();
                v.put("MyListKey", g.getOwnerKey());
                v.put("GroupKey", g.getKey());
                v.put("GroupName", g.getName());
                v.put("PGroupKey", g.getRoleKey());
                v.put("Position", g.getLevel());
                v.put("Initial", g.getDescription());
                db.replace("TB_MyListGroup", null, v);
            }
            for (OrganizationTimeRange r : relations) {
                ContentValues v = new ContentValues();
                // The columns are filled from these fields as they stand, and readRelationTree
                // reads the same columns back by name.
                v.put("RelationKey", r.getParentKey());
                v.put("MyListKey", r.getKey());
                v.put("GroupKey", r.getStartTime());
                v.put("MemberKey", r.getEndTime());
                v.put("RankKey", r.getDuration());
                v.put("RoleKey", r.getDeadline());
                v.put("Position", r.getPriority());
                db.replace("TB_MyListRelation", null, v);
            }
        });
    }

    public static ArrayList<OrganizationKeyInfo> getMyLists() {
        ArrayList<OrganizationKeyInfo> list = new ArrayList<>();
        // Lists in position order.
        Cursor c = db().rawQuery("SELECT MyListKey, MyListName, Position FROM TB_MyList ORDER BY Position", null);
        try {
            while (c.moveToNext()) {
                OrganizationKeyInfo l = new OrganizationKeyInfo();
                l.setKey(c.getLong(0));
                l.setName(c.getString(1));
                l.setType(c.getInt(2));
                list.add(l);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static HashMap<Long, OrganizationRecord> loadMyListGroups(long myListKey) {
        // TB_MyListGroup has the columns readGroup expects, so the same reader serves both group
        // tables.
        return readGroups(db().rawQuery("SELECT * FROM TB_MyListGroup WHERE MyListKey=?", args(myListKey)));
    }

    public static HashMap<Long, ArrayList<OrganizationViewGroup>> getGroupsByMyList(long myListKey) {
        return readGroupTree(db().rawQuery("SELECT * FROM TB_MyListGroup WHERE MyListKey=? ORDER BY Position", args(myListKey)));
    }

    public static HashMap<Long, ArrayList<OrganizationViewRelation>> getMyListRelations(long myListKey) {
        return readRelationTree(db().rawQuery("SELECT * FROM TB_MyListRelation WHERE MyListKey=? ORDER BY Position", args(myListKey)));
    }

    public static int getMyListMemberCount(long myListKey) {
        // DISTINCT counts a member placed in two groups of the list only once.
        return (int) queryLong("SELECT COUNT(DISTINCT MemberKey) FROM TB_MyListRelation WHERE MyListKey=?", myListKey);
    }

    /* ------------------------------- Rooms ------------------------------- */

    /**
     * An OrganizationSelection carries a TB_Room row: key = RoomKey, type = RoomType, selected =
     * IsGroup, text = RoomName, checked = Profile, enabled = Noti, count = Unread, targetKey =
     * CreateDate, expanded = IsSync.
     */
    private static void putRoom(SQLiteDatabase db, OrganizationSelection r) {
        ContentValues v = new ContentValues();
        v.put("RoomKey", r.getKey());
        v.put("RoomType", r.getType());
        v.put("IsGroup", r.isSelected() ? 1 : 0);
        v.put("IsSync", r.isExpanded() ? 1 : 0);
        v.put("Noti", r.isEnabled() ? 1 : 0);
        v.put("Unread", r.getCount());
        v.put("RoomName", r.getText());
        v.put("Profile", r.isChecked() ? 1 : 0);
        v.put("CreateDate", r.getTargetKey());
        // Update first, then insert only when no row matched. An existing room thereby keeps any
        // TB_Room columns not written here, which replace would reset.
        if (db.update("TB_Room", v, "RoomKey=?", args(r.getKey())) == 0)
            db.insert("TB_Room", null, v);
    }

    public static boolean saveRooms(ArrayList<OrganizationSelection> rooms) {
        return inTransaction(db -> {
            for (OrganizationSelection r : rooms)
                putRoom(db, r);
        });
    }

    private static void removeRoom(SQLiteDatabase db, long roomKey) {
        // The same argument array serves all five deletes. The room's chat file references, chats,
        // last-chat row and members go before the room row itself.
        String[] a = args(roomKey);
        db.delete("TB_ChatFileRefer", "RoomKey=?", a);
        db.delete("TB_Chat", "RoomKey=?", a);
        db.delete("TB_RoomInfo", "RoomKey=?", a);
        db.delete("TB_RoomMember", "RoomKey=?", a);
        db.delete("TB_Room", "RoomKey=?", a);
    }

    public static boolean deleteRooms(ArrayList<Long> roomKeys) {
        // All rooms are removed in one transaction, so an error in any of them keeps every room.
        return inTransaction(db -> {
            for (Long key : roomKeys)
                removeRoom(db, key);
        });
    }

    /** The own member left the room: the room goes with its members and chats. */
    public static boolean deleteRoom(long roomKey) {
        ArrayList<Long> keys = new ArrayList<>();
        keys.add(roomKey);
        return deleteRooms(keys);
    }

    /**
     * The LEFT JOIN keeps rooms that have no TB_RoomInfo row; their last-chat columns are NULL and
     * read as 0 or "". The trailing space lets callers append WHERE or ORDER BY.
     */
    private static final String ROOM_QUERY = "SELECT r.*, i.ChatKey AS LastChatKey, i.MemberKey AS SenderKey, i.LogType, "
            + "i.Contents, i.EmoticonKey, i.SendDate FROM TB_Room r LEFT JOIN TB_RoomInfo i ON i.RoomKey = r.RoomKey ";

    private static ChatRoom readRoom(Cursor c) {
        ChatRoom room = new ChatRoom();
        room.setRoomKey(lng(c, "RoomKey"));
        room.setRoomType((int) lng(c, "RoomType"));
        room.setGroup(bool(c, "IsGroup"));
        room.setSynced(bool(c, "IsSync"));
        room.setNotify(bool(c, "Noti"));
        room.setUnreadCount((int) lng(c, "Unread"));
        room.setRoomName(str(c, "RoomName"));
        room.setProfile(bool(c, "Profile"));
        room.setCreateDate(lng(c, "CreateDate"));
        room.setRefKey(lng(c, "LastChatKey"));
        room.setSenderKey(lng(c, "SenderKey"));
        room.setType((int) lng(c, "LogType"));
        room.setLastChat(str(c, "Contents"));
        room.setEmoticonKey(lng(c, "EmoticonKey"));
        long sendDate = lng(c, "SendDate");
        // A missing last chat leaves SendDate at 0, so the room's creation time is used instead.
        // Both are in seconds, so CreateDate 1000 with no chat gives 1000000 ms.
        room.setLastChatTime(1000L * (sendDate != 0 ? sendDate : lng(c, "CreateDate")));
        return room;
    }

    /** A room not stored comes back with only its key: no group, not synced, notify on. */
    public static ChatRoom getRoomInfo(long roomKey) {
        Cursor c = db().rawQuery(ROOM_QUERY + "WHERE r.RoomKey=?", args(roomKey));
        try {
            if (c.moveToFirst())
                return readRoom(c);
        } finally {
            c.close();
        }
        ChatRoom room = new ChatRoom();
        room.setRoomKey(roomKey);
        return room;
    }

    /**
     * Rooms newest chat first, at most limit of them. A keyword matches the room name or the name of
     * a member of the room.
     */
    public static ArrayList<ChatRoom> searchRooms(String keyword, long limit) {
        ArrayList<ChatRoom> rooms = new ArrayList<>();
        // COALESCE uses the same fallback as readRoom, so the list order matches the times shown.
        // The limit is bound as an argument.
        String order = "ORDER BY COALESCE(i.SendDate, r.CreateDate) DESC LIMIT ?";
        Cursor c;
        if (keyword == null || keyword.isEmpty()) {
            c = db().rawQuery(ROOM_QUERY + order, args(limit));
        } else {
            // The keyword may appear anywhere in the text. The own member is left out of the
            // member match; otherwise the own name would match every room.
            String like = "%" + keyword + "%";
            c = db().rawQuery(ROOM_QUERY + "WHERE r.RoomName LIKE ? OR r.RoomKey IN (SELECT rm.RoomKey FROM TB_RoomMember rm "
                    + "JOIN TB_Member m ON m.MemberKey = rm.MemberKey WHERE m.MemberName LIKE ? AND m.MemberKey <> ?) " + order,
                    args(like, like, myKey(), limit));
        }
        try {
            while (c.moveToNext())
                rooms.add(readRoom(c));
        } finally {
            c.close();
        }
        return rooms;
    }

    /** Stores a room's unread count (the room carries only key and count). */
    public static boolean saveRoomUnreadCount(OrganizationSelection room) {
        // Same write as saveRoomUnread and updateUnreadCount.
        return updateUnreadCount(room.getKey(), room.getCount());
    }

    private static boolean updateRoom(long roomKey, String column, Object value) {
        ContentValues v = new ContentValues();
        // Same value coercion as setInfo. The result is true even when no room row matched; false
        // only on an exception.
        if (value instanceof String)
            v.put(column, (String) value);
        else if (value instanceof Boolean)
            v.put(column, (Boolean) value ? 1 : 0);
        else
            v.put(column, ((Number) value).longValue());
        try {
            db().update("TB_Room", v, "RoomKey=?", args(roomKey));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean updateRoomName(long roomKey, String name) { return updateRoom(roomKey, "RoomName", name); }
    public static boolean setRoomNotification(long roomKey, boolean enabled) { return updateRoom(roomKey, "Noti", enabled); }
    public static boolean setRoomSync(long roomKey, boolean synced) { return updateRoom(roomKey, "IsSync", synced); }
    public static boolean updateUnreadCount(long roomKey, int unread) { return updateRoom(roomKey, "Unread", unread); }

    /** The room was read: its unread count goes to 0. */
    public static boolean setRoomRead(long roomKey, boolean read) {
        // With read false, nothing is written and the result is true.
        return !read || updateUnreadCount(roomKey, 0);
    }

    /** The room's profile image changed on the server. */
    public static boolean markRoomProfileChanged(long roomKey) { return updateRoom(roomKey, "Profile", true); }

    /** Rooms in update get a profile image, rooms in delete lose it. */
    public static boolean updateProfileFlags(ArrayList<Long> update, ArrayList<Long> delete) {
        return setFlag("TB_Room", "Profile", "RoomKey", update, delete);
    }

    public static boolean clearRoomUnread() {
        ContentValues v = new ContentValues();
        v.put("Unread", 0);
        try {
            // Applies to every room.
            db().update("TB_Room", v, null, null);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /** Each OrganizationSelection carries a room key and its unread count. */
    public static boolean updateRoomUnread(ArrayList<OrganizationSelection> rooms) {
        // All counts in one transaction; each is applied by room key only.
        return inTransaction(db -> {
            for (OrganizationSelection r : rooms) {
                ContentValues v = new ContentValues();
                v.put("Unread", r.getCount());
                db.update("TB_Room", v, "RoomKey=?", args(r.getKey()));
            }
        });
    }

    public static boolean saveRoomUnread(OrganizationSelection roomUnread) {
        return updateUnreadCount(roomUnread.getKey(), roomUnread.getCount());
    }

    public static int getTotalUnreadCount() {
        // SUM over no rooms is NULL, which queryLong turns into 0.
        return (int) queryLong("SELECT SUM(Unread) FROM TB_Room");
    }

    /**
     * The one-to-one room of this type with the member: a room that is not a group, has the member
     * and no one besides the member and the own member. 0 when there is none.
     */
    public static long findDirectRoomKey(int roomType, long memberKey) {
        // Members {me, A} and the single-member room {A} both count as the direct room with A;
        // {me, A, B} does not. When several match, the highest room key wins.
        return queryLong("SELECT r.RoomKey FROM TB_Room r WHERE r.RoomType=? AND r.IsGroup=0 "
                + "AND EXISTS (SELECT 1 FROM TB_RoomMember m WHERE m.RoomKey=r.RoomKey AND m.MemberKey=?) "
                + "AND NOT EXISTS (SELECT 1 FROM TB_RoomMember m WHERE m.RoomKey=r.RoomKey AND m.MemberKey<>? AND m.MemberKey<>?) "
                + "ORDER BY r.RoomKey DESC LIMIT 1", roomType, memberKey, memberKey, myKey());
    }

    /* ------------------------------- Room members ------------------------------- */

    /**
     * A TransferProgress carries a TB_RoomMember row; each field is named after its column.
     */
    private static void putRoomMember(SQLiteDatabase db, TransferProgress m) {
        // The whole row is written with replace, so every column here comes from this object.
        ContentValues v = new ContentValues();
        v.put("RoomMemberKey", m.getRoomMemberKey());
        v.put("RoomKey", m.getRoomKey());
        v.put("MemberKey", m.getMemberKey());
        v.put("InMember", m.isInMember() ? 1 : 0);
        v.put("FirstChatKey", m.getFirstChatKey());
        v.put("LastChatKey", m.getLastChatKey());
        v.put("OutChatKey", m.getOutChatKey());
        db.replace("TB_RoomMember", null, v);
    }

    public static boolean saveRoomMembers(ArrayList<TransferProgress> members) {
        return inTransaction(db -> {
            for (TransferProgress m : members)
                putRoomMember(db, m);
        });
    }

    public static ArrayList<TransferProgress> getRoomMembers(long roomKey) {
        ArrayList<TransferProgress> list = new ArrayList<>();
        // Members in the order they were added, by RoomMemberKey.
        Cursor c = db().rawQuery("SELECT * FROM TB_RoomMember WHERE RoomKey=? ORDER BY RoomMemberKey", args(roomKey));
        try {
            while (c.moveToNext()) {
                TransferProgress m = new TransferProgress();
                m.setRoomMemberKey(lng(c, "RoomMemberKey"));
                m.setRoomKey(lng(c, "RoomKey"));
                m.setMemberKey(lng(c, "MemberKey"));
                m.setInMember(bool(c, "InMember"));
                m.setFirstChatKey(lng(c, "FirstChatKey"));
                m.setLastChatKey(lng(c, "LastChatKey"));
                m.setOutChatKey(lng(c, "OutChatKey"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Everyone who has been a member of the room. */
    public static ArrayList<Long> getRoomMemberKeys(long roomKey) {
        return queryKeys("SELECT MemberKey FROM TB_RoomMember WHERE RoomKey=? ORDER BY RoomMemberKey", roomKey);
    }

    /** The members who joined the room with the given chat (an invitation log). */
    public static ArrayList<Long> getRoomMemberKeys(long roomKey, long chatKey) {
        return queryKeys("SELECT MemberKey FROM TB_RoomMember WHERE RoomKey=? AND FirstChatKey=? ORDER BY RoomMemberKey", roomKey, chatKey);
    }

    /** The members now in the room. */
    public static ArrayList<Long> getCurrentRoomMemberKeys(long roomKey) {
        return queryKeys("SELECT MemberKey FROM TB_RoomMember WHERE RoomKey=? AND InMember=1 ORDER BY RoomMemberKey", roomKey);
    }

    /** How many members other than memberKey were in the room when the chat was written. */
    public static int countRoomMembers(long roomKey, long chatKey, long memberKey) {
        // For chat 100: a member in since 50 and still in counts; one who joined at 120 does not;
        // one who left at 90 does not; one who left at 100 still counts.
        return (int) queryLong("SELECT COUNT(*) FROM TB_RoomMember WHERE RoomKey=? AND MemberKey<>? AND FirstChatKey<=? "
                + "AND (InMember=1 OR OutChatKey>=?)", roomKey, memberKey, chatKey, chatKey);
    }

    /** A member read the room up to a chat; the lastChatKey only grows. */
    public static boolean saveRoomMemberRead(TransferProgress read) {
        try {
            // The stored key only moves forward: with 80 stored, a read up to 70 changes nothing
            // and a read up to 90 stores 90. A NULL is always replaced.
            db().execSQL("UPDATE TB_RoomMember SET LastChatKey=? WHERE RoomKey=? AND RoomMemberKey=? AND (LastChatKey IS NULL OR LastChatKey<?)",
                    new Object[]{read.getLastChatKey(), read.getRoomKey(), read.getRoomMemberKey(), read.getLastChatKey()});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /** An invitation: the log entry and the invited members. */
    public static boolean insertChatAndMembers(OrganizationDetail chat, ArrayList<TransferProgress> members) {
        // The log row and the members are committed together or not at all.
        return inTransaction(db -> {
            putChat(db, chat);
            for (TransferProgress m : members)
                putRoomMember(db, m);
        });
    }

    /** A member left: the log entry goes in and the member is marked out from that chat on. */
    public static boolean insertChatAndUpdateMember(OrganizationDetail chat, TransferProgress member) {
        return inTransaction(db -> {
            putChat(db, chat);
            ContentValues v = new ContentValues();
            v.put("InMember", 0);
            // The member's lastChatKey becomes OutChatKey, which countRoomMembers uses to keep
            // counting the member for chats up to that key.
            v.put("OutChatKey", member.getLastChatKey());
            db.update("TB_RoomMember", v, "RoomKey=? AND RoomMemberKey=?", args(member.getRoomKey(), member.getRoomMemberKey()));
        });
    }

    public static boolean replaceRoomWithMembersAndChats(OrganizationSelection room, ArrayList<TransferProgress> members,
                                                         ArrayList<OrganizationDetail> chats) {
        // Same as the full version with an empty file list.
        return replaceRoomWithMembersChatsFiles(room, members, chats, new ArrayList<OrganizationMemberDetail>());
    }

    /** A room as the server sends it whole: the room row, its member list (replaced) and chats. */
    public static boolean replaceRoomWithMembersChatsFiles(OrganizationSelection room, ArrayList<TransferProgress> members,
                                                           ArrayList<OrganizationDetail> chats, ArrayList<OrganizationMemberDetail> files) {
        return inTransaction(db -> {
            putRoom(db, room);
            // The room's member rows are removed before the new list is written, so members the
            // server no longer sends disappear.
            db.delete("TB_RoomMember", "RoomKey=?", args(room.getKey()));
            for (TransferProgress m : members)
                putRoomMember(db, m);
            for (OrganizationDetail chat : chats)
                putChat(db, chat);
            for (OrganizationMemberDetail f : files)
                putFile(db, "TB_File", f);
        });
    }

    /* ------------------------------- Chats ------------------------------- */

    /**
     * An OrganizationDetail carries a TB_Chat row: each field is named after its column, and file
     * is the attached file. The room's last chat (TB_RoomInfo) follows the newest chat.
     */
    private static void putChat(SQLiteDatabase db, OrganizationDetail chat) {
        ContentValues v = new ContentValues();
        v.put("ChatKey", chat.getChatKey());
        v.put("MemberKey", chat.getMemberKey());
        v.put("RoomKey", chat.getRoomKey());
        v.put("LogType", chat.getLogType());
        v.put("Contents", chat.getContents());
        v.put("EmoticonKey", chat.getEmoticonKey());
        v.put("SendDate", chat.getSendDate());
        db.replace("TB_Chat", null, v);
        // A missing file or a file key of 0 means the chat has no attachment, so no file row is
        // written.
        if (chat.getFile() != null && chat.getFile().getKey() != 0)
            putFile(db, "TB_File", chat.getFile());

        // The room's current last chat key, or 0 when it has none, so the first chat always
        // becomes the last one.
        Cursor c = db.rawQuery("SELECT MAX(ChatKey) FROM TB_RoomInfo WHERE RoomKey=?", args(chat.getRoomKey()));
        long last;
        try {
            last = c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
        // With last chat 120 stored, chat 118 leaves it unchanged, while 120 or 125 replaces it.
        // The same values as TB_Chat are reused for the new TB_RoomInfo row.
        if (last <= chat.getChatKey()) {
            db.delete("TB_RoomInfo", "RoomKey=?", args(chat.getRoomKey()));
            db.insert("TB_RoomInfo", null, v);
        }
    }

    public static boolean saveChatLogs(ArrayList<OrganizationDetail> chats) {
        return inTransaction(db -> {
            for (OrganizationDetail chat : chats)
                putChat(db, chat);
        });
    }

    /**
     * Same as saveChatLogs.
     */
    public static boolean saveChats(ArrayList<OrganizationDetail> chats) {
        return saveChatLogs(chats);
    }

    /** A chat received while the room is open, with its file when it has one. */
    public static boolean saveChatMessage(OrganizationDetail chat, int unread, OrganizationMemberDetail file) {
        // The file is attached before saving, so putChat writes its rows with the chat.
        if (file != null)
            chat.setFile(file);
        ArrayList<OrganizationDetail> chats = new ArrayList<>();
        chats.add(chat);
        return saveChatLogs(chats);
    }

    private static boolean deleteChatsWhere(String where, Object... values) {
        return inTransaction(db -> {
            // The reference rows go first because their subquery looks up chat keys in TB_Chat.
            // Deleting the chats first would leave the subquery matching nothing.
            db.delete("TB_ChatFileRefer", "ChatKey IN (SELECT ChatKey FROM TB_Chat WHERE " + where + ")", args(values));
            db.delete("TB_Chat", where, args(values));
        });
    }

    public static boolean deleteChat(long chatKey) { return deleteChatsWhere("ChatKey=?", chatKey); }

    public static boolean deleteChats(ArrayList<Long> chatKeys) {
        // Each key runs in its own transaction, so the loop stops at the first failure and the
        // chats deleted before it stay deleted.
        for (Long key : chatKeys) {
            if (!deleteChat(key))
                return false;
        }
        return true;
    }

    /** Chats older than the server's minimum chat key. */
    public static boolean deleteChatsBefore(long minChatKey) { return deleteChatsWhere("ChatKey<?", minChatKey); }

    /** Chats of the room from before the own member (re)joined it. */
    public static boolean deleteChatsBefore(long roomKey, long firstChatKey) {
        return deleteChatsWhere("RoomKey=? AND ChatKey<?", roomKey, firstChatKey);
    }

    /**
     * The LEFT JOIN keeps chats without a file reference.
     */
    private static final String CHAT_QUERY = "SELECT c.*, f.FileKey FROM TB_Chat c LEFT JOIN TB_ChatFileRefer f ON f.ChatKey = c.ChatKey ";

    private static ChatMessage readChat(Cursor c) {
        ChatMessage m = new ChatMessage();
        m.setChatKey(lng(c, "ChatKey"));
        m.setRoomKey(lng(c, "RoomKey"));
        m.setSenderKey(lng(c, "MemberKey"));
        m.setLogType((int) lng(c, "LogType"));
        m.setText(str(c, "Contents"));
        m.setEmoticonKey(lng(c, "EmoticonKey"));
        // SendDate is stored in seconds and returned in milliseconds.
        m.setSendDate(1000L * lng(c, "SendDate"));
        return m;
    }

    private static ArrayList<ChatMessage> readChats(Cursor c) {
        ArrayList<ChatMessage> list = new ArrayList<>();
        try {
            while (c.moveToNext())
                list.add(readChat(c));
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Extensions are lower case and compared ignoring case, here and through LOWER in
     * loadChatFileKeys.
     */
    private static final String[] IMAGE_EXT = {"jpg", "jpeg", "png", "gif", "bmp"};
    private static final String[] VIDEO_EXT = {"mp4", "avi", "mov", "3gp", "mkv", "wmv"};

    private static boolean hasExtension(String[] list, String ext) {
        for (String e : list)
            if (e.equalsIgnoreCase(ext))
                return true;
        return false;
    }

    /**
     * Puts the rows into screen order (oldest first) with a date row before each new day and a
     * last-read row before the first chat of others after lastReadKey (none when it is -1), and sets
     * each row's view type and which of name, profile, time and gap it shows.
     */
    private static ArrayList<ChatMessage> toScreenRows(ArrayList<ChatMessage> newestFirst, long lastReadKey) {
        // The query returns newest first, and the list is reversed in place, so the caller's list
        // also ends up oldest first.
        Collections.reverse(newestFirst);
        ArrayList<ChatMessage> rows = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        int lastDay = -1;
        long me = myKey();
        for (ChatMessage m : newestFirst) {
            day.setTimeInMillis(m.getSendDate());
            // A key unique per calendar day: year × 1000 plus day of year, at most 366. Day 45 of
            // one year and day 45 of the next therefore differ by 1000.
            int thisDay = day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR);
            if (thisDay != lastDay) {
                ChatMessage date = new ChatMessage();
                date.setSendDate(m.getSendDate());
                date.setRoomKey(m.getRoomKey());
                date.setViewType(0);
                date.setShowDate(true);
                rows.add(date);
                lastDay = thisDay;
            }
            boolean mine = m.getSenderKey() == me;
            // Only others' chats can open the unread part. Setting lastReadKey to -1 afterwards
            // keeps the marker to a single row.
            if (lastReadKey >= 0 && !mine && m.getChatKey() > lastReadKey) {
                ChatMessage lastRead = new ChatMessage();
                lastRead.setSendDate(m.getSendDate());
                lastRead.setRoomKey(m.getRoomKey());
                lastRead.setViewType(1);
                rows.add(lastRead);
                lastReadKey = -1;
            }
            // Own chats get the lower number of each pair: text 5/6, type 2 7/8, files 9/10,
            // images 11/12, videos 13/14. Log types 10, 11 and 12 get one type each, and any other
            // log type gets 17.
            switch (m.getLogType()) {
                case 1:
                    m.setViewType(mine ? 5 : 6);
                    break;
                case 2:
                    m.setViewType(mine ? 7 : 8);
                    break;
                case 10:
                    m.setViewType(2);
                    break;
                case 11:
                    m.setViewType(3);
                    break;
                case 12:
                    m.setViewType(4);
                    break;
                case 20:
                case 21:
                case 22: {
                    // The file is loaded per file chat. A missing extension counts as empty and so
                    // falls through to the plain file type.
                    FileView file = getChatFile(m.getChatKey());
                    m.setFile(file);
                    String ext = file.getExtension() == null ? "" : file.getExtension();
                    if (file.isFile() && hasExtension(IMAGE_EXT, ext))
                        m.setViewType(mine ? 11 : 12);
                    else if (file.isFile() && hasExtension(VIDEO_EXT, ext))
                        m.setViewType(mine ? 13 : 14);
                    else
                        m.setViewType(mine ? 9 : 10);
                    break;
                }
                default:
                    m.setViewType(17);
            }
            rows.add(m);
        }
        // Row 0 is always a date row, because lastDay starts at -1, so rows.get(i - 1) is valid
        // for every chat row.
        for (int i = 0; i < rows.size(); i++) {
            ChatMessage m = rows.get(i);
            if (m.getViewType() <= 1)
                continue;
            ChatMessage prev = rows.get(i - 1);
            ChatMessage next = i + 1 < rows.size() ? rows.get(i + 1) : null;
            // Rows from the same sender within the same minute form a run. For chats at 10:00:05
            // and 10:00:50, the second hides name and profile and the first hides its time.
            boolean first = prev.getViewType() <= 1 || prev.getSenderKey() != m.getSenderKey()
                    || prev.getSendDate() / 60000 != m.getSendDate() / 60000;
            boolean last = next == null || next.getViewType() <= 1 || next.getSenderKey() != m.getSenderKey()
                    || next.getSendDate() / 60000 != m.getSendDate() / 60000;
            m.setShowName(first);
            m.setShowProfile(first);
            m.setShowTime(last);
            m.setShowMiddleGap(!first);
        }
        return rows;
    }

    /** The newest count chats of the room, in screen order, marking where the own member stopped reading. */
    public static ArrayList<ChatMessage> loadChats(long roomKey, long count) {
        // 0 when the own member has no room member row, which places the marker before the first
        // chat from others.
        long lastRead = queryLong("SELECT LastChatKey FROM TB_RoomMember WHERE RoomKey=? AND MemberKey=?", roomKey, myKey());
        return toScreenRows(readChats(db().rawQuery(CHAT_QUERY + "WHERE c.RoomKey=? ORDER BY c.ChatKey DESC LIMIT ?", args(roomKey, count))), lastRead);
    }

    /** Up to count chats older than chatKey, in screen order. */
    public static ArrayList<ChatMessage> getChatPage(long roomKey, long chatKey, long count) {
        // -1 turns the last-read marker off for older pages.
        return toScreenRows(readChats(db().rawQuery(CHAT_QUERY + "WHERE c.RoomKey=? AND c.ChatKey<? ORDER BY c.ChatKey DESC LIMIT ?",
                args(roomKey, chatKey, count))), -1);
    }

    /** The room's newest chat (an empty list when it has none). */
    public static ArrayList<ChatMessage> getLatestChats(long roomKey) {
        // Raw rows, not screen rows, with at most one chat.
        return readChats(db().rawQuery(CHAT_QUERY + "WHERE c.RoomKey=? ORDER BY c.ChatKey DESC LIMIT 1", args(roomKey)));
    }

    /** How many chats must be loaded so that chatKey is among them. */
    public static long getLoadableChatCount(long roomKey, long chatKey) {
        // With chats 1 to 10 and chatKey 7, the count is 4 (7 to 10), so loading the newest 4
        // includes chat 7.
        return queryLong("SELECT COUNT(*) FROM TB_Chat WHERE RoomKey=? AND ChatKey>=?", roomKey, chatKey);
    }

    /** Text chats of the room containing the text, newest first. */
    public static ArrayList<Long> searchChatKeys(long roomKey, String text) {
        // Only log types 1 and 2, the text kinds, are searched.
        return queryKeys("SELECT ChatKey FROM TB_Chat WHERE RoomKey=? AND LogType IN (1, 2) AND Contents LIKE ? ORDER BY ChatKey DESC",
                roomKey, "%" + text + "%");
    }

    /** A reserved message was sent: it leaves the reserve tables. */
    public static boolean deleteReserveMessage(long reserveMessageKey) {
        return inTransaction(db -> {
            // Receivers and file references go before the reserved message itself.
            String[] a = args(reserveMessageKey);
            db.delete("TB_Reserve_MessageReceiver", "MessageKey=?", a);
            db.delete("TB_Reserve_MessageFileRefer", "MessageKey=?", a);
            db.delete("TB_Reserve_Message", "MessageKey=?", a);
        });
    }

    /** The file of a chat; an empty FileView when the chat has none stored. */
    public static FileView getChatFile(long chatKey) {
        FileView view = new FileView();
        view.setChatKey(chatKey);
        // Only the first matching file is read. With none, the view holds only the chat key.
        Cursor c = db().rawQuery("SELECT f.* FROM TB_File f JOIN TB_ChatFileRefer r ON r.FileKey = f.FileKey WHERE r.ChatKey=?", args(chatKey));
        try {
            if (c.moveToFirst()) {
                view.setFileKey(lng(c, "FileKey"));
                view.setParentFileKey(lng(c, "PFileKey"));
                view.setMemberKey(lng(c, "MemberKey"));
                view.setFileName(str(c, "FileName"));
                view.setFilePath(str(c, "FilePath"));
                view.setExtension(str(c, "Extension"));
                view.setFileSize(lng(c, "FileSize"));
                view.setSendDate(1000L * lng(c, "SendDate"));
                view.setFile(bool(c, "IsFile"));
            }
        } finally {
            c.close();
        }
        return view;
    }

    /** File keys of the room's chat images that have not expired (above the delete version), in chat order. */
    public static ArrayList<Long> loadChatFileKeys(long roomKey, long fileDeleteVersion) {
        // One placeholder per image extension: five give "?, ?, ?, ?, ?". The values array is room
        // key, delete version, then the extensions, and args turns them all into text.
        StringBuilder in = new StringBuilder();
        for (String e : IMAGE_EXT)
            in.append(in.length() == 0 ? "?" : ", ?");
        Object[] values = new Object[2 + IMAGE_EXT.length];
        values[0] = roomKey;
        values[1] = fileDeleteVersion;
        System.arraycopy(IMAGE_EXT, 0, values, 2, IMAGE_EXT.length);
        // A file key above fileDeleteVersion counts as not expired.
        return queryKeys("SELECT r.FileKey FROM TB_ChatFileRefer r JOIN TB_File f ON f.FileKey = r.FileKey WHERE r.RoomKey=? "
                + "AND f.FileKey>? AND f.IsFile=1 AND LOWER(f.Extension) IN (" + in + ") ORDER BY r.ChatKey", values);
    }

    /* ------------------------------- Files ------------------------------- */

    /**
     * An OrganizationMemberDetail carries a file row: key = FileKey, parentKey = PFileKey, groupKey
     * = MemberKey, title = owner ("Chat", "Message", "Note"), rankKey = the owner's key, roleKey =
     * RoomKey, subtitle = FileName, description = FilePath, sortOrder = FileSize, name = Extension,
     * sequence = SendDate, enabled = IsFile. The owner's refer row is written with it.
     */
    private static void putFile(SQLiteDatabase db, String table, OrganizationMemberDetail f) {
        // The file row goes to the table given, TB_File or TB_Reserve_File. A title other than
        // Chat, Message or Note writes no reference row.
        ContentValues v = new ContentValues();
        v.put("FileKey", f.getKey());
        v.put("MemberKey", f.getGroupKey());
        v.put("FileName", f.getSubtitle());
        v.put("FileSize", f.getSortOrder());
        v.put("PFileKey", f.getParentKey());
        v.put("Extension", f.getName());
        v.put("FilePath", f.getDescription());
        v.put("SendDate", f.getSequence());
        v.put("IsFile", f.isEnabled() ? 1 : 0);
        db.replace(table, null, v);

        ContentValues refer = new ContentValues();
        refer.put("FileKey", f.getKey());
        if ("Chat".equals(f.getTitle())) {
            refer.put("ChatKey", f.getRankKey());
            refer.put("RoomKey", f.getRoleKey());
            db.replace("TB_ChatFileRefer", null, refer);
        } else if ("Message".equals(f.getTitle())) {
            refer.put("MessageKey", f.getRankKey());
            // A reserved message's file is referenced from the reserve reference table, so the two
            // sets never mix.
            db.replace(table.equals("TB_File") ? "TB_MessageFileRefer" : "TB_Reserve_MessageFileRefer", null, refer);
        } else if ("Note".equals(f.getTitle())) {
            refer.put("NoteKey", f.getRankKey());
            db.replace("TB_NoteFileRefer", null, refer);
        }
    }

    private static boolean saveFileRows(String table, ArrayList<OrganizationMemberDetail> files) {
        return inTransaction(db -> {
            for (OrganizationMemberDetail f : files)
                putFile(db, table, f);
        });
    }

    public static boolean saveFiles(ArrayList<OrganizationMemberDetail> files) { return saveFileRows("TB_File", files); }

    public static boolean saveReserveFiles(ArrayList<OrganizationMemberDetail> files) { return saveFileRows("TB_Reserve_File", files); }

    private static OrganizationMemberDetail readFile(Cursor c) {
        OrganizationMemberDetail f = new OrganizationMemberDetail();
        f.setKey(lng(c, "FileKey"));
        f.setParentKey(lng(c, "PFileKey"));
        f.setGroupKey(lng(c, "MemberKey"));
        f.setSubtitle(str(c, "FileName"));
        f.setDescription(str(c, "FilePath"));
        f.setSortOrder(lng(c, "FileSize"));
        f.setName(str(c, "Extension"));
        f.setSequence(lng(c, "SendDate"));
        f.setEnabled(bool(c, "IsFile"));
        return f;
    }

    /**
     * The SQL must alias the owner's key as OwnerKey. RoomKey is read only when the query selects
     * it, as the chat query does.
     */
    private static ArrayList<OrganizationMemberDetail> readFiles(String owner, String sql, Object... values) {
        ArrayList<OrganizationMemberDetail> list = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args(values));
        try {
            while (c.moveToNext()) {
                OrganizationMemberDetail f = readFile(c);
                f.setTitle(owner);
                f.setRankKey(lng(c, "OwnerKey"));
                if (c.getColumnIndex("RoomKey") >= 0)
                    f.setRoleKey(lng(c, "RoomKey"));
                list.add(f);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** A stored file (TB_File), failing that an entry of a reserved message's folder, or a notice's file. */
    public static OrganizationMemberDetail getFileInfo(long fileKey) {
        // The three tables are tried in order, and the first hit wins. The notice query adds
        // constant columns so readFile finds MemberKey, PFileKey, FilePath and IsFile there too.
        for (String from : new String[]{"* FROM TB_File", "* FROM TB_Reserve_File",
                "*, 0 AS MemberKey, 0 AS PFileKey, NULL AS FilePath, 1 AS IsFile FROM TB_NoticeFile"}) {
            Cursor c = db().rawQuery("SELECT " + from + " WHERE FileKey=?", args(fileKey));
            try {
                if (c.moveToFirst())
                    return readFile(c);
            } finally {
                c.close();
            }
        }
        // Null when none of the three tables has the key.
        return null;
    }

    /** The files of a room's chats, newest first. */
    public static ArrayList<OrganizationMemberDetail> getChatRoomFiles(long roomKey) {
        return readFiles("Chat", "SELECT f.*, r.ChatKey AS OwnerKey, r.RoomKey FROM TB_File f JOIN TB_ChatFileRefer r ON r.FileKey = f.FileKey "
                + "WHERE r.RoomKey=? ORDER BY r.ChatKey DESC", roomKey);
    }

    public static ArrayList<OrganizationMemberDetail> getMessageFiles(long messageKey) {
        return readFiles("Message", "SELECT f.*, r.MessageKey AS OwnerKey FROM TB_File f JOIN TB_MessageFileRefer r ON r.FileKey = f.FileKey "
                + "WHERE r.MessageKey=? ORDER BY f.FileKey", messageKey);
    }

    /** The files of a reserved message. */
    public static ArrayList<OrganizationMemberDetail> getReserveMessageFiles(long messageKey) {
        return readFiles("Message", "SELECT f.*, r.MessageKey AS OwnerKey FROM TB_Reserve_File f JOIN TB_Reserve_MessageFileRefer r "
                + "ON r.FileKey = f.FileKey WHERE r.MessageKey=? ORDER BY f.FileKey", messageKey);
    }

    public static ArrayList<OrganizationMemberDetail> getNoteFiles(long noteKey) {
        return readFiles("Note", "SELECT f.*, r.NoteKey AS OwnerKey FROM TB_File f JOIN TB_NoteFileRefer r ON r.FileKey = f.FileKey "
                + "WHERE r.NoteKey=? ORDER BY f.FileKey", noteKey);
    }

    /* ------------------------------- Messages ------------------------------- */

    private static String searchText(String contents, boolean compressed) {
        // Compressed contents are decompressed, then stripped of HTML, so SearchContents holds
        // plain text; null gives "".
        if (contents == null)
            return "";
        return TextUtil.stripHtml(compressed ? TextUtil.decompressBase64(contents) : contents);
    }

    /**
     * An OrganizationDepartment carries a message: key = MessageKey, groupKey = MemberKey (sender),
     * name = Contents, expanded = AttachFile, sortOrder = SendDate, members / children / parents =
     * receivers / referenced / hidden referenced, visible = Compress, level = Type, selected =
     * Important.
     */
    private static void putMessage(SQLiteDatabase db, boolean reserve, OrganizationDepartment m, List<OrganizationMemberDetail> files) {
        // One method serves both table sets, chosen by the prefix.
        String prefix = reserve ? "TB_Reserve_" : "TB_";
        ContentValues v = new ContentValues();
        v.put("MessageKey", m.getKey());
        v.put("MemberKey", m.getGroupKey());
        v.put("Contents", m.getName());
        v.put("SearchContents", searchText(m.getName(), m.isVisible()));
        v.put("AttachFile", m.isExpanded() ? 1 : 0);
        v.put("Compress", m.isVisible() ? 1 : 0);
        v.put("SendDate", m.getSortOrder());
        // Reserve rows get no Type.
        if (!reserve)
            v.put("Type", m.getLevel());
        v.put("Important", m.isSelected() ? 1 : 0);
        db.replace(prefix + "Message", null, v);

        ArrayList<List<Long>> groups = new ArrayList<>();
        groups.add(m.getMembers());
        groups.add(m.getChildren());
        groups.add(m.getParents());
        // The list index is the ReferType: 0 for members, 1 for children, 2 for parents. A null
        // list is skipped. INSERT OR IGNORE leaves any conflicting existing row as it is, unlike
        // the replace used for the message row.
        for (int referType = 0; referType < groups.size(); referType++) {
            if (groups.get(referType) == null)
                continue;
            for (Long memberKey : groups.get(referType)) {
                db.execSQL("INSERT OR IGNORE INTO " + prefix + "MessageReceiver (MessageKey, MemberKey, ReferType) VALUES (?, ?, ?)",
                        new Object[]{m.getKey(), memberKey, referType});
            }
        }
        if (files != null) {
            for (OrganizationMemberDetail f : files) {
                // The passed file objects are changed here, so putFile writes a Message reference
                // to this message. saveMessageRows passes the same list for each message.
                f.setTitle("Message");
                f.setRankKey(m.getKey());
                putFile(db, reserve ? "TB_Reserve_File" : "TB_File", f);
            }
        }
    }

    private static boolean saveMessageRows(boolean reserve, List<OrganizationDepartment> messages, List<OrganizationMemberDetail> files) {
        return inTransaction(db -> {
            for (OrganizationDepartment m : messages)
                putMessage(db, reserve, m, files);
        });
    }

    public static boolean saveMessage(OrganizationDepartment message, ArrayList<OrganizationMemberDetail> files) {
        return saveMessageRows(false, Collections.singletonList(message), files);
    }

    /** A message the own member sent. */
    public static boolean saveSentMessage(OrganizationDepartment message, ArrayList<OrganizationMemberDetail> files) {
        return saveMessageRows(false, Collections.singletonList(message), files);
    }

    public static boolean saveMessages(ArrayList<OrganizationDepartment> messages) {
        return saveMessageRows(false, messages, null);
    }

    public static boolean saveReserveMessage(OrganizationDepartment message, ArrayList<OrganizationMemberDetail> files) {
        return saveMessageRows(true, Collections.singletonList(message), files);
    }

    private static boolean deleteMessagesWhere(String where, Object... values) {
        return inTransaction(db -> {
            // The receiver and reference rows go first because the subquery reads message keys
            // from TB_Message.
            String keys = "MessageKey IN (SELECT MessageKey FROM TB_Message WHERE " + where + ")";
            db.delete("TB_MessageReceiver", keys, args(values));
            db.delete("TB_MessageFileRefer", keys, args(values));
            db.delete("TB_Message", where, args(values));
        });
    }

    public static boolean deleteMessage(long messageKey) { return deleteMessagesWhere("MessageKey=?", messageKey); }

    public static boolean deleteSingleKey(long messageKey) { return deleteMessage(messageKey); }

    public static boolean deleteMessages(ArrayList<Long> messageKeys) {
        // Each key runs in its own transaction, and the loop stops at the first failure with
        // earlier deletions kept.
        for (Long key : messageKeys) {
            if (!deleteMessage(key))
                return false;
        }
        return true;
    }

    /** Messages older than the server's minimum message key. */
    public static boolean deleteMessagesBefore(long minMessageKey) { return deleteMessagesWhere("MessageKey<?", minMessageKey); }

    /**
     * An OrganizationSchedule carries a receiver's read state: startTime = MessageKey, endTime =
     * MemberKey, allDay = Read, reminder = ReadDate.
     */
    private static void putRead(SQLiteDatabase db, OrganizationSchedule s) {
        ContentValues v = new ContentValues();
        v.put("Read", s.isAllDay() ? 1 : 0);
        v.put("ReadDate", s.getReminder());
        // Update only: a receiver row that is not stored gets no read state.
        db.update("TB_MessageReceiver", v, "MessageKey=? AND MemberKey=?", args(s.getStartTime(), s.getEndTime()));
    }

    /** A receiver read a message. */
    public static boolean saveMessageRead(OrganizationSchedule read) {
        ArrayList<OrganizationSchedule> list = new ArrayList<>();
        list.add(read);
        return updateMessageReceivers(list);
    }

    public static boolean updateMessageReceivers(ArrayList<OrganizationSchedule> reads) {
        return inTransaction(db -> {
            for (OrganizationSchedule s : reads)
                putRead(db, s);
        });
    }

    /**
     * A message with its receivers. By refer type (the message as written: receivers as readers, cc as
     * unread members, hidden cc as attachments), or by read state (read ones as readers, unread ones as
     * unread members, those whose read state has not come yet as attachments, not received).
     */
    private static MessageItem readMessage(boolean reserve, boolean byReferType, String where, Object... values) {
        String prefix = reserve ? "TB_Reserve_" : "TB_";
        MessageItem m = null;
        // The message row comes first; with none, no receivers are read and the result is null.
        Cursor c = db().rawQuery("SELECT * FROM " + prefix + "Message WHERE " + where, args(values));
        try {
            if (c.moveToFirst()) {
                m = new MessageItem();
                m.setKey(lng(c, "MessageKey"));
                m.setSenderKey(lng(c, "MemberKey"));
                m.setContent(str(c, "Contents"));
                m.setText(str(c, "SearchContents"));
                m.setEncoded(bool(c, "Compress"));
                m.setAttachFile(bool(c, "AttachFile"));
                m.setSendDate(1000L * lng(c, "SendDate"));
                m.setImportant(bool(c, "Important"));
            }
        } finally {
            c.close();
        }
        if (m == null)
            return null;
        int read = 0;
        // Receivers are sorted by ReferType, then MemberKey.
        c = db().rawQuery("SELECT MemberKey, Read, ReadDate, ReferType FROM " + prefix + "MessageReceiver WHERE MessageKey=? ORDER BY ReferType, MemberKey",
                args(m.getKey()));
        try {
            while (c.moveToNext()) {
                ReadReceipt r = new ReadReceipt();
                r.setUserKey(c.getLong(0));
                r.setRead(!c.isNull(1) && c.getInt(1) != 0);
                r.setReadTime(c.isNull(2) ? 0 : c.getLong(2));
                // By refer type, every read receiver is counted, whatever its list. By state, with
                // receivers A read, B unread and C NULL, A is a reader, B unread and C an
                // attachment, and the read count is 1.
                if (byReferType) {
                    if (r.isRead())
                        read++;
                    if (c.getInt(3) == 0)
                        m.addReader(r);
                    else if (c.getInt(3) == 1)
                        m.addUnreadMember(r);
                    else
                        m.addAttachment(r);
                } else if (c.isNull(1))
                    m.addAttachment(r);
                else if (r.isRead()) {
                    m.addReader(r);
                    read++;
                } else
                    m.addUnreadMember(r);
            }
        } finally {
            c.close();
        }
        m.setReadCount(read);
        return m;
    }

    /** A stored message with its receivers by refer type, or null. */
    public static MessageItem getMessage(long messageKey) { return readMessage(false, true, "MessageKey=?", messageKey); }

    /** A message received from someone else, or null. */
    public static MessageItem findMessage(long messageKey) { return readMessage(false, false, "MessageKey=? AND MemberKey<>?", messageKey, myKey()); }

    /** A message the own member sent, or null. */
    public static MessageItem findSentMessage(long messageKey) { return readMessage(false, false, "MessageKey=? AND MemberKey=?", messageKey, myKey()); }

    /** A reserved message with its receivers by refer type, or null. */
    public static MessageItem loadReserveMessage(long messageKey) { return readMessage(true, true, "MessageKey=?", messageKey); }

    /* ------------------------------- Custom message alarms ------------------------------- */

    /**
     * An OrganizationBadge carries a TB_CustomMessageAlarm row: key = MessageType, text = Title,
     * count = Position, enabled = Use.
     */
    public static boolean saveCustomMessageAlarms(ArrayList<OrganizationBadge> alarms) {
        return inTransaction(db -> {
            // The table is emptied and refilled inside one transaction, so a failure keeps the old
            // alarms.
            db.delete("TB_CustomMessageAlarm", null, null);
            for (OrganizationBadge b : alarms) {
                ContentValues v = new ContentValues();
                v.put("MessageType", b.getKey());
                v.put("Title", b.getText());
                v.put("Use", b.isEnabled() ? 1 : 0);
                v.put("Position", b.getCount());
                db.insert("TB_CustomMessageAlarm", null, v);
            }
        });
    }

    /** The server's message types: the list is replaced, a type kept keeps its Use switch. */
    public static boolean saveMessageTypes(ArrayList<OrganizationBadge> types) {
        for (OrganizationBadge b : types) {
            // The old rows are read before the replacement: a type stored with Use 0 stays off,
            // and a type not stored before starts on. These reads happen outside the transaction.
            OrganizationBadge old = findCustomAlarm(b.getKey());
            b.setEnabled(old == null || old.isEnabled());
        }
        return saveCustomMessageAlarms(types);
    }

    private static ArrayList<OrganizationBadge> readAlarms(String where, Object... values) {
        ArrayList<OrganizationBadge> list = new ArrayList<>();
        // The where text is appended after the table name, so it can hold a WHERE or an ORDER BY.
        Cursor c = db().rawQuery("SELECT MessageType, Title, Use, Position FROM TB_CustomMessageAlarm " + where, args(values));
        try {
            while (c.moveToNext()) {
                OrganizationBadge b = new OrganizationBadge();
                b.setKey(c.getLong(0));
                b.setText(c.isNull(1) ? "" : c.getString(1));
                // A NULL Use reads as on.
                b.setEnabled(c.isNull(2) || c.getInt(2) != 0);
                b.setCount(c.getInt(3));
                list.add(b);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static ArrayList<OrganizationBadge> getCustomMessageAlarms() { return readAlarms("ORDER BY Position"); }

    /** The alarm of a message type, or null. */
    public static OrganizationBadge findCustomAlarm(long messageType) {
        ArrayList<OrganizationBadge> list = readAlarms("WHERE MessageType=?", messageType);
        return list.isEmpty() ? null : list.get(0);
    }

    public static boolean setCustomAlarmUse(long messageType, boolean use) {
        ContentValues v = new ContentValues();
        v.put("Use", use ? 1 : 0);
        try {
            db().update("TB_CustomMessageAlarm", v, "MessageType=?", args(messageType));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /* ------------------------------- Notes ------------------------------- */

    /**
     * An OrganizationEntry carries a note: key = NoteKey, name = Title, title = Contents, visible =
     * AttachFile, enabled = Compress, sortOrder = UpdateDate.
     */
    private static void putNote(SQLiteDatabase db, OrganizationEntry n, List<OrganizationMemberDetail> files) {
        ContentValues v = new ContentValues();
        v.put("NoteKey", n.getKey());
        v.put("Title", n.getName());
        v.put("Contents", n.getTitle());
        v.put("SearchContents", searchText(n.getTitle(), n.isEnabled()));
        v.put("AttachFile", n.isVisible() ? 1 : 0);
        v.put("Compress", n.isEnabled() ? 1 : 0);
        v.put("UpdateDate", n.getSortOrder());
        db.replace("TB_Note", null, v);
        // The note's references are always cleared first, so saving with null files leaves the
        // note with no file references.
        db.delete("TB_NoteFileRefer", "NoteKey=?", args(n.getKey()));
        if (files != null) {
            for (OrganizationMemberDetail f : files) {
                f.setTitle("Note");
                f.setRankKey(n.getKey());
                putFile(db, "TB_File", f);
            }
        }
    }

    public static boolean saveNote(OrganizationEntry note, ArrayList<OrganizationMemberDetail> files) {
        // The note row and its file references are committed together.
        return inTransaction(db -> {
            putNote(db, note, files);
        });
    }

    /** Deletes the notes in deleteKeys and stores the others (their files keep their refer rows). */
    public static boolean replaceNotes(ArrayList<Long> deleteKeys, ArrayList<OrganizationEntry> notes) {
        return inTransaction(db -> {
            // A deleted note's file references go before its row.
            for (Long key : deleteKeys) {
                db.delete("TB_NoteFileRefer", "NoteKey=?", args(key));
                db.delete("TB_Note", "NoteKey=?", args(key));
            }
            for (OrganizationEntry n : notes) {
                ContentValues v = new ContentValues();
                v.put("NoteKey", n.getKey());
                v.put("Title", n.getName());
                v.put("Contents", n.getTitle());
                v.put("SearchContents", searchText(n.getTitle(), n.isEnabled()));
                v.put("AttachFile", n.isVisible() ? 1 : 0);
                v.put("Compress", n.isEnabled() ? 1 : 0);
                v.put("UpdateDate", n.getSortOrder());
                db.replace("TB_Note", null, v);
            }
        });
    }

    public static boolean deleteNote(long noteKey) {
        ArrayList<Long> keys = new ArrayList<>();
        keys.add(noteKey);
        // Uses replaceNotes with an empty list to store.
        return replaceNotes(keys, new ArrayList<OrganizationEntry>());
    }

    /** A note as a Memo (content = Contents, encoded = Compress, read = has files, dueDate = UpdateDate), or null. */
    public static Memo getNote(long noteKey) {
        Cursor c = db().rawQuery("SELECT * FROM TB_Note WHERE NoteKey=?", args(noteKey));
        try {
            if (!c.moveToFirst())
                return null;
            Memo m = new Memo();
            m.setKey(lng(c, "NoteKey"));
            m.setTitle(str(c, "Title"));
            m.setContent(str(c, "Contents"));
            m.setEncoded(bool(c, "Compress"));
            m.setRead(bool(c, "AttachFile"));
            // UpdateDate is stored in seconds and returned in milliseconds.
            m.setDueDate(1000L * lng(c, "UpdateDate"));
            return m;
        } finally {
            c.close();
        }
    }

    /* ------------------------------- Notices ------------------------------- */

    /**
     * An OrganizationLink carries a notice: key = NoticeKey, title = Title, name = Contents,
     * enabled = AttachFile, sortOrder = CreateDate. A stored notice keeps its read state.
     */
    private static void putNotice(SQLiteDatabase db, OrganizationLink n) {
        ContentValues v = new ContentValues();
        v.put("NoticeKey", n.getKey());
        v.put("Title", n.getTitle());
        v.put("Contents", n.getName());
        // Notices are not compressed, so only HTML is stripped for SearchContents.
        v.put("SearchContents", TextUtil.stripHtml(n.getName()));
        v.put("AttachFile", n.isEnabled() ? 1 : 0);
        v.put("CreateDate", n.getSortOrder());
        // Replace would reset the Read column; update-then-insert keeps it for a stored notice.
        if (db.update("TB_Notice", v, "NoticeKey=?", args(n.getKey())) == 0)
            db.insert("TB_Notice", null, v);
    }

    public static boolean saveNotice(OrganizationLink notice) {
        ArrayList<OrganizationLink> list = new ArrayList<>();
        list.add(notice);
        // A single notice goes through applyNoticeChanges with nothing to delete.
        return applyNoticeChanges(new ArrayList<Long>(), list);
    }

    public static boolean applyNoticeChanges(ArrayList<Long> deleteKeys, ArrayList<OrganizationLink> notices) {
        return inTransaction(db -> {
            for (Long key : deleteKeys) {
                db.delete("TB_NoticeFileRefer", "NoticeKey=?", args(key));
                db.delete("TB_Notice", "NoticeKey=?", args(key));
            }
            for (OrganizationLink n : notices)
                putNotice(db, n);
        });
    }

    /** Deletes a notice. */
    public static boolean deleteNotice(long noticeKey) {
        ArrayList<Long> keys = new ArrayList<>();
        keys.add(noticeKey);
        return applyNoticeChanges(keys, new ArrayList<OrganizationLink>());
    }

    public static boolean markNoticeRead(long noticeKey) {
        ArrayList<Long> keys = new ArrayList<>();
        keys.add(noticeKey);
        return markNoticesRead(keys);
    }

    public static boolean markNoticesRead(ArrayList<Long> noticeKeys) {
        // No keys are turned off; only Read = 1 is written.
        return setFlag("TB_Notice", "Read", "NoticeKey", noticeKeys, new ArrayList<Long>());
    }

    /**
     * A notice's files (TB_NoticeFile + TB_NoticeFileRefer) replace those stored before: key = FileKey, subtitle =
     * FileName, name = Extension, sortOrder = FileSize, sequence = SendDate, roleKey = ExpireDate.
     */
    public static boolean saveNoticeFiles(long noticeKey, ArrayList<OrganizationMemberDetail> files) {
        return inTransaction(db -> {
            // Only the notice's references are cleared. TB_NoticeFile rows are replaced by key, so
            // a dropped file's row stays but is no longer joined to the notice.
            db.delete("TB_NoticeFileRefer", "NoticeKey=?", args(noticeKey));
            for (OrganizationMemberDetail f : files) {
                ContentValues v = new ContentValues();
                v.put("FileKey", f.getKey());
                v.put("FileName", f.getSubtitle());
                v.put("Extension", f.getName());
                v.put("FileSize", f.getSortOrder());
                v.put("SendDate", f.getSequence());
                v.put("ExpireDate", f.getRoleKey());
                db.replace("TB_NoticeFile", null, v);
                ContentValues refer = new ContentValues();
                refer.put("NoticeKey", noticeKey);
                refer.put("FileKey", f.getKey());
                db.replace("TB_NoticeFileRefer", null, refer);
            }
        });
    }

    /** A notice's files, as saveNoticeFiles stores them (title "Notice", rankKey = NoticeKey). */
    public static ArrayList<OrganizationMemberDetail> getNoticeFiles(long noticeKey) {
        ArrayList<OrganizationMemberDetail> list = new ArrayList<>();
        // Only files still referenced by the notice are returned, in file key order.
        Cursor c = db().rawQuery("SELECT f.* FROM TB_NoticeFile f JOIN TB_NoticeFileRefer r ON r.FileKey = f.FileKey "
                + "WHERE r.NoticeKey=? ORDER BY f.FileKey", args(noticeKey));
        try {
            while (c.moveToNext()) {
                OrganizationMemberDetail f = new OrganizationMemberDetail();
                f.setKey(lng(c, "FileKey"));
                f.setSubtitle(str(c, "FileName"));
                f.setName(str(c, "Extension"));
                f.setSortOrder(lng(c, "FileSize"));
                f.setSequence(lng(c, "SendDate"));
                f.setRoleKey(lng(c, "ExpireDate"));
                f.setTitle("Notice");
                f.setRankKey(noticeKey);
                list.add(f);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** A notice as an OrganizationNode (name = Title, title = Contents, sortOrder = CreateDate in ms, expanded = AttachFile, selected = Read), or null. */
    public static OrganizationNode getNotice(long noticeKey) {
        Cursor c = db().rawQuery("SELECT * FROM TB_Notice WHERE NoticeKey=?", args(noticeKey));
        try {
            if (!c.moveToFirst())
                return null;
            OrganizationNode n = new OrganizationNode();
            n.setKey(lng(c, "NoticeKey"));
            n.setName(str(c, "Title"));
            n.setTitle(str(c, "Contents"));
            // CreateDate is stored in seconds and returned in milliseconds.
            n.setSortOrder(1000L * lng(c, "CreateDate"));
            n.setExpanded(bool(c, "AttachFile"));
            n.setSelected(bool(c, "Read"));
            return n;
        } finally {
            c.close();
        }
    }

    /* ------------------------------- Links and custom buttons ------------------------------- */

    /** Replaces the links: code = Title, label = Url, title = DisplayUrl. */
    public static boolean saveLinks(ArrayList<OrganizationMenuItem> links) {
        return inTransaction(db -> {
            // Emptied and refilled in one transaction, so a failure keeps the old links.
            db.delete("TB_Link", null, null);
            for (OrganizationMenuItem l : links) {
                ContentValues v = new ContentValues();
                v.put("LinkKey", l.getKey());
                v.put("Title", l.getCode());
                v.put("Url", l.getLabel());
                v.put("DisplayUrl", l.getTitle());
                v.put("Position", l.getPosition());
                db.insert("TB_Link", null, v);
            }
        });
    }

    public static ArrayList<OrganizationMenuItem> getLinks() {
        ArrayList<OrganizationMenuItem> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT LinkKey, Title, Url, DisplayUrl, Position FROM TB_Link ORDER BY Position", null);
        try {
            while (c.moveToNext()) {
                OrganizationMenuItem l = new OrganizationMenuItem();
                l.setKey(c.getLong(0));
                // NULL text reads as "".
                l.setCode(c.isNull(1) ? "" : c.getString(1));
                l.setLabel(c.isNull(2) ? "" : c.getString(2));
                l.setTitle(c.isNull(3) ? "" : c.getString(3));
                l.setPosition(c.getInt(4));
                list.add(l);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Replaces the custom buttons: key = ButtonKey, title = Title, label = Url. */
    public static boolean replaceCustomButtons(ArrayList<OrganizationMenuItem> buttons) {
        return inTransaction(db -> {
            // Emptied and refilled in one transaction, so a failure keeps the old buttons.
            db.delete("TB_CustomButton", null, null);
            for (OrganizationMenuItem b : buttons) {
                ContentValues v = new ContentValues();
                v.put("ButtonKey", b.getKey());
                v.put("Title", b.getTitle());
                v.put("Url", b.getLabel());
                v.put("Position", b.getPosition());
                db.insert("TB_CustomButton", null, v);
            }
        });
    }

    /** The custom buttons as the Etc tab shows them: code = Title, label = Url. */
    public static ArrayList<OrganizationMenuItem> getCustomButtons() {
        ArrayList<OrganizationMenuItem> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT ButtonKey, Title, Url, Position FROM TB_CustomButton ORDER BY Position", null);
        try {
            while (c.moveToNext()) {
                OrganizationMenuItem b = new OrganizationMenuItem(OrganizationMenuType.CUSTOM_BUTTON);
                b.setKey(c.getLong(0));
                b.setCode(c.isNull(1) ? "" : c.getString(1));
                b.setTitle(c.isNull(1) ? "" : c.getString(1));
                b.setLabel(c.isNull(2) ? "" : c.getString(2));
                b.setPosition(c.getInt(3));
                list.add(b);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
