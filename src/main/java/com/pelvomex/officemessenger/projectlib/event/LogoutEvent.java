package com.pelvomex.officemessenger.projectlib.event;

/** The user logged out. */
public class LogoutEvent {
}
