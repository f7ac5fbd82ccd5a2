/*
 * Maps the ordinal of each of five call-related VideoEvent values to a case number from 1 to 5, so
 * a switch over an int can branch on them; every other event reads 0.
 */
package com.talritix.zhaowoyou.youapplication.ui.video;

/**
 * VideoEvent 到 switch 分支序号的映射（通话事件）
 */
public final class CallEventSwitchMap {
    /**
     * Sized by the enum's value count, so every ordinal is a valid index.
     */
    public static final int[] VIDEO_EVENT_CASES = new int[VideoEvent.values().length];

    static {
        VIDEO_EVENT_CASES[VideoEvent.EVENT_CALL_OFF.ordinal()] = 1;
        VIDEO_EVENT_CASES[VideoEvent.EVENT_MIN_SCREEN.ordinal()] = 2;
        VIDEO_EVENT_CASES[VideoEvent.EVENT_FULL_SCREEN.ordinal()] = 3;
        VIDEO_EVENT_CASES[VideoEvent.EVENT_CLOSE_VOICE.ordinal()] = 4;
        VIDEO_EVENT_CASES[VideoEvent.EVENT_OPEN_VOICE.ordinal()] = 5;
    }
}
