/*
 * Builds a note list row. The constructor inflates layout_mynote without a parent and finds its
 * views once, and createView returns that same view. bind refills it from a Memo each time the row
 * is shown or recycled, so every field is set on every call.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;


import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.memo.Memo;
import com.pelvomex.officemessenger.solution.R;
import app.util.AppUtils;

public class NoteItemHolder implements NoteRowHolder {

    private final View rootView;

    private final AppCompatTextView titleText;
    private final AppCompatTextView contentsText;
    private final AppCompatTextView dateText;

    private final AppCompatImageView attachIcon;

    private int mode = 0;

    public NoteItemHolder() {

        LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.rootView = inflater.inflate( R.layout.layout_mynote , null , false);

        this.titleText = ( AppCompatTextView ) rootView.findViewById( R.id.tvTitle );
        this.contentsText = ( AppCompatTextView ) rootView.findViewById( R.id.tvContents );
        this.dateText = ( AppCompatTextView ) rootView.findViewById( R.id.tvDate );
        this.attachIcon = ( AppCompatImageView ) rootView.findViewById( R.id.ivAttchFile );
    }

    @Override
    public View createView () {

        return rootView;
    }

    @Override
    public void bind ( Memo item ) {

        titleText.setText( item.getTitle() );

        // The second text line shows the memo's writer, not its contents.
        String writer = item.getWriter();
        contentsText.setText( writer );

        // Formatted with AppUtils.formatDateOrTime, while DateRowHolder uses
        // TextUtil.formatMessageDate for the same due date.
        dateText.setText( AppUtils.formatDateOrTime( item.getDueDate() ) );

        // The attachment icon follows isRead. INVISIBLE rather than GONE keeps its space, so the
        // row text does not shift between rows.
        attachIcon.setVisibility( ( item.isRead() ) ? View.VISIBLE : View.INVISIBLE );
    }

}
