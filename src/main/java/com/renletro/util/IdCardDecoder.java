package com.renletro.util;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析身份证 256 字节文字信息（UCS-2 小端）
 */
public class IdCardDecoder {
    private static final String[] NATIONS = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
            "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水",
            "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯",
            "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
            "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

    private static final String[] KEYS = {"ID_NAME", "ID_GENDER", "ID_NATION", "ID_BIRTHDAY", "ID_ADDRESS",
            "ID_NUMBER", "ID_ASSIGN_ORG", "ID_VALID_FROM", "ID_VALID_TO"};
    /**
     * Byte lengths of the fields in order, two bytes per UCS-2 character (the name's 30 bytes hold
     * 15 characters). They add up to 220, so text shorter than that throws while the strings are
     * being built.
     */
    private static final int[] LENGTHS = {30, 2, 4, 16, 70, 36, 30, 16, 16};

    /** The second argument is unused (always null). */
    public static Map<String, String> decode(byte[] text, Object unused) {
        Map<String, String> map = new HashMap<String, String>();
        Charset ucs2 = Charset.forName("UTF-16LE");
        int pos = 0;
        for (int i = 0; i < KEYS.length; i++) {
            // trim drops the space padding of fields shorter than their slot.
            map.put(KEYS[i], new String(text, pos, LENGTHS[i], ucs2).trim());
            pos += LENGTHS[i];
        }
        String gender = map.get("ID_GENDER");
        map.put("ID_GENDER_NAME", "1".equals(gender) ? "男" : "2".equals(gender) ? "女" : "未知");
        String nation = map.get("ID_NATION");
        try {
            // The code is 1-based: "01" is index 0. A code that is not a number or is out of range
            // keeps its raw value.
            map.put("ID_NATION_NAME", NATIONS[Integer.parseInt(nation) - 1]);
        } catch (RuntimeException e) {
            map.put("ID_NATION_NAME", nation);
        }
        return map;
    }
}
