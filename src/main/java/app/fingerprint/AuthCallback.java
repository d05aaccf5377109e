package app.fingerprint;

/**
 * Result of one authenticate call. A fatal failure ends the attempt; a non-fatal one (a finger
 * that did not match, a sensor hint) leaves the sensor listening.
 */
public interface AuthCallback {
    void onSuccess(int moduleTag);

    void onFailure(FingerprintError failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode);
}
