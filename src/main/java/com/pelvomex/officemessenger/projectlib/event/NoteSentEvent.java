package com.pelvomex.officemessenger.projectlib.event;

/** A note was saved from a chat. */
public class NoteSentEvent {
}
