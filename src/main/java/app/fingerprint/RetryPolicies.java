/*
 * Builds timeout-counting retry policies; the default allows five timeout retries.
 */
package app.fingerprint;

public class RetryPolicies {

    public static Fingerprint.RetryPolicy retryPolicy(int maxRetries) {
        return new TimeoutRetryPolicy(maxRetries);
    }

    public static Fingerprint.RetryPolicy defaultRetryPolicy() {
        return retryPolicy(5);
    }
}
