package com.pelvomex.officemessenger.projectlib.event;

/** The socket service is stopping. */
public class ShutdownEvent {
}
