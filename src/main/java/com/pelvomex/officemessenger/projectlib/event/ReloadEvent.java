package com.pelvomex.officemessenger.projectlib.event;

/** Asks the main screen to reload after a setting changed. */
public class ReloadEvent {
}
