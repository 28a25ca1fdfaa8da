/*
 * Stand-in for okhttputils (com.zhy, not served): what every request builder holds.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        // Adds to earlier params here, whereas okhttputils replaces the whole map.
        this.params.putAll(params);
        return (T) this;
    }

    public abstract RequestCall build();
}
