package com.pelvomex.officemessenger.socket;

import app.util.JsonReader;
import app.util.JsonWriter;
import app.util.LogUtils;
import app.net.Connection;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.AppUtils;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ActionEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatCountEvent;
import com.pelvomex.officemessenger.projectlib.event.DeleteNoticeEvent;
import com.pelvomex.officemessenger.projectlib.event.ExitEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.ListUpdateEvent;
import com.pelvomex.officemessenger.projectlib.event.NoticePopupEvent;
import com.pelvomex.officemessenger.projectlib.event.NoticeReadEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent2;
import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;
import com.pelvomex.officemessenger.projectlib.state.OrganizationBadge;
import com.pelvomex.officemessenger.projectlib.state.OrganizationLink;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuItem;
import com.pelvomex.officemessenger.projectlib.state.VersionData;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps local data in step with the server by comparing the versions in pendingState with those in
 * localVersion and sending one request per step. Each step's response handler moves the chain on.
 */
class MessengerSocketClient implements Runnable, Connection.Listener
{
	private final String className = MessengerSocketClient.class.getName();

 	private final CountDownLatch readyLatch = new CountDownLatch(1);
 	private final VersionData pendingState = new VersionData();
 	private final VersionData localVersion = new VersionData();
 	private final ArrayList<Long> pendingKeys = new ArrayList<>();
 	private final ArrayList<Long> chatKeys = new ArrayList<>();
 	private final ArrayList<Long> deletedRoleKeys = new ArrayList<>();
 	private final ArrayList<Long> deletedRankKeys = new ArrayList<>();
 	private final ArrayList<Long> chatKeys2 = new ArrayList<>();
	
	/* ------------------------------- Notice ------------------------------- */
	private void handleNoticeDelete2(JsonReader response)
	{
		long noticeKey = response.getLong("NoticeKey");
		long memberKey = response.getLong("MemberKey");
		String title = response.getString("Title");
		String contents = response.getString("Contents");
		long createDate = response.getLong("CreateDate");
		boolean attachFile = response.getBoolean("AttachFile");
		boolean delete = response.getBoolean("Delete");

		// A delete notification only posts the event and returns. The database and the list are
		// left as they are.
		if(delete)
		{
			EventBus.getDefault().post(new DeleteNoticeEvent());
			return;
		}

		OrganizationLink notice = new OrganizationLink();
		notice.setKey(noticeKey);
		notice.setTitle(title);
		notice.setContents(contents);
		notice.setAttachFile(attachFile);
		notice.setCreateDate(createDate);

		if(!MessengerDatabase.saveNotice(notice))
		{
			EventBus.getDefault().post(new FailEvent(false));
			return;
		}

		EventBus.getDefault().post(new ListUpdateEvent(0));
	}

	private void syncNotes(int tag)
	{
		// When the note version is behind, a page is requested from the local version, and the
		// note list and unread count are reset. Otherwise tag 0 goes on to the popup sync and
		// other tags only refresh.
		if(pendingState.noteVersion > localVersion.noteVersion)
		{
		 	JsonWriter note2 = new JsonWriter();
		 	note2.put("CompanyKey", SessionState.getCompanyKey());
		 	note2.put("MemberKey", SessionState.getMemberKey());
            note2.put("NoteVersion", localVersion.noteVersion);
            note2.put("Count", 100);
            sendPacket(5000, note2.toJsonString());

            SessionState.resetNoteList();
            SessionState.setNoteUnreadCount(0);
            EventBus.getDefault().post(new RefreshEvent2());
            EventBus.getDefault().post(new ExitEvent(0));
        }
        else
        {
            if(tag == 0)
            {
                syncNoticePopup(tag);
            }
            else
            {
                EventBus.getDefault().post(new RefreshEvent2());
            }
            EventBus.getDefault().post(new ExitEvent(0));
        }
	}
	
	private void handleNoticeList(JsonReader response)
	{
		String direction = response.getString("Direction");
		JsonReader list = response.getArray("List");
        ArrayList<OrganizationNode> noticeList = new ArrayList<>();

		int count = 1;
        long basicTime = 0;
        for(int i = 0; i < list.arrayLength(); i++)
        {
            JsonReader data = list.getArrayObject(i);
            long noticeKey = data.getLong("NoticeKey");
            String title = data.getString("Title");
            String contents = data.getString("Contents");
            boolean attachFile = data.getBoolean("AttachFile");
            boolean read = data.getBoolean("Read");
            // CreateDate is multiplied by 1000 to give milliseconds; the day headers and list rows
            // use that value. For example, 1700000000 becomes 1700000000000.
            long createDate = data.getLong("CreateDate") * 1000;

            OrganizationNode day = new OrganizationNode();
            // Day header rows (type 1) are added only while count is 1. Once a notice within the
            // last week gets its header, count drops to 0 and the rest of the page gets no
            // headers.
            if(count == 1)
            {
                String one = AppUtils.formatMessageDate(basicTime);
                String two = AppUtils.formatMessageDate(createDate);
                // basicTime starts at 0, so the first notice always gets a header. After that, a
                // header is added only when the formatted date changes.
                if(basicTime == 0 || !one.equalsIgnoreCase(two))
                {
                    day.setTime(createDate);
                    day.setType(1);
                    noticeList.add(day);
                    basicTime = createDate;
                }

                if(AppUtils.isWithinLastWeek(createDate))
                {
                    count = 0;
                }
            }

            OrganizationNode notice = new OrganizationNode();
            notice.setKey(noticeKey);
            notice.setTitle(title);
            notice.setContents(contents);
            notice.setAttachFile(attachFile);
            notice.setRead(read);
            notice.setTime(createDate);

            noticeList.add(notice);
        }

		// An empty page leaves the existing list as it is. It only marks the list loaded and posts
		// 0.
		if(noticeList.size() == 0)
		{
			SessionState.setNoticeListLoaded(true);
			EventBus.getDefault().post(new ListUpdateEvent(0));
			return;
		}

		// "Low" appends the page after the current list. The page starts with a day header, so
		// that header is dropped when its date matches the last row already shown.
		if(direction.equals("Low"))
		{
			ArrayList<OrganizationNode> subList = new ArrayList<>(SessionState.getNoticeList());
			if (noticeList.size() != 0)
			{
				String last = ChatTextHelper.formatDate(subList.get(subList.size() - 1).getTime());
				String next = ChatTextHelper.formatDate(noticeList.get(0).getTime());
				if(next.equals(last))
				{
					noticeList.remove(0);
				}
			}
			subList.addAll(noticeList);
            SessionState.setNoticeList(subList);
            EventBus.getDefault().post(new ListUpdateEvent(1));
		}
		else if(direction.equals("High"))
		{
			ArrayList<OrganizationNode> subList = new ArrayList<>(SessionState.getNoticeList());
			if (noticeList.size() != 0)
			{
				String last = ChatTextHelper.formatDate(noticeList.get(noticeList.size() - 1).getTime());
				String next = ChatTextHelper.formatDate(subList.get(0).getTime());
				if(next.equals(last))
				{
					subList.remove(0);
				}
			}
			noticeList.addAll(subList);
            SessionState.setNoticeList(noticeList);
            EventBus.getDefault().post(new ListUpdateEvent(1));
		}
		else
		{
            SessionState.setNoticeList(noticeList);
            EventBus.getDefault().post(new ListUpdateEvent(-1));
		}

		SessionState.setNoticeListLoaded(true);
	}
	
	private void syncNoticePopup(int tag)
	{
		long local = MessengerDatabase.getNoticePopupVersion();
		long popup = pendingState.noticePopupVersion;
		// An older server popup version is ignored. The same version is ignored only when the user
		// has hidden the popup.
		if(popup < local)
		{
			return;
		}
		else if(popup == local && AppSettings.isNoticePopupHidden())
		{
			return;
		}
		
		// Version 0 means there is no popup. The version is stored and hidden is reset before the
		// request, so a newer popup is shown even if an older one was hidden.
		if(pendingState.noticePopupVersion != 0)
		{
            AppSettings.setNoticePopupHidden(false);
            MessengerDatabase.setNoticePopupVersion(pendingState.noticePopupVersion);
            SessionState.setNoticePopupVersion(pendingState.noticePopupVersion);

            localVersion.noticePopupVersion = pendingState.noticePopupVersion;
			
			JsonWriter request = new JsonWriter();
			request.put("CompanyKey", SessionState.getCompanyKey());
			request.put("MemberKey", SessionState.getMemberKey());
			request.put("Language", "ko");
			request.put("NoticePopupVersion", pendingState.noticePopupVersion);
			request.put("Tag", tag);
			sendPacket(6200, request.toJsonString());	
		}
	}

	private void handleNoticePopup(JsonReader response)
	{
		String title = response.getString("Title");
		String contents = response.getString("Contents");
		long noticePopupVersion = response.getLong("NoticePopupVersion");
		int tag = response.getInt("Tag");

		// Only the title and contents reach the event. The version and tag are read but not used.
		EventBus.getDefault().post(new NoticePopupEvent(title, contents));
	}

	/* ----------------------- 조직도 데이터 동기화 ------------------------- */
	private void syncOrganization(int tag)
	{
		String type = "";
		String field = "";
		long value = 0;
		boolean sync = false;
		// Only one organization type is requested per call, in the fixed order Group, Member,
		// Rank, Role, Relation. Each later type waits until every earlier type has caught up.
		if(pendingState.groupVersion > localVersion.groupVersion)
		{
			type = "Group";
			field = "OrganizationGroupVersion";
			value = localVersion.groupVersion;
			sync = true;
		}
		else if(pendingState.memberVersion > localVersion.memberVersion)
		{
			type = "Member";
			field = "OrganizationMemberVersion";
			value = localVersion.memberVersion;
			sync = true;
		}
		else if(pendingState.rankVersion > localVersion.rankVersion)
		{
			type = "Rank";
			field = "OrganizationRankVersion";
			value = localVersion.rankVersion;
			sync = true;
		}
		else if(pendingState.roleVersion > localVersion.roleVersion)
		{
			type = "Role";
			field = "OrganizationRoleVersion";
			value = localVersion.roleVersion;
			sync = true;
		}
		else if(pendingState.relationVersion > localVersion.relationVersion)
		{
			type = "Relation";
			field = "OrganizationRelationVersion";
			value = localVersion.relationVersion;
			sync = true;
		}

		LogUtils.logDebug("조직도 동기화 여부 :: " + sync);
		
		if(sync)
		{
			JsonWriter request = new JsonWriter();
			request.put("CompanyKey", SessionState.getCompanyKey());
			request.put("MemberKey", SessionState.getMemberKey());
			request.put("Type", type);
			request.put(field, value);
			request.put("Count", 100);
			request.put("Tag", tag);
			sendPacket(2000, request.toJsonString());	
		}
		else if(pendingState.myListVersion > localVersion.myListVersion)
		{
			JsonWriter request = new JsonWriter();
			request.put("CompanyKey", SessionState.getCompanyKey());
			request.put("MemberKey", SessionState.getMemberKey());
			request.put("Type", "MyList");
			request.put("MyListVersion", localVersion.myListVersion);
			request.put("Count", 100);
			request.put("Tag", tag);
			sendPacket(2100, request.toJsonString());	
		}
		else
		{
			// This runs only once every organization and MyList version has caught up. The key
			// lists filled during the sync pages are written out here in a single pass.
			MessengerDatabase.saveSecondaryChatKeys(chatKeys2);
			MessengerDatabase.savePendingKeys(pendingKeys);
			MessengerDatabase.saveChatKeys(chatKeys);
			MessengerDatabase.deleteRankKeys(deletedRankKeys);
			MessengerDatabase.deleteRoleKeys(deletedRoleKeys);

			// The lists are cleared only after they are saved. Clearing them earlier would lose
			// the keys; not clearing them would apply the same keys again on the next full sync.
			chatKeys2.clear();
			pendingKeys.clear();
			chatKeys.clear();
			deletedRankKeys.clear();
			deletedRoleKeys.clear();
			
			// Groups and members are reloaded only after the database writes above, so the cache
			// reflects the saved keys.
			OrganizationCache.reloadGroups();
			OrganizationCache.reloadMembers();
			
			EventBus.getDefault().post(new ActionEvent());
			
			JsonWriter request = new JsonWriter();
			request.put("CompanyKey", SessionState.getCompanyKey());
			request.put("MemberKey", SessionState.getMemberKey());
			request.put("CurrentKey", 0);
			request.put("Count", 100);
			sendPacket(2900, request.toJsonString());	


			JsonWriter request2 = new JsonWriter();
			request2.put("CompanyKey", SessionState.getCompanyKey());
			request2.put("MemberKey", SessionState.getMemberKey());
			request2.put("MemberProfileImageVersion", localVersion.profileImageVersion);
			request2.put("Count", 100);
			request2.put("Tag", 0);
			sendPacket(2200, request2.toJsonString());

			JsonWriter request3 = new JsonWriter();
			request3.put("CompanyKey", SessionState.getCompanyKey());
			request3.put("MemberKey", SessionState.getMemberKey());
			request3.put("Tag", 0);
			sendPacket(2201, request3.toJsonString());

			// Only tag 0 carries the chain on to the next sync step. Other tags stop after the
			// organization sync.
			if(tag == 0)
			{
				requestNextSync(tag);
			}
		}
	}

	private void handleNoticeRead(JsonReader response)
	{
		long noticeKey = response.getLong("NoticeKey");
		long version = response.getLong("NoticeReadVersion");

		// On database failure it returns before the read version is stored, so localVersion stays
		// at its old value.
		if(!MessengerDatabase.markNoticeRead(noticeKey))
		{
			EventBus.getDefault().post(new FailEvent(false));
			return;
		}

        MessengerDatabase.setNoticeReadVersion(version);
        localVersion.noticeReadVersion = version;


        // The unread count never goes below zero.
        if(SessionState.getNoticeUnreadCount() > 0)
		{
            SessionState.setNoticeUnreadCount(SessionState.getNoticeUnreadCount() - 1);
		}
		else
		{
            SessionState.setNoticeUnreadCount(0);
		}
		
		ArrayList<OrganizationNode> noticeList = new ArrayList<>(SessionState.getNoticeList());
		if(noticeList.size() > 0)
		{
			for(int i = 0; i < noticeList.size(); i++)
			{
				if(noticeKey == noticeList.get(i).getKey())
				{
					noticeList.get(i).setRead(true);
				}
			}

            SessionState.setNoticeList(noticeList);
		}

		EventBus.getDefault().post(new ListUpdateEvent(1));
		EventBus.getDefault().post(new NoticeReadEvent(noticeKey));
		EventBus.getDefault().post(new RefreshEvent2());
	}

	private void handleNoticeUpdate(JsonReader response)
	{
		long currentVersion = response.getLong("CurrentVersion");
		long lastVersion = response.getLong("LastVersion");

		JsonReader data = response.getArray("Update");
		ArrayList<Long> updateList = new ArrayList<>();

		for (int i = 0; i < data.arrayLength(); i++)
		{
			updateList.add(data.getArrayLong(i));
		}

		// The read version is advanced only after the database update succeeds. The popup sync is
		// the next step of the chain.
		if (!MessengerDatabase.markNoticesRead(updateList))
		{
			EventBus.getDefault().post(new FailEvent(false));
			return;
		}

		MessengerDatabase.setNoticeReadVersion(currentVersion);
		localVersion.noticeReadVersion = currentVersion;

		syncNoticePopup(0);
	}

	private void handleChatCount(JsonReader response)
	{
		long count = response.getLong("Count");
		long roomKey = response.getLong("RoomKey");
		long chatKey = response.getLong("ChatKey");

		// A count of 0 marks the room read and returns before any chats are requested.
		if (count == 0)
		{
			MessengerDatabase.setRoomRead(roomKey, true);
			EventBus.getDefault().post(new ChatCountEvent(0));
			return;
		}

        SessionState.setHasUnreadChat(true);
        SessionState.setUnreadChatCount(count);
        SessionState.notifyChatCountChanged();

		// A positive chatKey fetches the "Low" page for that key. Otherwise the room's messages
		// are requested.
		if (chatKey > 0)
		{
			requestRoomChats(roomKey, chatKey, "Low");
		}
		else
		{
			requestRoomMessages(roomKey);
		}

		EventBus.getDefault().post(new RefreshEvent2());
	}
	private void handleNoticeNew(JsonReader response)
	{
		long noticeKey = response.getLong("NoticeKey");
		String title = response.getString("Title");
		String contents = response.getString("Contents");
		boolean attachFile = response.getBoolean("AttachFile");
		long createDate = response.getLong("CreateDate");
		long version = response.getLong("NoticeVersion");

		OrganizationLink notice = new OrganizationLink();
		notice.setKey(noticeKey);
		notice.setTitle(title);
		notice.setContents(contents);
		notice.setAttachFile(attachFile);
		notice.setCreateDate(createDate);

		// The database gets CreateDate in the unit received. Only the in-memory rows are scaled by
		// 1000.
		if(!MessengerDatabase.saveNotice(notice))
		{
			EventBus.getDefault().post(new FailEvent(false));
			return;
		}

		// The in-memory list is patched only once it has been loaded. Until then the new notice
		// exists only in the database.
		if(SessionState.isNoticeListLoaded())
		{
			OrganizationNode day = new OrganizationNode();

			// A day header is always put first. The existing first row is dropped when it falls on
			// the same date, so the day is not shown twice.
			ArrayList<OrganizationNode> noticeList = new ArrayList<>();
			day.setTime(createDate * 1000);
			day.setType(1);
			noticeList.add(day);

			OrganizationNode model = new OrganizationNode();
			model.setKey(noticeKey);
			model.setTitle(title);
			model.setContents(contents);
			model.setAttachFile(attachFile);
			model.setRead(false);
			model.setTime(createDate * 1000);
			noticeList.add(model);

			ArrayList<OrganizationNode> subList = new ArrayList<>(SessionState.getNoticeList());
			if (noticeList.size() != 0 && subList.size() != 0)
			{
				String last = ChatTextHelper.formatDate(noticeList.get(noticeList.size() - 1).getTime());
				String next = ChatTextHelper.formatDate(subList.get(0).getTime());
				if(next.equals(last))
				{
					subList.remove(0);
				}
			}

			noticeList.addAll(subList);
            SessionState.setNoticeList(noticeList);
		}

        // The unread count and notice version are updated only after the database save succeeds.
        SessionState.setNoticeUnreadCount(SessionState.getNoticeUnreadCount() + 1);
        MessengerDatabase.setNoticeVersion(version);
        localVersion.noticeVersion = version;
		EventBus.getDefault().post(new ListUpdateEvent(1));
        EventBus.getDefault().post(new RefreshEvent2());

		NotificationHelper.showNoticeNotification(false, title);
	}

	private void handleLinkInsert(JsonReader response)
	{
		long currentVersion = response.getLong("CurrentVersion");
		JsonReader data = response.getArray("Insert");

		ArrayList<OrganizationMenuItem> list = new ArrayList<>();
		for (int i = 0; i < data.arrayLength(); i++)
		{
			JsonReader item = data.getArrayObject(i);
			long index = item.getLong("Index");
			int position = item.getInt("Position");
			String title = item.getString("Title");
			String url = item.getString("Url");

			OrganizationMenuItem menuItem = new OrganizationMenuItem();
			menuItem.setIndex(index);
			menuItem.setTitle(title);
			menuItem.setPosition(position);
			menuItem.setUrl(url);
			list.add(menuItem);
		}

		// The link version is stored only if the save succeeds, but the list update is posted
		// either way.
		boolean result = MessengerDatabase.saveLinks(list);
		if(result)
		{
			MessengerDatabase.setLinkVersion(currentVersion);
		}

		EventBus.getDefault().post(new ListUpdateEvent(1));
	}

	/**
	 * Same paging and merge rules as handleNoticeList, but applied to the cached notice list. It
	 * never sets the loaded flag.
	 */
	private void handleNoticeListCache(JsonReader response)
	{
		String direction = response.getString("Direction");
		JsonReader list = response.getArray("List");
		ArrayList<OrganizationNode> noticeList = new ArrayList<>();

        // An empty page with no direction clears the cached list. An empty page with a direction
        // leaves the cache as it is and posts 0.
        if(list.arrayLength() == 0 && direction.length() == 0)
		{
			SessionState.setCachedNoticeList(noticeList);
			EventBus.getDefault().post(new ListUpdateEvent(1));
			return;
		}

        int count = 1;
        long basicTime = 0;
        for(int i = 0; i < list.arrayLength(); i++)
        {
            JsonReader data = list.getArrayObject(i);
            long noticeKey = data.getLong("NoticeKey");
            String title = data.getString("Title");
            String contents = data.getString("Contents");
            boolean attachFile = data.getBoolean("AttachFile");
            boolean read = data.getBoolean("Read");
            long createDate = data.getLong("CreateDate") * 1000;

            OrganizationNode day = new OrganizationNode();
            if(count == 1)
            {
                String one = AppUtils.formatMessageDate(basicTime);
                String two = AppUtils.formatMessageDate(createDate);
                if(basicTime == 0 || !one.equalsIgnoreCase(two))
                {
                    day.setTime(createDate);
                    day.setType(1);
                    noticeList.add(day);
                    basicTime = createDate;
                }

                if(AppUtils.isWithinLastWeek(createDate))
                {
                    count = 0;
                }
            }

            OrganizationNode notice = new OrganizationNode();
            notice.setKey(noticeKey);
            notice.setTitle(title);
            notice.setContents(contents);
            notice.setAttachFile(attachFile);
            notice.setRead(read);
            notice.setTime(createDate);

            noticeList.add(notice);
        }

		if(noticeList.size() == 0)
		{
			EventBus.getDefault().post(new ListUpdateEvent(0));
			return;
		}

		if(direction.equals("Low"))
		{
			ArrayList<OrganizationNode> subList = new ArrayList<>(SessionState.getCachedNoticeList());
			if (noticeList.size() != 0)
			{
				String last = ChatTextHelper.formatDate(subList.get(subList.size() - 1).getTime());
				String next = ChatTextHelper.formatDate(noticeList.get(0).getTime());
				if(next.equals(last))
				{
					noticeList.remove(0);
				}
			}
			subList.addAll(noticeList);
			SessionState.setCachedNoticeList(subList);
			EventBus.getDefault().post(new ListUpdateEvent(1));
		}
		else if(direction.equals("High"))
		{
			ArrayList<OrganizationNode> subList = new ArrayList<>(SessionState.getCachedNoticeList());
			if (noticeList.size() != 0)
			{
				String last = ChatTextHelper.formatDate(noticeList.get(noticeList.size() - 1).getTime());
				String next = ChatTextHelper.formatDate(subList.get(0).getTime());
				if(next.equals(last))
				{
					subList.remove(0);
				}
			}

			noticeList.addAll(subList);
			SessionState.setCachedNoticeList(noticeList);
			EventBus.getDefault().post(new ListUpdateEvent(1));
		}
		else
		{
			SessionState.setCachedNoticeList(noticeList);
			EventBus.getDefault().post(new ListUpdateEvent(1));
		}
	}

	private void handleMessageTypeInsert(JsonReader response)
	{
		long currentVersion = response.getLong("CurrentVersion");
		long LastVersion = response.getLong("LastVersion");
		JsonReader data = response.getArray("Insert");

		ArrayList<OrganizationBadge> list = new ArrayList<>();
		for (int i = 0; i < data.arrayLength(); i++)
		{
			JsonReader item = data.getArrayObject(i);
			long index = item.getLong("MessageType");
			int position = item.getInt("Position");
			String title = item.getString("Title");

			OrganizationBadge badge = new OrganizationBadge();
			badge.setMessageType(index);
			badge.setTitle(title);
			badge.setPosition(position);
			list.add(badge);
		}

		// The message type version is stored only on a successful save. The update event is posted
		// regardless.
		boolean result = MessengerDatabase.saveMessageTypes(list);
		if(result)
		{
			MessengerDatabase.setMessageTypeVersion(currentVersion);
		}

		EventBus.getDefault().post(new ListUpdateEvent(1));
	}

	private void handleNoticeChanges(JsonReader response)
	{
		long currentVersion = response.getLong("CurrentVersion");
		long lastVersion = response.getLong("LastVersion");

		JsonReader delete = response.getArray("Delete");
		JsonReader insert = response.getArray("Insert");

		ArrayList<Long> keyList = new ArrayList<>();
		for (int i = 0; i < delete.arrayLength(); i++)
		{
			keyList.add(delete.getArrayLong(i));
		}

		ArrayList<OrganizationLink> insertList = new ArrayList<>();
		for (int i = 0; i < insert.arrayLength(); i++)
		{
			JsonReader item = insert.getArrayObject(i);
			long noticeKey = item.getLong("NoticeKey");
			String title = item.getString("Title");
			String contents = item.getString("Contents");
			boolean attachFile = item.getBoolean("AttachFile");
			long createDate = item.getLong("CreateDate");

			OrganizationLink notice = new OrganizationLink();
			notice.setKey(noticeKey);
			notice.setTitle(title);
			notice.setContents(contents);
			notice.setAttachFile(attachFile);
			notice.setCreateDate(createDate);

			insertList.add(notice);
		}

		// Deletes and inserts are applied in one call. The notice version moves to CurrentVersion
		// only if that call succeeds.
		if (!MessengerDatabase.applyNoticeChanges(keyList, insertList))
		{
			EventBus.getDefault().post(new FailEvent(false));
			return;
		}

		MessengerDatabase.setNoticeVersion(currentVersion);
		localVersion.noticeVersion = currentVersion;

		syncNoticePopup(0);
	}
}
