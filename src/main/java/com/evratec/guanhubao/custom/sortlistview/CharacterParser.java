package com.evratec.guanhubao.custom.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese text in pinyin (lower case, no tones), for sorting names by sound.
 */
public class CharacterParser {

    /**
     * Created eagerly, and the single format is shared by every caller.
     */
    private static CharacterParser instance = new CharacterParser();

    private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /** The text with each Chinese character replaced by its (first) pinyin; other characters stay. */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        // A null chs throws.
        for (char c : chs.toCharArray()) {
            String[] spellings = null;
            try {
                // Returns null for characters that are not Chinese, such as letters and digits,
                // and those are kept as they are.
                spellings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format above is a valid combination.
            }
            // A character with several readings takes only its first; "张三" gives "zhangsan".
            buffer.append(spellings != null && spellings.length > 0 ? spellings[0] : String.valueOf(c));
        }
        return buffer.toString();
    }
}
