/*
 * An xUtils mapping for the WorkDiary table, where each field is the column of the same name and
 * id is generated by the database.
 */
package com.evratec.guanhubao.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One work diary entry, kept in the local xUtils database: the date title, the text, the diary
 * type and the paths of up to four photos.
 */
@Table(name = "WorkDiary")
public class WorkDiary {
    /**
     * Generated on insert. The setter lets an object carry the id of an existing row.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    /**
     * Free text, so any diary type is accepted.
     */
    @Column(name = "type")
    private String type;
    /**
     * Four fixed photo columns rather than a list, so an entry holds at most four paths and unused
     * slots stay null.
     */
    @Column(name = "img1")
    private String img1;
    @Column(name = "img2")
    private String img2;
    @Column(name = "img3")
    private String img3;
    @Column(name = "img4")
    private String img4;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    public String getImg4() {
        return img4;
    }

    public void setImg4(String img4) {
        this.img4 = img4;
    }
}
