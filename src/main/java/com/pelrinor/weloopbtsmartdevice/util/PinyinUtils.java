package com.pelrinor.weloopbtsmartdevice.util;

import android.content.Context;
import android.icu.text.Transliterator;

/**
 * Chinese to pinyin through the platform's Han-Latin transliteration.
 */
public class PinyinUtils {

    /**
     * The upper-case first letter of each Chinese character's pinyin (重庆 gives "CQ"); letters and
     * digits are kept, anything else is dropped.
     */
    public static String chineseToPinYinF(Context context, String chinese) {
        Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); ) {
            int cp = chinese.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            i += ch.length();
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                String pinyin = toLatin.transliterate(ch).trim();
                if (!pinyin.isEmpty()) {
                    sb.append(Character.toUpperCase(pinyin.charAt(0)));
                }
            } else if (Character.isLetterOrDigit(cp)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
