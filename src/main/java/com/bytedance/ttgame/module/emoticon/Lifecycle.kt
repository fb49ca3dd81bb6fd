package com.bytedance.ttgame.module.emoticon

import com.bytedance.ttgame.framework.module.spi.ModuleContext
import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle

class Lifecycle : ModuleLifecycle {
    companion object {
        // Context handed to this module when it is initialised
        @JvmField
        var moduleContext: ModuleContext? = null
    }

    override fun onInit(subModuleContext: ModuleContext) {
        // Each call replaces the shared context, which stays null until onInit first runs.
        moduleContext = subModuleContext
    }
}
