/*
 * Describes a bundle by name and type, with an intensity that starts at 1; instances are equal by
 * name alone.
 */
package com.faceunity.model;

import android.text.TextUtils;

public class BundleInfo {

    private String name;
    private int type;
    private float intensity = 1f;

    public BundleInfo(String key, int group, String name, int type, int rank) {
        this.name = name;
        this.type = type;
    }

    public float getIntensity() {
        return intensity;
    }


    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj != null && BundleInfo.class == obj.getClass()) {
            final BundleInfo that = (BundleInfo) obj;
            // An empty or null name never matches another object, so such instances are equal only
            // to themselves. The exact class comparison keeps subclasses unequal.
            return !TextUtils.isEmpty(name) && name.equals(that.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return !TextUtils.isEmpty(name) ? name.hashCode() : 0;
    }
}
