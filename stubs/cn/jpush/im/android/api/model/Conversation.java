/*
 * Stand-in for the JMessage SDK's Conversation (chat service): the messages one user holds with
 * another user (targetId), or those of a group (targetId null), in the order they were sent.
 */
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;

public class Conversation {

    private final String targetId;
    private final List<Message> messages = new ArrayList<Message>();

    public Conversation(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    public List<Message> getAllMessage() {
        return new ArrayList<Message>(messages);
    }

    /** A text message from the logged-in user, to send with JMessageClient.sendMessage. */
    public Message createSendTextMessage(String text) {
        return new Message(this, JMessageClient.getMyInfo(), text);
    }

    public void add(Message message) {
        messages.add(message);
    }
}
