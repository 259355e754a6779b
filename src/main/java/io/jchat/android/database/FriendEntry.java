package io.jchat.android.database;

/**
 * A friend in the chat module's lists; letter is the index letter it is sorted under ("@" first,
 * "#" last, see tools.PinyinComparator).
 */
public class FriendEntry {

    /**
     * Public and unchecked, so any string can be stored, not only one letter.
     */
    public String letter;
}
