/*
 * Stand-in for the game SDK's region helper: the region is the default locale's country.
 */
package com.bytedance.ttgame.sdk.module.utils;

import java.util.Locale;

public class I18nUtils {
    public static boolean isAmerica() {
        return "US".equals(Locale.getDefault().getCountry());
    }
}
