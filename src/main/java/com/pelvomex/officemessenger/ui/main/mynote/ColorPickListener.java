/*
 * Handles the color picker dialog's result. On OK it stores the picked color in the activity's
 * textColor, then applies it to the editor text and tints the color button. Cancel changes
 * nothing.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import yuku.ambilwarna.AmbilWarnaDialog;

class ColorPickListener implements AmbilWarnaDialog.OnAmbilWarnaListener {

    final ActivityMyNoteSend activity;

    ColorPickListener ( ActivityMyNoteSend activity ) {
        this.activity = activity;
    }

    @Override
    public void onOk ( AmbilWarnaDialog dialog , int selectedColor ) {

        activity.textColor = selectedColor;
        activity.editor.setTextColor( activity.textColor );
        activity.colorButton.setColorFilter( activity.textColor );
    }

    @Override
    public void onCancel ( AmbilWarnaDialog dialog ) {

    }
}
