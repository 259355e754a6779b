package com.renletro.icardreader.model;

/**
 * 二代身份证信息
 */
public class IdentityCardZ {
    public String name;
    public String sex;
    public String ethnicity;
    public String birth;
    public String birthPrim;
    public String address;
    public String cardNo;
    public String authority;
    public String period;
    public String periodStart;
    public String periodEnd;
    public String periodPrim;
    public String originalString;
    public String dn;
    public String UUID;
    public String nfcSignature;
    public String timeTag;
    public byte[] avatar;
    public byte[] originalBytes;
    public int resCode = 0;

    /** yyyyMMdd -> yyyy年MM月dd日; other text is returned as it is. */
    public String formatBirth(String birth) {
        if (birth == null || birth.length() != 8) {
            return birth;
        }
        return birth.substring(0, 4) + "年" + birth.substring(4, 6) + "月" + birth.substring(6) + "日";
    }

    /** yyyyMMdd, yyyyMMdd -> yyyy.MM.dd-yyyy.MM.dd (an end such as 长期 stays as it is). */
    public String formatPeriod(String from, String to) {
        return dotted(from) + "-" + dotted(to);
    }

    private static String dotted(String date) {
        if (date == null || date.length() != 8) {
            return date;
        }
        return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6);
    }
}
