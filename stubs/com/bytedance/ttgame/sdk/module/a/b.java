/*
 * Stand-in for the game SDK's language helper: a() is the current language code, e.g. "zh", "en".
 */
package com.bytedance.ttgame.sdk.module.a;

import java.util.Locale;

public class b {
    public static String a() {
        return Locale.getDefault().getLanguage();
    }
}
