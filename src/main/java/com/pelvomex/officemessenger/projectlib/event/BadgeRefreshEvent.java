package com.pelvomex.officemessenger.projectlib.event;

/** Asks the main screen to redraw its unread badges. */
public class BadgeRefreshEvent {
}
