/*
 * Stand-in for the game SDK's module context, which the host hands to a module's onInit. The module
 * only keeps it, so it carries nothing here.
 */
package com.bytedance.ttgame.framework.module.spi;

public class ModuleContext {
}
