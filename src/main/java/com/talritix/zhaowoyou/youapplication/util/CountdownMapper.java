/*
 * RxJava mapper that turns an interval's tick count into seconds left: with startValue 5, ticks 0
 * through 5 give 5 down to 0.
 */
package com.talritix.zhaowoyou.youapplication.util;

import io.reactivex.functions.Function;

final class CountdownMapper implements Function<Long, Integer> {
    final int startValue;

    CountdownMapper(int startValue) {
        this.startValue = startValue;
    }

    @Override
    public Integer apply(Long aLong) throws Exception {
        return startValue - aLong.intValue();
    }
}
