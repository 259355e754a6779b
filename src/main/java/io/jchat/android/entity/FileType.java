/*
 * Enumerates the kinds of files that can be selected, and maps a stored ordinal back to its
 * constant.
 */
package io.jchat.android.entity;

/**
 * desc   : 文件类型枚举
 */
public enum FileType {
    image,
    audio,
    video,
    document,
    other;

    public static FileType getFileTypeByOrdinal(int ordinal) {
        for (FileType type : FileType.values()) {
            if (type.ordinal() == ordinal) {
                return type;
            }
        }
        // Any ordinal outside 0 to 4, for example -1 or 7, falls back to image.
        return FileType.image;
    }
}
