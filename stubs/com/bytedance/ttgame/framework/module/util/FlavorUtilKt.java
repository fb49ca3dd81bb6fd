/*
 * Stand-in for the game SDK's flavour helpers: the host is built in the same flavour as the module,
 * which optional.emoticon.BuildConfig.FLAVOR records.
 */
package com.bytedance.ttgame.framework.module.util;

import optional.emoticon.BuildConfig;

public class FlavorUtilKt {
    public static boolean isCnFlavor() {
        return "cn".equals(BuildConfig.FLAVOR);
    }

    public static boolean isI18nFlavor() {
        return "i18n".equals(BuildConfig.FLAVOR);
    }
}
