/*
 * Stand-in for the game SDK's module lifecycle: the host calls onInit when it starts a module.
 */
package com.bytedance.ttgame.framework.module.spi;

public interface ModuleLifecycle {
    void onInit(ModuleContext context);
}
