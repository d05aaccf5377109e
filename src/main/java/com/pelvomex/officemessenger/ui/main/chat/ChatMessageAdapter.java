/*
 * Backs the chat list for one room with rows read from MessengerDatabase, followed by locally
 * queued file uploads that have not been stored yet. The list positions index visibleMessages.
 * Every method that changes messages or pendingMessages rebuilds visibleMessages in the same order
 * (stored rows first, then pending rows) and then calls notifyDataSetChanged. getView picks a row
 * class from each message's view type and binds it with the search keyword, the current search
 * match, the member list and the room's group flag. Upload rows (type 15) are kept in viewCache by
 * local id so their progress can be redrawn. Search navigation needs setSearchResults before
 * moveSearchCursor or getCurrentSearchId.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.ui.main.chat.chatview.ChatItemView;
import com.pelvomex.officemessenger.ui.main.chat.chatview.ChatRecvItemView;
import com.pelvomex.officemessenger.ui.main.chat.chatview.ChatSendItemView;
import com.pelvomex.officemessenger.ui.main.chat.chatview.DateItemView;
import com.pelvomex.officemessenger.ui.main.chat.chatview.LastReadItem;
import com.pelvomex.officemessenger.ui.main.chat.chatview.ChatInItem;
import com.pelvomex.officemessenger.ui.main.chat.chatview.OutChatView;
import com.pelvomex.officemessenger.ui.main.chat.chatview.SendLongChatView;
import com.pelvomex.officemessenger.ui.main.chat.chatview.RecvLongChatView;
import com.pelvomex.officemessenger.ui.main.chat.chatview.SentFileViewHolder;
import com.pelvomex.officemessenger.ui.main.chat.chatview.ReceivedFileViewHolder;
import com.pelvomex.officemessenger.ui.main.chat.chatview.SentImageItem;
import com.pelvomex.officemessenger.ui.main.chat.chatview.ReceivedImageItem;
import com.pelvomex.officemessenger.ui.main.chat.chatview.VideoSendItemView;
import com.pelvomex.officemessenger.ui.main.chat.chatview.VideoRecvItemView;
import com.pelvomex.officemessenger.ui.main.chat.chatview.SendingFileViewHolder;
import com.pelvomex.officemessenger.ui.main.chat.chatview.SecretReceiveView;
import com.pelvomex.officemessenger.ui.main.chat.chatview.NoneChatView;

import java.io.File;
import java.util.ArrayList;
import app.util.AppUtils;

class ChatMessageAdapter extends BaseAdapter
{
    /**
     * Only addPendingFile, removePendingMessage and updateUploadProgress take this lock; the load
     * methods rebuild the lists without it.
     */
    private final Object lock = new Object();

    private final Context context;
    private final ChatItemView.ChatItemListener listener;

    /**
     * Exactly what the ListView shows: messages followed by pendingMessages. getCount, getItem and
     * getItemViewType all read it by position.
     */
    private final ArrayList<ChatMessage> visibleMessages = new ArrayList<>();
    /**
     * Upload rows built by addPendingFile with view type 15. They are appended again after every
     * reload, so they stay at the bottom until removePendingMessage drops them.
     */
    private final ArrayList<ChatMessage> pendingMessages = new ArrayList<>();
    /**
     * Views of upload rows, keyed by the message's int local id. getView fills it and
     * removePendingMessage deletes from it.
     */
    private final SparseArray<View> viewCache = new SparseArray<>();

    private long roomId = 0;
    /**
     * Only used for isGroup(), which getView passes to bind as the secret flag.
     */
    private ChatRoom room = null;
    /**
     * Stored rows, oldest first. loadOlderMessages puts earlier pages in front, and
     * getLastMessageId reads the tail.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * Each bound row receives this list. updateMemberReadTime edits entries in place.
     */
    private ArrayList<TransferProgress> members = new ArrayList<>();

    private String keyword = "";
    /**
     * Ids of matching messages. searchIndex points into this list and currentSearchId holds the id
     * at that index.
     */
    private ArrayList<Long> searchHits = new ArrayList<>();
    private int searchIndex = 0;
    private long currentSearchId = 0;

    public ChatMessageAdapter(Context context, ChatItemView.ChatItemListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Resolves the room and its members, prunes chats older than the current user's first chat
     * key, then loads stored chats starting at checkpointKey.
     */
    public void loadMessages(long roomId, long checkpointKey)
    {
        this.roomId = roomId;

        this.room = MessengerDatabase.getRoomInfo(this.roomId);
        // 멤버 정보 가져오기
        this.members = MessengerDatabase.getRoomMembers(this.roomId);

        // Only the first member matching the member key triggers the delete. It runs before
        // loading, so deleted rows never reach the list.
        for (int i = 0; i < this.members.size(); i++)
        {
            TransferProgress member = this.members.get(i);

            if (member.isInMember() && member.getMemberKey() == SessionState.getMemberKey())
            {
                MessengerDatabase.deleteChatsBefore(this.roomId, member.getFirstChatKey());
                break;
            }
        }

        // The list returned here replaces the field outright. Pending uploads are not part of it
        // and are appended separately below.
        this.messages = MessengerDatabase.loadChats(this.roomId, checkpointKey);
        this.visibleMessages.clear();
        this.visibleMessages.addAll(this.messages);
        this.visibleMessages.addAll(this.pendingMessages);
        this.notifyDataSetChanged();
    }

    /**
     * Does the same work as loadMessages but reads from a shifted key. For example, checkpointKey
     * 500 with offset -20 loads from 480.
     */
    public void loadMessagesAround(long roomId, long checkpointKey, long offset)
    {
        this.roomId = roomId;

        this.room = MessengerDatabase.getRoomInfo(this.roomId);
        // 멤버 정보 가져오기
        this.members = MessengerDatabase.getRoomMembers(this.roomId);

        // The prune step must run before loadChats so that rows removed here are never shown.
        for (int i = 0; i < this.members.size(); i++)
        {
            TransferProgress member = this.members.get(i);

            if (member.isInMember() && member.getMemberKey() == SessionState.getMemberKey())
            {
                MessengerDatabase.deleteChatsBefore(this.roomId, member.getFirstChatKey());
                break;
            }
        }

        this.messages = MessengerDatabase.loadChats(this.roomId, checkpointKey + offset);
        this.visibleMessages.clear();
        this.visibleMessages.addAll(this.messages);
        this.visibleMessages.addAll(this.pendingMessages);
        this.notifyDataSetChanged();
    }

    /**
     * Prepends up to count earlier chats. The anchor key comes from row 1, or from row 2 when row
     * 1 has id 0. Row 0 is never used. With two rows or fewer the key is 0.
     */
    public void loadOlderMessages(long count)
    {
        long checkpointKey = 0;
        if (this.visibleMessages.size() > 2)
        {
            checkpointKey = this.visibleMessages.get(1).getId() != 0 ? this.visibleMessages.get(1).getId() : this.visibleMessages.get(2).getId();
        }

        ArrayList<ChatMessage> newMessages = MessengerDatabase.getChatPage(this.roomId, checkpointKey, count);

        // The first current row is read at index 0, so this path needs at least one loaded
        // message.
        if (newMessages.size() != 0)
        {
            ChatMessage newLast = newMessages.get(newMessages.size() - 1);
            String senDate = ChatTextHelper.formatDate(newLast.getSendDate());

            ChatMessage current = this.messages.get(0);
            String currentDate = ChatTextHelper.formatDate(current.getSendDate());
            // When the new page ends on the same formatted date as the current head, that head row
            // is removed. If the new last message and the new head share a sender, the name is
            // hidden on the former and the profile on the latter so they read as one run.
            if (senDate.equals(currentDate))
            {
                this.messages.remove(0);

                if (this.messages.size() > 0)
                {
                    if (newLast.getSenderKey() == this.messages.get(0).getSenderKey())
                    {
                        newMessages.get(newMessages.size() - 1).setShowName(false);
                        this.messages.get(0).setShowProfile(false);
                    }
                }
            }
        }

        // Puts the older page in front of the current rows, keeping the list oldest first.
        newMessages.addAll(this.messages);

        // The contents are copied back into the same list object rather than replacing the field.
        this.messages.clear();
        this.messages.addAll(newMessages);
        this.visibleMessages.clear();
        this.visibleMessages.addAll(this.messages);
        this.visibleMessages.addAll(this.pendingMessages);
        this.notifyDataSetChanged();
    }

    /**
     * Reloads the current roomId without refreshing room or member info and without the prune
     * step.
     */
    public void reloadMessages(long checkpointKey)
    {
        this.messages = MessengerDatabase.loadChats(this.roomId, checkpointKey);
        this.visibleMessages.clear();
        this.visibleMessages.addAll(this.messages);
        this.visibleMessages.addAll(this.pendingMessages);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the newest stored message id, or 0 when nothing is loaded. Pending uploads are never
     * counted.
     */
    public long getLastMessageId()
    {
        if (this.messages != null && this.messages.size() > 0)
        {
            return this.messages.get(this.messages.size() - 1).getId();
        }

        return 0;
    }

    /**
     * Sets the last-read key on the first in-room member whose key matches. This changes memory
     * only and does not notify the list.
     */
    public void updateMemberReadTime(long roomKey, long employeeKey, long lastReadTime)
    {
        for (int i = 0; i < this.members.size(); i++)
        {
            TransferProgress member = this.members.get(i);

            if (member.isInMember() && member.getMemberKey() == employeeKey)
            {
                member.setLastChatKey(lastReadTime);
                break;
            }
        }
    }

    /**
     * Keeps a reference to the given list and resets the cursor to its first hit. With no hits,
     * currentSearchId becomes 0.
     */
    public void setSearchResults(String keyword, ArrayList<Long> searchHits)
    {
        this.searchIndex = 0;
        this.keyword = keyword;
        this.searchHits = searchHits;

        if (this.searchHits.size() > 0)
        {
            this.currentSearchId = this.searchHits.get(this.searchIndex);
        }
        else
        {
            this.currentSearchId = 0;
        }

        this.notifyDataSetChanged();
    }

    /**
     * Steps the cursor without wrapping. For example, with 3 hits at index 2, next returns false
     * and nothing changes. The list is not refreshed here.
     */
    public boolean moveSearchCursor(boolean next)
    {
        if (next)
        {
            if (this.searchIndex < this.searchHits.size() - 1)
            {
                this.searchIndex ++;
                this.currentSearchId = this.searchHits.get(this.searchIndex);
                return true;
            }
        }
        else
        {
            if (this.searchIndex > 0)
            {
                this.searchIndex --;
                this.currentSearchId = this.searchHits.get(this.searchIndex);
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the hit list directly, so it depends on setSearchResults having supplied at least one
     * hit.
     */
    public long getCurrentSearchId()
    {
        return this.searchHits.get(this.searchIndex);
    }

    @Override
    public int getViewTypeCount()
    {
        // Must cover every value getItemViewType returns. The switch in getView handles 0 through
        // 16.
        return 17;
    }

    @Override
    public int getItemViewType(int position)
    {
        ChatMessage message = this.visibleMessages.get(position);
        return message.getViewType();
    }

    @Override
    public int getCount()
    {
        return this.visibleMessages.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.visibleMessages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * A new row object is created only when no recycled view is given. Recycled views carry their
     * ChatItemView in the tag. Every call rebinds, so a recycled row always shows the current
     * message.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ChatItemView itemView = null;

        if (v == null)
        {
            switch (getItemViewType(position))
            {
                case 0:
                    itemView = new DateItemView();
                    break;

                case 1:
                    itemView = new LastReadItem();
                    break;

                case 2:
                    itemView = new ChatInItem();
                    break;

                // Types 3 and 4 both use OutChatView. Any type outside 0 to 16 falls to
                // NoneChatView.
                case 3:
                    itemView = new OutChatView();
                    break;

                case 4:
                    itemView = new OutChatView();
                    break;

                case 5:
                    itemView = new ChatSendItemView(this.context, this.listener);
                    break;

                case 6:
                    itemView = new ChatRecvItemView(this.context, this.listener);
                    break;

                case 7:
                    itemView = new SendLongChatView(this.context, this.listener);
                    break;

                case 8:
                    itemView = new RecvLongChatView(this.context, this.listener);
                    break;

                case 9:
                    itemView = new SentFileViewHolder(this.listener);
                    break;

                case 10:
                    itemView = new ReceivedFileViewHolder(this.listener);
                    break;

                case 11:
                    itemView = new SentImageItem(this.listener);
                    break;

                case 12:
                    itemView = new ReceivedImageItem(this.listener);
                    break;

                case 13:
                    itemView = new VideoSendItemView(this.listener);
                    break;

                case 14:
                    itemView = new VideoRecvItemView(this.listener);
                    break;

                case 15:
                    itemView = new SendingFileViewHolder(this.listener);
                    break;

                case 16:
                    itemView = new SecretReceiveView();
                    break;

                default:
                    itemView = new NoneChatView();
                    break;
            }

            v = itemView.getView();
            // The tag is how a recycled convertView gets its row object back on later calls.
            v.setTag(itemView);
        }
        else
        {
            itemView = (ChatItemView) v.getTag();
        }

        ChatMessage message = (ChatMessage) getItem(position);

        String keyword = this.keyword;
        // Only the row whose id equals the cursor's id is bound as the current match.
        boolean isCurrentMatch = message.getId() == this.currentSearchId;
        ArrayList<TransferProgress> members = this.members;
        // A null room (before any load) binds as non-group.
        boolean secret = this.room != null ? this.room.isGroup() : false;

        itemView.bind(message, keyword, isCurrentMatch, members, secret);

        System.out.println(message.toString() + "@@@@@@@@@@@");

        // 전송 중인 파일 뷰는 진행률 갱신을 위해 보관
        if (getItemViewType(position) == 15)
        {
            // Cached by the int local id, and removePendingMessage deletes with its key cast to int, so
            // both sides agree.
            this.viewCache.put(message.getLocalId(), v);
        }

        return v;
    }

    /**
     * Returns the live cache, not a copy.
     */
    public SparseArray<View> getViewCache()
    {
        return this.viewCache;
    }

    /**
     * Appends an upload row for filePath under local id index. The size comes from File.length,
     * which is 0 for a missing file. Progress starts at 0.
     */
    public void addPendingFile(int index, String filePath)
    {
        synchronized (this.lock)
        {
            FileView file = new FileView();
            file.setFile(true);
            file.setFilePath(filePath);
            file.setFileName(AppUtils.getFileName(filePath));
            file.setExtension(AppUtils.getFileExtension(filePath));
            file.setFileSize(new File(filePath).length());
            file.setPercent(0);

            ChatMessage newMessage = new ChatMessage();
            newMessage.setLocalId(index);
            newMessage.setViewType(15);
            newMessage.setFile(file);
            this.pendingMessages.add(newMessage);

            this.visibleMessages.clear();
            this.visibleMessages.addAll(this.messages);
            this.visibleMessages.addAll(this.pendingMessages);

            SessionState.setInitialized(false);
        }

        // Notifies outside the lock, after the lists are consistent.
        this.notifyDataSetChanged();
    }

    /**
     * Drops the first pending row with this local id. The visible list is rebuilt even when no row
     * matched.
     */
    public void removePendingMessage(long key)
    {
        synchronized (this.lock)
        {
            for (int i = 0; i < this.pendingMessages.size(); i++)
            {
                if (this.pendingMessages.get(i).getLocalId() == key)
                {
                    // visibleMessages is rebuilt below so the row disappears right away.
                    this.pendingMessages.remove(i);
                    this.viewCache.delete((int)key);
                    break;
                }
            }

            this.visibleMessages.clear();
            this.visibleMessages.addAll(this.messages);
            this.visibleMessages.addAll(this.pendingMessages);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Sets the percent on the first matching pending file. This changes the model only and issues
     * no notify.
     */
    public void updateUploadProgress(long key, int percent)
    {
        synchronized (this.lock)
        {
            for (int i = 0; i < this.pendingMessages.size(); i++)
            {
                ChatMessage pendingMessage = this.pendingMessages.get(i);

                if (pendingMessage.getLocalId() == key)
                {
                    pendingMessage.getFile().setPercent(percent);
                    break;
                }
            }
        }
    }
}
