package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvomex.officemessenger.ui.main.fileexplorer.ActivityFileExplorer;

/**
 * Listener that launches the file explorer for a given folder when the button is clicked.
 */
final class OpenFileExplorerListener implements DialogInterface.OnClickListener {
    /**
     * Serves as the Context for an explicit intent, so no new-task flag is needed.
     */
    final Activity activity;
    final String folderName;

    /**
     * Constructs an instance of this class.
     *
     * @param activity   The activity that starts the file explorer
     * @param folderName corresponding folder name to be used
     */
    OpenFileExplorerListener(final Activity activity, final String folderName) {
        this.activity = activity;
        this.folderName = folderName;
    }

    /**
     * Triggered when the button is clicked. It starts the file explorer with the "Mode" extra set and the folder name.
     *
     * @param dialogInterface OS supplied member that is provided in the function call. Not used.
     * @param whichWasClicked Not used.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int whichWasClicked) {
        Intent fileIntent = new Intent(activity, ActivityFileExplorer.class);
        // Extra names and types must stay as written: "Mode" as boolean true, and "FolderName" as
        // the given string, which may be null.
        fileIntent.putExtra("Mode", true);
        fileIntent.putExtra("FolderName", folderName);
        activity.startActivity(fileIntent);
    }
}
