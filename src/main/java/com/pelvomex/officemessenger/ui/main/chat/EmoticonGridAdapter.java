/*
 * Supplies one page of emoticons to a grid. Each cell shows the emoticon's drawable resource, and
 * a click reports that emoticon to the listener through EmoticonItemClickListener.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonData;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;

public class EmoticonGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<EmoticonData> emoticons;
    private final int tabIndex;
    /**
     * Package-private because EmoticonItemClickListener calls it directly.
     */
    final OnEmoticonSelectedListener listener;

    public interface OnEmoticonSelectedListener {
        void onResult(EmoticonData emoticon);
    }

    public EmoticonGridAdapter(Context context, ArrayList<EmoticonData> emoticons, int tabIndex, OnEmoticonSelectedListener listener, int keyboardHeight) {
        this.context = context;
        this.emoticons = emoticons;
        this.tabIndex = tabIndex;
        this.listener = listener;
    }

    @Override
    public int getCount () {
        return emoticons.size();
    }

    @Override
    public EmoticonData getItem (int i) {
        return emoticons.get(i);
    }

    @Override
    public long getItemId (int i) {
        return i;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when there is one; otherwise it inflates a new cell with no
        // parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_popupview_emoticon_item, null);
        }

        EmoticonData emoticon = getItem(position);
        AppCompatImageView emoticonItem = (AppCompatImageView) convertView.findViewById(R.id.item);
        emoticonItem.setImageResource(emoticon.getResourceNum());
        // A new listener is attached on every bind, so a recycled cell always reports the emoticon
        // at its current position.
        emoticonItem.setOnClickListener(new EmoticonItemClickListener(this, emoticon));

        return convertView;
    }
}
