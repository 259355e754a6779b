/*
 * Orders friend entries by their letter field: "@" sorts before every other letter and "#" after
 * every other letter.
 */
package io.jchat.android.tools;

import io.jchat.android.database.FriendEntry;

import java.util.Comparator;

public class PinyinComparator implements Comparator<FriendEntry> {


    @Override
    public int compare(FriendEntry o1, FriendEntry o2) {

        // Equal letters compare as 0, so "@" against "@" does not reach the -1 branch.
        if (o1.letter.equals(o2.letter)) {
            return 0;
        } else if (o1.letter.equals("@") || o2.letter.equals("#")) {
            return -1;
        } else if (o1.letter.equals("#") || o2.letter.equals("@")) {
            return 1;
        } else {
            // Every other pair uses plain string order, for example "B" before "C".
            return o1.letter.compareTo(o2.letter);
        }
    }
}
