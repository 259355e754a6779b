package com.evratec.guanhubao.custom.sortlistview;

/**
 * Orders SortModels by their index letter, as the chat module's comparator orders friends.
 */
public class PinyinComparator extends io.jchat.android.tools.PinyinComparator {
}
