package com.pelvomex.officemessenger.projectlib.event;

/** The open message was deleted. */
public class MessageClosedEvent {
}
