/*
 * Reduces two ServiceModel responses to a pair of flags, each true only when that response's code
 * is exactly 1, e.g. codes 1 and 0 give (true, false).
 */
package com.talritix.zhaowoyou.youapplication.ui.video

import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel
import io.reactivex.functions.BiFunction

object ServiceStatusZipper :
    BiFunction<ServiceModel, ServiceModel, Pair<Boolean, Boolean>> {

    override fun apply(first: ServiceModel, second: ServiceModel): Pair<Boolean, Boolean> {
        return Pair(first.code == 1, second.code == 1)
    }

}
