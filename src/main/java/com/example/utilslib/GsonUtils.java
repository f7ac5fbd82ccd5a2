/*
 * Serializes and parses through a single shared Gson instance.
 */
package com.example.utilslib;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON through one Gson instance. */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Takes a Type so that generic element types survive parsing.
     */
    public static Object fromJsonWithType(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
