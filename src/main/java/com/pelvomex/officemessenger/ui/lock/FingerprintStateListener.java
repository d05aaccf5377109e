/*
 * Receives the fingerprint result for ActivityLock. Success closes the screen with RESULT_OK, just
 * as a correct PIN does, and a failure shows a message on the lock screen.
 */
package com.pelvomex.officemessenger.ui.lock;

import android.app.Activity;
import android.view.View;

import app.fingerprint.AuthCallback;
import app.fingerprint.FingerprintError;

import com.pelvomex.officemessenger.solution.R;

class FingerprintStateListener implements AuthCallback {
    final ActivityLock activity;

    FingerprintStateListener(ActivityLock activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int moduleTag) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onFailure(FingerprintError failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
        // 치명적 실패인 경우 완전 에러
        if (fatal)
        {
            // Only a fatal failure clears fingerprintBusy, which lets the next onResume start a
            // new scan. A non-fatal failure leaves it true, so no second scan is started.
            activity.fingerprintBusy = false;
            activity.messageView.setVisibility(View.VISIBLE);
            activity.messageView.setText(activity.getString(R.string.Lock_Title_Lock_Finger_Fail_Max));
        } else {
            activity.messageView.setVisibility(View.VISIBLE);
            activity.messageView.setText(activity.getString(R.string.Lock_Title_Lock_Finger_Fail));
        }
    }
}
