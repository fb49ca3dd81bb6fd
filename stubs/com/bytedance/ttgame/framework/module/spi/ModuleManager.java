/*
 * Stand-in for the game SDK's module manager: the host registers each service under its interface,
 * and modules and games look it up there.
 */
package com.bytedance.ttgame.framework.module.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleManager {

    public static final ModuleManager INSTANCE = new ModuleManager();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }

    /**
     * Null when nothing is registered under the type.
     */
    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
