package com.pelvomex.officemessenger.projectlib.event;

/** Asks open lists to reload. */
public class RefreshEvent {
}
