package com.pelvomex.officemessenger.projectlib.event;

/** The screen orientation setting changed. */
public class OrientationEvent {
}
