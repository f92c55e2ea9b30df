// Stand-in for the Gson copy that older AWS SDK jars carried under this name (not in the served aws jars): hands on to the served com.google.gson.Gson.
package com.amazonaws.com.google.gson;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
