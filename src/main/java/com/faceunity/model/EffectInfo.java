/*
 * Describes an effect by name, group, key, weight, rank and flags, all set only through the
 * constructor. Equality and hash use only the key, so two effects with the same key collapse to
 * one entry in a set or map.
 */
package com.faceunity.model;

import android.text.TextUtils;

public class EffectInfo {

    private String name;
    private int group;
    private String key;
    private int weight;
    private int flags;
    private int rank;

    public EffectInfo(String name, int group, String key, int weight, int rank, int flags) {
        this.name = name;
        this.group = group;
        this.key = key;
        this.weight = weight;
        this.rank = rank;
        this.flags = flags;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public int getWeight() {
        return weight;
    }

    public String getKey() {
        return key;
    }

    public int getGroup() {
        return group;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj != null && EffectInfo.class == obj.getClass()) {
            final EffectInfo that = (EffectInfo) obj;
            // A null or empty key matches nothing but the same instance.
            return !TextUtils.isEmpty(key) && key.equals(that.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Keyless effects all hash to 0, which stays consistent with equals.
        return !TextUtils.isEmpty(key) ? key.hashCode() : 0;
    }

}
