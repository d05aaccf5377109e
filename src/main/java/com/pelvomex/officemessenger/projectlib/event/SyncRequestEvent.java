package com.pelvomex.officemessenger.projectlib.event;

/** The server answered the device check (9001). */
public class SyncRequestEvent {
}
