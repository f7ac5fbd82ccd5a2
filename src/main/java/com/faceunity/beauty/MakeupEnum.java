package com.faceunity.beauty;

import com.faceunity.model.BundleInfo;

/**
 * The makeups the beauty settings start with; MakeupNone puts none on.
 */
public enum MakeupEnum {
    MakeupNone;

    /** The makeup bundle named after it. */
    public BundleInfo makeup() {
        return new BundleInfo(name(), 0, name(), 0, 0);
    }
}
