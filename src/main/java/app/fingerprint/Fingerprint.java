/*
 * Exposes a static entry point that forwards every call to the single FingerprintManager instance.
 * init must run first; until then the queries return false and authenticate reports missing
 * hardware. It also declares the retry and logging callbacks that modules receive.
 */
package app.fingerprint;

import android.content.Context;

public class Fingerprint {

    public static void init(Context context, Logger logger) {
        FingerprintManager.INSTANCE.init(context, logger);
    }

    public static boolean hasEnrolledFingerprints() {
        return FingerprintManager.INSTANCE.hasEnrolledFingerprints();
    }

    public static boolean isHardwareDetected() {
        return FingerprintManager.INSTANCE.isHardwarePresent();
    }

    public static void authenticate(AuthCallback callback) {
        // Builds a fresh default policy on each call, so timeouts counted in one authentication
        // never carry over to the next.
        authenticate(callback, RetryPolicies.defaultRetryPolicy());
    }

    public static void authenticate(AuthCallback callback, RetryPolicy retryPolicy) {
        FingerprintManager.INSTANCE.authenticate(callback, retryPolicy);
    }

    public interface RetryPolicy {
        boolean shouldRetry(FingerprintError fingerprintError, int num);
    }

    public interface Logger {
        void log(String content);

        void log(Throwable e, String msg);
    }
}
