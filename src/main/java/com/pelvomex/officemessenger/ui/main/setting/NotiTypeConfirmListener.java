/*
 * Applies the popup type chosen in the notification type dialog when it is confirmed.
 */
package com.pelvomex.officemessenger.ui.main.setting;

import android.content.DialogInterface;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;

class NotiTypeConfirmListener implements DialogInterface.OnClickListener {
	final ActivityNotiInfo activity;
	final int[] selectedIndex;

	NotiTypeConfirmListener(ActivityNotiInfo activity, int[] selectedIndex) {
		this.activity = activity;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reads the first slot of the shared index array, stores it, persists it as NotiAlertType,
		// and then reloads the list and refreshes the push token.
		NotificationHelper.getSettings().setPopupType(selectedIndex[0]);
		MessengerDatabase.setInfoColumn("NotiAlertType", selectedIndex[0]);

		activity.notiAdapter.reloadItems();
		activity.socketService.refreshFcmToken();
	}
}
