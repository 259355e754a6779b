/*
 * An xUtils mapping for the News table, where each field is the column of the same name and the
 * database generates id on insert.
 */
package com.evratec.guanhubao.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A pushed message shown in the messages tab: pushtype "app" for task messages, anything else
 * for system messages; type 1 shows content as HTML, type 2 opens url; state 0 unread, 1 read.
 */
@Table(name = "News")
public class News {

    /**
     * Database-generated and with no setter; a new object holds 0 until it is loaded from a row.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "url")
    private String url;
    /**
     * Stored as text, so any ordering by this column compares strings.
     */
    @Column(name = "time")
    private String time;
    @Column(name = "fromuser")
    private String fromuser;
    /**
     * Neither type nor state is checked here. A new object has 0 in both: for state that means
     * unread, but 0 is none of type's listed values.
     */
    @Column(name = "type")
    private int type;
    @Column(name = "state")
    private int state;
    /**
     * Any value other than "app" counts as a system message, including null.
     */
    @Column(name = "pushtype")
    private String pushtype;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFromuser() {
        return fromuser;
    }

    public void setFromuser(String fromuser) {
        this.fromuser = fromuser;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPushtype() {
        return pushtype;
    }

    public void setPushtype(String pushtype) {
        this.pushtype = pushtype;
    }
}
