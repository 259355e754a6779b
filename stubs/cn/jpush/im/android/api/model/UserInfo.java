/*
 * Stand-in for the JMessage SDK's UserInfo (chat service): a chat user's name and avatar.
 */
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {

    private final String userName;
    private File avatar;

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public File getAvatarFile() {
        return avatar;
    }

    public void setAvatarFile(File avatar) {
        this.avatar = avatar;
    }
}
