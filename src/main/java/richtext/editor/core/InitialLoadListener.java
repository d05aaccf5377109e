package richtext.editor.core;

/**
 * Called when a page finishes loading; isReady is true when it was the editor page.
 */
public interface InitialLoadListener {
    void onInitialLoad(boolean isReady);
}
