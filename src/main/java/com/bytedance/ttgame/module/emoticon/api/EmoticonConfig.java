/*
 * Plain holder for the two ids; the service keeps this exact object, since the tests get the same
 * instance back from getConfig.
 */
package com.bytedance.ttgame.module.emoticon.api;

/**
 * The signed-in role the module works for.
 */
public class EmoticonConfig {
    public String serverId;
    public String roleId;
}
