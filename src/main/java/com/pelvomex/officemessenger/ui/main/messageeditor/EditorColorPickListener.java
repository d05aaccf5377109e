/*
 * Applies the colour chosen in the colour dialog. On OK it stores the colour in the editor
 * activity's textColor, sets it on the editor and tints the colour button; cancelling changes
 * nothing.
 */
package com.pelvomex.officemessenger.ui.main.messageeditor;

import yuku.ambilwarna.AmbilWarnaDialog;

class EditorColorPickListener implements AmbilWarnaDialog.OnAmbilWarnaListener
{
    final ActivityMessageEditor activity;

    EditorColorPickListener(ActivityMessageEditor theActivity)
    {
        activity = theActivity;
    }

    @Override
    public void onCancel(AmbilWarnaDialog dialog) {}

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color)
    {
        activity.textColor = color;
        
        activity.editor.setTextColor(activity.textColor);

        activity.txtColorButton.setColorFilter(activity.textColor);
    }
}
