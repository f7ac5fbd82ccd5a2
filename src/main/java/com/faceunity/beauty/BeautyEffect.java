package com.faceunity.beauty;

import com.faceunity.model.EffectInfo;

/**
 * The beauty effects the call screens start their renderer with.
 */
public enum BeautyEffect {
    Effect_fengya_ztt_fu;

    /** The effect keyed by its name. */
    public EffectInfo effect() {
        return new EffectInfo(name(), 0, name(), 0, 0, 0);
    }
}
