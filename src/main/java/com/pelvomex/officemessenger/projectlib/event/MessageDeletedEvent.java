package com.pelvomex.officemessenger.projectlib.event;

/** A requested message no longer exists. */
public class MessageDeletedEvent {
}
