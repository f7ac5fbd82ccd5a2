/*
 * Maps only EVENT_REFRESH_ORDER's ordinal to case 1; every other VideoEvent ordinal stays 0 and
 * matches no case.
 */
package com.talritix.zhaowoyou.youapplication.ui.video;

/**
 * VideoEvent 到 switch 分支序号的映射（刷新订单）
 */
public final class RefreshOrderSwitchMap {
    public static final int[] VIDEO_EVENT_CASES = new int[VideoEvent.values().length];

    static {
        VIDEO_EVENT_CASES[VideoEvent.EVENT_REFRESH_ORDER.ordinal()] = 1;
    }
}
