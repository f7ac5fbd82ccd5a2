package com.faceunity.beauty;

import com.faceunity.model.ResourceInfo;

/**
 * The beauty filters the beauty settings start with.
 */
public enum FilterEnum {
    nature_beauty;

    /** The filter keyed by its name. */
    public ResourceInfo filter() {
        return new ResourceInfo(name());
    }
}
