package com.pelvomex.officemessenger.projectlib.event;

/** Asks the open chat screen to redraw its chat list. */
public class ChatUpdateEvent {
}
