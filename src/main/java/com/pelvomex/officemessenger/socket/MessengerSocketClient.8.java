package com.pelvomex.officemessenger.socket;

import app.util.AppUtils;
import app.util.JsonReader;
import app.util.JsonWriter;
import app.net.Connection;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationLabel;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberSummary;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuItem;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRank;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRecord;
import com.pelvomex.officemessenger.projectlib.state.VersionData;
import com.pelvomex.officemessenger.projectlib.event.ActionEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.GroupChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.ListUpdateEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent2;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 * Applies server replies to the local database, the in-memory caches and the session state. It
 * reports each outcome through the default EventBus, and a failed database write is reported as
 * FailEvent(false).
 */
class MessengerSocketClient implements Runnable, Connection.Listener {

    private final String className = MessengerSocketClient.class.getName();
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    private final VersionData localVersion = new VersionData();

    /**
     * Collects Delete keys from "Group" pages. They are only gathered here and stay in the list
     * across calls.
     */
    private final ArrayList<Long> pendingKeys = new ArrayList<Long>();
    /**
     * Collects Delete keys from "Member" pages.
     */
    private final ArrayList<Long> chatKeys = new ArrayList<Long>();
    /**
     * Collects Delete keys from "Role" pages.
     */
    private final ArrayList<Long> deletedRoleKeys = new ArrayList<Long>();
    /**
     * Collects Delete keys from "Rank" pages.
     */
    private final ArrayList<Long> deletedRankKeys = new ArrayList<Long>();
    /**
     * Collects Delete keys from "Relation" pages.
     */
    private final ArrayList<Long> chatKeys2 = new ArrayList<Long>();
    private final ArrayList<OrganizationMemberSummary> fileList = new ArrayList<OrganizationMemberSummary>();

    private Connection connection = null;
    private String host = null;
    private int pendingCount = 0;

    private void applyLinkChanges(JsonReader variable) {
        long currentVersion = variable.getLong("CurrentVersion");
        variable.getLong("LastVersion");
        JsonReader array = variable.getArray("Insert");
        ArrayList<OrganizationMenuItem> collection = new ArrayList<OrganizationMenuItem>();
        for(int index = 0; index < array.arrayLength(); index++) {
            JsonReader variable2 = array.getArrayObject(index);
            long linkKey = variable2.getLong("LinkKey");
            int position = variable2.getInt("Position");
            String title = variable2.getString("Title");
            String url = variable2.getString("Url");
            String displayUrl = variable2.getString("DisplayUrl");
            OrganizationMenuItem menuItem = new OrganizationMenuItem();
            menuItem.setKey(linkKey);
            menuItem.setCode(title);
            menuItem.setLabel(url);
            menuItem.setTitle(displayUrl);
            menuItem.setPosition(position);
            collection.add(menuItem);
        }
        // The link version moves forward only if the save succeeds. The list update event is
        // posted either way.
        if(MessengerDatabase.saveLinks(collection)) {
            MessengerDatabase.setLinkVersion(Long.valueOf(currentVersion));
        }
        EventBus.getDefault().b(new ListUpdateEvent(1L));
    }

    private void applyUnreadCount(JsonReader array) {
        // Replaces the stored count instead of adding to it, so a repeated message leaves the same
        // value.
        int count = array.getInt("Unread");
        SessionState.setSessionCount(count);
        EventBus.getDefault().b(new RefreshEvent2());
    }

    private void applyMemberStates(JsonReader map) {
        long currentKey = map.getLong("CurrentKey");
        long lastKey = map.getLong("LastKey");
        JsonReader array = map.getArray("State");
        for(int index = 0; index < array.arrayLength(); index++) {
            JsonReader variable = array.getArrayObject(index);
            long memberKey = variable.getLong("MemberKey");
            String state = variable.getString("State");
            OrganizationMember member = OrganizationCache.getDepartment(memberKey);
            member.setState(state);
        }
        // More states remain on the server: request the next page.
        if(currentKey != lastKey) {
            JsonWriter jsonWriter = new JsonWriter();
            jsonWriter.put("CompanyKey", SessionState.getSessionId());
            jsonWriter.put("MemberKey", SessionState.getSyncTime());
            jsonWriter.put("CurrentKey", currentKey);
            jsonWriter.put("Count",100);
            sendPacket(2900, jsonWriter.toJsonString());
        } else {
            // Posted once, only after the last page, to signal that all member states are loaded.
            EventBus.getDefault().b(new ActionEvent(2900));
        }
    }

    /**
     * Applies one page of organization changes for the table named by Type. Tag is handed on to
     * syncOrganization unchanged. An unrecognised Type does nothing and posts no event, so no
     * waiter is released.
     */
    private void applyOrganizationChanges(JsonReader array) {
        long currentVersion = array.getLong("CurrentVersion");
        array.getLong("LastVersion");
        String type = array.getString("Type");
        int tag = array.getInt("Tag");
        if("Group".equals(type)) {
            ArrayList<OrganizationRecord> list = new ArrayList<OrganizationRecord>();
            JsonReader variable = array.getObject("Group");
            JsonReader array2 = variable.getArray("Delete");
            for(int index = 0; index < array2.arrayLength(); index++) {
                long value = array2.getArrayLong(index);
                this.pendingKeys.add(Long.valueOf(value));
            }
            // With a null InsertOrUpdate, only the version advances and the sync continues. Delete
            // keys have already been collected above.
            if(!variable.isNull("InsertOrUpdate")) {
                JsonReader array3 = variable.getArray("InsertOrUpdate");
                for(int index = 0; index < array3.arrayLength(); index++) {
                    JsonReader variable2 = array3.getArrayObject(index);
                    long groupKey = variable2.getLong("GroupKey");
                    String groupName = variable2.getString("GroupName");
                    long parentGroupKey = variable2.getLong("PGroupKey");
                    int position = variable2.getInt("Position");
                    OrganizationRecord item = new OrganizationRecord();
                    item.setKey(groupKey);
                    item.setName(groupName);
                    item.setSortOrder(parentGroupKey);
                    item.setLevel(position);
                    item.setDescription(AppUtils.toChosungString(groupName));
                    list.add(item);
                }
                // If the save fails, the method returns before the group version is stored. The
                // saved version then never runs ahead of the rows that actually reached the
                // database.
                if(!MessengerDatabase.saveGroups(list)) {
                    EventBus.getDefault().b(new FailEvent(false));
                    return;
                }
            }
            MessengerDatabase.setOrganizationGroupVersion(currentVersion);
            // Kept equal to the value just stored, so the in-memory and stored group versions stay
            // in step.
            this.localVersion.groupVersion = currentVersion;
            syncOrganization(tag);
        } else if("Member".equals(type)) {
            ArrayList<OrganizationMember> list = new ArrayList<OrganizationMember>();
            JsonReader variable = array.getObject("Member");
            JsonReader array2 = variable.getArray("Delete");
            for(int index = 0; index < array2.arrayLength(); index++) {
                long value = array2.getArrayLong(index);
                chatKeys.add(Long.valueOf(value));
            }
            if(!variable.isNull("InsertOrUpdate")) {
                JsonReader array3 = variable.getArray("InsertOrUpdate");
                for(int index = 0; index < array3.arrayLength(); index++) {
                    JsonReader variable2 = array3.getArrayObject(index);
                    long memberKey = variable2.getLong("MemberKey");
                    String memberId = variable2.getString("MemberID");
                    boolean inOffice = variable2.getBoolean("InOffice");
                    boolean bot = variable2.getBoolean("Bot");
                    String memberName = variable2.getString("MemberName");
                    String email = variable2.getString("Email");
                    String mobilePhone = variable2.getString("MobilePhone");
                    String stateMessage = variable2.getString("StateMessage");
                    String telePhone = variable2.getString("TelePhone");
                    boolean profile = variable2.getBoolean("Profile");
                    OrganizationMember item = new OrganizationMember();
                    item.setMemberKey(memberKey);
                    item.setMemberId(memberId);
                    item.setInOffice(inOffice);
                    item.setBot(bot);
                    item.setMemberName(memberName);
                    item.setEmail(email);
                    item.setMobilePhone(mobilePhone);
                    item.setStateMessage(stateMessage);
                    item.setTelePhone(telePhone);
                    item.setInitial(AppUtils.toChosungString(memberName));
                    item.setProfile(profile);
                    list.add(item);
                }
                if(!MessengerDatabase.saveMembers(list)) {
                    EventBus.getDefault().b(new FailEvent(false));
                    return;
                }
            }
            MessengerDatabase.setOrganizationMemberVersion(currentVersion);
            this.localVersion.memberVersion = currentVersion;
            syncOrganization(tag);
        } else if("Rank".equals(type)) {
            ArrayList<OrganizationRank> list = new ArrayList<OrganizationRank>();
            JsonReader variable = array.getObject("Rank");
            JsonReader array2 = variable.getArray("Delete");
            for(int index = 0; index < array2.arrayLength(); index++) {
                long value = array2.getArrayLong(index);
                deletedRankKeys.add(Long.valueOf(value));
            }
            if(!variable.isNull("InsertOrUpdate")) {
                JsonReader array3 = variable.getArray("InsertOrUpdate");
                for(int index = 0; index < array3.arrayLength(); index++) {
                    JsonReader variable2 = array3.getArrayObject(index);
                    long rankKey = variable2.getLong("RankKey");
                    String rankName = variable2.getString("Rank");
                    OrganizationRank rankItem = new OrganizationRank();
                    rankItem.setRankKey(rankKey);
                    rankItem.setRankName(rankName);
                    list.add(rankItem);
                }
                if(!MessengerDatabase.saveRanks(list)) {
                    EventBus.getDefault().b(new FailEvent(false));
                    return;
                }
            }
            MessengerDatabase.setOrganizationRankVersion(currentVersion);
            this.localVersion.rankVersion = currentVersion;
            syncOrganization(tag);
        } else if("Role".equals(type)) {
            ArrayList<OrganizationLabel> list = new ArrayList<OrganizationLabel>();
            JsonReader variable = array.getObject("Role");
            JsonReader array2 = variable.getArray("Delete");
            for(int index = 0; index < array2.arrayLength(); index++) {
                long value = array2.getArrayLong(index);
                deletedRoleKeys.add(Long.valueOf(value));
            }
            if(!variable.isNull("InsertOrUpdate")) {
                JsonReader array3 = variable.getArray("InsertOrUpdate");
                for(int index = 0; index < array3.arrayLength(); index++) {
                    JsonReader variable2 = array3.getArrayObject(index);
                    long roleKey = variable2.getLong("RoleKey");
                    String roleName = variable2.getString("Role");
                    OrganizationLabel item = new OrganizationLabel();
                    item.setKey(roleKey);
                    item.setName(roleName);
                    list.add(item);
                }
                if(!MessengerDatabase.saveRoles(list)) {
                    EventBus.getDefault().b(new FailEvent(false));
                    return;
                }
            }
            MessengerDatabase.setOrganizationRoleVersion(currentVersion);
            this.localVersion.roleVersion = currentVersion;
            syncOrganization(tag);
        } else if("Relation".equals(type)) {
            ArrayList<OrganizationAssignment> list = new ArrayList<OrganizationAssignment>();
            JsonReader variable = array.getObject("Relation");
            JsonReader array2 = variable.getArray("Delete");
            for(int index = 0; index < array2.arrayLength(); index++) {
                long value = array2.getArrayLong(index);
                chatKeys2.add(Long.valueOf(value));
            }
            if(!variable.isNull("InsertOrUpdate")) {
                JsonReader array3 = variable.getArray("InsertOrUpdate");
                for(int index = 0; index < array3.arrayLength(); index++) {
                    JsonReader variable2 = array3.getArrayObject(index);
                    long relationKey = variable2.getLong("RelationKey");
                    long groupKey = variable2.getLong("GroupKey");
                    long memberKey = variable2.getLong("MemberKey");
                    long rankKey = variable2.getLong("RankKey");
                    long roleKey = variable2.getLong("RoleKey");
                    int position = variable2.getInt("Position");
                    OrganizationAssignment item = new OrganizationAssignment();
                    // Each Relation row is written through these setters in this exact pairing, so
                    // any change here alters what the stored assignment holds for every relation.
                    item.setMemberKey(relationKey);
                    item.setRankKey(groupKey);
                    item.setRoleKey(memberKey);
                    item.setGroupKey(rankKey);
                    item.setOrderKey(roleKey);
                    item.setPosition(position);
                    list.add(item);
                }
                if(!MessengerDatabase.saveRelations(list)) {
                    EventBus.getDefault().b(new FailEvent(false));
                    return;
                }
            }
            MessengerDatabase.setOrganizationRelationVersion(currentVersion);
            this.localVersion.relationVersion = currentVersion;
            syncOrganization(tag);
        }
    }

    private void applyMemberState(JsonReader variable) {
        long memberKey = variable.getLong("MemberKey");
        String stateMessage = variable.getString("State");
        OrganizationMember member = OrganizationCache.getDepartment(memberKey);
        // A member not in the cache is ignored, but the change event is still posted.
        if(member != null) {
            member.setState(stateMessage);
        }
        EventBus.getDefault().b(new GroupChangedEvent());
    }

    private void removeMemberProfileImage(JsonReader array) {
        long key = array.getLong("MemberKey");
        long profileVersion = array.getLong("MemberProfileImageVersion");
        ArrayList<Long> list = new ArrayList<Long>();
        list.add(Long.valueOf(key));
        // An empty update list and a single-key delete list are passed, so this member is only
        // cleared.
        if(!MessengerDatabase.updateMemberProfiles(new ArrayList<Long>(), list)) {
            EventBus.getDefault().b(new FailEvent(false));
            return;
        }
        OrganizationMember member = OrganizationCache.getDepartment(key);
        member.setProfile(false);
        // File.delete reports a missing file by returning false, not by throwing, so an absent
        // image does not stop the handler.
        File file = new File(member.getProfileUrl());
        file.delete();
        File file2 = new File(member.getThumbnailUrl());
        file2.delete();
        // The version is stored only after the database change has succeeded.
        MessengerDatabase.setMemberProfileImageVersion(profileVersion);
        localVersion.memberProfileImageVersion = profileVersion;
        EventBus.getDefault().b(new DataChangedEvent(0L));
    }

    private void applyFileList(JsonReader map) {
        JsonReader array = map.getArray("List");
        String type = map.getString("Type");
        ArrayList<FileView> list = new ArrayList<FileView>();
        // An empty "Last" page clears the pinned list and posts 1. Any other empty page leaves the
        // pinned list untouched and posts 0.
        if(array.arrayLength() == 0 && type.equals("Last")) {
            SessionState.setPinnedItems(list);
            EventBus.getDefault().b(new ChatListChangedEvent(1L));
            return;
        }
        for(int index = 0; index < array.arrayLength(); index++) {
            JsonReader variable = array.getArrayObject(index);
            long fileKey = variable.getLong("FileKey");
            long parentKey = variable.getLong("PFileKey");
            long category = variable.getLong("MemberKey");
            // title holds FileName and fileName holds FilePath. Each one is passed to the setter
            // that matches its JSON key, not its local name.
            String title = variable.getString("FileName");
            String fileName = variable.getString("FilePath");
            long fileSize = variable.getLong("FileSize");
            String extension = variable.getString("Extension");
            long date = variable.getLong("SendDate");
            boolean typeFlag = variable.getBoolean("IsFile");
            FileView item = new FileView();
            item.setMemberKey(category);
            item.setFileKey(fileKey);
            item.setParentFileKey(parentKey);
            item.setFileName(title);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setFilePath(fileName);
            // SendDate arrives in seconds and is stored in milliseconds. For example,
            // 1,600,000,000 becomes 1,600,000,000,000.
            item.setSendDate(date * 1000L);
            item.setFile(typeFlag);
            list.add(item);
            // Folders: request their contents as well.
            if(!typeFlag) {
                JsonWriter jsonWriter = new JsonWriter();
                jsonWriter.put("CompanyKey", SessionState.getSessionId());
                jsonWriter.put("MemberKey", SessionState.getSyncTime());
                jsonWriter.put("FileKey",fileKey);
                jsonWriter.put("CurrentKey", 0);
                jsonWriter.put("Count", 100);
                sendPacket(7001, jsonWriter.toJsonString());
            }
        }
        if(list.size() == 0) {
            EventBus.getDefault().b(new ChatListChangedEvent(0L));
            return;
        }
        // "Low" appends this page after the existing pinned items. Every other type replaces the
        // whole list and posts -1.
        if(type.equals("Low")) {
            ArrayList<FileView> list2 = new ArrayList<FileView>();
            list2.addAll(SessionState.getPinnedItems());
            list2.addAll(list);
            SessionState.setPinnedItems(list2);
            EventBus.getDefault().b(new ChatListChangedEvent(1L));
        } else {
            SessionState.setPinnedItems(list);
            EventBus.getDefault().b(new ChatListChangedEvent(-1L));
        }
    }

    private void applyProfileImageChanges(JsonReader variable) {
        long currentVersion = variable.getLong("CurrentVersion");
        long lastVersion = variable.getLong("LastVersion");
        JsonReader array = variable.getArray("Update");
        JsonReader array2 = variable.getArray("Delete");
        int tag = variable.getInt("Tag");
        ArrayList<Long> syntaxTokens = new ArrayList<Long>();
        for(int index = 0; index < array.arrayLength(); index++) {
            long value = array.getArrayLong(index);
            syntaxTokens.add(Long.valueOf(value));
        }
        ArrayList<Long> list2 = new ArrayList<Long>();
        for(int index = 0; index < array2.arrayLength(); index++) {
            long value = array2.getArrayLong(index);
            list2.add(Long.valueOf(value));
        }
        // The database is updated first. If that fails, no cache flag, file or version changes.
        if(!MessengerDatabase.updateMemberProfiles(syntaxTokens, list2)) {
            EventBus.getDefault().b(new FailEvent(false));
            return;
        }
        // Updated members are marked as having a profile, and their local image and thumbnail
        // files are removed so the old picture is not kept. Members missing from the cache are
        // skipped, but their database rows are still updated.
        Iterator<Long> iterator = syntaxTokens.iterator();
        while(iterator.hasNext()) {
            long entry = iterator.next().longValue();
            OrganizationMember member = OrganizationCache.getDepartment(entry);
            if(member != null) {
                member.setProfile(true);
                File file = new File(member.getProfileUrl());
                file.delete();
                File file2 = new File(member.getThumbnailUrl());
                file2.delete();
            }
        }
        Iterator<Long> iterator2 = list2.iterator();
        while(iterator2.hasNext()) {
            long entry = iterator2.next().longValue();
            OrganizationMember member = OrganizationCache.getDepartment(entry);
            if(member != null) {
                member.setProfile(false);
                File file = new File(member.getProfileUrl());
                file.delete();
                File file2 = new File(member.getThumbnailUrl());
                file2.delete();
            }
        }
        MessengerDatabase.setMemberProfileImageVersion(currentVersion);
        localVersion.memberProfileImageVersion = currentVersion;
        // Unequal versions mean more changes remain. The next 2200 request starts from the version
        // just stored and echoes Tag.
        if(currentVersion != lastVersion) {
            JsonWriter jsonWriter = new JsonWriter();
            jsonWriter.put("CompanyKey", SessionState.getSessionId());
            jsonWriter.put("MemberKey", SessionState.getSyncTime());
            jsonWriter.put("MemberProfileImageVersion",currentVersion);
            jsonWriter.put("Count", 100);
            jsonWriter.put("Tag",tag);
            sendPacket(2200, jsonWriter.toJsonString());
        } else {
            EventBus.getDefault().b(new DataChangedEvent(0L));
        }
    }

    private void applyFileListByDirection(JsonReader map) {
        String direction = map.getString("Direction");
        JsonReader array = map.getArray("List");
        ArrayList<FileView> fileViews = new ArrayList<FileView>();
        for(int index = 0; index < array.arrayLength(); index++) {
            JsonReader variable = array.getArrayObject(index);
            long fileKey = variable.getLong("FileKey");
            long parentKey = variable.getLong("PFileKey");
            long category = variable.getLong("MemberKey");
            String title = variable.getString("FileName");
            String fileName = variable.getString("FilePath");
            long fileSize = variable.getLong("FileSize");
            String extension = variable.getString("Extension");
            long date = variable.getLong("SendDate");
            boolean typeFlag = variable.getBoolean("IsFile");
            FileView item = new FileView();
            item.setMemberKey(category);
            item.setFileKey(fileKey);
            item.setParentFileKey(parentKey);
            item.setFileName(title);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setFilePath(fileName);
            item.setSendDate(date * 1000L);
            item.setFile(typeFlag);
            fileViews.add(item);
            if(!typeFlag) {
                JsonWriter jsonWriter = new JsonWriter();
                jsonWriter.put("CompanyKey", SessionState.getSessionId());
                jsonWriter.put("MemberKey", SessionState.getSyncTime());
                jsonWriter.put("FileKey",fileKey);
                jsonWriter.put("CurrentKey", 0);
                jsonWriter.put("Count", 100);
                sendPacket(7001, jsonWriter.toJsonString());
            }
        }
        // An empty page leaves the recent items unchanged and posts 0.
        if(fileViews.size() == 0) {
            SessionState.setHasPending(true);
            EventBus.getDefault().b(new ChatListChangedEvent(0L));
            return;
        }
        // "Low" appends after the current recent items. "High" puts the new items in front of a
        // copy of the current ones. Any other direction replaces the list.
        if(direction.equals("Low")) {
            ArrayList<FileView> list = new ArrayList<FileView>();
            list.addAll(SessionState.getRecentItems());
            list.addAll(fileViews);
            SessionState.setRecentItems(list);
            EventBus.getDefault().b(new ChatListChangedEvent(1L));
        } else if(direction.equals("High")) {
            fileViews.addAll(new ArrayList<FileView>(SessionState.getRecentItems()));
            SessionState.setRecentItems(fileViews);
            EventBus.getDefault().b(new ChatListChangedEvent(1L));
        } else {
            SessionState.setRecentItems(fileViews);
            EventBus.getDefault().b(new ChatListChangedEvent(-1L));
        }
        // The pending flag is set on every path, including the empty page above.
        SessionState.setHasPending(true);
    }

    private void applyFileInsert(JsonReader variable) {
        long fileKey = variable.getLong("FileKey");
        long currentKey = variable.getLong("CurrentKey");
        long lastKey = variable.getLong("LastKey");
        JsonReader array = variable.getArray("Insert");
        ArrayList<OrganizationMemberDetail> list = new ArrayList<OrganizationMemberDetail>();
        for(int index = 0; index < array.arrayLength(); index++) {
            JsonReader variable2 = array.getArrayObject(index);
            long itemFileKey = variable2.getLong("FileKey");
            long parentKey = variable2.getLong("PFileKey");
            long memberKey = variable2.getLong("MemberKey");
            String fileName = variable2.getString("FileName");
            String filePath = variable2.getString("FilePath");
            long fileSize = variable2.getLong("FileSize");
            String extension = variable2.getString("Extension");
            long sendDate = variable2.getLong("SendDate");
            boolean isFile = variable2.getBoolean("IsFile");
            OrganizationMemberDetail detail = new OrganizationMemberDetail();
            detail.setKey(itemFileKey);
            detail.setParentKey(parentKey);
            detail.setGroupKey(memberKey);
            // The file row reuses the detail type. Title is left empty, rank and role are 0,
            // sortOrder carries the file size and sequence carries the send date.
            detail.setTitle("");
            detail.setRankKey(0L);
            detail.setRoleKey(0L);
            detail.setSubtitle(fileName);
            detail.setDescription(filePath);
            detail.setSortOrder(fileSize);
            detail.setName(extension);
            // SendDate is stored as received here, with no conversion to milliseconds as in the
            // file list handlers.
            detail.setSequence(sendDate);
            detail.setEnabled(isFile);
            list.add(detail);
        }
        // If the save fails, paging stops here and no further 7002 request is sent.
        if(!MessengerDatabase.saveReserveFiles(list)) {
            EventBus.getDefault().b(new FailEvent(false));
            return;
        }
        // More entries remain on the server: request the next page.
        if(currentKey != lastKey) {
            JsonWriter jsonWriter = new JsonWriter();
            jsonWriter.put("CompanyKey", SessionState.getSessionId());
            jsonWriter.put("MemberKey", SessionState.getSyncTime());
            jsonWriter.put("FileKey",fileKey);
            jsonWriter.put("CurrentKey", currentKey);
            jsonWriter.put("Count", 100);
            sendPacket(7002, jsonWriter.toJsonString());
        } else {
            EventBus.getDefault().b(new ChatListChangedEvent(1L));
        }
    }
}
