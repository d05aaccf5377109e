/*
 * Shows the receive and send message boxes in one list, switching between them with two buttons
 * and narrowing them by search text and by a filter held as the sort icon's tag. Event-bus
 * callbacks and clicks do not rebuild the list themselves: they post numbered codes to a handler
 * on the main looper. That handler reloads the MessageListAdapter from SessionState lists (300,
 * 7), asks the bound SocketService for messages (4), clears the search box (302) or updates the
 * empty view (303). The service is bound from onCreateView and onViewCreated and unbound in
 * onDestroyView, and each server request here first checks that the chat connection is up.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.BookmarkChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.ReserveListChangedEvent;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.socket.SocketService;
import com.pelvomex.officemessenger.solution.R;
import app.draft.FilterOption;
import app.draft.MessageFilter;
import app.draft.NamedCount;
import app.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class MessageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, MessageItemView.OnItemActionListener {
    private View rootView = null;
    SocketService socketService = null;
    /**
     * A single connection object, so unbindService releases the same binding that bindService
     * made.
     */
    private final ServiceConnection serviceConnection = new SocketServiceConnection(this);
    MessageListAdapter messageAdapter = null;
    AppCompatEditText searchEditText = null;
    /**
     * Mirrors the search box. An empty value together with the All filter means the unfiltered
     * lists are shown and requested.
     */
    String searchText = "";
    AppCompatImageView searchDeleteButton = null;
    AppCompatButton receiveButton = null;
    private AppCompatButton sendButton = null;
    AppCompatImageView emptyIcon = null;
    AppCompatTextView emptyText = null;
    private AppCompatImageView sortIcon = null;
    /**
     * Guards bindSocketService and unbindSocketService; it is cleared here only when unbinding.
     */
    boolean bound = false;
    /**
     * Set back to false after each reload and tab switch.
     */
    boolean refreshing = false;
    ListView messageList = null;

    /**
     * Bound to the main looper, so codes sent from background event callbacks are handled on the
     * UI thread.
     */
    final MessageHandler handler = new MessageHandler(Looper.getMainLooper());

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMessageReceive:
                // Muted only while the receive box is on screen: the pager builds this tab off
                // screen too, and the set-up click in onCreateView must not mute the other tabs.
                NotificationHelper.setMessageMuted(getUserVisibleHint());
                receiveButton.setSelected(true);
                sendButton.setSelected(false);
                // Switching tabs resets the filter to All and clears the search text, so the first
                // reload shows the tab's unfiltered list.
                setSortType(MessageFilter.All);
                searchText = "";
                searchEditText.setText(searchText);
                searchEditText.setHint(getString(R.string.Message_Search_Hint_Receive));
                requestRefresh();
                // In the receive tab the adapter shows the SessionState favorite-contacts list, in
                // receive mode.
                messageAdapter.showSentItems();
                messageAdapter.notifyDataSetChanged();
                messageList.setSelection(0);
                refreshing = false;
                TextUtil.hideKeyboard(getActivity());
                break;
            case R.id.btnMessageSend:
                NotificationHelper.setMessageMuted(false);
                receiveButton.setSelected(false);
                sendButton.setSelected(true);
                setSortType(MessageFilter.All);
                searchText = "";
                searchEditText.setText(searchText);
                searchEditText.setHint(getString(R.string.Message_Search_Hint_Send));
                requestRefresh();
                // The sent list is fetched from the server only when it is empty, not yet loaded
                // and the service is connected. The adapter reloads either way.
                if (SessionState.getContacts().size() == 0 && !SessionState.isLoggedIn()) {
                    if (socketService != null && socketService.isChatConnected())
                        socketService.requestSentMessages();
                }
                // In the send tab the adapter rebuilds the reserve title, the reserved rows and
                // the contacts list.
                messageAdapter.reloadReserveAndReceived();
                messageAdapter.notifyDataSetChanged();
                messageList.setSelection(0);
                refreshing = false;
                TextUtil.hideKeyboard(getActivity());
                break;
            case R.id.fl_searchview_sort:
                ArrayList<NamedCount> sortList = new ArrayList<>();
                sortList.add(new NamedCount(getResources().getString(R.string.searchview_sort_all), R.drawable.mes_ic_filter_all));
                // The unread entry exists only in the receive tab, so positions after 0 differ
                // between tabs. Bookmark is 2 in the receive list and 1 in the send list, and
                // SortSelectListener gets the positions of the list built here.
                if (receiveButton.isSelected()) {
                    sortList.add(new NamedCount(getResources().getString(R.string.searchview_sort_unread), R.drawable.mes_ic_filter_new));
                }
                sortList.add(new NamedCount(getResources().getString(R.string.searchview_sort_bookmark), R.drawable.mes_ic_filter_bookmark));
                sortList.add(new NamedCount(getResources().getString(R.string.searchview_sort_file), R.drawable.mes_ic_filter_attach));
                sortList.add(new NamedCount(getResources().getString(R.string.searchview_sort_important), R.drawable.mes_ic_filter_important));

                AlertDialogs.showListChoice(new SortSelectListener(this), getActivity(), sortList);
                break;
        }
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is built once and kept. A later call only reloads the adapter for whichever tab
        // is selected.
        if (rootView == null || messageAdapter == null) {
            rootView = inflater.inflate(R.layout.fragment_message, container, false);

            bindSocketService();

            searchEditText = rootView.findViewById(R.id.etSearchText);
            searchEditText.setText("");
            searchEditText.addTextChangedListener(new SearchTextWatcher(this));

            searchDeleteButton = rootView.findViewById(R.id.ivSearchDelete);
            searchDeleteButton.setOnClickListener(new ClearTextClickListener(this));

            receiveButton = rootView.findViewById(R.id.btnMessageReceive);
            receiveButton.setOnClickListener(this);
            sendButton = rootView.findViewById(R.id.btnMessageSend);
            sendButton.setOnClickListener(this);

            rootView.findViewById(R.id.fl_searchview_sort).setOnClickListener(this);
            rootView.findViewById(R.id.fl_searchview_sort).setVisibility(View.VISIBLE);

            messageList = rootView.findViewById(R.id.lvMessageList);
            View emptyView = rootView.findViewById(R.id.vEmptyMessageSend);
            messageList.setEmptyView(emptyView);
            emptyIcon = rootView.findViewById(R.id.iv_empty);
            emptyText = rootView.findViewById(R.id.tv_empty);
            sortIcon = rootView.findViewById(R.id.iv_searchview_sort);
            // The tag must hold a MessageFilter before any getSortType call, because getSortType
            // casts it.
            sortIcon.setTag(MessageFilter.All);

            messageAdapter = new MessageListAdapter(this);
            messageList.setAdapter(messageAdapter);
            messageList.setOnItemClickListener(this);
            messageList.setOnScrollListener(new LoadMoreScrollListener(this));

            // Starts in the receive tab by running the same click path a user tap would.
            receiveButton.performClick();

        } else {
            // With neither button selected, nothing reloads; with the receive button selected, or
            // with no receive button, the receive list is shown.
            if(receiveButton != null && !receiveButton.isSelected()){
                if(sendButton.isSelected()){
                    messageAdapter.reloadReserveAndReceived();
                }
            }else {
                messageAdapter.showSentItems();
            }
            // The adapter refresh runs 10 ms later on the main looper rather than in this call.
            new Handler(Looper.getMainLooper()).postDelayed(new NotifyAdapterRunnable(this), 10);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // 서비스와 연결을 해제한다.
        unbindSocketService();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Subscribe
    public void onEventBackgroundThread(final MessageListChangedEvent event) {

        // A positive request id reloads the list, 0 sends code 6 and -1 reloads and then refreshes
        // the empty view. Other negative ids send nothing.
        if (event.getRequestId() > 0) {
            handler.sendEmptyMessage(300);
        } else if (event.getRequestId() == 0) {
            handler.sendEmptyMessage(6);
        } else if (event.getRequestId() == -1) {
            handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        // Registration is guarded because the view can be created again while this fragment stays
        // registered. onDestroyView unregisters it the same way.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        bindSocketService();
        if (view != null) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Shared instance handed out by getInstance and cleared in onDestroy only when it is this
     * fragment.
     */
    private static MessageFragment instance = null;

    public static MessageFragment getInstance() {
        if (instance == null) {
            instance = new MessageFragment();
        }

        return instance;
    }

    /**
     * bindService is skipped while bound is true, and when the fragment has no activity.
     * Exceptions from the call are printed, not thrown.
     */
    private void bindSocketService() {
        if (!isSocketBound()) {
            try {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SocketService.class);
                    getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isSocketBound() {
        return bound;
    }

    /**
     * Code 303 makes an EmptyViewUpdater run on the activity's UI thread; without an activity it
     * is dropped.
     */
    final void requestRefresh() {
        refreshing = false;
        handler.sendEmptyMessage(303);
    }

    private void unbindSocketService() {
        if (isSocketBound()) {
            try {
                if (getActivity() != null) {
                    getActivity().unbindService(serviceConnection);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when there is no activity to unbind from, so a later bindSocketService
            // call binds again.
            bound = false;
        }
    }

    class MessageHandler extends Handler {

        final MessageFragment fragment = MessageFragment.this;

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            LogUtils.logDebug("handleMessage : " + message.what);
            switch (message.what) {
                // Codes 300 and 7 rebuild the list the same way; 7 also queues 303, so the empty
                // view follows the new list.
                case 303:           // 갱신요청
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new EmptyViewUpdater(handler));
                    }
                    break;
                case 7:
                    // With no search and the All filter, the tab's full list is loaded. Otherwise
                    // showReceiveItems picks the tab's filtered list from the receive button's
                    // state.
                    if (searchText.length() == 0 && getSortType() == MessageFilter.All) {
                        if (receiveButton.isSelected()) {
                            messageAdapter.showSentItems();
                        } else {
                            messageAdapter.reloadReserveAndReceived();
                        }
                    } else {
                        messageAdapter.showReceiveItems(receiveButton.isSelected());
                    }
                    messageAdapter.notifyDataSetChanged();
                    refreshing = false;
                    requestRefresh();
                    break;
                case 300:
                    if (searchText.length() == 0 && getSortType() == MessageFilter.All) {
                        if (receiveButton.isSelected()) {
                            messageAdapter.showSentItems();
                        } else {
                            messageAdapter.reloadReserveAndReceived();
                        }
                    } else {
                        messageAdapter.showReceiveItems(receiveButton.isSelected());
                    }
                    messageAdapter.notifyDataSetChanged();
                    refreshing = false;
                    break;
                case 302:
                    searchEditText.setText("");
                    break;
                // Asks the server for the selected tab's messages: the plain first page when
                // unfiltered, or a search built from the filter, 0 and the search text. The list
                // moves to the top and the empty view is refreshed right away, before any answer
                // arrives.
                case 4:
                    if (socketService == null) return;
                    if (!socketService.isChatConnected()) return;

                    if (receiveButton.isSelected()) {
                        if (MessageFilter.All.equals(getSortType()) && TextUtils.isEmpty(searchText)) {
                            socketService.requestReceivedMessages(0, "Low");
                        } else {
                            FilterOption filterOption = new FilterOption(getSortType(), 0, searchText);
                            socketService.searchReceivedMessages(filterOption);
                        }
                    } else {
                        if (MessageFilter.All.equals(getSortType()) && TextUtils.isEmpty(searchText)) {
                            socketService.requestSentMessages(0, "Low");
                        } else {
                            FilterOption filterOption = new FilterOption(getSortType(), 0, searchText);
                            socketService.searchSentMessages(filterOption);
                        }
                    }
                    messageList.setSelection(0);
                    requestRefresh();
                    break;
            }
        }
    }

    /**
     * The current filter lives only in the sort icon's tag, set by setSortType.
     */
    final MessageFilter getSortType() {
        return (MessageFilter) sortIcon.getTag();
    }

    /**
     * Returns true when the view was never built or the receive tab is selected, and false in the
     * send tab. Each call also clears refreshing.
     */
    public boolean handleBackPressed() {
        if (receiveButton == null) return true;
        if (SessionState.isNewMessage()) {
            setSortType(MessageFilter.All);
            searchEditText.setText("");
            searchText = "";
            // Codes run in order: 302 clears the box, then 300 reloads. searchText is already
            // empty, so the reload takes the unfiltered branch.
            handler.sendEmptyMessage(302);
            handler.sendEmptyMessage(300);
            SessionState.setNewMessage(false);
        }
        refreshing = false;
        return receiveButton.isSelected();
    }

    /**
     * Sets the icon for the filter and always stores the filter as the tag, even for a value no
     * case matches.
     */
    final void setSortType(MessageFilter filter) {
        switch (filter) {
            case Unread:
                sortIcon.setImageResource(R.drawable.mes_ic_filter_new);
                break;
            case Bookmark:
                sortIcon.setImageResource(R.drawable.mes_ic_filter_bookmark);
                break;
            case File:
                sortIcon.setImageResource(R.drawable.mes_ic_filter_attach);
                break;
            case Important:
                sortIcon.setImageResource(R.drawable.mes_ic_filter_important);
                break;
            case All:
                sortIcon.setImageResource(R.drawable.mes_ic_filter_all);
                break;
            default:
                break;
        }
        sortIcon.setTag(filter);
    }

    @Subscribe
    public void onEventBackgroundThread(final BookmarkChangedEvent event) {

        // Picks the received lists when the flag is true and the sent lists otherwise. In each of
        // the full and filtered lists, only the first entry whose key equals event.getMessageKey() gets
        // event.isChecked() as its bookmark. Both lists are written back before code 300 reloads the view.
        if (event.isReceived()) {
            ArrayList<MessageItem> receivedMessages = SessionState.getFavoriteContacts();

            for (int i = 0; i < receivedMessages.size(); i++) {
                if (receivedMessages.get(i).getKey() == event.getMessageKey()) {
                    receivedMessages.get(i).setBookmarked(event.isChecked());
                    break;
                }
            }
            SessionState.setFavoriteContacts(receivedMessages);

            ArrayList<MessageItem> filtered = SessionState.getRecentContacts();

            for (int i = 0; i < filtered.size(); i++) {
                if (filtered.get(i).getKey() == event.getMessageKey()) {
                    filtered.get(i).setBookmarked(event.isChecked());
                    break;
                }
            }
            SessionState.setRecentContacts(filtered);
        } else {
            ArrayList<MessageItem> sentMessages = SessionState.getContacts();

            for (int i = 0; i < sentMessages.size(); i++) {
                if (sentMessages.get(i).getKey() == event.getMessageKey()) {
                    sentMessages.get(i).setBookmarked(event.isChecked());
                    break;
                }
            }
            SessionState.setContacts(sentMessages);

            ArrayList<MessageItem> filtered = SessionState.getGroupContacts();
            for (int i = 0; i < filtered.size(); i++) {
                if (filtered.get(i).getKey() == event.getMessageKey()) {
                    filtered.get(i).setBookmarked(event.isChecked());
                    break;
                }
            }
            SessionState.setGroupContacts(filtered);
        }
        handler.sendEmptyMessage(300);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Action 0 opens the message view with its key, the tab, the search text and its bookmark and
     * reserve flags. Action 2 asks the server to flip the bookmark in the current tab. Action 3
     * opens or closes the reserve rows.
     */
    @Override
    public void onItemAction(int actionId, MessageItem message) {
        if (actionId == 0) {
            Intent intent = new Intent(getActivity(), ActivityMessageView.class);
            intent.putExtra("MessageKey", message.getKey());
            intent.putExtra("Receive", receiveButton.isSelected());
            intent.putExtra("SearchText", searchText);
            intent.putExtra("BookMark", message.isBookmarked());
            intent.putExtra("Reserve", message.isReserved());
            startActivity(intent);
        } else if (actionId == 2) {
            if (socketService == null) return;
            if (!socketService.isChatConnected()) return;

            if (receiveButton.isSelected()) {
                // Sends the opposite of the message's current bookmark flag; nothing changes
                // locally here.
                socketService.setReceivedMessageBookmark(message.getKey(), !message.isBookmarked());
            } else {
                socketService.setSentMessageBookmark(message.getKey(), !message.isBookmarked());
            }
        } else if (actionId == 3) {
            // When expanded, reserve mode is turned on but the list is not rebuilt here: it waits
            // for reserved messages from the server. When collapsed, the list is rebuilt at once
            // without them.
            if (message.isExpanded()) {
                messageAdapter.setReserveMode(true);
                if (socketService == null) return;
                if (!socketService.isChatConnected()) return;
                socketService.requestReservedMessages();
            } else {
                messageAdapter.setReserveMode(false);
                messageAdapter.reloadReserveAndReceived();
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onEventBackgroundThread(final ReserveListChangedEvent event) {
        // The list read here is the one reloadReserveAndReceived shows as reserved rows in reserve
        // mode.
        ArrayList<MessageItem> reservedMessages = SessionState.getOnlineContacts();
        // With no reserved messages there is no last key, so nothing is requested or reloaded.
        if (reservedMessages.size() == 0) return;

        long lastKey = reservedMessages.get(reservedMessages.size() - 1).getKey();
        if (lastKey == 0) lastKey = reservedMessages.get(reservedMessages.size() - 1).getKey();
        // If the event's last key is past the local last one, the next page after the local key is
        // requested. For example, a local 120 and an event 150 request from 120. Otherwise the
        // list is reloaded with code 300.
        if (event.getLastKey() > lastKey) {
            if (socketService == null) return;
            if (!socketService.isChatConnected()) return;

            socketService.requestReservedMessagePage(lastKey, "Low");
        } else {
            handler.sendEmptyMessage(300);
        }
    }
}
