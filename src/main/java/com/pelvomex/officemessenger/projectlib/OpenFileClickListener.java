/*
 * Opens a downloaded file when a dialog button is tapped, handing its full path to
 * TextUtil.openFile.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.content.DialogInterface;

final class OpenFileClickListener implements DialogInterface.OnClickListener {

    final String filePath;
    final Activity activity;

    OpenFileClickListener(String filePath, Activity activity) {
        this.filePath = filePath;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // filePath is appended straight after the download folder, which ends in a slash once
        // FilePaths.initPaths has run; before that the folder part is empty and filePath is used
        // alone.
        String fullFilePath = FilePaths.getDownloadPath() + filePath;
        TextUtil.openFile(activity, fullFilePath);
    }
}
