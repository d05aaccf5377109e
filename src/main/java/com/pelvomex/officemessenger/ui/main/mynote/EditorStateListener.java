/*
 * Listens for text changes in the note editor and calls the editor's getState on each change,
 * ignoring the returned value.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import com.pelvomex.officemessenger.projectlib.MyRichEditor;

class EditorStateListener implements MyRichEditor.OnTextChangeListener {

    final ActivityMyNoteSend activity;

    EditorStateListener ( ActivityMyNoteSend activity ) {
        this.activity = activity;
    }

    @Override
    public void onTextChange ( String text ) {

        activity.editor.getState();
    }
}
