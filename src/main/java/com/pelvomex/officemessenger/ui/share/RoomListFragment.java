/*
 * Shows a searchable list of chat rooms for sharing and passes the tapped room to a ShareCallback.
 * The view hierarchy is inflated once and kept, so later onCreateView calls only reload the first
 * 20 rooms. Event-bus subscribers never touch views; they post message codes through the handler,
 * and handleMessage turns each code into adapter work. setHandler and setCallback must be called
 * before events arrive or a row is tapped, since both are used without null checks.
 */
package com.pelvomex.officemessenger.ui.share;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.google.common.base.Strings;
import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;
import com.pelvomex.officemessenger.projectlib.event.ChatRoomEvent;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.MemberChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomIdEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomListChangedEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.main.chat.ChatRoomListAdapter;

import de.greenrobot.event.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RoomListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Kept after onDestroyView so that onCreateView can return the same hierarchy instead of
     * inflating it again.
     */
    private View rootView = null;

    BaseActivity.UiHandler handler = null;
    private ListView listView = null;
    ChatRoomListAdapter adapter = null;
    private View emptyRoomView = null;
    private View emptySearchView = null;

    AppCompatEditText searchEditText = null;
    /**
     * Current query; an empty value means no filter and selects the no-rooms placeholder over the
     * no-results one.
     */
    String searchText = "";
    AppCompatImageView deleteButton = null;
    boolean loading = false;

    private ShareCallback callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds and wires the views only on the first call; a recreated view reuses the kept
        // hierarchy and only reloads rooms.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_roomlist, container, false);

            searchEditText = (AppCompatEditText) rootView.findViewById(R.id.etSearchText);
            searchEditText.setHint(getString(R.string.Chat_Room_Search_Hint));
            searchEditText.addTextChangedListener(new SearchTextWatcher(this));

            deleteButton = (AppCompatImageView) rootView.findViewById(R.id.ivSearchDelete);
            deleteButton.setOnClickListener(new SearchClearClickListener(this));

            listView = (ListView) rootView.findViewById(R.id.lvRoomList);

            emptyRoomView = rootView.findViewById(R.id.vEmptyRoomList);
            emptySearchView = rootView.findViewById(R.id.vEmptySearch);

            listView.setEmptyView(emptyRoomView);

            // List of ChatRoom
            adapter = new ChatRoomListAdapter(true);
            // 20 is also the smallest count that handleMessage reloads.
            adapter.loadRooms(20L);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(new SearchScrollListener(this));
            updateEmptyView();

        } else {
            adapter.loadRooms(20L);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated; the isRegistered checks stop a reused view
        // from being registered twice.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the row before reporting it, then hands the adapter's item at that position to the
        // callback, which must already be set.
        adapter.setSelectedPosition(position);
        callback.onResult((ChatRoom) adapter.getItem(position));
    }

    private void updateEmptyView() {
        loading = false;
        // Hides both placeholders and lets the ListView show only the one chosen as its empty
        // view: the search one while a query is active, otherwise the no-rooms one.
        emptySearchView.setVisibility(View.GONE);
        emptyRoomView.setVisibility(View.GONE);
        if (!Strings.isNullOrEmpty(searchText)) {
            listView.setEmptyView(emptySearchView);
        } else {
            listView.setEmptyView(emptyRoomView);
        }
    }

    /**
     * setText notifies the attached SearchTextWatcher; the null checks let this run before the
     * view exists.
     */
    public void clearSearch() {
        if (searchEditText != null) {
            searchEditText.setText("");
        }
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    public static RoomListFragment newInstance() {
        return new RoomListFragment();
    }



    @Subscribe
    public void onEventBackgroundThread(DataChangedEvent event) {
        // Each subscriber only posts a code; handleMessage does the work, and handler must have
        // been set through setHandler.
        handler.sendEmptyMessage(101);
    }

    @Subscribe
    public void onEventBackgroundThread(RoomListChangedEvent event) {
        handler.sendEmptyMessage(200);
    }

    @Subscribe
    public void onEventBackgroundThread(RoomIdEvent event) {
        // The room key travels in msg.obj as a boxed Long.
        long roomId = event.getRoomKey();
        Message msg = handler.obtainMessage();
        msg.what = 201;
        msg.obj = roomId;
        handler.sendMessage(msg);
    }

    @Subscribe
    public void onEventBackgroundThread(ChatRoomEvent event) {
        handler.sendEmptyMessage(202);
    }

    @Subscribe
    public void onEventBackgroundThread(MemberChangedEvent event) {

        handler.sendEmptyMessage(203);
    }

    public void handleMessage(Message msg) {
        if (msg.what == 101) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (msg.what == 201) {
            if (adapter != null) {
                // msg.obj was set as a Long by the RoomIdEvent subscriber, so this cast unboxes
                // it.
                long roomId = (long) msg.obj;
                // Reloads at least 20 rooms, or as many as are loaded now, so a list scrolled past
                // the first page keeps its length: 7 rows reload 20, and 45 rows reload 45.
                if (adapter.getCount() < 20) {
                    adapter.loadRooms(20L);
                } else {
                    adapter.loadRooms(adapter.getCount());
                }
            }
        } else if (msg.what == 4) {
            if (adapter != null) {
                updateEmptyView();
                adapter.search(searchText);
            }
        } else if (msg.what == 200) {
            if (adapter != null) {
                if (adapter.getCount() < 20) {
                    adapter.loadRooms(20L);
                } else {
                    adapter.loadRooms(adapter.getCount());
                }
            }
        } else if (msg.what == 202) {
            if (adapter != null) {
                if (adapter.getCount() < 20) {
                    adapter.loadRooms(20L);
                } else {
                    adapter.loadRooms(adapter.getCount());
                }
            }
        } else if (msg.what == 203) {
            if (adapter != null) {
                if (adapter.getCount() < 20) {
                    adapter.loadRooms(20L);
                } else {
                    adapter.loadRooms(adapter.getCount());
                }
            }
        }
    }


    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void setHandler(BaseActivity.UiHandler handler) {
        this.handler = handler;
    }
}
