/*
 * Stand-in for the JMessage SDK's Message (chat service): one text message of a conversation.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.api.BasicCallback;

/**
 * The body is a plain string read by getText here; the JMessage SDK keeps it in a content object
 * returned by getContent().
 */
public class Message {

    private final Conversation conversation;
    private final UserInfo fromUser;
    private final String text;
    private BasicCallback sendCompleteCallback;

    Message(Conversation conversation, UserInfo fromUser, String text) {
        this.conversation = conversation;
        this.fromUser = fromUser;
        this.text = text;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public String getText() {
        return text;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return sendCompleteCallback;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.sendCompleteCallback = callback;
    }
}
