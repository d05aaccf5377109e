/*
 * Runs MessengerDatabase's static API against a real SQLite file under Robolectric. setUp opens
 * company 1's database for member ME and tearDown closes all open databases. Each test fills rows
 * through the state classes with their setters called as the socket client calls them, some of
 * them crossed, reads the rows back through the query methods, and then deletes them. The first
 * test also reopens files, switches member, and rewrites a file with raw SQL and an older user
 * version, so the next open runs the upgrade steps. A member's file is FilePaths.getDbPath() +
 * "1_" + member + ".db".
 */
package com.pelvomex.officemessenger.projectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;
import com.pelvomex.officemessenger.projectlib.memo.Memo;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewGroup;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationBadge;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDepartment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationEntry;
import com.pelvomex.officemessenger.projectlib.state.OrganizationKeyInfo;
import com.pelvomex.officemessenger.projectlib.state.OrganizationLink;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberSummary;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuItem;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRank;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRecord;
import com.pelvomex.officemessenger.projectlib.state.OrganizationSchedule;
import com.pelvomex.officemessenger.projectlib.state.OrganizationSelection;
import com.pelvomex.officemessenger.projectlib.state.OrganizationTimeRange;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** Rows are filled the way the socket client fills them; what is stored must come back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessengerDatabaseTest {

    /**
     * Member keys: ME owns the database opened in setUp, while OTHER and THIRD appear as senders,
     * receivers and room members.
     */
    private static final long ME = 2, OTHER = 3, THIRD = 4;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        assertTrue(MessengerDatabase.open(context, 1, ME));
    }

    @After
    public void tearDown() {
        MessengerDatabase.closeAll();
    }

    /**
     * Builds a mutable ArrayList, so it compares equal to the key lists the database returns.
     */
    private static ArrayList<Long> keys(Long... k) {
        return new ArrayList<>(Arrays.asList(k));
    }

    /**
     * Builds a file row sent by OTHER. owner and ownerKey tie it to a chat, message or note; the
     * name gets a .jpg suffix, and the size 1234 is read back later through getSortOrder.
     */
    private static OrganizationMemberDetail file(long fileKey, String owner, long ownerKey, long roomKey, String name) {
        OrganizationMemberDetail f = new OrganizationMemberDetail();
        f.setFileKey(fileKey);
        f.setMemberKey(OTHER);
        f.setOwnerType(owner);
        // setMessageKey holds the owner's key whatever the owner type is, such as a chat key for
        // "Chat" files.
        f.setMessageKey(ownerKey);
        f.setRoomKey(roomKey);
        f.setFileName(name + ".jpg");
        f.setExtension("jpg");
        f.setFileSize(1234);
        f.setSendDate(1700000000L);
        f.setIsFile(true);
        return f;
    }

    @Test
    public void infoAndVersionsSurviveReopenAndUpgradeKeepsReceivers() throws Exception {
        // After opening with member 0 fails, getCompanyCode is expected to read empty.
        assertFalse(MessengerDatabase.open(context, 1, 0));
        assertEquals("", MessengerDatabase.getCompanyCode());
        MessengerDatabase.updateCompanyCode("127.0.0.1");
        MessengerDatabase.setMemberId("kim");
        MessengerDatabase.setPassword("secret");
        MessengerDatabase.setLockPassword("1234");
        MessengerDatabase.setChatFontSizeType(3);
        MessengerDatabase.setMemberViewType(1);
        MessengerDatabase.setInfoFlag("NotiChat", false);
        MessengerDatabase.setInfoColumn("NotiAlertType", 2);
        MessengerDatabase.setRoomListVersion(77);
        MessengerDatabase.setMessageTypeVersion(5);

        // Closing and reopening proves that every value written above was stored in the file, not
        // only in memory.
        MessengerDatabase.closeAll();
        assertTrue(MessengerDatabase.open(context, 1, ME));
        assertEquals("127.0.0.1", MessengerDatabase.getCompanyCode());
        assertEquals("kim", MessengerDatabase.getMemberId());
        assertEquals("secret", MessengerDatabase.getPassword());
        assertEquals("1234", MessengerDatabase.getLockPassword());
        assertEquals(3, MessengerDatabase.getChatFontSizeType());
        assertEquals(1, MessengerDatabase.getMemberViewType());
        // NotiChat was turned off; NotiMessage was never set and is expected to stay enabled.
        assertFalse(MessengerDatabase.getNotifySettings().isChatNotifyEnabled());
        assertTrue(MessengerDatabase.getNotifySettings().isMessageNotifyEnabled());
        // The NotiAlertType column comes back as the popup type.
        assertEquals(2, MessengerDatabase.getNotifySettings().getPopupType());
        assertEquals(77, MessengerDatabase.getRoomListVersion());
        // The version written by setMessageTypeVersion is read back through
        // getCustomMessageAlarmVersion.
        assertEquals(5, MessengerDatabase.getCustomMessageAlarmVersion());

        // Another member of the company has a database of its own.
        assertTrue(MessengerDatabase.open(context, 1, OTHER));
        // OTHER's file is separate and starts without a company code.
        assertEquals("", MessengerDatabase.getCompanyCode());

        // A version-17 file with the old IsRefer receivers is upgraded without losing them.
        MessengerDatabase.closeAll();
        // After closeAll, ME's file is opened raw and its receiver table is replaced by the old
        // layout, holding one row: message 9, member 4, Read 1, ReadDate 100, IsRefer 1. The file
        // is then stamped as version 17.
        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(FilePaths.getDbPath() + "1_" + ME + ".db", null, SQLiteDatabase.OPEN_READWRITE)) {
            raw.execSQL("DROP TABLE TB_MessageReceiver");
            raw.execSQL("CREATE TABLE TB_MessageReceiver(MessageKey BIGINT NOT NULL, MemberKey BIGINT NOT NULL, Read NUMERIC NULL, "
                    + "ReadDate DATE NULL, IsRefer NUMERIC NULL DEFAULT 0, PRIMARY KEY (MessageKey, MemberKey))");
            raw.execSQL("INSERT INTO TB_MessageReceiver VALUES (9, 4, 1, 100, 1)");
            raw.setVersion(17);
        }
        // This open runs the upgrade from version 17.
        assertTrue(MessengerDatabase.open(context, 1, ME));
        OrganizationDepartment message = new OrganizationDepartment();
        message.setMessageKey(9);
        message.setMemberKey(OTHER);
        message.setContents("hello");
        message.setSendDate(1700000000L);
        // Message 9 is saved with no files, so that getMessage has a message to attach the
        // migrated receiver row to.
        assertTrue(MessengerDatabase.saveMessage(message, new ArrayList<OrganizationMemberDetail>()));
        MessageItem stored = MessengerDatabase.getMessage(9);
        // IsRefer 1 (cc) became ReferType 1.
        assertEquals(1, stored.getUnreadMembers().size());
        // The migrated row for member 4 is expected among the unread members of message 9.
        assertEquals(4, stored.getUnreadMembers().get(0).getUserKey());
        // The info table kept its values across the upgrade.
        assertEquals("127.0.0.1", MessengerDatabase.getCompanyCode());

        // A version-12 file gets step 12's tables keyed as a freshly created file has them.
        MessengerDatabase.closeAll();
        // The five tables are dropped and the version set to 12, so the next open must create them
        // again from step 12.
        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(FilePaths.getDbPath() + "1_" + ME + ".db", null, SQLiteDatabase.OPEN_READWRITE)) {
            for (String table : new String[] {"TB_Reserve_Message", "TB_Reserve_MessageReceiver", "TB_Reserve_MessageFileRefer", "TB_Reserve_File", "TB_RoomInfo"})
                raw.execSQL("DROP TABLE " + table);
            raw.setVersion(12);
        }
        assertTrue(MessengerDatabase.open(context, 1, ME));
        MessengerDatabase.closeAll();
        // The key columns of TB_RoomInfo in ME's upgraded file must match those in OTHER's freshly
        // created file.
        assertEquals(roomInfoKey(OTHER), roomInfoKey(ME));
    }

    /** The columns of TB_RoomInfo's primary key in a member's file. */
    private static String roomInfoKey(long member) {
        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(FilePaths.getDbPath() + "1_" + member + ".db", null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = raw.rawQuery("PRAGMA table_info(TB_RoomInfo)", null)) {
            StringBuilder key = new StringBuilder();
            while (c.moveToNext())
                if (c.getInt(c.getColumnIndexOrThrow("pk")) > 0) key.append(c.getString(c.getColumnIndexOrThrow("name")));
            return key.toString();
        }
    }

    @Test
    public void organisationAndMyLists() {
        OrganizationRecord company = new OrganizationRecord();
        company.setKey(10);
        company.setName("Company");
        company.setSortOrder(0);
        OrganizationRecord sales = new OrganizationRecord();
        sales.setKey(11);
        sales.setName("Sales");
        sales.setSortOrder(10);
        // Two groups: 10 with sort order 0 and 11 with sort order 10.
        assertTrue(MessengerDatabase.saveGroups(new ArrayList<>(Arrays.asList(company, sales))));

        OrganizationMember member = new OrganizationMember();
        member.setMemberKey(OTHER);
        member.setMemberId("lee");
        member.setMemberName("Lee");
        // InOffice makes getInofficeMemberCount return 1 below.
        member.setInOffice(true);
        member.setProfile(true);
        assertTrue(MessengerDatabase.saveMembers(new ArrayList<>(Arrays.asList(member))));

        OrganizationRank rank = new OrganizationRank();
        rank.setRankKey(20);
        rank.setRankName("Manager");
        assertTrue(MessengerDatabase.saveRanks(new ArrayList<>(Arrays.asList(rank))));

        // Relation setters crossed as the socket client does: RelationKey, GroupKey, MemberKey, RankKey, RoleKey.
        OrganizationAssignment relation = new OrganizationAssignment();
        relation.setMemberKey(30);
        relation.setRankKey(11);
        relation.setRoleKey(OTHER);
        relation.setGroupKey(20);
        relation.setOrderKey(0);
        assertTrue(MessengerDatabase.saveRelations(new ArrayList<>(Arrays.asList(relation))));

        assertEquals("Lee", MessengerDatabase.getMember(OTHER).getMemberName());
        assertTrue(MessengerDatabase.getMember(OTHER).isProfile());
        // An unknown key such as 99 yields a member flagged as deleted, not null.
        assertTrue(MessengerDatabase.getMember(99).isDeleted());
        assertEquals(1L, MessengerDatabase.getInofficeMemberCount().longValue());
        assertEquals("Manager", MessengerDatabase.getRankMap().get(20L).getRankName());
        // Reads are crossed the same way as the writes: getGroupKey of OTHER's relation returns
        // the rank 20, and getRelation(30).getRankKey returns the group 11, while
        // getRankKeyByRelation gives the rank 20.
        assertEquals(20, MessengerDatabase.getRelationsByMember(OTHER).get(0).getGroupKey());
        assertEquals(11, MessengerDatabase.getRelation(30).getRankKey());
        assertEquals(20, MessengerDatabase.getRankKeyByRelation(30));
        assertEquals(OTHER, MessengerDatabase.getAssignments().get(OTHER).roleKey);
        // getGroupTree maps a parent key to its children; -1 holds the roots, where group 10 is
        // expected, with group 11 under 10.
        ArrayList<OrganizationViewGroup> root = MessengerDatabase.getGroupTree().get(-1L);
        assertEquals(10, root.get(0).getViewKey());
        assertEquals(11, MessengerDatabase.getGroupTree().get(10L).get(0).getViewKey());
        assertEquals(OTHER, MessengerDatabase.getRelationMap().get(11L).get(0).getMemberKey());
        // Part of a member's name is enough for searchMemberKeys to find that member.
        assertEquals(keys(OTHER), MessengerDatabase.searchMemberKeys("Le"));

        // The fourth argument is the state message, read back as "busy".
        assertTrue(MessengerDatabase.updateMemberInfo(OTHER, "lee@x", "010", "busy", "02"));
        assertEquals("busy", MessengerDatabase.getMember(OTHER).getStateMessage());
        // Keys in the second list have their profile flag cleared.
        assertTrue(MessengerDatabase.updateMemberProfiles(new ArrayList<Long>(), keys(OTHER)));
        assertFalse(MessengerDatabase.getMember(OTHER).isProfile());

        OrganizationKeyInfo list = new OrganizationKeyInfo();
        list.setKey(40);
        list.setName("Team");
        OrganizationMemberSummary group = new OrganizationMemberSummary();
        group.setKey(11);
        group.setName("Sales");
        group.setOwnerKey(40);
        // These setters are crossed as well: the list is key 40, group 11 goes in as the start
        // time and member OTHER as the end time, which gives list 40 one member.
        OrganizationTimeRange listRelation = new OrganizationTimeRange();
        listRelation.setParentKey(50);
        listRelation.setKey(40);
        listRelation.setStartTime(11);
        listRelation.setEndTime(OTHER);
        assertTrue(MessengerDatabase.saveMyListData(new ArrayList<Long>(), new ArrayList<>(Arrays.asList(list)),
                new ArrayList<>(Arrays.asList(group)), new ArrayList<>(Arrays.asList(listRelation))));
        assertEquals("Team", MessengerDatabase.getMyLists().get(0).getName());
        assertEquals("Sales", MessengerDatabase.loadMyListGroups(40).get(11L).getName());
        assertEquals(1, MessengerDatabase.getMyListMemberCount(40));
        // The first argument lists the keys of lists to delete; with no new rows, list 40
        // disappears.
        assertTrue(MessengerDatabase.saveMyListData(keys(40L), new ArrayList<OrganizationKeyInfo>(),
                new ArrayList<OrganizationMemberSummary>(), new ArrayList<OrganizationTimeRange>()));
        assertEquals(0, MessengerDatabase.getMyLists().size());

        MessengerDatabase.deleteGroups(keys(11L));
        // Deleted members stay readable but are flagged as deleted, unlike groups, which vanish
        // from getGroups.
        MessengerDatabase.deleteMembers(keys(OTHER));
        assertNull(MessengerDatabase.getGroups().get(11L));
        assertTrue(MessengerDatabase.getMember(OTHER).isDeleted());
    }

    @Test
    public void roomsMembersChatsAndReadState() {
        OrganizationSelection room = new OrganizationSelection();
        room.setKey(100);
        room.setType(1);
        room.setSelected(false);
        room.setEnabled(true);
        room.setTargetKey(1699990000L);
        room.setCount(2);
        room.setExpanded(true);
        ArrayList<TransferProgress> members = new ArrayList<>();
        // Room member keys 1 and 2 for ME and OTHER, both with first and last chat 500.
        for (long[] m : new long[][]{{1, ME}, {2, OTHER}}) {
            TransferProgress p = new TransferProgress();
            p.setRoomMemberKey(m[0]);
            p.setMemberKey(m[1]);
            p.setRoomKey(100);
            p.setFirstChatKey(500);
            p.setLastChatKey(500);
            p.setInMember(true);
            members.add(p);
        }
        OrganizationDetail first = new OrganizationDetail();
        first.setChatKey(500);
        first.setRoomKey(100);
        first.setMemberKey(OTHER);
        first.setLogType(1);
        first.setContents("hi");
        first.setSendDate(1700000000L);
        // The room, its members and its first chat are written in one call.
        assertTrue(MessengerDatabase.replaceRoomWithMembersAndChats(room, members, new ArrayList<>(Arrays.asList(first))));

        OrganizationDetail photo = new OrganizationDetail();
        photo.setChatKey(501);
        photo.setRoomKey(100);
        photo.setMemberKey(ME);
        photo.setLogType(20);
        photo.setAttachFile(true);
        photo.setSendDate(1700000100L);
        // The photo chat 501 carries file 900, owned by chat 501 in room 100.
        photo.setFile(file(900, "Chat", 501, 100, "photo"));
        assertTrue(MessengerDatabase.saveChatLogs(new ArrayList<>(Arrays.asList(photo))));

        ChatRoom info = MessengerDatabase.getRoomInfo(100);
        assertEquals(1, info.getRoomType());
        // isSynced is true for the saved room and false for room 101, which was never saved.
        assertTrue(info.isSynced());
        assertTrue(info.isNotifyOn());
        // The ref key and type come from the newest chat, the photo 501 with log type 20.
        assertEquals(501, info.getRefKey());
        assertEquals(20, info.getType());
        assertFalse(MessengerDatabase.getRoomInfo(101).isSynced());
        assertEquals(100, MessengerDatabase.searchRooms("", 20).get(0).getRoomKey());
        assertEquals(2, MessengerDatabase.getTotalUnreadCount());
        // A type-1 room shared with OTHER is found; for THIRD there is none, so 0 comes back.
        assertEquals(100, MessengerDatabase.findDirectRoomKey(1, OTHER));
        assertEquals(0, MessengerDatabase.findDirectRoomKey(1, THIRD));
        assertEquals(501, MessengerDatabase.getMaxChatKey(100));
        assertEquals(500, MessengerDatabase.getMinChatKey(100));
        // Only chat 500's text "hi" contains "h"; the photo has no contents.
        assertEquals(keys(500L), MessengerDatabase.searchChatKeys(100, "h"));
        assertEquals(keys(900L), MessengerDatabase.loadChatFileKeys(100, 0));
        assertEquals(900, MessengerDatabase.getChatFile(501).getFileKey());
        assertEquals("photo.jpg", MessengerDatabase.getChatRoomFiles(100).get(0).getSubtitle());

        ArrayList<ChatMessage> rows = MessengerDatabase.loadChats(100, 20);
        // Two chats give three rows: an extra row of view type 0 first, then the text chat (6) and
        // the photo (11).
        assertEquals(3, rows.size());
        assertEquals(0, rows.get(0).getViewType());
        assertEquals(6, rows.get(1).getViewType());
        assertEquals("hi", rows.get(1).getText());
        assertEquals(11, rows.get(2).getViewType());
        assertEquals(501, MessengerDatabase.getLatestChats(100).get(0).getChatKey());
        // Index 1 of the page that starts at 501 is chat 500, so the page runs from 501 toward
        // older keys.
        assertEquals(500, MessengerDatabase.getChatPage(100, 501, 20).get(1).getChatKey());
        OrganizationDetail reply = new OrganizationDetail();
        reply.setChatKey(503);
        reply.setRoomKey(100);
        reply.setMemberKey(OTHER);
        reply.setLogType(1);
        reply.setSendDate(1700000150L);
        assertTrue(MessengerDatabase.saveChatLogs(new ArrayList<>(Arrays.asList(reply))));
        rows = MessengerDatabase.loadChats(100, 20);
        // After chat 503 is added, a row of view type 1 comes in at index 3, ahead of chat 503 at
        // index 4.
        assertEquals(1, rows.get(3).getViewType());
        assertEquals(503, rows.get(4).getChatKey());

        TransferProgress read = new TransferProgress();
        read.setRoomMemberKey(2);
        read.setMemberKey(OTHER);
        read.setRoomKey(100);
        read.setLastChatKey(501);
        // Moves room member 2 (OTHER) to last chat 501; getRoomMembers lists it second.
        assertTrue(MessengerDatabase.saveRoomMemberRead(read));
        assertEquals(501, MessengerDatabase.getRoomMembers(100).get(1).getLastChatKey());
        // Marking the room read brings the total unread count to 0.
        assertTrue(MessengerDatabase.setRoomRead(100, true));
        assertEquals(0, MessengerDatabase.getTotalUnreadCount());

        OrganizationDetail leave = new OrganizationDetail();
        leave.setChatKey(502);
        leave.setRoomKey(100);
        leave.setMemberKey(OTHER);
        leave.setLogType(11);
        leave.setSendDate(1700000200L);
        TransferProgress out = new TransferProgress();
        out.setRoomMemberKey(2);
        out.setRoomKey(100);
        out.setLastChatKey(502);
        // The chat and the room member update are written together; afterwards only ME counts as a
        // current member, while getRoomMemberKeys still lists both.
        assertTrue(MessengerDatabase.insertChatAndUpdateMember(leave, out));
        assertEquals(keys(ME), MessengerDatabase.getCurrentRoomMemberKeys(100));
        assertEquals(keys(ME, OTHER), MessengerDatabase.getRoomMemberKeys(100));
        assertEquals(1, MessengerDatabase.countRoomMembers(100, 501, ME));

        // With 500 and 503 gone, 501 becomes the lowest key.
        assertTrue(MessengerDatabase.deleteChats(keys(500L, 503L)));
        assertEquals(501, MessengerDatabase.getMinChatKey(100));
        assertTrue(MessengerDatabase.deleteRoom(100));
        assertEquals(0, MessengerDatabase.searchRooms("", 20).size());
        // With the room deleted, getMaxChatKey with no room argument returns 0.
        assertEquals(0, MessengerDatabase.getMaxChatKey());
    }

    @Test
    public void messagesReceiversAndFiles() {
        OrganizationDepartment message = new OrganizationDepartment();
        message.setMessageKey(700);
        message.setMemberKey(OTHER);
        message.setContents("<b>report</b>");
        message.setAttachFile(true);
        message.setSendDate(1700000000L);
        // Two receivers, ME and THIRD, with empty cc and hidden-cc lists.
        message.setReceiveMembers(keys(ME, THIRD));
        message.setReferMembers(new ArrayList<Long>());
        message.setHiddenReferMembers(new ArrayList<Long>());
        assertTrue(MessengerDatabase.saveMessage(message, new ArrayList<>(Arrays.asList(file(901, "Message", 700, 0, "doc")))));

        OrganizationSchedule receipt = new OrganizationSchedule();
        receipt.setMessageKey(700);
        receipt.setMemberKey(ME);
        receipt.setRead(true);
        receipt.setReadDate(1700000500L);
        // Marks ME as having read the message.
        assertTrue(MessengerDatabase.saveMessageRead(receipt));
        OrganizationSchedule unread = new OrganizationSchedule();
        unread.setMessageKey(700);
        unread.setMemberKey(THIRD);
        unread.setRead(false);
        // Records THIRD as a receiver who has not read it.
        assertTrue(MessengerDatabase.updateMessageReceivers(new ArrayList<>(Arrays.asList(unread))));

        MessageItem stored = MessengerDatabase.findMessage(700);
        assertNotNull(stored);
        // findSentMessage is expected to return null for a message whose sender is OTHER, while
        // findMessage finds it.
        assertNull(MessengerDatabase.findSentMessage(700));
        assertTrue(stored.isAttachFile());
        assertEquals(ME, stored.getReaders().get(0).getUserKey());
        assertEquals(THIRD, stored.getUnreadMembers().get(0).getUserKey());
        assertEquals(700, MessengerDatabase.getLastMessageKey());
        assertEquals("doc.jpg", MessengerDatabase.getMessageFiles(700).get(0).getSubtitle());
        // getFileInfo returns the file size 1234 in its sort order field.
        assertEquals(1234, MessengerDatabase.getFileInfo(901).getSortOrder());

        OrganizationDepartment reserve = new OrganizationDepartment();
        reserve.setMessageKey(800);
        reserve.setMemberKey(ME);
        reserve.setContents("later");
        reserve.setSendDate(1800000000L);
        reserve.setReceiveMembers(keys(OTHER));
        // Message 800 goes into the reservation tables with its file 902; getMessage does not see
        // it.
        assertTrue(MessengerDatabase.saveReserveMessage(reserve, new ArrayList<>(Arrays.asList(file(902, "Message", 800, 0, "plan")))));
        assertNotNull(MessengerDatabase.loadReserveMessage(800));
        assertNull(MessengerDatabase.getMessage(800));
        assertEquals(902, MessengerDatabase.getReserveMessageFiles(800).get(0).getKey());
        assertTrue(MessengerDatabase.deleteReserveMessage(800));
        assertNull(MessengerDatabase.loadReserveMessage(800));

        assertTrue(MessengerDatabase.deleteMessage(700));
        assertNull(MessengerDatabase.getMessage(700));
        // Deleting the message removes its file rows too.
        assertEquals(0, MessengerDatabase.getMessageFiles(700).size());
    }

    @Test
    public void notesNoticesLinksButtonsAndAlarms() {
        OrganizationEntry note = new OrganizationEntry();
        note.setKey(60);
        note.setName("Todo");
        note.setTitle("<p>buy milk</p>");
        note.setVisible(true);
        // Note setters are crossed: the name becomes the memo title, the title becomes its HTML
        // content, and the sort order holds a timestamp.
        note.setSortOrder(1700000000L);
        assertTrue(MessengerDatabase.saveNote(note, new ArrayList<>(Arrays.asList(file(903, "Note", 60, 0, "list")))));
        Memo memo = MessengerDatabase.getNote(60);
        assertEquals("Todo", memo.getTitle());
        assertEquals("<p>buy milk</p>", memo.getHtmlContent());
        // A saved note reads back as read.
        assertTrue(memo.isRead());
        assertEquals(903, MessengerDatabase.getNoteFiles(60).get(0).getKey());
        // The first argument lists note keys to delete, and the empty list adds none.
        assertTrue(MessengerDatabase.replaceNotes(keys(60L), new ArrayList<OrganizationEntry>()));
        assertNull(MessengerDatabase.getNote(60));

        OrganizationLink notice = new OrganizationLink();
        notice.setKey(61);
        notice.setTitle("Holiday");
        notice.setContents("Office closed");
        notice.setAttachFile(false);
        notice.setCreateDate(1700000000L);
        assertTrue(MessengerDatabase.saveNotice(notice));
        OrganizationNode node = MessengerDatabase.getNotice(61);
        assertEquals("Holiday", node.getName());
        assertEquals("Office closed", node.getTitle());
        // For a notice, the title is read back as the name, the contents as the title, and the
        // read flag through isSelected, which stays false until markNoticeRead.
        assertFalse(node.isSelected());
        assertTrue(MessengerDatabase.markNoticeRead(61));
        assertTrue(MessengerDatabase.getNotice(61).isSelected());
        assertTrue(MessengerDatabase.deleteNotice(61));
        assertNull(MessengerDatabase.getNotice(61));

        OrganizationMenuItem link = new OrganizationMenuItem();
        link.setKey(1);
        link.setCode("Wiki");
        // The label holds the link's URL.
        link.setLabel("http://127.0.0.1/wiki");
        assertTrue(MessengerDatabase.saveLinks(new ArrayList<>(Arrays.asList(link))));
        assertEquals("http://127.0.0.1/wiki", MessengerDatabase.getLinks().get(0).getLabel());
        OrganizationMenuItem button = new OrganizationMenuItem();
        button.setIndex(2);
        button.setTitle("Mail");
        button.setUrl("http://127.0.0.1/mail");
        assertTrue(MessengerDatabase.replaceCustomButtons(new ArrayList<>(Arrays.asList(button))));
        // The button's title reads back through getCode; replacing the buttons leaves the single
        // link untouched.
        assertEquals("Mail", MessengerDatabase.getCustomButtons().get(0).getCode());
        assertEquals(1, MessengerDatabase.getLinks().size());

        OrganizationBadge type = new OrganizationBadge();
        type.setMessageType(3);
        type.setTitle("Approval");
        type.setPosition(1);
        assertTrue(MessengerDatabase.saveMessageTypes(new ArrayList<>(Arrays.asList(type))));
        assertTrue(MessengerDatabase.setCustomAlarmUse(3, false));
        assertTrue(MessengerDatabase.saveMessageTypes(new ArrayList<>(Arrays.asList(type))));
        // Saving message type 3 again after setCustomAlarmUse(3, false) keeps the alarm disabled
        // instead of resetting it.
        assertFalse(MessengerDatabase.findCustomAlarm(3).isEnabled());
        assertEquals("Approval", MessengerDatabase.getCustomMessageAlarms().get(0).getText());
        // A message type that was never saved has no alarm, so null comes back.
        assertNull(MessengerDatabase.findCustomAlarm(4));
    }
}
