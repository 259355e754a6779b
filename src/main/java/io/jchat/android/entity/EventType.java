package io.jchat.android.entity;

/**
 * Constant names and ordinals are fixed by declaration order, so renaming or reordering changes
 * them.
 */
public enum EventType {
    createConversation,  //创建会话
    deleteConversation,  //删除会话
    draft,  //将会话草稿信息写入会话列表
    addFriend,  //增加好友
    ;
}
