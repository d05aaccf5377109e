/*
 * Asks SocketService to download a whole folder when a dialog button is tapped, sending the folder
 * key and the reserve flag as intent extras.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvomex.officemessenger.socket.SocketService;

final class FolderDownloadClickListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final long folderKey;
    final boolean reserve;

    FolderDownloadClickListener(Activity activity, long folderKey, boolean reserve) {
        this.activity = activity;
        this.folderKey = folderKey;
        this.reserve = reserve;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Intent intent = new Intent(activity, SocketService.class);
        // The action string and the two extra keys are the only data this intent carries to the
        // service, so they must match the names the service reads.
        intent.setAction("Intent_Folder_Download");
        intent.putExtra("Intent_Folder_Download_FolderKey", folderKey);
        intent.putExtra("Reserve", reserve);
        // startService hands the work to the service, so the click returns at once without waiting
        // for the download.
        activity.startService(intent);
    }
}
