package com.pelvomex.officemessenger.projectlib.event;

/** The open notice was deleted on the server. */
public class DeleteNoticeEvent {
}
