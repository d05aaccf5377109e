/*
 * Handles the positive button of the leave-room confirmation by sending SocketService the
 * "Intent_Chat_Room_Menu_Out" action together with the room key.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelvomex.officemessenger.socket.SocketService;

class LeaveRoomClickListener implements DialogInterface.OnClickListener {
    final ChatRoomListFragment fragment;

    LeaveRoomClickListener(ChatRoomListFragment chatRoomListFragment) {
        this.fragment = chatRoomListFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(fragment.getActivity(), SocketService.class);
        intent.setAction("Intent_Chat_Room_Menu_Out");
        // The room is read when the button is pressed, so it is whichever room the last click or
        // long click stored in selectedRoom.
        intent.putExtra("Intent_Chat_Room_Menu_RoomKey", fragment.selectedRoom.getRoomKey());
        fragment.getActivity().startService(intent);
    }
}
