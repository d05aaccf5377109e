/*
 * On click, starts SocketService with the folder download action and puts the folder key and
 * reserve flag from construction into the intent. The stored activity is both the intent's context
 * and the caller of startService.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvomex.officemessenger.socket.SocketService;

final class FolderDownloadListener implements DialogInterface.OnClickListener {

	final boolean reserve;
	final long folderKey;
	final Activity activity;

	public void onClick(DialogInterface dialog, int id) {
		Intent intent = new Intent(activity, SocketService.class);
		intent.setAction("Intent_Folder_Download");
		intent.putExtra("Intent_Folder_Download_FolderKey", folderKey);
		intent.putExtra("Reserve", reserve);
		activity.startService(intent);
	}

	FolderDownloadListener(Activity activity, long folderKey, boolean reserve) {
		this.activity = activity;
		this.folderKey = folderKey;
		this.reserve = reserve;
	}
}
