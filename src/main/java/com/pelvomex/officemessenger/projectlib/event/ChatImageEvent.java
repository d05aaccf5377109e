package com.pelvomex.officemessenger.projectlib.event;

/** A chat image finished downloading; its key is the image's file key. */
public class ChatImageEvent {
    private final long chatKey;

    public ChatImageEvent(long chatKey) {
        this.chatKey = chatKey;
    }

    public long getChatKey() {
        return chatKey;
    }
}
