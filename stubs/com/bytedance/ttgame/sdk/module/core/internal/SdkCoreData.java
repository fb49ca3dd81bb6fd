/*
 * Stand-in for the game SDK's core data: the application context and the SDK config, which the host
 * sets up before it starts modules.
 */
package com.bytedance.ttgame.sdk.module.core.internal;

import android.content.Context;

public class SdkCoreData {

    public static Context appContext;

    private static final SdkCoreData INSTANCE = new SdkCoreData();

    private final GameSdkConfig config = new GameSdkConfig();

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return appContext;
    }

    public GameSdkConfig getConfig() {
        return config;
    }
}
