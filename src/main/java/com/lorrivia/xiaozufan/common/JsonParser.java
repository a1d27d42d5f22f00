/*
 * Thin static wrappers over one shared Gson instance that turn JSON text into objects, typed lists
 * or typed maps and back. Parse errors are not caught here and reach the caller.
 */
package com.lorrivia.xiaozufan.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * JSON 解析 (Gson). 结构不符时抛出异常, 由调用方处理.
 */
public class JsonParser {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        // List<T>.class cannot be written because of erasure, so the List type with clazz as its
        // element is built at run time; Gson then knows what to create for each element.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static <K, V> Map<K, V> fromJsonToMap(String json, Class<K> keyClass, Class<V> valueClass) {
        // Same approach for maps: both the key and value classes go into the runtime type, so keys
        // can be converted as well as values.
        return gson.fromJson(json, TypeToken.getParameterized(Map.class, keyClass, valueClass).getType());
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
