package com.pelvomex.officemessenger.projectlib.event;

/** The open note was deleted. */
public class ScreenCloseEvent {
}
