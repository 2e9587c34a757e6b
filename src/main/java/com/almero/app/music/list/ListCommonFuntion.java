package com.almero.app.music.list;

import java.util.Locale;

public class ListCommonFuntion {

    // return true if current locale is KOREA or KOREAN
    public static boolean isKoreanLocale() {
        // Locale.equals compares language, country and variant, so only ko_KR and plain ko match;
        // other Korean variants such as ko_KP do not.
        return Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)? true : false;
    }
}
