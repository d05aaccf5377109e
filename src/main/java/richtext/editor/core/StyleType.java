package richtext.editor.core;

/**
 * Text styles the editor page reports; MyRichEditor matches each name against the state string.
 */
public enum StyleType {
    BOLD,
    ITALIC,
    STRIKETHROUGH,
    UNDERLINE
}
