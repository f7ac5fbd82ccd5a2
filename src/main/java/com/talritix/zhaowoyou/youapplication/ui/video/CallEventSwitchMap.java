package com.talritix.zhaowoyou.youapplication.ui.video;

/**
 * VideoEvent 到 switch 分支序号的映射（通话事件）
 */
public final class CallEventSwitchMap {
    public static final int[] $SwitchMap$com$slwy$zhaowoyou$youapplication$ui$video$VideoEvent = new int[VideoEvent.values().length];

    static {
        // Case numbers 1 to 5 follow the order below. Constants not listed keep 0 and match none
        // of them.
        $SwitchMap$com$slwy$zhaowoyou$youapplication$ui$video$VideoEvent[VideoEvent.EVENT_CALL_OFF.ordinal()] = 1;
        $SwitchMap$com$slwy$zhaowoyou$youapplication$ui$video$VideoEvent[VideoEvent.EVENT_MIN_SCREEN.ordinal()] = 2;
        $SwitchMap$com$slwy$zhaowoyou$youapplication$ui$video$VideoEvent[VideoEvent.EVENT_FULL_SCREEN.ordinal()] = 3;
        $SwitchMap$com$slwy$zhaowoyou$youapplication$ui$video$VideoEvent[VideoEvent.EVENT_CLOSE_VOICE.ordinal()] = 4;
        $SwitchMap$com$slwy$zhaowoyou$youapplication$ui$video$VideoEvent[VideoEvent.EVENT_OPEN_VOICE.ordinal()] = 5;
    }
}
