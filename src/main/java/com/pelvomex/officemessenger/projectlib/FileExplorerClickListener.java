/*
 * Opens the file explorer screen for a named folder when a dialog button is tapped.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvomex.officemessenger.ui.main.fileexplorer.ActivityFileExplorer;

final class FileExplorerClickListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final String folderName;

    FileExplorerClickListener(Activity activity, String folderName) {
        this.activity = activity;
        this.folderName = folderName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Intent intent = new Intent(activity, ActivityFileExplorer.class);
        // Mode is always sent as true from this listener, next to the folder name given at
        // construction.
        intent.putExtra("Mode", true);
        intent.putExtra("FolderName", folderName);
        activity.startActivity(intent);
    }
}
