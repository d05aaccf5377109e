/*
 * Retry policy that counts only timeouts and stops after maxRetries of them.
 */
package app.fingerprint;

final class TimeoutRetryPolicy implements Fingerprint.RetryPolicy {

  final int maxRetries;
  private int attempts;

  TimeoutRetryPolicy(int maxRetries) {
    this.maxRetries = maxRetries;
    this.attempts = 0;
  }

  @Override
  public boolean shouldRetry(FingerprintError error, int failedAttempts) {
    // Non-timeout errors return true without counting, because && short-circuits; failedAttempts
    // is ignored. With maxRetries 5, the first five timeouts return true while attempts goes from
    // 0 to 5. The sixth finds 5 >= 5 and returns false, as does every later timeout.
    return !(error == FingerprintError.TIMEOUT && attempts++ >= maxRetries);
  }
}
