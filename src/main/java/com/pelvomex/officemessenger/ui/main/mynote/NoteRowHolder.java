/*
 * Row contract: createView returns the row view, and bind fills it from a Memo.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.memo.Memo;

interface NoteRowHolder {

    View createView ();

    void bind ( Memo item );
}
