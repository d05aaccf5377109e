/*
 * Creates and migrates the schema of an SQLCipher database holding organization groups, members,
 * ranks and roles, chat rooms and chats, messages, notes, notices, files and per-account settings.
 * The constructor passes the version, path and password to DatabaseHelper and keeps the two keys
 * that createTables later writes into the TB_Info row. onCreate delegates to createTables, which
 * runs one CREATE TABLE per table from a single reused StringBuilder and then seeds TB_Info.
 * onUpgrade instead starts at the case matching the stored version and falls through every later
 * case, adding columns, creating tables, clearing sync data and rebuilding tables in a fixed
 * order.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.Locale;

import app.util.DatabaseHelper;
import app.util.LogUtils;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Package-private and final; instances pair the inherited open/version machinery with this schema,
 * and the only state added here is the two keys used to seed TB_Info on creation.
 */
final class EncryptedDbHelper extends DatabaseHelper {
    /**
     * Read only by createTables, where it becomes the CompanyKey of the seeded TB_Info row;
     * onUpgrade never touches it, so an upgraded database keeps whatever key it already held.
     */
    final long companyKey;
    /**
     * Read only by createTables, where it becomes the MemberKey of the seeded TB_Info row.
     */
    final long memberKey;

    /**
     * The version, path and password go straight to the superclass; the two keys are stored only
     * for the seed insert that createTables issues.
     */
    EncryptedDbHelper(Context context, int dbVersion, String dbFullPath, String encryptedPass, long companyKey, long memberKey) {
        super(context, dbVersion, dbFullPath, encryptedPass);
        this.companyKey = companyKey;
        this.memberKey = memberKey;
    }

    /**
     * Runs every CREATE TABLE in sequence and finishes with the TB_Info insert, all inside one
     * try, so the first failing statement stops the rest and is rethrown wrapped in a
     * RuntimeException.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            // TB_Info -----------------------------------------------------------------------------
            StringBuilder sb = new StringBuilder();
            // TB_Info has no primary key and every column is nullable; createTables inserts
            // exactly one row, and onUpgrade updates it with null where clauses, which affect
            // every row of the table.
            sb.append("CREATE TABLE TB_Info( ");
            sb.append("CompanyCode TEXT NULL, ");
            sb.append("MemberID TEXT NULL, ");
            sb.append("Password TEXT NULL, ");
            sb.append("CompanyKey BIGINT NULL, ");
            sb.append("CompanyName TEXT NULL, ");
            sb.append("MemberKey BIGINT NULL, ");
            sb.append("LockPassword TEXT NULL, ");
            // Each *Version column defaults to 0, so the seeded row starts every version at zero
            // without the insert naming them.
            sb.append("OrganizationGroupVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("OrganizationMemberVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("OrganizationRankVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("OrganizationRelationVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("OrganizationRoleVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("MyListVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("MemberProfileImageVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("RoomListVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("RoomMemberVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("RoomProfileImageVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("ChatDeleteVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("ChatPreviewVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("MessageReadVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("MessageDeleteVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("MessageReceiveDeleteVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("NoteVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("NoticeVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("NoticeReadVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("OrgIndex INTEGER DEFAULT 0 NULL, ");
            // The Noti* flags default to 1, so a new row starts with each of these switched on;
            // NotiAlertType and MemberViewType start at 0.
            sb.append("NotiState NUMERIC DEFAULT 1 NULL, ");
            sb.append("NotiChat NUMERIC DEFAULT 1 NULL, ");
            sb.append("NotiMessage NUMERIC DEFAULT 1 NULL, ");
            sb.append("NotiNotice NUMERIC DEFAULT 1 NULL, ");
            sb.append("NotiRead NUMERIC DEFAULT 1 NULL, ");
            sb.append("NotiSound NUMERIC DEFAULT 1 NULL, ");
            sb.append("NotiVibrate NUMERIC DEFAULT 1 NULL, ");
            sb.append("NotiAlert NUMERIC DEFAULT 1 NULL, ");
            sb.append("NotiAlertType INTEGER DEFAULT 0 NULL, ");
            sb.append("MemberViewType INTEGER DEFAULT 0 NULL, ");
            sb.append("FileDeleteVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("NoticePopupVersion BIGINT DEFAULT 0 NULL, ");
            // ChatFontSizeType is the one INTEGER setting here that defaults to 1 rather than 0.
            sb.append("ChatFontSizeType INTEGER DEFAULT 1 NULL, ");
            sb.append("MessageMinVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("ChatMinVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("ResetVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("CustomMessageAlarmVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("CustomButtonVersion BIGINT DEFAULT 0 NULL, ");
            sb.append("LinkVersion BIGINT DEFAULT 0 NULL); ");
            // execSQL is given one statement at a time, which is why each table is built and run
            // separately.
            db.execSQL(sb.toString());
            // Clearing the buffer after each execSQL keeps the previous table's text out of the
            // next statement.
            sb.setLength(0);

            // TB_Group ----------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_Group( ");
            sb.append("GroupKey BIGINT NOT NULL, ");
            sb.append("PGroupKey BIGINT NOT NULL, ");
            sb.append("Position INTEGER NOT NULL, ");
            sb.append("GroupName TEXT NOT NULL, ");
            sb.append("Initial TEXT NULL, ");
            sb.append("IsCompany NUMERIC NULL, ");
            // Expandable defaults to 1 and, unlike the neighbouring columns, carries no explicit
            // NULL or NOT NULL, so SQLite treats it as nullable.
            sb.append("Expandable NUMERIC DEFAULT 1, ");
            sb.append("PRIMARY KEY (GroupKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Member ---------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_Member( ");
            // MemberKey is the primary key that TB_Relation, TB_Chat, TB_Message, TB_File and
            // others point at through their foreign keys.
            sb.append("MemberKey BIGINT NOT NULL, ");
            sb.append("MemberID TEXT NOT NULL, ");
            sb.append("MemberName TEXT NOT NULL, ");
            sb.append("InOffice NUMERIC NOT NULL, ");
            // Bot is NOT NULL with a default of 0, so inserts that omit it still succeed; case 7
            // of onUpgrade adds the same column with the same rule.
            sb.append("Bot NUMERIC NOT NULL DEFAULT 0, ");
            sb.append("Initial TEXT NULL, ");
            sb.append("Profile NUMERIC NULL, ");
            sb.append("Email TEXT NULL, ");
            sb.append("StateMessage TEXT NULL, ");
            sb.append("MobilePhone TEXT NULL, ");
            sb.append("TelePhone TEXT NULL, ");
            sb.append("BirthDay DATE NULL, ");
            sb.append("BirthDayType NUMERIC NULL, ");
            sb.append("Address TEXT NULL, ");
            sb.append("PRIMARY KEY (MemberKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Role -----------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_Role( ");
            sb.append("RoleKey BIGINT NOT NULL, ");
            sb.append("Role TEXT NOT NULL, ");
            sb.append("PRIMARY KEY (RoleKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Rank -----------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_Rank( ");
            sb.append("RankKey BIGINT NOT NULL, ");
            sb.append("Rank TEXT NOT NULL, ");
            sb.append("PRIMARY KEY (RankKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Relation -------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_Relation( ");
            // A row joins one member to one group, with rank and role optional; Position is
            // required and IsDefault defaults to 0.
            sb.append("RelationKey BIGINT NOT NULL, ");
            sb.append("MemberKey BIGINT NOT NULL, ");
            sb.append("GroupKey BIGINT NOT NULL, ");
            sb.append("RankKey BIGINT NULL, ");
            sb.append("RoleKey BIGINT NULL, ");
            sb.append("Position INTEGER NOT NULL, ");
            sb.append("IsDefault NUMERIC DEFAULT 0 NULL, ");
            sb.append("PRIMARY KEY (RelationKey), ");
            // SQLite enforces these foreign keys only while foreign-key checking is on for the
            // connection; declaring them does not require the parent table to have been created
            // first.
            sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey), ");
            sb.append("FOREIGN KEY (GroupKey) REFERENCES TB_Group (GroupKey), ");
            sb.append("FOREIGN KEY (RankKey) REFERENCES TB_Rank (RankKey), ");
            sb.append("FOREIGN KEY (RoleKey) REFERENCES TB_Role (RoleKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_MyList ---------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_MyList( ");
            // AUTOINCREMENT makes SQLite hand out the key itself and never reuse a value from a
            // deleted row, unlike the server-style BIGINT keys of the other tables.
            sb.append("MyListKey INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sb.append("MyListName TEXT NOT NULL, ");
            sb.append("Position INTEGER NULL);");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_MyListGroup ----------------------------------------------------------------------
            sb.append("CREATE TABLE TB_MyListGroup( ");
            sb.append("MyListKey BIGINT NOT NULL, ");
            sb.append("GroupKey BIGINT NOT NULL, ");
            sb.append("GroupName BIGINT NOT NULL, ");
            sb.append("PGroupKey BIGINT NOT NULL, ");
            sb.append("Position INTEGER NOT NULL, ");
            sb.append("Initial TEXT NULL, ");
            sb.append("IsCompany NUMERIC NULL, ");
            sb.append("Expandable NUMERIC DEFAULT 1 NULL, ");
            // The composite key lets the same GroupKey appear once in each list, for example group
            // 7 in list 1 and again in list 2, but not twice in one list.
            sb.append("PRIMARY KEY (MyListKey, GroupKey), ");
            sb.append("FOREIGN KEY (MyListKey) REFERENCES TB_MyList (MyListKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_MyListRelation -------------------------------------------------------------------
            sb.append("CREATE TABLE TB_MyListRelation( ");
            // RelationKey is generated locally by AUTOINCREMENT, as in TB_MyList, rather than
            // being supplied by the caller.
            sb.append("RelationKey INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sb.append("MyListKey BIGINT NOT NULL, ");
            sb.append("GroupKey BIGINT NOT NULL, ");
            sb.append("MemberKey BIGINT NOT NULL, ");
            sb.append("RankKey BIGINT NULL, ");
            sb.append("RoleKey BIGINT NULL, ");
            sb.append("Position INTEGER NOT NULL, ");
            // This two-column foreign key matches the composite primary key of TB_MyListGroup, so
            // a relation row points at one group within one list.
            sb.append("FOREIGN KEY (MyListKey, GroupKey) REFERENCES TB_MyListGroup (MyListKey, GroupKey), ");
            sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey), ");
            sb.append("FOREIGN KEY (RankKey) REFERENCES TB_Rank (RankKey), ");
            sb.append("FOREIGN KEY (RoleKey) REFERENCES TB_Role (RoleKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Room -----------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_Room( ");
            // IsGroup and IsSync default to 0 and Noti to 1; all three are NOT NULL, so inserts
            // can omit them but cannot store null.
            sb.append("RoomKey BIGINT NOT NULL, ");
            sb.append("RoomType INTEGER NOT NULL, ");
            sb.append("IsGroup NUMERIC NOT NULL DEFAULT 0, ");
            sb.append("IsSync NUMERIC NOT NULL DEFAULT 0, ");
            sb.append("Noti NUMERIC NOT NULL DEFAULT 1, ");
            sb.append("Unread INTEGER NULL, ");
            sb.append("RoomName TEXT NULL, ");
            sb.append("Profile NUMERIC NULL, ");
            sb.append("MemberCount INTEGER NULL, ");
            sb.append("WritingMessage TEXT NULL, ");
            sb.append("CreateDate DATE NOT NULL, ");
            sb.append("PRIMARY KEY (RoomKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_RoomInfo -------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_RoomInfo( ");
            // TB_RoomInfo declares the same columns, key and foreign keys as TB_Chat below.
            sb.append("ChatKey BIGINT NOT NULL, ");
            sb.append("MemberKey BIGINT NOT NULL, ");
            sb.append("RoomKey BIGINT NOT NULL, ");
            sb.append("LogType INTEGER NOT NULL, ");
            sb.append("Contents TEXT NULL, ");
            sb.append("EmoticonKey BIGINT NULL, ");
            sb.append("SendDate DATE NOT NULL, ");
            sb.append("PRIMARY KEY (ChatKey), ");
            sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey), ");
            sb.append("FOREIGN KEY (RoomKey) REFERENCES TB_Room (RoomKey), ");
            // TB_Emoticon is created further down; SQLite accepts the forward reference because
            // foreign keys are only resolved when rows are written.
            sb.append("FOREIGN KEY (EmoticonKey) REFERENCES TB_Emoticon (EmoticonKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_RoomMember -----------------------------------------------------------------------
            sb.append("CREATE TABLE TB_RoomMember( ");
            sb.append("RoomMemberKey BIGINT NOT NULL, ");
            sb.append("RoomKey BIGINT NOT NULL, ");
            sb.append("MemberKey BIGINT NULL, ");
            sb.append("InMember NUMERIC NOT NULL DEFAULT 1, ");
            sb.append("RoomMemberType INTEGER NULL DEFAULT 1, ");
            sb.append("FirstChatKey BIGINT NULL, ");
            sb.append("LastChatKey BIGINT NULL, ");
            sb.append("OutChatKey BIGINT NULL, ");
            // The key pairs RoomMemberKey with RoomKey, so the same RoomMemberKey may recur across
            // different rooms.
            sb.append("PRIMARY KEY (RoomMemberKey, RoomKey), ");
            sb.append("FOREIGN KEY (RoomKey) REFERENCES TB_Room (RoomKey), ");
            sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Chat -----------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_Chat( ");
            sb.append("ChatKey BIGINT NOT NULL, ");
            sb.append("MemberKey BIGINT NOT NULL, ");
            sb.append("RoomKey BIGINT NOT NULL, ");
            sb.append("LogType INTEGER NOT NULL, ");
            sb.append("Contents TEXT NULL, ");
            sb.append("EmoticonKey BIGINT NULL, ");
            sb.append("SendDate DATE NOT NULL, ");
            sb.append("PRIMARY KEY (ChatKey), ");
            sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey), ");
            sb.append("FOREIGN KEY (RoomKey) REFERENCES TB_Room (RoomKey), ");
            sb.append("FOREIGN KEY (EmoticonKey) REFERENCES TB_Emoticon (EmoticonKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_ChatFileRefer --------------------------------------------------------------------
            sb.append("CREATE TABLE TB_ChatFileRefer( ");
            sb.append("ChatKey BIGINT NOT NULL, ");
            sb.append("RoomKey BIGINT NOT NULL, ");
            sb.append("FileKey BIGINT NOT NULL, ");
            // All three columns form the key, so one chat can refer to several files and the same
            // file can be listed under several chats.
            sb.append("PRIMARY KEY (ChatKey, RoomKey, FileKey), ");
            sb.append("FOREIGN KEY (ChatKey) REFERENCES TB_Chat (ChatKey), ");
            sb.append("FOREIGN KEY (RoomKey) REFERENCES TB_Room (RoomKey), ");
            sb.append("FOREIGN KEY (FileKey) REFERENCES TB_File (FileKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Emoticon -------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_Emoticon( ");
            sb.append("EmoticonKey BIGINT NOT NULL, ");
            sb.append("Type INTEGER NOT NULL, ");
            sb.append("Category TEXT NOT NULL, ");
            sb.append("Name TEXT NOT NULL, ");
            sb.append("Version INTEGER NOT NULL, ");
            sb.append("PRIMARY KEY (EmoticonKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_UnsendChat -----------------------------------------------------------------------
            sb.append("CREATE TABLE TB_UnsendChat( ");
            // TB_UnsendChat and TB_UnsendFile declare no primary key, so SQLite itself does not
            // block two rows with the same temporary key.
            sb.append("TempChatKey BIGINT NOT NULL, ");
            sb.append("MemberKey BIGINT NOT NULL, ");
            sb.append("RoomKey BIGINT NOT NULL, ");
            sb.append("LogType INTEGER NOT NULL, ");
            sb.append("Contents TEXT NULL, ");
            sb.append("EmoticonKey BIGINT NULL);");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_UnsendFile -----------------------------------------------------------------------
            sb.append("CREATE TABLE TB_UnsendFile( ");
            sb.append("TempFileKey BIGINT NOT NULL, ");
            sb.append("FilePath TEXT NOT NULL, ");
            sb.append("FileName TEXT NULL);");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Message --------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_Message( ");
            // SearchContents sits beside Contents; in case 7 of onUpgrade it is filled from
            // Contents through TextUtil.stripHtml.
            sb.append("MessageKey BIGINT NOT NULL, ");
            sb.append("MemberKey BIGINT NOT NULL, ");
            sb.append("Contents TEXT NULL, ");
            sb.append("SearchContents TEXT NULL, ");
            sb.append("AttachFile NUMERIC NOT NULL DEFAULT 0, ");
            sb.append("Compress NUMERIC NULL DEFAULT 0, ");
            sb.append("SendDate DATE NOT NULL, ");
            // Type and Important are NOT NULL with default 0; cases 15 and 16 of onUpgrade add
            // them to older TB_Message tables.
            sb.append("Type NUMERIC NOT NULL DEFAULT 0,");
            sb.append("Important NUMERIC NOT NULL DEFAULT 0,");
            sb.append("PRIMARY KEY (MessageKey), ");
            sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_MessageReceiver ------------------------------------------------------------------
            sb.append("CREATE TABLE TB_MessageReceiver( ");
            sb.append("MessageKey BIGINT NOT NULL, ");
            sb.append("MemberKey BIGINT NOT NULL, ");
            // Read and ReadDate are nullable, so a receiver row may exist before the message is
            // marked read.
            sb.append("Read NUMERIC NULL, ");
            sb.append("ReadDate DATE NULL, ");
            // ReferType is the column that case 18 of onUpgrade produces by rebuilding older
            // tables that still carry IsRefer.
            sb.append("ReferType NUMERIC NULL DEFAULT 0, ");
            sb.append("PRIMARY KEY (MessageKey, MemberKey), ");
            sb.append("FOREIGN KEY (MessageKey) REFERENCES TB_Message (MessageKey), ");
            sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_MessageFileRefer -----------------------------------------------------------------
            sb.append("CREATE TABLE TB_MessageFileRefer( ");
            sb.append("MessageKey BIGINT NOT NULL, ");
            sb.append("FileKey BIGINT NOT NULL, ");
            sb.append("PRIMARY KEY (MessageKey, FileKey), ");
            sb.append("FOREIGN KEY (MessageKey) REFERENCES TB_Message (MessageKey), ");
            sb.append("FOREIGN KEY (FileKey) REFERENCES TB_File(FileKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Reserve_Message
            sb.append("CREATE TABLE TB_Reserve_Message( ");
            // Same columns as TB_Message except that there is no Type column.
            sb.append("MessageKey BIGINT NOT NULL, ");
            sb.append("MemberKey BIGINT NOT NULL, ");
            sb.append("Contents TEXT NULL, ");
            sb.append("SearchContents TEXT NULL, ");
            sb.append("AttachFile NUMERIC NOT NULL DEFAULT 0, ");
            sb.append("Compress NUMERIC NULL DEFAULT 0, ");
            sb.append("SendDate DATE NOT NULL, ");
            sb.append("Important NUMERIC NOT NULL DEFAULT 0,");
            sb.append("PRIMARY KEY (MessageKey), ");
            sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Reserve_MessageReceiver
            sb.append("CREATE TABLE TB_Reserve_MessageReceiver( ");
            sb.append("MessageKey BIGINT NOT NULL, ");
            sb.append("MemberKey BIGINT NOT NULL, ");
            sb.append("Read NUMERIC NULL, ");
            sb.append("ReadDate DATE NULL, ");
            sb.append("ReferType NUMERIC NULL DEFAULT 0, ");
            sb.append("PRIMARY KEY (MessageKey, MemberKey), ");
            sb.append("FOREIGN KEY (MessageKey) REFERENCES TB_Message (MessageKey), ");
            sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Reserve_MessageFileRefer
            sb.append("CREATE TABLE TB_Reserve_MessageFileRefer( ");
            sb.append("MessageKey BIGINT NOT NULL, ");
            sb.append("FileKey BIGINT NOT NULL, ");
            sb.append("PRIMARY KEY (MessageKey, FileKey), ");
            sb.append("FOREIGN KEY (MessageKey) REFERENCES TB_Message (MessageKey), ");
            sb.append("FOREIGN KEY (FileKey) REFERENCES TB_File(FileKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Note -----------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_Note( ");
            sb.append("NoteKey BIGINT NOT NULL, ");
            sb.append("Title TEXT NOT NULL, ");
            sb.append("Contents TEXT NOT NULL, ");
            sb.append("SearchContents TEXT NOT NULL, ");
            sb.append("AttachFile NUMERIC NULL DEFAULT 0, ");
            sb.append("Compress NUMERIC NULL DEFAULT 0, ");
            sb.append("UpdateDate DATE NULL, ");
            sb.append("PRIMARY KEY (NoteKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_NoteFileRefer --------------------------------------------------------------------
            sb.append("CREATE TABLE TB_NoteFileRefer( ");
            sb.append("NoteKey BIGINT NOT NULL, ");
            sb.append("FileKey BIGINT NOT NULL, ");
            sb.append("PRIMARY KEY (NoteKey, FileKey), ");
            sb.append("FOREIGN KEY (NoteKey) REFERENCES TB_Note (NoteKey), ");
            sb.append("FOREIGN KEY (FileKey) REFERENCES TB_File (FileKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Notice ---------------------------------------------------------------------------
            sb.append("CREATE TABLE TB_Notice( ");
            sb.append("NoticeKey BIGINT NOT NULL, ");
            sb.append("Title TEXT NOT NULL, ");
            sb.append("Contents TEXT NULL, ");
            sb.append("SearchContents TEXT NULL, ");
            sb.append("Read NUMERIC NULL, ");
            sb.append("AttachFile NUMERIC NULL DEFAULT 0, ");
            sb.append("CreateDate DATE NOT NULL, ");
            sb.append("PRIMARY KEY (NoticeKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_NoticeFileRefer ------------------------------------------------------------------
            sb.append("CREATE TABLE TB_NoticeFileRefer( ");
            sb.append("NoticeKey BIGINT NOT NULL, ");
            sb.append("FileKey BIGINT NOT NULL, ");
            sb.append("PRIMARY KEY (NoticeKey, FileKey), ");
            sb.append("FOREIGN KEY (NoticeKey) REFERENCES TB_Notice (NoticeKey), ");
            // Notice attachments reference TB_NoticeFile, not TB_File, so notice files are kept in
            // their own table.
            sb.append("FOREIGN KEY (FileKey) REFERENCES TB_NoticeFile (FileKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_NoticeFile -----------------------------------------------------------------------
            sb.append("CREATE TABLE TB_NoticeFile( ");
            sb.append("FileKey BIGINT NOT NULL, ");
            sb.append("FileName TEXT NOT NULL, ");
            sb.append("Extension TEXT NULL, ");
            sb.append("FileSize INTEGER NOT NULL, ");
            sb.append("SendDate DATE NOT NULL, ");
            sb.append("ExpireDate DATE NOT NULL, ");
            sb.append("PRIMARY KEY (FileKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_File
            sb.append("CREATE TABLE TB_File( ");
            // ExpireDate is nullable here but NOT NULL in TB_NoticeFile; IsFile defaults to 1 and
            // is the column added by case 1 of onUpgrade.
            sb.append("FileKey BIGINT NOT NULL, ");
            sb.append("MemberKey BIGINT NOT NULL, ");
            sb.append("FileName TEXT NOT NULL, ");
            sb.append("FileSize INTEGER NOT NULL, ");
            sb.append("PFileKey BIGINT NULL, ");
            sb.append("Extension TEXT NULL, ");
            sb.append("FilePath TEXT NULL, ");
            sb.append("SendDate DATE NOT NULL, ");
            sb.append("ExpireDate DATE NULL, ");
            sb.append("IsFile NUMERIC NULL DEFAULT 1, ");
            sb.append("PRIMARY KEY (FileKey), ");
            sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member(MemberKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Reserve_File
            sb.append("CREATE TABLE TB_Reserve_File( ");
            // Same columns, key and foreign key as TB_File.
            sb.append("FileKey BIGINT NOT NULL, ");
            sb.append("MemberKey BIGINT NOT NULL, ");
            sb.append("FileName TEXT NOT NULL, ");
            sb.append("FileSize INTEGER NOT NULL, ");
            sb.append("PFileKey BIGINT NULL, ");
            sb.append("Extension TEXT NULL, ");
            sb.append("FilePath TEXT NULL, ");
            sb.append("SendDate DATE NOT NULL, ");
            sb.append("ExpireDate DATE NULL, ");
            sb.append("IsFile NUMERIC NULL DEFAULT 1, ");
            sb.append("PRIMARY KEY (FileKey), ");
            sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member(MemberKey));");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_Link
            sb.append("CREATE TABLE TB_Link( ");
            // LinkKey has no NOT NULL here, while case 19 of onUpgrade creates the same column as
            // NOT NULL.
            sb.append("LinkKey BIGINT, ");
            sb.append("Title TEXT NULL, ");
            sb.append("Url TEXT NULL, ");
            sb.append("DisplayUrl TEXT NULL, ");
            sb.append("Position  INTEGER NOT NULL, ");
            sb.append("PRIMARY KEY (LinkKey)); ");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_CustomMessageAlarm
            sb.append("CREATE TABLE TB_CustomMessageAlarm( ");
            // MessageType doubles as the primary key and defaults to 0; case 19 of onUpgrade
            // declares it BIGINT rather than NUMERIC.
            sb.append("MessageType NUMERIC NOT NULL DEFAULT 0,");
            sb.append("Title TEXT NULL, ");
            sb.append("Use NUMERIC NULL DEFAULT 1, ");
            sb.append("Position  INTEGER NOT NULL, ");
            sb.append("PRIMARY KEY (MessageType)); ");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // TB_CustomButton
            sb.append("CREATE TABLE TB_CustomButton( ");
            // ButtonKey is the primary key with default 0; case 19 of onUpgrade declares it BIGINT
            // NOT NULL.
            sb.append("ButtonKey NUMERIC DEFAULT 0,");
            sb.append("Title TEXT NULL, ");
            sb.append("Url TEXT NULL, ");
            sb.append("ImageUrl TEXT NULL, ");
            sb.append("Position  INTEGER NOT NULL, ");
            sb.append("PRIMARY KEY (ButtonKey)); ");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // Only CompanyKey and MemberKey are given; every other TB_Info column takes its
            // declared default or null.
            sb.append("INSERT INTO `TB_Info` ");
            sb.append("(`CompanyKey`, `MemberKey`) VALUES");
            sb.append("(%d, %d); ");
            // Locale.US keeps %d to ASCII digits whatever the device locale; with companyKey 12
            // and memberKey 345 the statement becomes INSERT INTO `TB_Info` (`CompanyKey`,
            // `MemberKey`) VALUES(12, 345); followed by a space.
            db.execSQL(String.format(Locale.US, sb.toString(), companyKey, memberKey));

        } catch (Exception ex) {
            // The exception is printed and rethrown, so onCreate fails instead of returning with
            // tables missing.
            ex.printStackTrace();
            // Wrapping in RuntimeException lets checked and unchecked failures alike leave
            // onCreate.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All table creation and the TB_Info seed happen in createTables; onCreate adds nothing
        // else.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case falls through so that every later migration step runs too
        switch (oldVersion) {
            case 1:
                // Cases 1 to 3 have no try block, so a failing ALTER here leaves onUpgrade with
                // the exception and the later cases do not run.
                db.execSQL("ALTER TABLE `TB_File` ADD COLUMN `IsFile` NUMERIC DEFAULT 1 NULL");
            case 2:
                db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `NotiVibrate` NUMERIC DEFAULT 1 NULL");
            case 3:
                db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `LockPassword` TEXT NULL");
            case 4:
                try {
                    ContentValues values = new ContentValues();
                    values.put("MemberViewType", 0);
                    // The null where clause sets MemberViewType to 0 on every TB_Info row; a
                    // failure is printed and the fall-through continues.
                    db.update("TB_Info", values, null, null);
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            case 5:
                try {
                    // From this case on, each step sits in its own try block, so an error such as
                    // a column that is already present is printed and the next case still runs.
                    db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `CompanyCode` TEXT NULL");
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            case 6:
                try {
                    // Sets InMember to 1 for members of every room whose IsGroup is 0; rows in
                    // group rooms are left as they were.
                    String query = "UPDATE TB_RoomMember SET InMember = 1 WHERE RoomKey IN (SELECT RoomKey FROM TB_Room WHERE IsGroup = '0')";
                    db.execSQL(query);
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            case 7:
                try {
                    // The four ALTERs run first; if any of them throws, the rest of this block,
                    // including the version reset and the SearchContents backfill, is skipped.
                    db.execSQL("ALTER TABLE `TB_Message` ADD COLUMN `SearchContents` TEXT NULL");
                    db.execSQL("ALTER TABLE `TB_Note` ADD COLUMN `SearchContents` TEXT NULL");
                    db.execSQL("ALTER TABLE `TB_Notice` ADD COLUMN `SearchContents` TEXT NULL");
                    db.execSQL("ALTER TABLE `TB_Member` ADD COLUMN `Bot` NUMERIC NOT NULL DEFAULT 0");

                    ContentValues values = new ContentValues();
                    values.put("OrganizationMemberVersion", 0);
                    // Resets OrganizationMemberVersion to 0 on every TB_Info row.
                    db.update("TB_Info", values, null, null);

                    // Walks every message once and writes the stripped text back row by row, keyed
                    // on MessageKey.
                    Cursor msgCursor = db.rawQuery("SELECT `MessageKey`, `Contents` FROM `TB_Message`", null);
                    if (msgCursor != null) {
                        String searchContents;
                        long messageKey;

                        while (msgCursor.moveToNext()) {
                            messageKey = msgCursor.getLong(0);
                            // TextUtil.stripHtml turns the stored Contents into the text kept in
                            // SearchContents; column 0 is the key and column 1 the contents,
                            // matching the SELECT order.
                            searchContents = TextUtil.stripHtml(msgCursor.getString(1));
                            values = new ContentValues();
                            values.put("SearchContents", searchContents);
                            // The key is bound as a string argument to the MessageKey=?
                            // placeholder, so only that message's row changes.
                            db.update("TB_Message", values, "MessageKey=?", new String[]{String.valueOf(messageKey)});
                        }
                        msgCursor.close();
                    }

                    // Same backfill as above, applied to TB_Note rows keyed on NoteKey.
                    Cursor noteCursor = db.rawQuery("SELECT `NoteKey`, `Contents` FROM `TB_Note`", null);
                    if (noteCursor != null) {
                        String searchContents;
                        long noteKey;

                        while (noteCursor.moveToNext()) {
                            noteKey = noteCursor.getLong(0);
                            searchContents = TextUtil.stripHtml(noteCursor.getString(1));
                            values = new ContentValues();
                            values.put("SearchContents", searchContents);
                            db.update("TB_Note", values, "NoteKey=?", new String[]{String.valueOf(noteKey)});
                        }
                        noteCursor.close();
                    }

                    // Same backfill for TB_Notice keyed on NoticeKey; this cursor is closed after
                    // the if block rather than inside it.
                    Cursor noticeCursor = db.rawQuery("SELECT `NoticeKey`, `Contents` FROM `TB_Notice`", null);
                    if (noticeCursor != null) {
                        String searchContents;
                        long noticeKey;

                        while (noticeCursor.moveToNext()) {
                            noticeKey = noticeCursor.getLong(0);
                            searchContents = TextUtil.stripHtml(noticeCursor.getString(1));
                            values = new ContentValues();
                            values.put("SearchContents", searchContents);
                            db.update("TB_Notice", values, "NoticeKey=?", new String[]{String.valueOf(noticeKey)});
                        }
                    }

                    noticeCursor.close();
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            case 8:
                try {
                    // Four ALTERs in one try; the first one that throws skips the ones after it.
                    db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `FileDeleteVersion` BIGINT DEFAULT 0 NULL");
                    db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `NoticePopupVersion` BIGINT DEFAULT 0 NULL");
                    db.execSQL("ALTER TABLE `TB_Message` ADD COLUMN `Compress` NUMERIC DEFAULT 0 NULL");
                    db.execSQL("ALTER TABLE `TB_Note` ADD COLUMN `Compress` NUMERIC DEFAULT 0 NULL");
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            case 9:
                try {
                    // Adds ChatFontSizeType with default 1, matching the declaration in
                    // createTables.
                    db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `ChatFontSizeType` INTEGER DEFAULT 1 NULL");

                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            case 10:
                try {
                    // Removes every room-member row and sets RoomMemberVersion to 0 on every
                    // TB_Info row, so the stored version and the emptied table both start from
                    // zero.
                    db.execSQL("DELETE FROM `TB_RoomMember`");
                    db.execSQL("UPDATE `TB_Info` SET `RoomMemberVersion` = 0");
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            case 11:
                try {
                    // Deletes every relation row, then sets OrganizationRelationVersion and
                    // OrganizationGroupVersion to 0 on every TB_Info row in two separate updates.
                    db.delete("TB_Relation", null, null);
                    ContentValues values = new ContentValues();
                    values.put("OrganizationRelationVersion", 0);
                    db.update("TB_Info", values, null, null);
                    values = new ContentValues();
                    values.put("OrganizationGroupVersion", 0);
                    db.update("TB_Info", values, null, null);
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            case 12:
                try {
                    // TB_Reserve_Message
                    StringBuilder sb = new StringBuilder();
                    sb.append("CREATE TABLE TB_Reserve_Message( ");
                    sb.append("MessageKey BIGINT NOT NULL, ");
                    sb.append("MemberKey BIGINT NOT NULL, ");
                    sb.append("Contents TEXT NULL, ");
                    sb.append("SearchContents TEXT NULL, ");
                    sb.append("AttachFile NUMERIC NOT NULL DEFAULT 0, ");
                    sb.append("Compress NUMERIC NULL DEFAULT 0, ");
                    sb.append("SendDate DATE NOT NULL, ");
                    // This TB_Reserve_Message has no Important column; case 16 adds it when
                    // schemaContains reports it absent.
                    sb.append("PRIMARY KEY (MessageKey), ");
                    sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey));");
                    db.execSQL(sb.toString());
                    sb.setLength(0);

                    // TB_Reserve_MessageReceiver
                    sb.append("CREATE TABLE TB_Reserve_MessageReceiver( ");
                    sb.append("MessageKey BIGINT NOT NULL, ");
                    sb.append("MemberKey BIGINT NOT NULL, ");
                    sb.append("Read NUMERIC NULL, ");
                    sb.append("ReadDate DATE NULL, ");
                    // This step declares IsRefer; case 18 later rebuilds the table so the values
                    // end up in ReferType.
                    sb.append("IsRefer NUMERIC NULL DEFAULT 0, ");
                    sb.append("PRIMARY KEY (MessageKey, MemberKey), ");
                    sb.append("FOREIGN KEY (MessageKey) REFERENCES TB_Message (MessageKey), ");
                    sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey));");
                    db.execSQL(sb.toString());
                    sb.setLength(0);

                    // TB_Reserve_MessageFileRefer
                    sb.append("CREATE TABLE TB_Reserve_MessageFileRefer( ");
                    sb.append("MessageKey BIGINT NOT NULL, ");
                    sb.append("FileKey BIGINT NOT NULL, ");
                    sb.append("PRIMARY KEY (MessageKey, FileKey), ");
                    sb.append("FOREIGN KEY (MessageKey) REFERENCES TB_Message (MessageKey), ");
                    sb.append("FOREIGN KEY (FileKey) REFERENCES TB_File(FileKey));");
                    db.execSQL(sb.toString());
                    sb.setLength(0);

                    // TB_Reserve_File
                    sb.append("CREATE TABLE TB_Reserve_File( ");
                    sb.append("FileKey BIGINT NOT NULL, ");
                    sb.append("MemberKey BIGINT NOT NULL, ");
                    sb.append("FileName TEXT NOT NULL, ");
                    sb.append("FileSize INTEGER NOT NULL, ");
                    sb.append("PFileKey BIGINT NULL, ");
                    sb.append("Extension TEXT NULL, ");
                    sb.append("FilePath TEXT NULL, ");
                    sb.append("SendDate DATE NOT NULL, ");
                    sb.append("ExpireDate DATE NULL, ");
                    sb.append("IsFile NUMERIC NULL DEFAULT 1, ");
                    sb.append("PRIMARY KEY (FileKey), ");
                    sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member(MemberKey));");
                    db.execSQL(sb.toString());
                    sb.setLength(0);

                    // TB_RoomInfo -------------------------------------------------------------------------
                    sb.append("CREATE TABLE TB_RoomInfo( ");
                    sb.append("ChatKey BIGINT NOT NULL, ");
                    sb.append("MemberKey BIGINT NOT NULL, ");
                    sb.append("RoomKey BIGINT NOT NULL, ");
                    sb.append("LogType INTEGER NOT NULL, ");
                    sb.append("Contents TEXT NULL, ");
                    sb.append("EmoticonKey BIGINT NULL, ");
                    sb.append("SendDate DATE NOT NULL, ");
                    sb.append("PRIMARY KEY (ChatKey), ");
                    sb.append("FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey), ");
                    sb.append("FOREIGN KEY (RoomKey) REFERENCES TB_Room (RoomKey), ");
                    sb.append("FOREIGN KEY (EmoticonKey) REFERENCES TB_Emoticon (EmoticonKey));");
                    db.execSQL(sb.toString());
                    sb.setLength(0);

                    // The new IsSync column defaults to 0, and the update below then sets it to 1
                    // on every room already stored, so only rows inserted later take the 0
                    // default.
                    db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `ChatPreviewVersion` BIGINT DEFAULT 0 NULL");
                    db.execSQL("ALTER TABLE `TB_Room` ADD COLUMN `IsSync` NUMERIC NOT NULL DEFAULT 0");
                    db.execSQL("UPDATE `TB_Room` SET `IsSync` = 1");
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }

            case 13:
                try {
                    ContentValues values = new ContentValues();
                    values.put("RoomMemberVersion", 0);
                    // Sets RoomMemberVersion to 0 on every TB_Info row again.
                    db.update("TB_Info", values, null, null);
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            case 14:
                try {
                    // From here on, each column is added only when
                    // MessengerDatabase.schemaContains reports it absent, so running the step
                    // again adds nothing twice.
                    if (!MessengerDatabase.schemaContains(db, "TB_Relation", "IsDefault")) {
                        db.execSQL("ALTER TABLE `TB_Relation` ADD COLUMN `IsDefault` NUMERIC DEFAULT 0 NULL");
                    }
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            case 15:
                try {
                    // Adds the type column on TB_Message with default 0 when the check reports it
                    // absent.
                    if (!MessengerDatabase.schemaContains(db, "TB_Message", "type")) {
                        db.execSQL("ALTER TABLE `TB_Message` ADD COLUMN `type` NUMERIC DEFAULT 0");
                    }
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            case 16:
                try {
                    // Important is checked and added separately on TB_Message and
                    // TB_Reserve_Message, so one table already having it does not stop the other.
                    if (!MessengerDatabase.schemaContains(db, "TB_Message", "Important")) {
                        db.execSQL("ALTER TABLE `TB_Message` ADD COLUMN `Important` NUMERIC DEFAULT 0");
                    }
                    if (!MessengerDatabase.schemaContains(db, "TB_Reserve_Message", "Important")) {
                        db.execSQL("ALTER TABLE `TB_Reserve_Message` ADD COLUMN `Important` NUMERIC DEFAULT 0");
                    }
                } catch (Exception ex) {
                    // From case 16 on, the catch takes any Exception and logs through
                    // LogUtils.logException instead of printing the stack trace.
                    LogUtils.logException(ex);
                }
            case 17:
                try {
                    // The three TB_Info version columns are checked one by one, so a partly
                    // upgraded table gains only the columns it lacks.
                    if (!MessengerDatabase.schemaContains(db, "TB_Info", "MessageMinVersion")) {
                        db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `MessageMinVersion` BIGINT DEFAULT 0");
                    }
                    if (!MessengerDatabase.schemaContains(db, "TB_Info", "ChatMinVersion")) {
                        db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `ChatMinVersion` BIGINT DEFAULT 0");
                    }
                    if (!MessengerDatabase.schemaContains(db, "TB_Info", "ResetVersion")) {
                        db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `ResetVersion` BIGINT DEFAULT 0");
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            case 18:
                try {
                    // Rebuild the receiver tables so that IsRefer becomes ReferType
                    if (MessengerDatabase.schemaContains(db, "TB_MessageReceiver", "IsRefer")) {
                        // The old table is renamed, a new one with ReferType is created under the
                        // original name, rows are copied across, and then the renamed table is
                        // dropped; this only runs while IsRefer is still present, so a rebuilt
                        // table is left alone.
                        db.execSQL("ALTER TABLE TB_MessageReceiver RENAME TO temp_TB_MessageReceiver;");
                        StringBuilder sb = new StringBuilder();
                        sb.append(" CREATE TABLE TB_MessageReceiver( ");
                        sb.append(" MessageKey BIGINT NOT NULL, ");
                        sb.append(" MemberKey BIGINT NOT NULL, ");
                        sb.append(" Read NUMERIC NULL, ");
                        sb.append(" ReadDate DATE NULL, ");
                        sb.append(" ReferType NUMERIC NULL DEFAULT 0, ");
                        sb.append(" PRIMARY KEY (MessageKey, MemberKey), ");
                        sb.append(" FOREIGN KEY (MessageKey) REFERENCES TB_Message (MessageKey), ");
                        sb.append(" FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey));");
                        db.execSQL(sb.toString());
                        sb.setLength(0);
                        // The SELECT names IsRefer in the place ReferType takes in the INSERT
                        // list, so each old IsRefer value lands in ReferType for the same
                        // MessageKey and MemberKey.
                        sb.append(" INSERT INTO TB_MessageReceiver(MessageKey, MemberKey, Read, ReadDate, ReferType)");
                        sb.append(" SELECT MessageKey, MemberKey, Read, ReadDate, IsRefer");
                        sb.append(" FROM temp_TB_MessageReceiver;");
                        db.execSQL(sb.toString());
                        // Dropping the renamed copy only after the INSERT means its rows are
                        // already in the new table when it goes.
                        db.execSQL("DROP TABLE temp_TB_MessageReceiver;");
                    }

                    // Same rename, create, copy and drop sequence for the reserve receiver table,
                    // which case 12 created with IsRefer.
                    if (MessengerDatabase.schemaContains(db, "TB_Reserve_MessageReceiver", "IsRefer")) {
                        db.execSQL("ALTER TABLE TB_Reserve_MessageReceiver RENAME TO temp_TB_Reserve_MessageReceiver;");
                        StringBuilder sb = new StringBuilder();
                        sb.append(" CREATE TABLE TB_Reserve_MessageReceiver( ");
                        sb.append(" MessageKey BIGINT NOT NULL, ");
                        sb.append(" MemberKey BIGINT NOT NULL, ");
                        sb.append(" Read NUMERIC NULL, ");
                        sb.append(" ReadDate DATE NULL, ");
                        sb.append(" ReferType NUMERIC NULL DEFAULT 0, ");
                        sb.append(" PRIMARY KEY (MessageKey, MemberKey), ");
                        sb.append(" FOREIGN KEY (MessageKey) REFERENCES TB_Message (MessageKey), ");
                        sb.append(" FOREIGN KEY (MemberKey) REFERENCES TB_Member (MemberKey));");
                        db.execSQL(sb.toString());
                        sb.setLength(0);
                        sb.append(" INSERT INTO TB_Reserve_MessageReceiver(MessageKey, MemberKey, Read, ReadDate, ReferType)");
                        sb.append(" SELECT MessageKey, MemberKey, Read, ReadDate, IsRefer");
                        sb.append(" FROM temp_TB_Reserve_MessageReceiver;");
                        db.execSQL(sb.toString());
                        db.execSQL("DROP TABLE temp_TB_Reserve_MessageReceiver;");
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            case 19:

                try {
                    // TB_Link
                    StringBuilder sb = new StringBuilder();
                    // Creates TB_Link, TB_CustomMessageAlarm and TB_CustomButton; if any CREATE
                    // throws, the remaining creates and the column checks below are skipped and
                    // the error is logged.
                    sb.append("CREATE TABLE TB_Link( ");
                    sb.append("LinkKey BIGINT NOT NULL, ");
                    sb.append("Title TEXT NULL, ");
                    sb.append("Url TEXT NULL, ");
                    sb.append("DisplayUrl TEXT NULL, ");
                    sb.append("Position  INTEGER NOT NULL, ");
                    sb.append("PRIMARY KEY (LinkKey)); ");
                    db.execSQL(sb.toString());
                    sb.setLength(0);

                    // TB_CustomMessageAlarm
                    sb.append("CREATE TABLE TB_CustomMessageAlarm( ");
                    sb.append("MessageType BIGINT NOT NULL DEFAULT 0, ");
                    sb.append("Title TEXT NULL, ");
                    sb.append("Use NUMERIC NULL DEFAULT 1, ");
                    sb.append("Position  INTEGER NOT NULL, ");
                    sb.append("PRIMARY KEY (MessageType)); ");
                    db.execSQL(sb.toString());
                    sb.setLength(0);

                    // TB_CustomButton
                    sb.append("CREATE TABLE TB_CustomButton( ");
                    sb.append("ButtonKey BIGINT NOT NULL DEFAULT 0, ");
                    sb.append("Title TEXT NULL, ");
                    sb.append("Url TEXT NULL, ");
                    sb.append("ImageUrl TEXT NULL, ");
                    sb.append("Position  INTEGER NOT NULL, ");
                    sb.append("PRIMARY KEY (ButtonKey)); ");
                    db.execSQL(sb.toString());
                    sb.setLength(0);

                    // Each version column is added only when schemaContains reports it absent,
                    // mirroring the last three TB_Info columns declared in createTables.
                    if (!MessengerDatabase.schemaContains(db, "TB_Info", "CustomMessageAlarmVersion")) {
                        db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `CustomMessageAlarmVersion` BIGINT DEFAULT 0");
                    }

                    if (!MessengerDatabase.schemaContains(db, "TB_Info", "CustomButtonVersion")) {
                        db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `CustomButtonVersion` BIGINT DEFAULT 0");
                    }

                    if (!MessengerDatabase.schemaContains(db, "TB_Info", "LinkVersion")) {
                        db.execSQL("ALTER TABLE `TB_Info` ADD COLUMN `LinkVersion` BIGINT DEFAULT 0");
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }

                // The only break in the switch, so every case from the starting one down to here
                // runs in order.
                break;
        }
    }
}
