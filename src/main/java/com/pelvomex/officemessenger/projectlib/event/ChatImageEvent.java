package com.pelvomex.officemessenger.projectlib.event;

/** A chat image finished downloading. */
public class ChatImageEvent {
    private final long chatKey;

    public ChatImageEvent(long chatKey) {
        this.chatKey = chatKey;
    }

    public long getChatKey() {
        return chatKey;
    }
}
