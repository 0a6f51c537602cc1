/*
 * Converts objects to and from JSON through static calls, each building a fresh default Gson, so
 * no configuration or instance is shared between calls.
 */
package com.taltavik.agent.android.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonHelper {

    public static String toJson(Object src) {
        return new Gson().toJson(src);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return new Gson().fromJson(json, typeOfT);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return new Gson().fromJson(json, classOfT);
    }
}
