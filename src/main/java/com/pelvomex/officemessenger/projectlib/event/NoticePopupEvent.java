/*
 * Immutable pair of a notice title and its contents, set in the constructor and read by the code
 * that shows the popup.
 */
package com.pelvomex.officemessenger.projectlib.event;

/** A popup notice to show. */
public class NoticePopupEvent {
    private final String title;
    private final String contents;

    public NoticePopupEvent(String title, String contents) {
        this.title = title;
        this.contents = contents;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }
}
