package com.pelvomex.officemessenger.projectlib.event;

/** Asks the main tabs to reload their counts. */
public class BadgeRefreshEvent {
}
