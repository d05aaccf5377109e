/*
 * Logger that discards every message; used when init receives none.
 */
package app.fingerprint;

final class NoOpLogger implements Fingerprint.Logger {

  @Override
  public void log(String content) {
  }

  @Override
  public void log(Throwable e, String msg) {
  }
}
