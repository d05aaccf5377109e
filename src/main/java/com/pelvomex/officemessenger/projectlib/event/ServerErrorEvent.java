package com.pelvomex.officemessenger.projectlib.event;

/** The chat server could not be reached. */
public class ServerErrorEvent {
}
