package com.evratec.guanhubao.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A received push notification, kept in the local xUtils database: its title, content, the user
 * it reached, its level (chengdu) and the time it arrived (shijian).
 */
@Table(name = "Notification")
public class Notification {
    /**
     * Assigned by the database on save; the class has setters only, no getters.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "username")
    private String username;
    @Column(name = "chengdu")
    private String chengdu;
    /**
     * Kept as text in whatever form the caller gives; nothing here checks it.
     */
    @Column(name = "shijian")
    private String shijian;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setChengdu(String chengdu) {
        this.chengdu = chengdu;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }
}
