package com.example.utilslib;

/** GsonUtils under the name some callers use. */
public class GsonUtil {
    public static String toJson(Object object) {
        return GsonUtils.toJson(object);
    }
}
