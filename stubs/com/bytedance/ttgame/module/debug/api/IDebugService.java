/*
 * Stand-in for the debug module's interface. EmoticonService only looks for it by name, so that the
 * stored debug flag takes effect.
 */
package com.bytedance.ttgame.module.debug.api;

public interface IDebugService {
}
