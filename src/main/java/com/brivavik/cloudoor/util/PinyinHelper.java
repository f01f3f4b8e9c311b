package com.brivavik.cloudoor.util;

import android.icu.text.Transliterator;

/**
 * Writes Chinese text in pinyin (plain Latin letters, no tone marks), for sorting and indexing
 * names by letter. Other text passes through in Latin letters as far as ICU can write it.
 */
public class PinyinHelper {

    private static PinyinHelper instance;

    private final Transliterator transliterator;

    private PinyinHelper() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * The text in pinyin; each Chinese character becomes a syllable followed by a space.
     */
    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        return transliterator.transliterate(text);
    }
}
