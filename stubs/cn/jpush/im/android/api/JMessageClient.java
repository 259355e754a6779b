/*
 * Stand-in for the JMessage SDK's JMessageClient (chat service of JPush). It keeps the chat users'
 * conversations in this process: a text sent to a user lands in the sender's conversation with that
 * user and in that user's conversation with the sender; a group's conversation is one list shared by
 * its members. Login accepts any password: chat accounts are not checked here.
 */
package cn.jpush.im.android.api;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

    /** Code of a call made while no user is logged in. */
    public static final int NOT_LOGGED_IN = 871300;

    private static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
    /** Keyed by owner and target user name, or by group id. */
    private static final Map<String, Conversation> conversations = new HashMap<String, Conversation>();
    private static UserInfo myInfo;

    public static synchronized void login(String userName, String password, BasicCallback callback) {
        if (!users.containsKey(userName)) {
            users.put(userName, new UserInfo(userName));
        }
        myInfo = users.get(userName);
        callback.gotResult(0, "Success");
    }

    public static synchronized void logout() {
        myInfo = null;
    }

    public static synchronized UserInfo getMyInfo() {
        return myInfo;
    }

    public static synchronized void updateUserAvatar(File avatar, BasicCallback callback) {
        if (myInfo == null) {
            callback.gotResult(NOT_LOGGED_IN, "not logged in");
            return;
        }
        myInfo.setAvatarFile(avatar);
        callback.gotResult(0, "Success");
    }

    /** The logged-in user's conversation with userName; null when no one is logged in. */
    public static synchronized Conversation getSingleConversation(String userName, String appKey) {
        return myInfo == null ? null : conversation(myInfo.getUserName() + "/" + userName, userName);
    }

    /** The group's conversation; null when no one is logged in. */
    public static synchronized Conversation getGroupConversation(long groupId) {
        return myInfo == null ? null : conversation("group/" + groupId, null);
    }

    /** Delivers the message to its conversation and, for a one-to-one one, to the receiver's. */
    public static void sendMessage(Message message) {
        int code = NOT_LOGGED_IN;
        synchronized (JMessageClient.class) {
            if (myInfo != null) {
                Conversation conversation = message.getConversation();
                conversation.add(message);
                String target = conversation.getTargetId();
                if (target != null && !target.equals(myInfo.getUserName())) {
                    conversation(target + "/" + myInfo.getUserName(), myInfo.getUserName()).add(message);
                }
                code = 0;
            }
        }
        // The callback runs at once on the sending thread; the JMessage SDK sends over the network
        // and reports later.
        if (message.getOnSendCompleteCallback() != null) {
            message.getOnSendCompleteCallback().gotResult(code, code == 0 ? "Success" : "not logged in");
        }
    }

    private static Conversation conversation(String key, String targetId) {
        if (!conversations.containsKey(key)) {
            conversations.put(key, new Conversation(targetId));
        }
        return conversations.get(key);
    }
}
