/*
 * Turns a tap on one entry of a dialog list of phone numbers into a dial request, letting the user
 * choose which app handles it.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DialPhoneClickListener implements DialogInterface.OnClickListener {

    final CharSequence[] items;
    final Activity activity;

    DialPhoneClickListener(CharSequence[] items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        // which is the index of the tapped entry, so items must be the same array the dialog
        // lists; the text is appended after the tel: scheme as it stands.
        intent.setData(Uri.parse("tel:" + items[which]));
        // ACTION_DIAL opens a dialer with the number filled in rather than placing the call; the
        // null chooser title leaves the system's default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
