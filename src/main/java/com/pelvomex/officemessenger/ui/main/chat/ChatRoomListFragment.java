/*
 * Shows the chat rooms as a searchable list that loads more rooms as the user scrolls. Event-bus
 * callbacks only post message codes to RoomListHandler on the main looper. The handler reloads the
 * rooms and redraws them, or for code 4 runs the delayed search. A click opens the room's chat. A
 * long click shows a menu whose chosen label returns through onConfirm, which opens settings or
 * sends alarm or leave requests to SocketService. The helper classes in this package read and
 * write the package-private adapter, search fields, selectedRoom, endReached and handler directly.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.util.LogUtils;

import com.google.common.base.Strings;
import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;
import com.pelvomex.officemessenger.projectlib.event.ChatRoomEvent;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.MemberChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomIdEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomListChangedEvent;
import com.pelvomex.officemessenger.socket.SocketService;
import com.pelvomex.officemessenger.solution.R;

import org.greenrobot.eventbus.Subscribe;

public class ChatRoomListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AlertDialogs.StringCallback {
    /**
     * Single shared fragment handed out by getInstance and cleared in onDestroy.
     */
    private static ChatRoomListFragment instance = null;
    private View rootView = null;
    private ListView roomList = null;
    /**
     * Package-private because RoomListRefreshRunnable and RoomListScrollListener use it directly.
     * It stays null until the first onCreateView, which is why every handler case checks it.
     */
    ChatRoomListAdapter adapter = null;
    private View emptyRoomView = null;
    private View emptySearchView = null;
    AppCompatEditText searchEdit = null;
    String searchText = "";
    AppCompatImageView searchClearButton = null;
    /**
     * Set by each click and long click, and read later by onConfirm and LeaveRoomClickListener, so
     * those always act on the last room touched.
     */
    ChatRoom selectedRoom = null;
    private String selectedRoomName = "";
    /**
     * Set to true by RoomListScrollListener when loading more rooms adds none, which stops further
     * page loads. It is reset in onViewCreated and updateEmptyView.
     */
    boolean endReached = false;

    public ChatRoomListFragment() {
        // Registering here lets events arrive before any view exists. onViewCreated registers
        // again because onDestroyView unregisters.
        if(!de.greenrobot.event.EventBus.getDefault().isRegistered(this)){
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
    }

    class RoomListHandler extends Handler {

        RoomListHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.logDebug("handleMessage : " + msg.what);
            switch (msg.what){
                // Reloads at least 20 rooms, or as many as are already shown, so paging depth
                // survives a refresh. For example, with 45 rooms loaded it calls loadRooms(45);
                // with 7 it calls loadRooms(20). Cases 201, 202 and 203 do the same.
                case 200: {
                    if(adapter != null) {
                        if(adapter.getCount() < 20) {
                            adapter.loadRooms(20L);
                        } else {
                            adapter.loadRooms((long) adapter.getCount());
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                // Only redraws the rows from the data the adapter already holds, without
                // reloading.
                case 101: {
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 201: {
                    if(adapter != null) {
                        long roomKey = (long) msg.obj;
                        if( adapter.getCount() < 20) {
                            adapter.loadRooms(20L);
                        }
                        else {
                            adapter.loadRooms((long) adapter.getCount());
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 202: {
                    if(adapter != null) {
                        if( adapter.getCount() < 20) {
                            adapter.loadRooms(20L);
                        }
                        else {
                            adapter.loadRooms((long) adapter.getCount());
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 203: {
                    if(adapter != null) {
                        if( adapter.getCount() < 20) {
                            adapter.loadRooms(20L);
                        }
                        else {
                            adapter.loadRooms((long) adapter.getCount());
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                // delayed search after the search text changed
                case 4: {
                    if(adapter != null) {
                        // Runs before filtering so endReached is cleared and the list's empty view
                        // matches whether a search is active.
                        updateEmptyView();
                        adapter.search(searchText);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the same instance gets its view recreated, it keeps the old root and adapter, cuts
        // the list back to 20 rooms, and posts a redraw 10 ms later through
        // RoomListRefreshRunnable.
        if(rootView != null && adapter != null) {
            adapter.loadRooms(20L);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new RoomListRefreshRunnable(this), 10);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_roomlist, container, false);

        searchEdit = ((AppCompatEditText) rootView.findViewById(R.id.etSearchText));
        searchEdit.setHint(getString(R.string.Chat_Room_Search_Hint));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchClearButton = rootView.findViewById(R.id.ivSearchDelete);
        searchClearButton.setOnClickListener(new SearchClearClickListener(this));
        roomList = ((ListView) rootView.findViewById(R.id.lvRoomList));
        emptyRoomView = rootView.findViewById(R.id.vEmptyRoomList);
        emptySearchView = rootView.findViewById(R.id.vEmptySearch);

        // Default empty view; updateEmptyView swaps it for the search one while search text is
        // present.
        roomList.setEmptyView(emptyRoomView);

        adapter = new ChatRoomListAdapter(false);
        adapter.loadRooms(20L);

        roomList.setAdapter(adapter);
        roomList.setOnItemClickListener(this);
        roomList.setOnItemLongClickListener(this);
        roomList.setOnScrollListener(new RoomListScrollListener(this));

        updateEmptyView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the view so events stop driving a list that is no longer shown.
        // onViewCreated registers again.
        if(de.greenrobot.event.EventBus.getDefault().isRegistered(this)){
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points to this fragment, so an older destroyed
        // instance cannot clear a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Subscribe
    public void onEventBackgroundThread(ChatRoomEvent chatRoomEvent) {
        handler.sendEmptyMessage(200);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedRoom = (ChatRoom) adapterView.getItemAtPosition(i);

        Intent intent = new Intent(getActivity(), ActivityChat.class);
        intent.putExtra("RoomKey", selectedRoom.getRoomKey());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedRoom = (ChatRoom) adapterView.getItemAtPosition(i);
        // The title is kept so onConfirm can pass it to the settings screen as the room name hint.
        selectedRoomName = adapter.getRoomTitle(selectedRoom);

        // Offers three labels, and the middle one depends on the room's current alarm state. The
        // label the user picks comes back as the string given to onConfirm.
        AlertDialogs.showSequenceChoice(this,
                getActivity(),
                new CharSequence[]{
                        getString(R.string.Chat_Room_Menu_Setting),
                        selectedRoom.isAlarmOn() ? getString(R.string.Chat_Room_Menu_AlarmOff) : getString(R.string.Chat_Room_Menu_AlarmOn),
                        getString(R.string.Chat_Room_Menu_Out)});
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if(!de.greenrobot.event.EventBus.getDefault().isRegistered(this)){
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
        endReached = false;
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Field initializers run before the constructor body, so the handler exists by the time the
     * constructor registers for events. Using the main looper makes handleMessage run on the UI
     * thread.
     */
    final RoomListHandler handler = new RoomListHandler(Looper.getMainLooper());

    public static ChatRoomListFragment getInstance() {
        if (instance == null) {
            instance = new ChatRoomListFragment();
        }
        return instance;
    }

    private void updateEmptyView(){

        // Both views are hidden first and then one is handed to setEmptyView, which lets the
        // ListView show it only when the list is empty.
        endReached = false;
        emptySearchView.setVisibility(View.GONE);
        emptyRoomView.setVisibility(View.GONE);

        if (!Strings.isNullOrEmpty(searchText)) {
            roomList.setEmptyView(emptySearchView);
        }
        else {
            roomList.setEmptyView(emptyRoomView);
        }

    }
    @Subscribe
    public void onEventBackgroundThread(DataChangedEvent dataChangedEvent) {
        handler.sendEmptyMessage(101);
    }

    @Subscribe
    public void onEventBackgroundThread(RoomListChangedEvent roomListChangedEvent) {
        handler.sendEmptyMessage(202);
    }

    @Override
    public void onConfirm(String selectedValue) {
        // Matches the chosen label against the menu strings. The labels are distinct, so at most
        // one branch runs.
        if (getString(R.string.Chat_Room_Menu_Setting).equals(selectedValue)) {
            Intent intent = new Intent(getActivity(), ActivityRoomInfoSetting.class);
            intent.putExtra("RoomKey", selectedRoom.getRoomKey());
            intent.putExtra("RoomNameHint", selectedRoomName);
            startActivity(intent);
        }

        if (getString(R.string.Chat_Room_Menu_AlarmOff).equals(selectedValue) || getString(R.string.Chat_Room_Menu_AlarmOn).equals(selectedValue)) {
            Intent intent = new Intent(getActivity(), SocketService.class);
            intent.setAction("Intent_Chat_Room_Menu_Alarm");
            intent.putExtra("Intent_Chat_Room_Menu_RoomKey", selectedRoom.getRoomKey());
            // Sends the opposite of the current alarm state, so the service is asked to toggle it.
            intent.putExtra("Intent_Chat_Room_Menu_Alarm", !selectedRoom.isAlarmOn());
            getActivity().startService(intent);
        }

        else if (getString(R.string.Chat_Room_Menu_Out).equals(selectedValue)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setView(R.layout.dialog_custom);
            dialog.setMessage(getString(R.string.Chat_Menu_Out_Message));
            dialog.setNegativeButton(R.string.FileList_Download_Close, null);
            dialog.setPositiveButton(R.string.Chat_Room_Menu_Out, new LeaveRoomClickListener(this));
            dialog.show();
        }
    }

    @Subscribe
    public void onEventBackgroundThread(MemberChangedEvent memberChangedEvent) {
        handler.sendEmptyMessage(203);
    }

    @Subscribe
    public void onEventBackgroundThread(RoomIdEvent roomIdEvent) {
        // Message 201 carries the room key as a boxed Long in obj.
        long roomId = roomIdEvent.getRoomKey();
        Message msg = handler.obtainMessage();
        msg.what = 201;
        msg.obj = roomId;
        handler.sendMessage(msg);
    }
}
