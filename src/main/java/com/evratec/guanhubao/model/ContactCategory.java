package com.evratec.guanhubao.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A contact of the logged-in user (loginname, the user's chat name "cjtuser" + userid): the
 * contact's chat name, nickname and the group (category) it is shown under.
 */
@Table(name = "ContactCategory")
public class ContactCategory {

    /**
     * Assigned by the database on save; with no setter, a new object holds 0.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    /**
     * ContactsLoader looks a row up by loginname plus friendloginname and saves only when none
     * matches.
     */
    @Column(name = "loginname")
    private String loginname;
    @Column(name = "friendloginname")
    private String friendloginname;
    @Column(name = "nickname")
    private String nickname;
    /**
     * Filled from the server only when the row is first saved; later loads keep the user's moves.
     */
    @Column(name = "category")
    private String category;

    public int getId() {
        return id;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getFriendloginname() {
        return friendloginname;
    }

    public void setFriendloginname(String friendloginname) {
        this.friendloginname = friendloginname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
