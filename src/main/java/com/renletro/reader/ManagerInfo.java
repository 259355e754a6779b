/*
 * Collects reader configuration through fluent setters that return this, each paired with a getter
 * of the same name. setConnectMethod and isDecryptPhoto(boolean) return nothing. datas, identity,
 * token and redisServer have getters only, so they stay null. apiVersion and driverVersion return
 * a fixed "1.0". preferServer() falls back to host and port when no server has been added.
 */
package com.renletro.reader;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器配置：接入账号、密码、AES 密钥（十六进制）、服务器列表等
 */
public class ManagerInfo {
    private String accessAccount = "";
    private String accessPassword = "";
    /**
     * When true, ReadIDCardDriver decrypts every final card frame, not only 0xF4 ones.
     */
    private boolean authorise;
    /**
     * Hex text that ReadIDCardDriver converts to bytes and uses as the AES key; the default empty
     * string gives no key bytes.
     */
    private String key = "";
    private String host;
    private int port;
    private String appid;
    private String deviceSn;
    private int connectMethod;
    private boolean decryptPhoto = true;
    private Object datas;
    private String identity;
    private String token;
    private String redisServer;
    /**
     * Returned by preferServers() without copying, so callers who change that list change this
     * configuration; ReaderManagerService reads it in getService.
     */
    private final List<ReaderServerInfo> preferServers = new ArrayList<ReaderServerInfo>();

    public ManagerInfo accessAccount(String accessAccount) {
        this.accessAccount = accessAccount;
        return this;
    }

    public String accessAccount() {
        return accessAccount;
    }

    public ManagerInfo accessPassword(String accessPassword) {
        this.accessPassword = accessPassword;
        return this;
    }

    public String accessPassword() {
        return accessPassword;
    }

    public ManagerInfo authorise(boolean authorise) {
        this.authorise = authorise;
        return this;
    }

    public boolean authorise() {
        return authorise;
    }

    public ManagerInfo key(String key) {
        this.key = key;
        return this;
    }

    public String key() {
        return key;
    }

    public ManagerInfo host(String host) {
        this.host = host;
        return this;
    }

    public String host() {
        return host;
    }

    public ManagerInfo port(int port) {
        this.port = port;
        return this;
    }

    public int port() {
        return port;
    }

    public ManagerInfo appid(String appid) {
        this.appid = appid;
        return this;
    }

    public String appid() {
        return appid;
    }

    public ManagerInfo deviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
        return this;
    }

    public String deviceSn() {
        return deviceSn;
    }

    public void setConnectMethod(int connectMethod) {
        this.connectMethod = connectMethod;
    }

    public int connectMethod() {
        return connectMethod;
    }

    public void isDecryptPhoto(boolean decryptPhoto) {
        this.decryptPhoto = decryptPhoto;
    }

    public boolean isDecryptPhoto() {
        return decryptPhoto;
    }

    public Object datas() {
        return datas;
    }

    public String identity() {
        return identity;
    }

    public String token() {
        return token;
    }

    public String redisServer() {
        return redisServer;
    }

    public String apiVersion() {
        return "1.0";
    }

    public String driverVersion() {
        return "1.0";
    }

    /** Adds a server to the configured list. */
    public ManagerInfo preferServer(ReaderServerInfo server) {
        preferServers.add(server);
        return this;
    }

    /** The first configured server, or one made from host and port. */
    public ReaderServerInfo preferServer() {
        // Example: with no servers added, host h and port 9000, each call returns a new
        // ReaderServerInfo h:9000 with priority -1. Otherwise the first added server itself is
        // returned.
        return preferServers.isEmpty() ? new ReaderServerInfo().host(host).port(port) : preferServers.get(0);
    }

    public List<ReaderServerInfo> preferServers() {
        return preferServers;
    }
}
