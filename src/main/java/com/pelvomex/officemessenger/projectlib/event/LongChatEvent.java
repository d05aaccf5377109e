package com.pelvomex.officemessenger.projectlib.event;

/** A long chat text finished downloading. */
public class LongChatEvent {
    private final long chatKey;

    public LongChatEvent(long chatKey) {
        this.chatKey = chatKey;
    }

    public long getChatKey() {
        return chatKey;
    }
}
