/*
 * Sends the fingerprint library's log output to Logcat under the tag Reprint, as debug lines, or
 * as errors when a throwable comes along.
 */
package com.pelvomex.officemessenger.ui.main.setting;

import android.util.Log;

import app.fingerprint.Fingerprint;

class ReprintLogCallback implements Fingerprint.Logger {
	final ActivitySetting activity;

	ReprintLogCallback(ActivitySetting activity) {
		this.activity = activity;
	}

	@Override
	public void log(String message) {
		Log.d("Reprint", message);
	}

	@Override
	public void log(Throwable throwable, String message) {
		Log.e("Reprint", message, throwable);
	}
}
