package com.renletro.icardreader.model;

/**
 * SIM 卡读取结果
 */
public class IDReadCardInfo {
    public static final String RES_CARD_SUCCESS = "0";
    public static final String RES_CARD_NO_DERVICE = "-1";
    public static final String RES_CARD_FAILED = "-2";

    public String retCode;
    public String CARDTYPE;
    public String ICCID;
}
