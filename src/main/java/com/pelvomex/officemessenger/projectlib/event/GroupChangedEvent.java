package com.pelvomex.officemessenger.projectlib.event;

/** Member presence changed. */
public class GroupChangedEvent {
}
