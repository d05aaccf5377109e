package com.pelvomex.officemessenger.fcm;

import java.io.Serializable;

/**
 * 通知のアクション(既読・返信)でサーバへ送る情報。Intent の "NotiSend" で受け渡す。
 * Type is "Chat" (key = room key) or "Message" (key = message key, also the response message key).
 */
public class NotiSendInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final long companyKey;
    private final long memberKey;
    private final long key;
    private long chatKey;
    private String responseType;

    /**
     * チャット既読
     */
    public NotiSendInfo(long companyKey, long memberKey, long roomKey, long chatKey) {
        this("Chat", companyKey, memberKey, roomKey);
        this.chatKey = chatKey;
    }

    /**
     * isChat true: チャット返信(key = room key), false: メッセージ既読(key = message key)
     */
    public NotiSendInfo(long companyKey, long memberKey, long key, boolean isChat) {
        this(isChat ? "Chat" : "Message", companyKey, memberKey, key);
    }

    /**
     * メッセージ返信。responseType は "Reply" または "ReplyAll"
     */
    public NotiSendInfo(long companyKey, long memberKey, long messageKey, String responseType) {
        this("Message", companyKey, memberKey, messageKey);
        this.responseType = responseType;
    }

    private NotiSendInfo(String type, long companyKey, long memberKey, long key) {
        this.type = type;
        this.companyKey = companyKey;
        this.memberKey = memberKey;
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public long getCompanyKey() {
        return companyKey;
    }

    public long getMemberKey() {
        return memberKey;
    }

    public long getKey() {
        return key;
    }

    public long getChatKey() {
        return chatKey;
    }

    public long getResponseMessageKey() {
        return key;
    }

    public String getResponseType() {
        return responseType;
    }
}
