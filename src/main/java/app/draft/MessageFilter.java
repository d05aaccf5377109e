/*
 * Five message filter choices; FilterOption stores the chosen constant's name.
 */
package app.draft;

public enum MessageFilter {


    All,
    Bookmark,
    File,
    Important,
    Unread


}
