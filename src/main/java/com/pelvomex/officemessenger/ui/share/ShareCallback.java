/*
 * Receives choices from the share screen: a picked ChatRoom, or the current list of selected
 * strings.
 */
package com.pelvomex.officemessenger.ui.share;

import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;

import java.util.ArrayList;

public interface ShareCallback {
    void onResult(ChatRoom chatRoom);
    void onSelectionChanged(ArrayList<String> selections);
}
