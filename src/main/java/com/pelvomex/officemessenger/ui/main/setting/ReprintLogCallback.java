package com.pelvomex.officemessenger.ui.main.setting;

import android.util.Log;

/**
 * Writes messages to Logcat under the "Reprint" tag: debug level, or error with the throwable.
 */
class ReprintLogCallback implements b.b.a.b.a.c_2.a_2 {
	final ActivitySetting activity;

	ReprintLogCallback(ActivitySetting activity) {
		this.activity = activity;
	}

	@Override
	public void a(String message) {
		Log.d("Reprint", message);
	}

	@Override
	public void a(Throwable throwable, String message) {
		Log.e("Reprint", message, throwable);
	}
}
