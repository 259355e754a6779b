package io.jchat.android.listener;

import io.jchat.android.entity.FileType;

/**
 * desc   : 选中状态变化的监听器
 */
public interface UpdateSelectedStateListener {

    /**
     * 选中后调用
     *
     * @param path 文件路径
     * @param size 文件大小
     * @param type 文件类型
     */
    void onSelected(String path, long size, FileType type);

    /**
     * 取消选中后调用
     *
     * @param path 文件路径
     * @param size 文件大小
     * @param type 文件类型
     */
    void onUnselected(String path, long size, FileType type);

}
