/*
 * Forwards a click on a grid cell to the grid adapter's listener, passing the emoticon captured
 * when the cell was bound.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonData;

class EmoticonItemClickListener implements View.OnClickListener {
    final EmoticonGridAdapter adapter;
    final EmoticonData emoticon;

    EmoticonItemClickListener(EmoticonGridAdapter adapter, EmoticonData emoticon) {
        this.adapter = adapter;
        this.emoticon = emoticon;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onResult(emoticon);
    }
}
