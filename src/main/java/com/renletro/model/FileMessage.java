package com.renletro.model;

import java.io.File;
import java.util.Map;

/**
 * 结果：头与文件表（cardon/cardoff）
 */
public class FileMessage {
    private Header header;
    private Map<String, File> body;

    public FileMessage(Header header, Map<String, File> body) {
        this.header = header;
        this.body = body;
    }

    public Header getHeader() {
        return header;
    }

    public Map<String, File> getBody() {
        return body;
    }
}
