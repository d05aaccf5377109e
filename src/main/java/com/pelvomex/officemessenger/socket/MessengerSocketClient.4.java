package com.pelvomex.officemessenger.socket;

import app.util.JsonReader;
import app.util.JsonWriter;
import app.net.Connection;
import com.pelvomex.officemessenger.projectlib.CryptoGraphy;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageClosedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent2;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.message.Message2;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDepartment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Handles server packets by keeping the SessionState lists in step with MessengerDatabase and
 * announcing changes on the EventBus.
 */
class MessengerSocketClient implements Runnable, Connection.Listener {

    private final String className = MessengerSocketClient.class.getName();
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    private final ArrayList<Long> pendingKeys = new ArrayList<>();
    private final ArrayList<Long> chatKeys = new ArrayList<>();

    /**
     * Removes one message from the database and from each session list that shows it, dropping a
     * date header left empty by it, then posts refresh events.
     */
    private void deleteMessage(JsonReader jsonReceive) {
        long key = jsonReceive.getLong("MessageKey");
        jsonReceive.getLong("MessageDeleteVersion");
        boolean attachFile = jsonReceive.getBoolean("AttachFile");
        int groupCount = jsonReceive.getInt("Unread");
        int k, m;

        // The group count is stored before the delete, so it is kept even when the delete fails.
        SessionState.setGroupCount(groupCount);
        // A failed database delete stops here with a FailEvent. No session list is touched and no
        // change event is posted.
        boolean b = MessengerDatabase.deleteMessage(key);
        if (!b) {
            EventBus.a().b(new FailEvent(false));
            return;
        }

        // An entry with unread count 1 is a date header; it goes too when the removed message was the only one under it.
        ArrayList<Message2> dataSet0 = new ArrayList<>(SessionState.getContacts());
        if (dataSet0.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet0.size()) {
                do {
                    // When the key is absent, the loop leaves row_pos equal to size, which matches
                    // neither branch below, so the list is written back unchanged.
                    if (key == dataSet0.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet0.size());
            }
            // The last entry has nothing after it, so a header directly above it is left empty and
            // goes with it.
            if (row_pos == dataSet0.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet0.get(k).getUnreadCount() == 1) {
                    // Remove the message before its header. k is below row_pos, so removing k
                    // first would shift the message down to k, and row_pos would then point at the
                    // entry after it.
                    dataSet0.remove(row_pos);
                    dataSet0.remove(k);
                } else {
                    dataSet0.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet0.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    // In the middle of the list, the previous header goes only when the next entry
                    // is also a header (unread count 1), meaning the message was the only one
                    // under its day. m is in range because row_pos is below size - 1 in this
                    // branch.
                    if (k >= 0 && dataSet0.get(k).getUnreadCount() == 1 && dataSet0.get(m).getUnreadCount() == 1) {
                        dataSet0.remove(row_pos);
                        dataSet0.remove(k);
                    } else {
                        dataSet0.remove(row_pos);
                    }
                }
            }
            SessionState.setContacts(dataSet0);
        }

        ArrayList<Message2> dataSet1 = new ArrayList<>(SessionState.getGroupContacts());
        if (dataSet1.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet1.size()) {
                do {
                    if (key == dataSet1.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet1.size());
            }
            if (row_pos == dataSet1.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet1.get(k).getUnreadCount() == 1) {
                    dataSet1.remove(row_pos);
                    dataSet1.remove(k);
                } else {
                    dataSet1.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet1.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet1.get(k).getUnreadCount() == 1 && dataSet1.get(m).getUnreadCount() == 1) {
                        dataSet1.remove(row_pos);
                        dataSet1.remove(k);
                    } else {
                        dataSet1.remove(row_pos);
                    }
                }
            }
            SessionState.setGroupContacts(dataSet1);
        }

        // Each pass starts from the list the previous pass wrote and removes at most one entry
        // with the key.
        ArrayList<Message2> dataSet2 = new ArrayList<>(SessionState.getGroupContacts());
        if (dataSet2.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet2.size()) {
                do {
                    if (key == dataSet2.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet2.size());
            }
            if (row_pos == dataSet2.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet2.get(k).getUnreadCount() == 1) {
                    dataSet2.remove(row_pos);
                    dataSet2.remove(k);
                } else {
                    dataSet2.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet2.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet2.get(k).getUnreadCount() == 1 && dataSet2.get(m).getUnreadCount() == 1) {
                        dataSet2.remove(row_pos);
                        dataSet2.remove(k);
                    } else {
                        dataSet2.remove(row_pos);
                    }
                }
            }
            SessionState.setGroupContacts(dataSet2);
        }

        ArrayList<Message2> dataSet3 = new ArrayList<>(SessionState.getGroupContacts());
        if (dataSet3.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet3.size()) {
                do {
                    if (key == dataSet3.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet3.size());
            }
            if (row_pos == dataSet3.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet3.get(k).getUnreadCount() == 1) {
                    dataSet3.remove(row_pos);
                    dataSet3.remove(k);
                } else {
                    dataSet3.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet3.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet3.get(k).getUnreadCount() == 1 && dataSet3.get(m).getUnreadCount() == 1) {
                        dataSet3.remove(row_pos);
                        dataSet3.remove(k);
                    } else {
                        dataSet3.remove(row_pos);
                    }
                }
            }
            SessionState.setGroupContacts(dataSet3);
        }

        ArrayList<Message2> dataSet4 = new ArrayList<>(SessionState.getFavoriteContacts());
        if (dataSet4.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet4.size()) {
                do {
                    if (key == dataSet4.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet4.size());
            }
            if (row_pos == dataSet4.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet4.get(k).getUnreadCount() == 1) {
                    dataSet4.remove(row_pos);
                    dataSet4.remove(k);
                } else {
                    dataSet4.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet4.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet4.get(k).getUnreadCount() == 1 && dataSet4.get(m).getUnreadCount() == 1) {
                        dataSet4.remove(row_pos);
                        dataSet4.remove(k);
                    } else {
                        dataSet4.remove(row_pos);
                    }
                }
            }
            SessionState.setFavoriteContacts(dataSet4);
        }

        ArrayList<Message2> dataSet5 = new ArrayList<>(SessionState.getRecentContacts());
        if (dataSet5.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet5.size()) {
                do {
                    if (key == dataSet5.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet5.size());
            }
            if (row_pos == dataSet5.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet5.get(k).getUnreadCount() == 1) {
                    dataSet5.remove(row_pos);
                    dataSet5.remove(k);
                } else {
                    dataSet5.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet5.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet5.get(k).getUnreadCount() == 1 && dataSet5.get(m).getUnreadCount() == 1) {
                        dataSet5.remove(row_pos);
                        dataSet5.remove(k);
                    } else {
                        dataSet5.remove(row_pos);
                    }
                }
            }
            SessionState.setRecentContacts(dataSet5);
        }

        ArrayList<Message2> dataSet6 = new ArrayList<>(SessionState.getRecentContacts());
        if (dataSet6.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet6.size()) {
                do {
                    if (key == dataSet6.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet6.size());
            }
            if (row_pos == dataSet6.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet6.get(k).getUnreadCount() == 1) {
                    dataSet6.remove(row_pos);
                    dataSet6.remove(k);
                } else {
                    dataSet6.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet6.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet6.get(k).getUnreadCount() == 1 && dataSet6.get(m).getUnreadCount() == 1) {
                        dataSet6.remove(row_pos);
                        dataSet6.remove(k);
                    } else {
                        dataSet6.remove(row_pos);
                    }
                }
            }
            SessionState.setRecentContacts(dataSet6);
        }

        ArrayList<Message2> dataSet7 = new ArrayList<>(SessionState.getRecentContacts());
        if (dataSet7.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet7.size()) {
                do {
                    if (key == dataSet7.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet7.size());
            }
            if (row_pos == dataSet7.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet7.get(k).getUnreadCount() == 1) {
                    dataSet7.remove(row_pos);
                    dataSet7.remove(k);
                } else {
                    dataSet7.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet7.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet7.get(k).getUnreadCount() == 1 && dataSet7.get(m).getUnreadCount() == 1) {
                        dataSet7.remove(row_pos);
                        dataSet7.remove(k);
                    } else {
                        dataSet7.remove(row_pos);
                    }
                }
            }
            SessionState.setRecentContacts(dataSet7);
        }

        // File lists are refreshed only when something is pending and the deleted message had an
        // attachment.
        if (SessionState.hasPending()) {
            if (attachFile) {
                requestFileListLatest();
                requestFileList();
            }
        }

        // Events are posted only after every list has been written back, so listeners see the
        // final state.
        EventBus.a().b(new MessageListChangedEvent(1L));
        EventBus.a().b(new MessageClosedEvent());
        EventBus.a().b(new ChatListChangedEvent(1L));
        EventBus.a().b(new RefreshEvent2());
    }

    /**
     * Handles one incoming message. It settles reserve state, saves the message with its files,
     * and when logged in puts it at the top of the chat list. It then applies the response read
     * count to the favorite and recent lists.
     */
    private void receiveMessage(JsonReader jsonReceive) {
        long key = jsonReceive.getLong("MessageKey");
        long memberKey = jsonReceive.getLong("MemberKey");
        String contents = jsonReceive.getString("Contents");
        long sendDate = jsonReceive.getLong("SendDate");
        boolean exists = !jsonReceive.isNull("Files");
        long tag = jsonReceive.getLong("Tag");
        boolean compress = jsonReceive.getBoolean("Compress");
        long resKey = jsonReceive.getLong("MessageReserveKey");
        long resMsgCount = jsonReceive.getInt("MessageReserveCount");
        int resMsgCount1 = jsonReceive.getInt("Type");
        boolean replies = jsonReceive.getBoolean("Important");
        long rspMsgKey = jsonReceive.getLong("ResponseMessageKey");
        int rspType = jsonReceive.getInt("ResponseType");

        // A positive reserve key sets the last message id to the reserve count, or to 0 when the
        // count is zero or negative. It then looks the key up in the database and drops its entry
        // from the online list.
        if (resKey > 0) {
            if (resMsgCount > 0) {
                SessionState.setLastMessageId(resMsgCount);
            } else {
                SessionState.setLastMessageId(0L);
            }
            // If the reserved key is not in the database, the message is not saved at all and a
            // FailEvent is posted.
            boolean b = MessengerDatabase.searchChatKeys(resKey);
            if (!b) {
                EventBus.a().b(new FailEvent(false));
                return;
            }
            ArrayList<Message2> dataSet1 = new ArrayList<>(SessionState.getOnlineContacts());
            if (dataSet1.size() > 0) {
                int row_pos = 0;
                if (row_pos < dataSet1.size()) {
                    do {
                        if (resKey == dataSet1.get(row_pos).getKey()) {
                            break;
                        }
                        row_pos++;
                    } while (row_pos < dataSet1.size());
                }
                if (row_pos == dataSet1.size() - 1) {
                    dataSet1.remove(row_pos);
                } else {
                    if (row_pos < dataSet1.size()) {
                        dataSet1.remove(row_pos);
                    }
                }
                // The id is lowered by one even when no entry matched, but only when the online
                // list was non-empty. For example, a reserve count of 3 leaves 2.
                resMsgCount = SessionState.getLastMessageId() - 1L;
                SessionState.setLastMessageId(resMsgCount);
                SessionState.setOnlineContacts(dataSet1);
            }
        }

        JsonReader jsonReceive7 = jsonReceive.getArray("ReceiveMembers");
        ArrayList<Long> array6 = new ArrayList<>();
        for (int i = 0; i < jsonReceive7.arrayLength(); i++) {
            array6.add(jsonReceive7.getArrayLong(i));
        }

        JsonReader jsonReceive8 = jsonReceive.getArray("ReferMembers");
        ArrayList<Long> array7 = new ArrayList<>();
        for (int i = 0; i < jsonReceive8.arrayLength(); i++) {
            array7.add(jsonReceive8.getArrayLong(i));
        }

        JsonReader jsonReceive9 = jsonReceive.getArray("HiddenReferMembers");
        ArrayList<Long> array8 = new ArrayList<>();
        for (int i = 0; i < jsonReceive9.arrayLength(); i++) {
            array8.add(jsonReceive9.getArrayLong(i));
        }

        OrganizationDepartment rankItem2 = new OrganizationDepartment();
        rankItem2.setKey(key);
        rankItem2.setGroupKey(memberKey);
        rankItem2.setName(contents);
        rankItem2.setExpanded(exists);
        rankItem2.setSortOrder(sendDate);
        rankItem2.setMembers(array6);
        rankItem2.setChildren(array7);
        rankItem2.setParents(array8);
        rankItem2.setVisible(compress);
        rankItem2.setLevel(resMsgCount1);
        rankItem2.setSelected(replies);

        ArrayList<OrganizationMemberDetail> dataSet2 = new ArrayList<>();
        if (exists) {
            JsonReader jsonReceive2 = jsonReceive.getArray("Files");
            for (int i = 0; i < jsonReceive2.arrayLength(); i++) {
                JsonReader jsonReceive3 = jsonReceive2.getArrayObject(i);
                OrganizationMemberDetail gridItem4 = new OrganizationMemberDetail();
                long fileKey = jsonReceive3.getLong("FileKey");
                long pFileKey = jsonReceive3.getLong("PFileKey");
                String fileName = jsonReceive3.getString("FileName");
                String filePath = jsonReceive3.getString("FilePath");
                long fileSize = jsonReceive3.getLong("FileSize");
                String extension = jsonReceive3.getString("Extension");
                long sendDate0 = jsonReceive3.getLong("SendDate");
                boolean folder = jsonReceive3.getBoolean("IsFile");
                gridItem4.setKey(fileKey);
                gridItem4.setParentKey(pFileKey);
                gridItem4.setGroupKey(memberKey);
                gridItem4.setTitle("Message");
                gridItem4.setRankKey(key);
                gridItem4.setSubtitle(fileName);
                gridItem4.setDescription(filePath);
                gridItem4.setSortOrder(fileSize);
                gridItem4.setName(extension);
                gridItem4.setSequence(sendDate0);
                gridItem4.setEnabled(folder);
                dataSet2.add(gridItem4);
                if (!folder) {
                    // Ask the server for the entries inside this folder.
                    long fKey = fileKey;
                    JsonWriter jsonSend3 = new JsonWriter();
                    jsonSend3.put("CompanyKey", SessionState.getSessionId());
                    jsonSend3.put("MemberKey", SessionState.getSyncTime());
                    jsonSend3.put("FileKey", fKey);
                    // Starts from CurrentKey 0 and asks for 100 entries. The request goes out
                    // before the message is saved.
                    jsonSend3.put("CurrentKey", 0);
                    jsonSend3.put("Count", 100);
                    sendPacket(7001, jsonSend3.toJsonString());
                }
                // Each file view goes to the front of the selected items, so the latest file comes
                // first. Its child keys include all three member lists, hidden members too.
                if (SessionState.isLoggedIn()) {
                    FileView fileView = new FileView();
                    fileView.setMemberKey(memberKey);
                    fileView.setFileKey(fileKey);
                    fileView.setParentFileKey(pFileKey);
                    fileView.setFileName(fileName);
                    fileView.setFileSize(fileSize);
                    fileView.setExtension(extension);
                    fileView.setFilePath(filePath);
                    // The file view and chat entries use the send date times 1000, while the
                    // stored record keeps the raw value; 1,700,000,000 becomes 1,700,000,000,000.
                    fileView.setSendDate(sendDate * 1000L);
                    fileView.setFile(folder);
                    List<Long> array = new ArrayList<>();
                    array.addAll(array6);
                    array.addAll(array7);
                    array.addAll(array8);
                    fileView.setChildKeys(array);
                    ArrayList<FileView> dataSet = new ArrayList<>();
                    dataSet.add(fileView);
                    dataSet.addAll(SessionState.getSelectedItems());
                    SessionState.setSelectedItems(dataSet);
                }
            }
        }

        // If the save fails, this returns with no FailEvent. Folder requests and selected items
        // added above are already done and stay done.
        boolean b = MessengerDatabase.saveChatMessage(rankItem2, dataSet2);
        if (!b) {
            return;
        }

        // The chat list gets a header entry (unread count 1, send date only) followed by the
        // message itself (unread count 0). This is the header rule the delete handlers rely on.
        if (SessionState.isLoggedIn()) {
            Message2 contact = new Message2();
            ArrayList<Message2> contacts = new ArrayList<>();
            long sendDate2 = sendDate * 1000L;
            contact.setSendDate(sendDate2);
            contact.setUnreadCount(1);
            contacts.add(contact);
            Message2 contact2 = new Message2();
            contact2.setKey(key);
            contact2.setContent(contents);
            contact2.setUrgent(exists);
            contact2.setPinned(false);
            contact2.setText(contents);
            contact2.setSendDate(sendDate2);
            contact2.setImportant(true);
            contact2.setUnreadCount(0);

            ArrayList<Long> memberKeys = new ArrayList<>();
            memberKeys.addAll(array6);
            memberKeys.addAll(array7);
            // Only receive and refer members are attached here. Hidden refer members are left out,
            // unlike the file view's child keys.
            contact2.addMemberKeys(memberKeys);
            contact2.setDeleted(replies);

            // Compressed contents are decoded first. Only the exact spellings <br> and <BR> become
            // line breaks, and this happens before the HTML is converted to text.
            if (compress) {
                String text = CryptoGraphy.decode(contents);
                text = text.replaceAll("<br>", "\n").replaceAll("<BR>", "\n");
                contact2.setContent(CryptoGraphy.htmlToText(text).trim());
                contact2.setText(CryptoGraphy.htmlToText(text).trim());
            } else {
                String text = contents.replaceAll("<br>", "\n");
                text = text.replaceAll("<BR>", "\n");
                contact2.setContent(CryptoGraphy.htmlToText(text).trim());
                contact2.setText(CryptoGraphy.htmlToText(text).trim());
            }
            contacts.add(contact2);
            ArrayList<Message2> dataSet1 = new ArrayList<>(SessionState.getContacts());
            if (contacts.size() != 0 && dataSet1.size() != 0) {
                // Skip the existing date header when it is for the same day as the new one.
                String sDate = ChatTextHelper.formatDate(contacts.get(contacts.size() - 1).getSendDate());
                // The first existing entry is taken as the top header of the current list.
                String sDate2 = ChatTextHelper.formatDate(dataSet1.get(0).getSendDate());
                if (sDate2.equals(sDate)) {
                    dataSet1.remove(0);
                }
            }
            contacts.addAll(dataSet1);
            SessionState.setContacts(contacts);
        }

        ArrayList<Message2> dataSet3 = new ArrayList<>(SessionState.getFavoriteContacts());
        if (dataSet3.size() > 0) {
            // Every entry with the response key gets the response type as its read count, not just
            // the first. The list is written back even when nothing matched.
            for (int row_pos = 0; row_pos < dataSet3.size(); row_pos++) {
                if (rspMsgKey == dataSet3.get(row_pos).getKey()) {
                    dataSet3.get(row_pos).setReadCount(rspType);
                }
            }
            SessionState.setFavoriteContacts(dataSet3);
        }

        ArrayList<Message2> dataSet4 = new ArrayList<>(SessionState.getRecentContacts());
        if (dataSet4.size() > 0) {
            for (int row_pos = 0; row_pos < dataSet4.size(); row_pos++) {
                if (rspMsgKey == dataSet4.get(row_pos).getKey()) {
                    dataSet4.get(row_pos).setReadCount(rspType);
                }
            }
            SessionState.setRecentContacts(dataSet4);
        }
        // The message list event carries the packet's Tag rather than 1.
        EventBus.a().b(new MessageListChangedEvent(tag));
        EventBus.a().b(new ChatListChangedEvent(1L));
        EventBus.a().b(new RefreshEvent2());
    }

    /**
     * Deletes a batch of messages. Both list copies are taken once before the loop, so each key
     * works on what earlier keys left, and the lists are written back after every key. Only the
     * contact and group lists are updated here.
     */
    private void deleteMessages(JsonReader jsonReceive) {
        int row_pos;
        JsonReader jsonReceive10 = jsonReceive.getArray("Delete");
        ArrayList<Message2> dataSet5 = new ArrayList<>(SessionState.getContacts());
        ArrayList<Message2> dataSet6 = new ArrayList<>(SessionState.getGroupContacts());

        for (row_pos = 0; row_pos < jsonReceive10.arrayLength(); row_pos++) {
            JsonReader jsonItem = jsonReceive10.getArrayObject(row_pos);
            long key1 = jsonItem.getLong("MessageKey");
            // A key whose database delete fails is skipped with no FailEvent, unlike the single
            // delete.
            boolean b = MessengerDatabase.deleteMessage(key1);
            if (b) {
                if (dataSet5.size() > 0) {
                    int row_pos2 = 0;
                    if (row_pos2 < dataSet5.size()) {
                        do {
                            if (key1 == dataSet5.get(row_pos2).getKey()) {
                                break;
                            }
                            row_pos2++;
                        } while (row_pos2 < dataSet5.size());
                    }
                    if (row_pos2 == dataSet5.size() - 1) {
                        int k = row_pos2 - 1;
                        if (k >= 0 && dataSet5.get(k).getUnreadCount() == 1) {
                            // Same order rule as the single delete: remove the higher index first
                            // so k still points at the header.
                            dataSet5.remove(row_pos2);
                            dataSet5.remove(k);
                        } else {
                            dataSet5.remove(row_pos2);
                        }
                    } else {
                        // This is the not-found check; the search leaves row_pos2 at size when the
                        // key is absent.
                        if (row_pos2 != dataSet5.size()) {
                            int k = row_pos2 - 1;
                            int m = row_pos2 + 1;
                            if (k >= 0 && dataSet5.get(k).getUnreadCount() == 1 && dataSet5.get(m).getUnreadCount() == 1) {
                                dataSet5.remove(row_pos2);
                                dataSet5.remove(k);
                            } else {
                                dataSet5.remove(row_pos2);
                            }
                        }
                    }
                    SessionState.setContacts(dataSet5);
                }

                if (dataSet6.size() > 0) {
                    int row_pos2 = 0;
                    if (row_pos2 < dataSet6.size()) {
                        do {
                            if (key1 == dataSet6.get(row_pos2).getKey()) {
                                break;
                            }
                            row_pos2++;
                        } while (row_pos2 < dataSet6.size());
                    }
                    if (row_pos2 == dataSet6.size() - 1) {
                        int k = row_pos2 - 1;
                        if (k >= 0 && dataSet6.get(k).getUnreadCount() == 1) {
                            dataSet6.remove(row_pos2);
                            dataSet6.remove(k);
                        } else {
                            dataSet6.remove(row_pos2);
                        }
                    } else {
                        if (row_pos2 != dataSet6.size()) {
                            int k = row_pos2 - 1;
                            int m = row_pos2 + 1;
                            if (k >= 0 && dataSet6.get(k).getUnreadCount() == 1 && dataSet6.get(m).getUnreadCount() == 1) {
                                dataSet6.remove(row_pos2);
                                dataSet6.remove(k);
                            } else {
                                dataSet6.remove(row_pos2);
                            }
                        }
                    }
                    SessionState.setGroupContacts(dataSet6);
                }
            }
        }

        // The latest file list is refreshed whenever something is pending, with no attachment
        // check. An empty Delete array still reaches here and posts all events.
        if (SessionState.hasPending()) {
            requestFileListLatest();
        }
        EventBus.a().b(new MessageListChangedEvent(1L));
        EventBus.a().b(new MessageClosedEvent());
        EventBus.a().b(new ChatListChangedEvent(1L));
        EventBus.a().b(new RefreshEvent2());
    }

}
