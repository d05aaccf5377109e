/*
 * Runnable that, when run, executes the stored text as JavaScript in the given MyRichEditor.
 */
package com.pelvomex.officemessenger.projectlib;

class RichEditorTextRunnable implements Runnable
{
    final MyRichEditor editor;
    final String text;

    RichEditorTextRunnable(MyRichEditor editor, String text)
    {
        this.editor = editor;
        this.text = text;
    }

    @Override
    public void run()
    {
        editor.runJavascript(text);
    }
}
