/*
 * Feeds a list dialog one text row per item using the platform's select_dialog_item layout, with
 * an optional drawable left of each text. Both constructors fill the same parallel label and icon
 * lists, and getView reads them by position.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.draft.NamedCount;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the list dialogs in AlertDialogs: one text per item, and for NamedCount items the
 * drawable whose id the count holds, left of the text.
 */
final class ChoiceAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<CharSequence> labels = new ArrayList<>();
    /**
     * Parallel to labels. A 0 shows no drawable and is used for every row built from a
     * CharSequence array; the NamedCount constructor uses each count as a drawable resource id.
     */
    private final List<Integer> icons = new ArrayList<>();

    ChoiceAdapter(Activity activity, CharSequence[] items) {
        this.activity = activity;
        for (CharSequence item : items) {
            labels.add(item);
            icons.add(0);
        }
    }

    ChoiceAdapter(Activity activity, List<NamedCount> items) {
        this.activity = activity;
        for (NamedCount item : items) {
            labels.add(item.getName());
            icons.add(item.getCount());
        }
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is, and its text and drawable are then reset, so each
            // row shows only the values of its own position.
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.select_dialog_item, parent, false);
        }
        TextView text = convertView.findViewById(android.R.id.text1);
        text.setText(labels.get(position));
        text.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
        return convertView;
    }
}
