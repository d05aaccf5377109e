/*
 * Asks SocketService to download one file when a dialog button is tapped, sending the file key and
 * the reserve flag as intent extras.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvomex.officemessenger.socket.SocketService;

final class FileDownloadClickListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final long fileKey;
    final boolean reserve;

    FileDownloadClickListener(Activity activity, long fileKey, boolean reserve) {
        this.activity = activity;
        this.fileKey = fileKey;
        this.reserve = reserve;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Intent intent = new Intent(activity, SocketService.class);
        // The action string and the two extra keys are the only data this intent carries to the
        // service, so they must match the names the service reads.
        intent.setAction("Intent_File_Download");
        intent.putExtra("Intent_File_Download_FileKey", fileKey);
        intent.putExtra("Reserve", reserve);
        // startService hands the work to the service, so the click returns at once without waiting
        // for the download.
        activity.startService(intent);
    }
}
