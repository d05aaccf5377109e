package app.core.common.listener;

/**
 * Told the adapter position of a row the user deleted.
 */
public interface OnItemRemovedListener {

    void onItemRemoved(int position);
}
