/*
 * Keeps one transaction id per process in a lazily created singleton. readCard calls generateGuid
 * before each read, so its log lines share a fresh upper-case random UUID. reset clears the id,
 * and the next getGuid then makes a new one.
 */
package com.renletro.reader;

import java.util.Locale;
import java.util.UUID;

/**
 * 流水号管理类
 */
public class TransactionIdHolder {
    private String guid;
    private TransactionIdHolder(){

    }
    private static TransactionIdHolder instance;
    public static TransactionIdHolder getInstance(){
        if(instance==null){
            instance=new TransactionIdHolder();
        }
        return instance;
    }

    /**
     * 获取流水号，尚未生成时先生成
     */
    public String getGuid(){
        if(guid==null){
            guid=generateGuid();
        }
        System.out.println("GUID:"+guid);
        return guid;
    }

    /*设置新流水号并返回*/
    public String generateGuid(){
        guid= UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
        return guid;
    }

    /*清空流水号*/
    public void reset(){
        guid=null;
    }

}
