/*
 * Turns text into pinyin one character at a time with pinyin4j, and offers a comparator over the
 * pinyin kept on AppItems so app labels sort by latin letters. One output format is set once when
 * the class loads and is shared by every call.
 */
package me.galnetra.android.freezer.support;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

import me.galnetra.android.freezer.data.AppItem;

/**
 * Spells Chinese characters in pinyin, so labels sort and group by their latin letters.
 */
public class PinyinHelper {
    /**
     * The static block below sets this before any method can use it.
     */
    private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    static {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // Readings come out lowercase with no tone marks or numbers, so they compare like plain
        // latin words.
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * Each Chinese character becomes its first reading, e.g. "微信" gives "weixin"; other
     * characters stay as they are.
     */
    public static String toPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // Returns null for a character that is not Chinese. A character with several
                // readings gives them all, and only the first is kept.
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // This is thrown only for an invalid format combination. The character is then
                // kept as it is.
                e.printStackTrace();
            }
            if (readings != null && readings.length > 0) {
                builder.append(readings[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static Comparator<AppItem> comparator() {
        return new Comparator<AppItem>() {
            @Override
            public int compare(AppItem left, AppItem right) {
                // Case is ignored, so labels whose pinyin differs only in case compare as equal.
                return left.getPinyin().compareToIgnoreCase(right.getPinyin());
            }
        };
    }
}
