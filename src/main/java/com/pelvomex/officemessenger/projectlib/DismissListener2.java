/*
 * Click handler that just dismisses its dialog, whichever button was pressed.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

final class DismissListener2 implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int buttonId) {
		dialog.dismiss();
	}

	DismissListener2() {
	}
}
