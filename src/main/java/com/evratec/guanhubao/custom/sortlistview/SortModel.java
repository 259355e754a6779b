package com.evratec.guanhubao.custom.sortlistview;

import io.jchat.android.database.FriendEntry;

/**
 * A person in a list sorted by the pinyin of the name: the name, its index letter and the
 * person's data as JSON text.
 */
public class SortModel extends FriendEntry {

    private String name;
    private String _data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String get_data() {
        return _data;
    }

    public void set_data(String _data) {
        this._data = _data;
    }

    /**
     * Backed by the inherited letter field rather than a field of its own, so code that reads
     * letter on a FriendEntry sees the same value.
     */
    public String getSortLetters() {
        return letter;
    }

    public void setSortLetters(String sortLetters) {
        this.letter = sortLetters;
    }
}
