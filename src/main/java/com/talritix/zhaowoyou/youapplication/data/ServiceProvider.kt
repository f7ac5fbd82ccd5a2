/*
 * Caches one BaseRepository per class. It creates each one lazily through its no-argument
 * constructor, under a lock on that class, so repeated getInstance calls return the same object.
 */
package com.talritix.zhaowoyou.youapplication.data

import com.talritix.zhaowoyou.youapplication.base.BaseRepository
import java.util.concurrent.ConcurrentHashMap

object ServiceProvider{
    private val instances = ConcurrentHashMap<Class<out BaseRepository>, BaseRepository>()

    fun <T : BaseRepository> getInstance(clazz: Class<T>): T {
        return (instances[clazz] ?: synchronized(clazz) {
            instances[clazz] ?: clazz.newInstance()!!.apply {
                instances[clazz] = this
            }
        }) as T
    }
}
