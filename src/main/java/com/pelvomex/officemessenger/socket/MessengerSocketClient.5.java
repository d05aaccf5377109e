package com.pelvomex.officemessenger.socket;

import app.net.Connection;
import app.util.JsonReader;
import app.util.JsonWriter;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.ScreenCloseEvent;
import com.pelvomex.officemessenger.projectlib.event.ExitEvent;
import com.pelvomex.officemessenger.projectlib.event.ActionEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent2;
import com.pelvomex.officemessenger.projectlib.message.Message2;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDepartment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationEntry;
import com.pelvomex.officemessenger.projectlib.state.OrganizationKeyInfo;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberSummary;
import com.pelvomex.officemessenger.projectlib.state.OrganizationTimeRange;
import com.pelvomex.officemessenger.projectlib.state.VersionData;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Exchanges JSON packets with the server and keeps local messenger state synchronized.
 */
class MessengerSocketClient implements Runnable, Connection.Listener {

    private final String logTag = MessengerSocketClient.class.getName();
    private final CountDownLatch latch = new CountDownLatch(1);
    private final VersionData serverVersion = new VersionData();
    private final VersionData localVersion = new VersionData();
    private final ArrayList<Long> pendingKeys = new ArrayList<>();
    private final ArrayList<Long> queuedKeys = new ArrayList<>();
    private final ArrayList<Long> handledKeys = new ArrayList<>();
    // My List Data arrays for sync
    private final ArrayList<Long> myListDeleteKeys = new ArrayList<>();
    private final ArrayList<OrganizationKeyInfo> myListItems = new ArrayList<>();
    private final ArrayList<OrganizationMemberSummary> fileList = new ArrayList<>();
    private final ArrayList<OrganizationTimeRange> pendingRequests = new ArrayList<>();
    private long lastSyncTime = 0L;

    /**
     * Rebuilds or extends the group-contacts list from one message page. Type "Low" appends the
     * page. "Last" with an empty List clears the list. Any other type replaces the list and resets
     * the last message id. Every non-empty page starts with a date header, because the first
     * message always sees prevSendDate == 0.
     */
    private void loadOlderMessages(app.util.JsonReader data) {
        long reserveCount   = data.getInt("MessageReserveCount");
        String filter       = data.getString("Filter");
        String type         = data.getString("Type");
        String lastKey      = data.getString("LastKey");

        app.util.JsonReader list = data.getArray("List");
        ArrayList<Message2> messages = new ArrayList<>();

        // If there are no new messages and the type is "Last", fully reset the message list
        if(list.arrayLength() == 0 && type.equals("Last")) {
            // The list is replaced with an empty one. This path returns before setLoggedIn, unlike
            // the other exits.
            SessionState.setGroupContacts(messages);
            de.greenrobot.event.e_2.a().b(new MessageListChangedEvent(1L));
            return;
        }

        boolean isFirstMessage = true;  // while set, date headers are inserted
        long prevSendDate = 0L;         // send date of the last inserted date header

        for (int i = 0; i < list.arrayLength(); i++) {
            app.util.JsonReader value = list.getArrayObject(i);
            long key            = value.getLong("MessageKey");
            String contents     = value.getString("Contents");
            boolean attachFile  = value.getBoolean("AttachFile");
            boolean bookmark    = value.getBoolean("Bookmark");
            boolean important   = value.getBoolean("Important");
            // SendDate arrives in seconds, so 1,700,000,000 becomes 1,700,000,000,000.
            long sendDate       = value.getLong("SendDate") * 1000L; // ms
            app.util.JsonReader receiveMembersArray = value.getArray("ReceiveMembers");

            ArrayList<Long> receiveMembers = new ArrayList<>();
            for(int j = 0; j < receiveMembersArray.arrayLength(); j++)
                receiveMembers.add(receiveMembersArray.getArrayLong(j));

            if(isFirstMessage) {
                // Current message's date
                String currentKey = TextUtil.formatMessageDate(sendDate);
                // Previous header's date
                String prevKey    = TextUtil.formatMessageDate(prevSendDate);

                // Insert a date header on the first message or when the date changes
                if (prevSendDate == 0 || !prevKey.equalsIgnoreCase(currentKey)) {
                    Message2 header = new Message2();
                    header.setSendDate(sendDate);
                    header.setUnreadCount(1); // mark as a header
                    messages.add(header);
                    prevSendDate = sendDate;  // update previous date
                }

                // Header insertion stops for the rest of the page after the first message for
                // which isWithinLastWeek returns true. Later messages are added without headers,
                // even across day changes.
                boolean isOverAWeek = TextUtil.isWithinLastWeek(sendDate);
                if (isOverAWeek)
                    isFirstMessage = false;
            }

            // Build the Message2 object
            Message2 message = new Message2();
            message.setKey(key);
            message.setContent(contents);
            message.setUrgent(attachFile);
            message.setPinned(bookmark);
            message.setDeleted(important);
            message.setText(contents);
            message.setSendDate(sendDate);
            message.setImportant(true);
            message.setUnreadCount(0); // 0 = regular message
            message.addMemberKeys(receiveMembers);

            messages.add(message);
        }

        // If there are no messages, mark as logged in and notify with 0
        if(messages.size() == 0) {
            // messages is empty only when List was empty, since any message adds at least itself
            // and a header. The current list is left untouched here.
            SessionState.setLoggedIn(true);
            de.greenrobot.event.e_2.a().b(new MessageListChangedEvent(0L));
            return;
        }

        // "Low": append this page after the current list
        if(type.equals("Low")) {
            ArrayList<Message2> newList = new ArrayList<>(SessionState.getGroupContacts());
            if(messages.size() != 0) {
                // messages.get(0) is always the page's opening header, so on a same-day boundary
                // only that header is dropped and the day is not labelled twice. This check uses
                // ChatTextHelper.formatDate, not the TextUtil key used when the headers were
                // inserted.
                String headerDate = ChatTextHelper.formatDate(newList.get(newList.size() -1).getSendDate());
                String nextDate = ChatTextHelper.formatDate(messages.get(0).getSendDate());

                // Skip this header if it falls on the same day
                if(nextDate.equals(headerDate))
                    messages.remove(0);
            }

            newList.addAll(messages);
            SessionState.setGroupContacts(newList);
            de.greenrobot.event.e_2.a().b(new MessageListChangedEvent(1L));
        } else { // Fully reset the message list
            // A non-positive reserve count is stored as 0, so negative server values never reach
            // SessionState.
            if(reserveCount > 0) {
                SessionState.setLastMessageId(reserveCount);
            } else {
                SessionState.setLastMessageId(0L);
            }
            SessionState.setGroupContacts(messages);
            // Across these handlers, -1 accompanies a full replacement, 1 an append, prepend or
            // clear, and 0 an empty page.
            de.greenrobot.event.e_2.a().b(new MessageListChangedEvent(-1L));
        }

        SessionState.setLoggedIn(true);
    }

    /**
     * Handles paged message packets by appending or prepending the page to the current contacts list.
     */
    private void applyMessagePage(app.util.JsonReader data) {
        // Follows the same header rules as loadOlderMessages, but works on SessionState contacts
        // and also accepts "High".
        String direction    = data.getString("Direction");
        app.util.JsonReader list = data.getArray("List");
        long reserveCount   = data.getInt("MessageReserveCount");

        ArrayList<Message2> messages = new ArrayList<>();

        boolean isFirst = true;
        long lastDate = 0L;

        for (int i = 0; i < list.arrayLength(); i++) {
            app.util.JsonReader value = list.getArrayObject(i);
            long key            = value.getLong("MessageKey");
            String contents     = value.getString("Contents");
            boolean attachFile  = value.getBoolean("AttachFile");
            boolean bookmark    = value.getBoolean("Bookmark");
            boolean important   = value.getBoolean("Important");
            long sendDate       = value.getLong("SendDate") * 1000L; // ms
            app.util.JsonReader receiveMembersArray = value.getArray("ReceiveMembers");

            ArrayList<Long> receiveMembers = new ArrayList<>();
            for(int j = 0; j < receiveMembersArray.arrayLength(); j++)
                receiveMembers.add(receiveMembersArray.getArrayLong(j));

            // While set, date headers are inserted
            if(isFirst) {
                // Current message's date
                String currentContentKey = TextUtil.formatMessageDate(sendDate);
                // Previous header's date
                String prevContentKey    = TextUtil.formatMessageDate(lastDate);

                // Insert a date header on the first message or when the date changes
                if(lastDate == 0 || !prevContentKey.equalsIgnoreCase(currentContentKey)) {
                    Message2 preMessage = new Message2();
                    preMessage.setSendDate(sendDate);
                    preMessage.setUnreadCount(1); // mark as a header
                    messages.add(preMessage);
                    lastDate = sendDate;
                }

                boolean isOverAWeek = TextUtil.isWithinLastWeek(sendDate);
                if(isOverAWeek) isFirst = false;
            }

            // Build the Message2 object
            Message2 message = new Message2();
            message.setKey(key);
            message.setContent(contents);
            message.setUrgent(attachFile);
            message.setPinned(bookmark);
            message.setText(contents);
            message.setSendDate(sendDate);
            message.setImportant(true);
            message.setDeleted(important);
            message.setUnreadCount(0); // 0 = regular message
            message.addMemberKeys(receiveMembers);

            messages.add(message);
        }

        // If there are no messages, mark as logged in and notify with 0
        if(messages.size() == 0) {
            SessionState.setLoggedIn(true);
            de.greenrobot.event.e_2.a().b(new MessageListChangedEvent(0L));
            return;
        }

        // "Low": append this page after the current list
        if(direction.equals("Low")) {
            ArrayList<Message2> newList = new ArrayList<>(SessionState.getContacts());
            if(messages.size() != 0) {
                String headerDate = ChatTextHelper.formatDate(newList.get(newList.size() -1).getSendDate());
                String nextDate = ChatTextHelper.formatDate(messages.get(0).getSendDate());

                // Skip this header if it falls on the same day
                if(nextDate.equals(headerDate))
                    messages.remove(0);
            }

            newList.addAll(messages);
            SessionState.setContacts(newList);
            de.greenrobot.event.e_2.a().b(new MessageListChangedEvent(1L));
        } else if(direction.equals("High")) { // "High": put this page before the current list
            ArrayList<Message2> newList = new ArrayList<>(SessionState.getContacts());
            if(messages.size() != 0) {
                // For "High", the page's last date is compared with the current list's first
                // entry. That entry is normally the header that opened an earlier page, and on a
                // match it is removed so the day keeps only the header from the new page.
                String headerDate = ChatTextHelper.formatDate(messages.get(messages.size() -1).getSendDate());
                String nextDate = ChatTextHelper.formatDate(newList.get(0).getSendDate());

                // Skip this header if it falls on the same day
                if(nextDate.equals(headerDate))
                    newList.remove(0);
            }

            // The page goes first and the old list after it, so messages becomes the combined
            // list.
            messages.addAll(newList);
            SessionState.setContacts(messages);
            de.greenrobot.event.e_2.a().b(new MessageListChangedEvent(1L));
        } else { // Fully reset the message list
            if(reserveCount > 0) {
                SessionState.setLastMessageId(reserveCount);
            } else {
                SessionState.setLastMessageId(0L);
            }
            SessionState.setContacts(messages);
            de.greenrobot.event.e_2.a().b(new MessageListChangedEvent(-1L));
        }

        SessionState.setLoggedIn(true);
    }

    /**
     * Stores inserted messages and requests the next page while the current key
     * differs from the last key.
     */
    private void applyMessageInsert(app.util.JsonReader data) {
        // CurrentKey is the last key delivered so far and LastKey the final one. Paging continues
        // until they match.
        long currentKey   = data.getLong("CurrentKey");
        long localSyncKey = data.getLong("LastKey");
        app.util.JsonReader insert = data.getArray("Insert");

        ArrayList<OrganizationDepartment> categories = new ArrayList<>();

        for (int i = 0; i < insert.arrayLength(); i++) {
            app.util.JsonReader messageObject = insert.getArrayObject(i);

            long key				= messageObject.getLong("MessageKey");
            long groupKey			= messageObject.getLong("MemberKey");
            String contents			= messageObject.getString("Contents");
            boolean attachFile		= messageObject.getBoolean("AttachFile");
            long sendDate			= messageObject.getLong("SendDate");
            boolean compress		= messageObject.getBoolean("Compress");
            int inOutType			= messageObject.getInt("Type");

            ArrayList<Long> receiveMember = new ArrayList<>();
            app.util.JsonReader receiveArray = messageObject.getArray("ReceiveMembers");
            for(int index = 0; index < receiveArray.arrayLength(); index++) {
                long member = receiveArray.getArrayLong(index);
                receiveMember.add(member);
            }

            ArrayList<Long> referMember = new ArrayList<>();
            app.util.JsonReader referArray = messageObject.getArray("ReferMembers");
            for(int index = 0; index < referArray.arrayLength(); index++) {
                long member = referArray.getArrayLong(index);
                referMember.add(member);
            }

            ArrayList<Long> hiddenReferMember = new ArrayList<>();
            app.util.JsonReader hiddenReferArray = messageObject.getArray("HiddenReferMembers");
            for(int index = 0; index < hiddenReferArray.arrayLength(); index++) {
                long member = hiddenReferArray.getArrayLong(index);
                hiddenReferMember.add(member);
            }

            OrganizationDepartment category = new OrganizationDepartment();
            category.setKey(key);
            category.setGroupKey(groupKey);
            category.setName(contents);
            category.setExpanded(attachFile);
            category.setSortOrder(sendDate);
            category.setMembers(receiveMember);
            category.setChildren(referMember);
            category.setParents(hiddenReferMember);
            category.setVisible(compress);
            category.setLevel(inOutType);

            categories.add(category);
        }

        // Each batch is saved before the next page is requested, so every received page is
        // persisted even if paging stops early.
        MessengerDatabase.saveMessages(categories);

        // Update the local sync version
        localVersion.messageMaxKey = currentKey;

        // Keep requesting until the current key reaches the last key
        if(currentKey != localSyncKey) {
            // The next request resumes from the key just stored and asks for at most 100 messages.
            JsonWriter writer = new JsonWriter();
            writer.put("CompanyKey",	SessionState.getSessionId());
            writer.put("MemberKey",		SessionState.getSyncTime());
            writer.put("LastMessageKey",localVersion.messageMaxKey);
            writer.put("Count",			100);
            sendPacket(4000, writer.toJsonString());

            SessionState.incrementEventCount();
            SessionState.setEventCount(0);
            de.greenrobot.event.e_2.a().b(new RefreshEvent2());
            de.greenrobot.event.e_2.a().b(new MessageListChangedEvent(0L));
        } else {
            requestMessageSync(0);
        }
    }

    /**
     * Applies the given My List key as a deletion and reloads the organization cache.
     */
    private void applyMyListKeyResult(app.util.JsonReader data) {
        ArrayList<Long> deletes = new ArrayList<>();
        ArrayList<OrganizationKeyInfo> items = new ArrayList<>();
        ArrayList<OrganizationMemberSummary> groups = new ArrayList<>();
        ArrayList<OrganizationTimeRange> relations = new ArrayList<>();

        long myListKey = data.getLong("MyListKey");

        // The single key is passed as a deletion. The other three lists stay empty, so
        // saveMyListData only removes that key.
        deletes.add(myListKey);

        boolean success = MessengerDatabase.saveMyListData(deletes, items, groups, relations);
        // On failure the cache is not reloaded and no ActionEvent follows.
        if(!success) {
            de.greenrobot.event.e_2.a().b(new FailEvent(false));
            return;
        }

        OrganizationCache.reload();

        de.greenrobot.event.e_2.a().b(new ActionEvent());
    }

    /**
     * Applies one page of organization sync data (My List, Group or Relation)
     * and requests the next page or saves the collected data.
     */
    private void applyOrganizationSync(app.util.JsonReader data) {
        // Sync runs as a chain of packets: MyList, then Group pages, then Relation pages, then one
        // save. The four member lists gather data across the chain and are cleared only when a
        // MyList packet arrives, so Group and Relation packets must follow their MyList packet.
        String type = data.getString("Type");
        int tag		= data.getInt("Tag");

        if("MyList".equals(type)) {
            // The version is held until the whole chain is saved. It is written only after
            // saveMyListData succeeds, so a failed save leaves the old version in place.
            lastSyncTime = data.getLong("LastVersion");
            myListItems.clear();
            myListDeleteKeys.clear();
            fileList.clear();
            pendingRequests.clear();

            app.util.JsonReader myList = data.getObject("MyList");

            app.util.JsonReader deleteArray = myList.getArray("Delete");
            for(int i = 0; i < deleteArray.arrayLength(); i++) {
                long key = deleteArray.getArrayLong(i);
                myListDeleteKeys.add(key);
            }

            app.util.JsonReader insertArray = myList.getArray("Insert");
            for(int i = 0; i < insertArray.arrayLength(); i++) {
                app.util.JsonReader insertObject = insertArray.getArrayObject(i);

                long key		= insertObject.getLong("MyListKey");
                String name		= insertObject.getString("MyListName");
                int sortOrder	= insertObject.getInt("Position");

                OrganizationKeyInfo info = new OrganizationKeyInfo();
                info.setKey(key);
                info.setName(name);
                info.setType(sortOrder);

                myListItems.add(info);
            }

            // With no My List entries, no Group or Relation pages are requested. Only the delete
            // keys are saved, since fileList and pendingRequests were just cleared.
            if(myListItems.size() == 0) {
                boolean success = MessengerDatabase.saveMyListData(myListDeleteKeys, myListItems, fileList, pendingRequests);
                if(!success) {
                    de.greenrobot.event.e_2.a().b(new FailEvent(false));
                    return;
                }

                // The database is updated first, then the in-memory copy. Both are skipped when
                // the save fails.
                MessengerDatabase.setMyListVersion(lastSyncTime);
                localVersion.myListVersion = lastSyncTime;

                syncOrganization(tag);
            } else {
                // Every request carries the full list of My List keys. Group paging starts at
                // CurrentKey 0 with 100 entries per page, and the received Tag is passed on until
                // syncOrganization gets it.
                JsonWriter myListKeyWriter = new JsonWriter();
                for(int i = 0; i < myListItems.size(); i++) {
                    myListKeyWriter.append(myListItems.get(i).getKey());
                }

                JsonWriter companyWriter = new JsonWriter();
                companyWriter.put("CompanyKey",	SessionState.getSessionId());
                companyWriter.put("MemberKey",	SessionState.getSyncTime());
                companyWriter.put("Type",		"Group");
                companyWriter.put("CurrentKey",	0);
                companyWriter.put("MyListKey",	myListKeyWriter.getArray());
                companyWriter.put("Count",		100);
                companyWriter.put("Tag",		tag);

                sendPacket(2100, companyWriter.toJsonString());
            }
        }
        else if("Group".equals(type)) {
            long currentKey = data.getLong("CurrentKey");
            long lastKey	= data.getLong("LastKey");

            app.util.JsonReader groupArray = data.getArray("Group");
            for(int i = 0; i < groupArray.arrayLength(); i++) {
                app.util.JsonReader groupObject = groupArray.getArrayObject(i);

                long groupKey	    = groupObject.getLong("GroupKey");
                String groupName	= groupObject.getString("GroupName");
                long myListKey	    = groupObject.getLong("MyListKey");
                long pGroupKey	    = groupObject.getLong("PGroupKey");
                int position	    = groupObject.getInt("Position");

                OrganizationMemberSummary info = new OrganizationMemberSummary();
                info.setKey(groupKey);
                info.setName(groupName);
                info.setOwnerKey(myListKey);
                info.setRoleKey(pGroupKey);
                info.setLevel(position);
                info.setDescription(app.util.AppUtils.toChosungString(groupName));
                fileList.add(info);
            }

            JsonWriter myListKeyWriter = new JsonWriter();
            for(int i = 0; i < myListItems.size(); i++) {
                myListKeyWriter.append(myListItems.get(i).getKey());
            }

            // More Group pages remain while CurrentKey differs from LastKey. Once they match,
            // Relation paging starts from key 0 with the same My List keys.
            if(currentKey != lastKey) {
                JsonWriter companyWriter = new JsonWriter();
                companyWriter.put("CompanyKey",	SessionState.getSessionId());
                companyWriter.put("MemberKey",	SessionState.getSyncTime());
                companyWriter.put("Type",		"Group");
                companyWriter.put("CurrentKey",	currentKey);
                companyWriter.put("MyListKey",	myListKeyWriter.getArray());
                companyWriter.put("Count",		100);
                companyWriter.put("Tag",		tag);

                sendPacket(2100, companyWriter.toJsonString());
            } else {
                JsonWriter companyWriter = new JsonWriter();
                companyWriter.put("CompanyKey",	SessionState.getSessionId());
                companyWriter.put("MemberKey",	SessionState.getSyncTime());
                companyWriter.put("Type",		"Relation");
                companyWriter.put("CurrentKey",	0);
                companyWriter.put("MyListKey",	myListKeyWriter.getArray());
                companyWriter.put("Count",		100);
                companyWriter.put("Tag",		tag);

                sendPacket(2100, companyWriter.toJsonString());
            }
        }
        else if("Relation".equals(type)) {
            long currentKey = data.getLong("CurrentKey");
            long lastKey	= data.getLong("LastKey");

            app.util.JsonReader relationArray = data.getArray("Relation");
            for(int i = 0; i < relationArray.arrayLength(); i++) {
                app.util.JsonReader relationObject = relationArray.getArrayObject(i);

                long relationKey	= relationObject.getLong("RelationKey");
                long groupKey	    = relationObject.getLong("GroupKey");
                long memberKey	    = relationObject.getLong("MemberKey");
                long myListKey	    = relationObject.getLong("MyListKey");
                long rankKey	    = relationObject.getLong("RankKey");
                long roleKey	    = relationObject.getLong("RoleKey");
                int position	    = relationObject.getInt("Position");

                OrganizationTimeRange info = new OrganizationTimeRange();
                info.setParentKey(relationKey);
                info.setStartTime(groupKey);
                info.setEndTime(memberKey);
                info.setKey(myListKey);
                info.setDuration(rankKey);
                info.setDeadline(roleKey);
                info.setPriority(position);

                pendingRequests.add(info);
            }

            // More Relation pages remain while CurrentKey differs from LastKey. Once they match,
            // everything collected is saved.
            if(currentKey != lastKey) {
                JsonWriter myListKeyWriter = new JsonWriter();
                for(int i = 0; i < myListItems.size(); i++) {
                    myListKeyWriter.append(myListItems.get(i).getKey());
                }

                JsonWriter companyWriter = new JsonWriter();
                companyWriter.put("CompanyKey",	SessionState.getSessionId());
                companyWriter.put("MemberKey",	SessionState.getSyncTime());
                companyWriter.put("Type",		"Relation");
                companyWriter.put("CurrentKey",	currentKey);
                companyWriter.put("MyListKey",	myListKeyWriter.getArray());
                companyWriter.put("Count",		100);
                companyWriter.put("Tag",		tag);

                sendPacket(2100, companyWriter.toJsonString());
            } else {
                // All four lists collected across the chain are saved together. On failure,
                // neither the version is updated nor syncOrganization called.
                boolean success = MessengerDatabase.saveMyListData(myListDeleteKeys, myListItems, fileList, pendingRequests);
                if(!success) {
                    de.greenrobot.event.e_2.a().b(new FailEvent(false));
                    return;
                }
                MessengerDatabase.setMyListVersion(lastSyncTime);
                localVersion.myListVersion = lastSyncTime;
                syncOrganization(tag);
            }
        }
    }

    /**
     * Applies a note-deleted packet. Deletes from database and updates UI.
     */
    private void onNoteDeleted(JsonReader data) {
        long memoKey	= data.getLong("NoteKey");
        long version	= data.getLong("NoteVersion");
        boolean files	= data.getBoolean("AttachFile");

        // DB update
        boolean success = MessengerDatabase.deleteNote(memoKey);
        // If the database delete fails, the in-memory entry is kept and no screen events follow.
        if(!success) {
            de.greenrobot.event.e_2.a().b(new FailEvent(false));
            return;
        }
        MessageListCleaner.getInstance().removeEntry(memoKey);

        // File lists are refreshed only when the note carried attachments and
        // SessionState.hasPending() is true. The latest list is requested before the full list.
        if(SessionState.hasPending()) {
            if(files) {
                requestFileListLatest();
                requestFileList();
            }
        }

        de.greenrobot.event.e_2.a().b(new ExitEvent(1L));
        de.greenrobot.event.e_2.a().b(new ScreenCloseEvent());
        de.greenrobot.event.e_2.a().b(new RefreshEvent2());
    }

    /**
     * Applies a batch note-deleted packet and updates UI.
     */
    private void onNotesDeleted(JsonReader data) {
        app.util.JsonReader deleteArray = data.getArray("Delete");

        // files is set if any deleted note had attachments, so the file lists are requested at
        // most once per batch. A missing AttachFile counts as false.
        boolean files	= false;
        for(int i = 0; i < deleteArray.arrayLength(); i++) {
            app.util.JsonReader deleteObject = deleteArray.getArrayObject(i);

            long key		= deleteObject.getLong("NoteKey");
            boolean file	= deleteObject.getBoolean("AttachFile",false);
            if(file) files = true;
            MessageListCleaner.getInstance().removeEntry(key);
        }

        if(SessionState.hasPending()) {
            if(files) {
                requestFileListLatest();
                requestFileList();
            }
        }
        de.greenrobot.event.e_2.a().b(new ExitEvent(1L));
        de.greenrobot.event.e_2.a().b(new ScreenCloseEvent());
        de.greenrobot.event.e_2.a().b(new RefreshEvent2());
    }

    /**
     * Handles the note-save response. Persists the note.
     */
    private void onNoteSaved(JsonReader data) {
        long noteKey		= data.getLong("NoteKey");
        long groupKey       = data.getLong("MemberKey");
        String subject		= data.getString("Title");
        String contents     = data.getString("Contents");
        long sendDate		= data.getLong("UpdateDate");
        boolean file	    = data.getBoolean("AttachFile");
        boolean alert		= data.getBoolean("Compress");

        OrganizationEntry note = new OrganizationEntry();
        note.setKey(noteKey);
        note.setParentKey(groupKey);
        note.setTitle(contents);
        note.setVisible(file);
        note.setEnabled(alert);
        note.setName(subject);
        note.setSortOrder(sendDate);

        ArrayList<OrganizationMemberDetail> files = new ArrayList<>();

        // Files are read only when AttachFile is set. Otherwise the note is saved with an empty
        // file list.
        if(file) {
            JsonReader fileArray = data.getArray("Files");
            for(int i = 0; i < fileArray.arrayLength(); i++) {
                JsonReader memoObject = fileArray.getArrayObject(i);

                OrganizationMemberDetail files_ = new OrganizationMemberDetail();

                long fileKey		= memoObject.getLong("FileKey");
                long pFileKey	    = memoObject.getLong("PFileKey");
                String fileName     = memoObject.getString("FileName");
                String filePath     = memoObject.getString("FilePath");
                long fileSize	    = memoObject.getLong("FileSize");
                String extension    = memoObject.getString("Extension");
                long registerDate	= memoObject.getLong("SendDate");
                boolean isFile	    = memoObject.getBoolean("IsFile");

                // Each file row is tied to the note through noteKey, tagged "Note", and takes the
                // note's MemberKey.
                files_.setKey(fileKey);
                files_.setParentKey(pFileKey);
                files_.setGroupKey(groupKey);
                files_.setTitle("Note");
                files_.setRankKey(noteKey);
                files_.setSubtitle(fileName);
                files_.setDescription(filePath);
                files_.setSortOrder(fileSize);
                files_.setName(extension);
                files_.setSequence(registerDate);
                files_.setEnabled(isFile);

                files.add(files_);

                // Entries that are not files get a follow-up request
                if(!isFile) {
                    // These requests go out while iterating, before saveNote runs, so they are
                    // sent even when the save fails. Each starts at CurrentKey 0 with a page size
                    // of 100.
                    JsonWriter fileWriter = new JsonWriter();
                    fileWriter.put("CompanyKey",    SessionState.getSessionId());
                    fileWriter.put("MemberKey",     SessionState.getSyncTime());
                    fileWriter.put("FileKey",       fileKey);
                    fileWriter.put("CurrentKey",    0);
                    fileWriter.put("Count",         100);

                    sendPacket(7001, fileWriter.toJsonString());
                }
            }
        }

        boolean success = MessengerDatabase.saveNote(note, files);
        // A failed save returns quietly, with no ExitEvent and no FailEvent, unlike the delete
        // handlers.
        if(!success) {
            return;
        }
        de.greenrobot.event.e_2.a().b(new ExitEvent(0L));
    }
}
