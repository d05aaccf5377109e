/*
 * Applies a color picked in the AmbilWarna dialog by storing it in the activity's textColor,
 * setting it on the rich editor and tinting the color button with it. Cancelling changes nothing.
 */
package com.pelvomex.officemessenger.ui.main.message;

import yuku.ambilwarna.AmbilWarnaDialog;

class ColorPickListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
    final ActivityMessageSend activity;

    ColorPickListener(ActivityMessageSend activity) {
        this.activity = activity;
    }

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        activity.textColor = color;
        this.activity.richEditor.setTextColor(this.activity.textColor);
        this.activity.textColorButton.setColorFilter(this.activity.textColor);
    }

    @Override
    public void onCancel(AmbilWarnaDialog dialog) {
    }
}
