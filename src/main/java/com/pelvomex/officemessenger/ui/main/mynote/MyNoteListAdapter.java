/*
 * Serves as the ListView adapter for the note screen. It shows one of two SessionState lists:
 * folder items through loadAll or share items through loadFiltered. Each load replaces the whole
 * list and notifies the view. A memo's priority picks its row type, and getView builds a
 * NoteItemHolder or DateRowHolder once per new row, keeping it in the view's tag.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.memo.Memo;

import java.util.ArrayList;

class MyNoteListAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 and nothing is drawn before the first load.
     */
    private ArrayList< Memo > items = new ArrayList<>();

    public MyNoteListAdapter() {

    }

    public void loadAll () {

        items = SessionState.getFolderItems();
        notifyDataSetChanged();
    }

    public void loadFiltered () {

        this.items = SessionState.getShareItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount () {

        return items.size();
    }

    @Override
    public Object getItem ( int position ) {
        return items.get( position );
    }

    @Override
    public long getItemId ( int position ) {
        return 0;
    }

    @Override
    public int getViewTypeCount () {
        return 2;
    }

    /**
     * The priority doubles as the view type. With getViewTypeCount returning 2, ListView needs
     * every priority to be 0 or 1.
     */
    @Override
    public int getItemViewType ( int position ) {
        return items.get( position ).getPriority();
    }

    @Override
    public View getView ( int position , View convertView , ViewGroup parent ) {
        final View rowView;
        NoteRowHolder holder;

        if ( convertView == null ) {

            // type 0 is a note row, anything else a date row
            switch ( getItemViewType( position ) ) {
                case 0:
                    holder = new NoteItemHolder();
                    break;

                default:
                    holder = new DateRowHolder();
                    break;
            }

            rowView = holder.createView();
            rowView.setTag( holder );
        }
        else {

            // A recycled row carries the holder stored when it was created. ListView hands back
            // only rows of the same view type, so the holder kind matches.
            holder = ( NoteRowHolder ) convertView.getTag();
            rowView = convertView;
        }

        holder.bind( ( Memo ) getItem( position ) );

        return rowView;
    }
}
