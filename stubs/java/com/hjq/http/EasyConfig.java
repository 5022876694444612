// Stand-in for EasyHttp's EasyConfig (com.hjq.http): the global settings of every request:
// the OkHttp client, the server address, and the params sent with each request.
package com.hjq.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public final class EasyConfig {

    private static volatile EasyConfig sConfig;

    private final OkHttpClient mClient;
    private String mServer;
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    private EasyConfig(OkHttpClient client) {
        mClient = client;
    }

    public static EasyConfig with(OkHttpClient client) {
        return new EasyConfig(client);
    }

    public static EasyConfig getInstance() {
        if (sConfig == null) {
            throw new IllegalStateException("EasyConfig.with(client).setServer(url).into() was not called");
        }
        return sConfig;
    }

    /** The base address every Api path is resolved against, e.g. "http://127.0.0.1:8080/". */
    public EasyConfig setServer(String server) {
        mServer = server.endsWith("/") ? server : server + "/";
        return this;
    }

    public String getServer() {
        return mServer;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /** A param sent with every following request (a later value under the same key replaces it). */
    public EasyConfig addParam(String key, Object value) {
        synchronized (mParams) {
            mParams.put(key, value);
        }
        return this;
    }

    public Map<String, Object> getParams() {
        synchronized (mParams) {
            return new LinkedHashMap<>(mParams);
        }
    }

    public void into() {
        if (mServer == null) {
            throw new IllegalArgumentException("server address not set");
        }
        sConfig = this;
    }
}
