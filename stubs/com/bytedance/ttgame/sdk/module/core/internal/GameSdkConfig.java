/*
 * Stand-in for the game SDK's config: the game's app id, the sandbox switch and the signed-in user's
 * open id.
 */
package com.bytedance.ttgame.sdk.module.core.internal;

public class GameSdkConfig {

    public String appId;
    public boolean mIsSandBox;

    private static String uniqueId;

    public static String getUniqueId() {
        return uniqueId;
    }

    /**
     * What the host's sign-in calls once a user is signed in.
     */
    public static void setUniqueId(String openId) {
        uniqueId = openId;
    }
}
