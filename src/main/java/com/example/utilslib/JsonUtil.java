/*
 * Forwards each call unchanged to GsonUtils; toJsonList is the same call as toJson, and
 * fromJsonWithType keeps generic types through its Type argument.
 */
package com.example.utilslib;

import java.lang.reflect.Type;
import java.util.List;

/** GsonUtils under the name some callers use. */
public class JsonUtil {
    public static String toJson(Object object) {
        return GsonUtils.toJson(object);
    }

    public static String toJsonList(List<?> list) {
        return GsonUtils.toJson(list);
    }

    public static Object fromJsonWithType(String json, Type type) {
        return GsonUtils.fromJsonWithType(json, type);
    }
}
