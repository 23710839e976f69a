/*
 * Builds a search string by looking up each character in PinyinDictionary. A character of type
 * PINYIN becomes its upper-cased pinyin, a separator, the character itself and another separator.
 * Characters of type LATIN are copied unchanged, and characters of any other type are dropped. A
 * null input throws when toCharArray is called.
 */
package cn.rentetix.lawyer.common;

/**
 * 拼音工具
 */
public class PinyinUtil {
    public static String separator = " ";
    public static String delimiter = ";";

    /**
     * 将输入格式化为拼音字符串
     */
    public static String formatPinyin(String input) {
        char[] charArray = input.toCharArray();
        int inputLength = charArray.length;
        StringBuilder output = new StringBuilder();
        boolean shouldAddSeparator = false;

        PinyinDictionary.PinyinEntry entry;
        for (int i = 0; i < inputLength; i++) {
            char c = charArray[i];
            entry = PinyinDictionary.getInstance().lookup(c);

            if (entry.type == PinyinDictionary.PINYIN) {
                final String pinyin = entry.pinyin.toUpperCase();
                if (shouldAddSeparator) {
                    output.append(separator);
                }

                // After a run of LATIN characters a separator goes in first. Example: "ab"
                // followed by a character whose pinyin is x gives "ab X c ", where c is that
                // character.
                output.append(pinyin).append(separator).append(c).append(separator);
                shouldAddSeparator = false;
            } else if (entry.type == PinyinDictionary.LATIN) {
                output.append(c);
                shouldAddSeparator = true;
            }

        }

        return output.toString();
    }
}
