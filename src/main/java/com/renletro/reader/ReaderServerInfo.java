/*
 * A server address with fluent setters and a measured priority. The priority setter is
 * package-private, so only classes in this package, such as ReaderManagerService, change it.
 * toString gives "host:port(priority)", which appears in log lines.
 */
package com.renletro.reader;

/**
 * 解码服务器地址；priority 为测得的延迟（毫秒），-1 未测，Integer.MAX_VALUE 不可用
 */
public class ReaderServerInfo {
    private String host;
    private int port;
    private int priority = -1;

    public ReaderServerInfo host(String host) {
        this.host = host;
        return this;
    }

    public ReaderServerInfo port(int port) {
        this.port = port;
        return this;
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public int priority() {
        return priority;
    }

    ReaderServerInfo priority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public String toString() {
        return host + ":" + port + "(" + priority + ")";
    }
}
