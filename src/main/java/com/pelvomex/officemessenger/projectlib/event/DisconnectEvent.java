package com.pelvomex.officemessenger.projectlib.event;

/** The chat connection closed without being asked to. */
public class DisconnectEvent {
}
