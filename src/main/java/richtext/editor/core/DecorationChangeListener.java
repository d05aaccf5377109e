package richtext.editor.core;

import java.util.List;

/**
 * Receives the upper-cased state string and the styles active at the cursor.
 */
public interface DecorationChangeListener {
    void onDecorationChange(String text, List<StyleType> types);
}
