/*
 * Three share-related constants with no fields or behavior.
 */
package app.draft;

public enum ShareMode {
    ARR_STR_SELECT_MEMBER,
    ARR_STR_HIDDEN_MEMBER,
    SHARE_MODE
}
