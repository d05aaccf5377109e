/*
 * Runs fingerprint checks through the platform FingerprintManager and turns its callbacks into
 * AuthCallback results tagged with TAG. The presence and enrolment checks answer false when the
 * manager is missing or throws, while authenticate reports those cases as a fatal UNKNOWN failure.
 * Each authenticate attempt gets its own PlatformCallback. That callback holds the caller's
 * callback until the first fatal outcome and maps platform error codes onto FingerprintError. On a
 * timeout it starts a fresh attempt with a higher retry count when the RetryPolicy agrees. A
 * cancel ends the attempt without any report to the caller.
 */
package app.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;

import androidx.core.os.CancellationSignal;

import com.pelvomex.officemessenger.solution.R;

/**
 * Fingerprint module on the platform FingerprintManager (API 23 and later).
 */
@TargetApi(23)
public class MarshmallowFingerprintModule implements FingerprintModule {

    /**
     * Passed as moduleTag in every report so the receiver can tell which module produced the
     * result.
     */
    public static final int TAG = 1;

    // FingerprintManager error codes
    private static final int FINGERPRINT_ERROR_HW_UNAVAILABLE = 1;
    private static final int FINGERPRINT_ERROR_UNABLE_TO_PROCESS = 2;
    private static final int FINGERPRINT_ERROR_TIMEOUT = 3;
    private static final int FINGERPRINT_ERROR_NO_SPACE = 4;
    private static final int FINGERPRINT_ERROR_CANCELED = 5;
    /**
     * Any platform code not named here falls to UNKNOWN in onAuthenticationError.
     */
    private static final int FINGERPRINT_ERROR_LOCKOUT = 7;
    // Not a platform code: reported with AUTHENTICATION_FAILED (finger not recognized).
    private static final int FINGERPRINT_AUTHENTICATION_FAILED = 1001;

    private final Context context;
    private final Fingerprint.Logger logger;

    public MarshmallowFingerprintModule(Context context, Fingerprint.Logger logger) {
        // Only the application context is kept, so an Activity passed in is not held for as long
        // as the module lives.
        this.context = context.getApplicationContext();
        this.logger = logger;
    }

    @Override
    public int tag() {
        return TAG;
    }

    private android.hardware.fingerprint.FingerprintManager fingerprintManager() {
        return context.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
    }

    @Override
    public boolean isHardwarePresent() {
        // A missing fingerprint permission surfaces as SecurityException; either caught exception
        // is logged and read as "no hardware", the same as having no manager.
        try {
            android.hardware.fingerprint.FingerprintManager manager = fingerprintManager();
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException | NullPointerException e) {
            logger.log(e, "MarshmallowFingerprintModule: isHardwareDetected failed");
            return false;
        }
    }

    @Override
    public boolean hasFingerprintRegistered() {
        // Same fallback as isHardwarePresent: no manager or a caught exception means no enrolled
        // finger.
        try {
            android.hardware.fingerprint.FingerprintManager manager = fingerprintManager();
            return manager != null && manager.hasEnrolledFingerprints();
        } catch (SecurityException | NullPointerException e) {
            logger.log(e, "MarshmallowFingerprintModule: hasEnrolledFingerprints failed");
            return false;
        }
    }

    @Override
    public void authenticate(CancellationSignal cancellationSignal, AuthCallback authCallback, Fingerprint.RetryPolicy retryPolicy) {
        // Public entry point: the first attempt starts with retry count 0.
        authenticate(cancellationSignal, authCallback, retryPolicy, 0);
    }

    private void authenticate(CancellationSignal cancellationSignal, AuthCallback authCallback, Fingerprint.RetryPolicy retryPolicy, int retryCount) {
        android.hardware.fingerprint.FingerprintManager manager = fingerprintManager();
        // With no manager the attempt fails fatally at once, with error code 0 because there is no
        // platform code to pass on.
        if (manager == null) {
            authCallback.onFailure(FingerprintError.UNKNOWN, true, context.getString(R.string.fingerprint_error_hw_not_available), TAG, 0);
            return;
        }
        // The platform call needs an android.os.CancellationSignal, so the androidx wrapper is
        // unwrapped; a null signal means the attempt cannot be cancelled.
        android.os.CancellationSignal signal = cancellationSignal == null ? null : (android.os.CancellationSignal) cancellationSignal.getCancellationSignalObject();
        try {
            // A null crypto object means the result is not bound to any key, and the flags are 0.
            manager.authenticate(null, signal, 0, new PlatformCallback(cancellationSignal, authCallback, retryPolicy, retryCount), null);
        } catch (SecurityException | NullPointerException e) {
            logger.log(e, "MarshmallowFingerprintModule: authenticate failed");
            // A throw here means no platform callback will arrive, so the caller is told fatally
            // right away.
            authCallback.onFailure(FingerprintError.UNKNOWN, true, context.getString(R.string.fingerprint_error_unable_to_process), TAG, 0);
        }
    }

    private class PlatformCallback extends android.hardware.fingerprint.FingerprintManager.AuthenticationCallback {
        private final CancellationSignal cancellationSignal;
        private final Fingerprint.RetryPolicy retryPolicy;
        /**
         * Retries already made before this attempt: 0 for the first one, then one more for each
         * timeout retry.
         */
        private final int retryCount;
        // Cleared after a fatal result so nothing more is reported.
        private AuthCallback authCallback;

        PlatformCallback(CancellationSignal cancellationSignal, AuthCallback authCallback, Fingerprint.RetryPolicy retryPolicy, int retryCount) {
            this.cancellationSignal = cancellationSignal;
            this.authCallback = authCallback;
            this.retryPolicy = retryPolicy;
            this.retryCount = retryCount;
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // After a fatal result or a success the field is null, so late platform calls are
            // ignored.
            if (authCallback == null) return;
            FingerprintError error;
            switch (errorCode) {
                case FINGERPRINT_ERROR_HW_UNAVAILABLE:
                    error = FingerprintError.HARDWARE_UNAVAILABLE;
                    break;
                case FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
                case FINGERPRINT_ERROR_NO_SPACE:
                    error = FingerprintError.SENSOR_FAILED;
                    break;
                case FINGERPRINT_ERROR_TIMEOUT:
                    error = FingerprintError.TIMEOUT;
                    break;
                case FINGERPRINT_ERROR_LOCKOUT:
                    error = FingerprintError.LOCKED_OUT;
                    break;
                case FINGERPRINT_ERROR_CANCELED:
                    // Cancelled by the caller: nothing to report.
                    return;
                default:
                    error = FingerprintError.UNKNOWN;
                    break;
            }
            // The callback is taken and cleared before either branch, so this PlatformCallback
            // reports nothing more; a retry hands the caller's callback on to a new
            // PlatformCallback.
            AuthCallback callback = authCallback;
            authCallback = null;
            // Only a platform timeout is retried, and only while the policy agrees for the current
            // count: the first attempt asks with 0, its retry with 1, and so on. The retry reuses
            // the caller's cancellationSignal, so cancelling still stops it.
            if (errorCode == FINGERPRINT_ERROR_TIMEOUT && retryPolicy.shouldRetry(error, retryCount)) {
                authenticate(cancellationSignal, callback, retryPolicy, retryCount + 1);
            } else {
                // Every other mapped error is fatal and carries the platform's own code and
                // message.
                callback.onFailure(error, true, errString, TAG, errorCode);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            if (authCallback == null) return;
            // A help hint is non-fatal: authCallback stays set, the sensor keeps listening, and
            // the platform help code goes out as errorCode.
            authCallback.onFailure(FingerprintError.SENSOR_FAILED, false, helpString, TAG, helpCode);
        }

        @Override
        public void onAuthenticationFailed() {
            if (authCallback == null) return;
            // A finger that did not match is non-fatal and is reported with code 1001 and the
            // app's own message, since the platform passes no text here.
            authCallback.onFailure(FingerprintError.AUTHENTICATION_FAILED, false, context.getString(R.string.fingerprint_not_recognized), TAG, FINGERPRINT_AUTHENTICATION_FAILED);
        }

        @Override
        public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
            if (authCallback == null) return;
            // Cleared before onSuccess so that any later platform call is ignored.
            AuthCallback callback = authCallback;
            authCallback = null;
            callback.onSuccess(TAG);
        }
    }
}
