/*
 * Contract each fingerprint back end implements: availability checks, a tag that tells modules
 * apart, and cancellable authentication.
 */
package app.fingerprint;

import androidx.core.os.CancellationSignal;

public interface FingerprintModule {
    void authenticate(CancellationSignal cancellationSignal, AuthCallback authCallback, Fingerprint.RetryPolicy retryPolicy);

    boolean hasFingerprintRegistered();

    boolean isHardwarePresent();

    int tag();
}
