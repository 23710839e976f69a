/*
 * Singleton that classifies one character and gives its pinyin, calling pinyin4j only for
 * non-ASCII characters.
 */
package cn.rentetix.lawyer.common;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 单个字符的拼音查询：拉丁字符原样（type 1），汉字给出不带声调的拼音（type 2），其他字符 type 3
 */
public class PinyinDictionary {
    public static final int LATIN = 1;
    public static final int PINYIN = 2;
    public static final int UNKNOWN = 3;

    private volatile static PinyinDictionary instance = null;

    private PinyinDictionary() {
    }

    public static PinyinDictionary getInstance() {
        if (instance == null) {
            synchronized (PinyinDictionary.class) {
                if (instance == null) {
                    instance = new PinyinDictionary();
                }
            }
        }
        return instance;
    }

    public PinyinEntry lookup(char c) {
        PinyinEntry entry = new PinyinEntry();
        entry.pinyin = String.valueOf(c);
        // Any char below 128, whether letter, digit or punctuation, is LATIN and keeps itself as
        // its pinyin.
        if (c < 128) {
            entry.type = LATIN;
            return entry;
        }
        String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
        if (readings != null && readings.length > 0) {
            entry.type = PINYIN;
            // pinyin4j ends each reading with its tone number
            entry.pinyin = readings[0].replaceAll("[0-9]", "");
        } else {
            // UNKNOWN keeps the character itself as its pinyin, the value set before the branch.
            entry.type = UNKNOWN;
        }
        return entry;
    }

    public static class PinyinEntry {
        public int type;
        public String pinyin;
    }
}
