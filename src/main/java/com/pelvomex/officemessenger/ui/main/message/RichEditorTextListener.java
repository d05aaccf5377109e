/*
 * Enables the send button only while the editor text is non-empty. TextUtils.isEmpty also treats
 * null as empty, so null text disables the button.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.text.TextUtils;

import com.pelvomex.officemessenger.projectlib.MyRichEditor;

class RichEditorTextListener implements MyRichEditor.OnTextChangeListener {
    final ActivityMessageSend activity;

    RichEditorTextListener(ActivityMessageSend activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChange(String text) {
        this.activity.richEditor.getState();
        this.activity.sendButton.setEnabled(!TextUtils.isEmpty(text));
    }
}
