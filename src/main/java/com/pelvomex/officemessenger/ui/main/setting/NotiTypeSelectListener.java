/*
 * Stores each choice made in the notification type dialog in the array's first slot, for a confirm
 * listener holding the same array.
 */
package com.pelvomex.officemessenger.ui.main.setting;

import android.content.DialogInterface;

class NotiTypeSelectListener implements DialogInterface.OnClickListener {
	final ActivityNotiInfo activity;
	final int[] selectedIndex;

	NotiTypeSelectListener(ActivityNotiInfo activity, int[] selectedIndex) {
		this.activity = activity;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		selectedIndex[0] = which;
	}
}
