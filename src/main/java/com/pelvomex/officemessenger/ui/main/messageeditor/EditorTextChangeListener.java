/*
 * Listens for text changes in the message editor and calls getState on the activity's editor for
 * each one.
 */
package com.pelvomex.officemessenger.ui.main.messageeditor;

import com.pelvomex.officemessenger.projectlib.MyRichEditor;

class EditorTextChangeListener implements MyRichEditor.OnTextChangeListener
{
    final ActivityMessageEditor activity;

    EditorTextChangeListener(ActivityMessageEditor theActivity)
    {
        activity = theActivity;
    }

    @Override
    public void onTextChange(String text)
    {
        activity.editor.getState();
    }

}
