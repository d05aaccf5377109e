/*
 * Drives the fingerprint module against Robolectric's FingerprintManager shadow and records each
 * callback as a string in results, so whole callback sequences are compared in one assertion. A
 * single test runs, in order: a failed match and two timeouts under a one-retry policy, a success,
 * then the no-enrolled and no-hardware checks. Results are cleared between stages.
 */
package app.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerprintTest {

    /**
     * Entries appear in the order the callbacks fire.
     */
    private final List<String> results = new ArrayList<>();

    private final AuthCallback callback = new AuthCallback() {
        @Override
        public void onSuccess(int moduleTag) {
            results.add("success");
        }

        @Override
        public void onFailure(FingerprintError failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
            // For example, a fatal timeout with message "timeout" is recorded as "TIMEOUT
            // fatal:timeout"; a null message adds nothing after the reason.
            results.add(failureReason + (fatal ? " fatal" : "") + (errorMessage == null ? "" : ":" + errorMessage));
        }
    };

    /** The platform callback the module registered with the last authenticate call. */
    private static android.hardware.fingerprint.FingerprintManager.AuthenticationCallback pending() {
        // Fetched by reflection from the shadow's static field, so the test can send platform
        // error callbacks to it directly.
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    @Test
    public void authenticatesThroughPlatformManagerWithRetryAndFallbacks() {
        Context context = ApplicationProvider.getApplicationContext();
        ShadowFingerprintManager shadow = Shadow.extract(context.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        // Hardware present plus one enrolled fingerprint makes both pre-checks pass before any
        // authenticate call.
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        Fingerprint.init(context, null);
        assertTrue(Fingerprint.isHardwareDetected());
        assertTrue(Fingerprint.hasEnrolledFingerprints());

        // A wrong finger is not fatal; one timeout is retried, the second ends the attempt.
        Fingerprint.authenticate(callback, RetryPolicies.retryPolicy(1));
        shadow.authenticationFails();
        // Error code 3 is the platform timeout. The callback is fetched again for each error, so
        // each timeout goes to whichever callback is registered at that moment. The expected list
        // shows the first timeout produces no entry and the second is reported fatal.
        pending().onAuthenticationError(3, "timeout");
        pending().onAuthenticationError(3, "timeout");
        String notRecognized = context.getString(com.pelvomex.officemessenger.solution.R.string.fingerprint_not_recognized);
        // The failed match is reported as non-fatal and carries the app's not-recognized text, not
        // a platform message.
        assertEquals(List.of("AUTHENTICATION_FAILED:" + notRecognized, "TIMEOUT fatal:timeout"), results);

        results.clear();
        Fingerprint.authenticate(callback);
        shadow.authenticationSucceeds();
        assertEquals(List.of("success"), results);

        results.clear();
        shadow.setHasEnrolledFingerprints(false);
        assertFalse(Fingerprint.hasEnrolledFingerprints());
        // With nothing enrolled, this attempt is expected to end at once with a fatal
        // NO_FINGERPRINTS_REGISTERED.
        Fingerprint.authenticate(callback);
        shadow.setIsHardwareDetected(false);
        assertFalse(Fingerprint.isHardwareDetected());
        Fingerprint.authenticate(callback);
        String noHardware = context.getString(com.pelvomex.officemessenger.solution.R.string.fingerprint_error_hw_not_available);
        // Both pre-check failures are fatal and use app strings. The no-enrolled case reuses the
        // not-recognized text.
        assertEquals(List.of("NO_FINGERPRINTS_REGISTERED fatal:" + notRecognized, "NO_HARDWARE fatal:" + noHardware), results);
    }
}
