/*
 * Builds the date separator row for the note list. The constructor inflates layout_list_date once,
 * using the app context, and createView returns that same view. bind writes the memo's due date
 * through TextUtil.formatMessageDate each time the row is shown or recycled.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.memo.Memo;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class DateRowHolder implements NoteRowHolder {

    private final View rootView;
    private final AppCompatTextView dateText;

    private int mode = 1;

    public DateRowHolder() {

        LayoutInflater inflater = ( LayoutInflater ) OMMan.getAppContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // The view is inflated without a parent, so the root's layout attributes are not applied
        // and ListView supplies default row params when the row is attached.
        this.rootView = inflater.inflate( R.layout.layout_list_date , null , false );
        this.dateText = ( AppCompatTextView ) rootView.findViewById( R.id.tvDate );
    }

    @Override
    public View createView () {

        return rootView;
    }

    @Override
    public void bind ( Memo item ) {

        dateText.setText( TextUtil.formatMessageDate( item.getDueDate() ) );
    }
}
