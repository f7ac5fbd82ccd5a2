/*
 * Identifies a resource by key, with an optional sort index, level and weight; equality and hash
 * depend on the key only.
 */
package com.faceunity.model;

import android.text.TextUtils;

public class ResourceInfo {
    private int sortIndex;
    private String key;
    private int level;
    private int weight;

    /**
     * Leaves sortIndex, level and weight at 0.
     */
    public ResourceInfo(String key) {
        this.key = key;
    }
    public int getLevel() {
        return level;
    }

    public String getKey() {
        return key;
    }

    public int getWeight() {
        return weight;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj != null && ResourceInfo.class == obj.getClass()) {
            final ResourceInfo that = (ResourceInfo) obj;
            // Empty or null keys equal only the same instance; matching keys are equal even if
            // sortIndex, level or weight differ.
            return !TextUtils.isEmpty(key) && key.equals(that.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return !TextUtils.isEmpty(key) ? key.hashCode() : 0;
    }

    public ResourceInfo(String key, int sortIndex, int level, int weight) {
        this.key = key;
        this.sortIndex = sortIndex;
        this.level = level;
        this.weight = weight;
    }
}
