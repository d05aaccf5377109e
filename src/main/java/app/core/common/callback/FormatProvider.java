package app.core.common.callback;

/**
 * Told the id of a member taken out of the selection strip.
 */
public interface FormatProvider {

    void onIdRemoved(String id);
}
