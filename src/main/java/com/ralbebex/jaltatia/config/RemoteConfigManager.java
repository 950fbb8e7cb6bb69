/*
 * Fetches a list of DLNA port numbers from the server and caches it in private preferences.
 * fetchConfig first gets the URL from EndpointResolver, then enqueues an OkHttp GET request. The
 * response is parsed on OkHttp's background thread. The ConfigCallback receives onSuccess only
 * after the ports have been saved, and receives onError for resolution, network or parse failures.
 */
package com.ralbebex.jaltatia.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.jaltatia.controller.IntegerListTypeToken;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 远程配置：从服务端拉取 DLNA 扫描端口，缓存在 "jaltatia_config" 中（dlna_ports、last_update）。
 */
public class RemoteConfigManager {

    public final SharedPreferences prefs;
    public final Gson gson;
    public final OkHttpClient client;
    public final EndpointResolver endpointResolver;

    public RemoteConfigManager(Context context) {
        this.prefs = context.getSharedPreferences("jaltatia_config", Context.MODE_PRIVATE);
        this.gson = new Gson();
        // If a connection or read takes longer than 10 s, onFailure is called.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        this.endpointResolver = new EndpointResolver(context);
    }

    /* 拉取 DLNA 端口配置：{"rc":1,"data":{"dlna_ports":[...]}}，成功后缓存 */
    public void fetchConfig(final ConfigCallback callback) {
        try {
            endpointResolver.resolve("/jaltatia/app/config", url -> client.newCall(new Request.Builder().url(url).build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // This runs on an OkHttp thread, not the main thread.
                            callback.onError(e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            List<Integer> ports;
                            // Try-with-resources closes the response on every path, including when
                            // an error is thrown.
                            try (Response r = response) {
                                JsonObject json = gson.fromJson(r.body().string(), JsonObject.class);
                                // Any rc other than 1 is reported with the server's msg if one is
                                // present. A body that is not JSON or has no rc also throws, and
                                // the catch below reports it.
                                if (json.get("rc").getAsInt() != 1) {
                                    throw new IOException(json.has("msg") ? json.get("msg").getAsString() : "config refused");
                                }
                                ports = gson.fromJson(json.getAsJsonObject("data").get("dlna_ports"), new IntegerListTypeToken().getType());
                                // A null or empty list is treated as a failure, so the cache never
                                // stores an empty port list.
                                if (ports == null || ports.isEmpty()) {
                                    throw new IOException("no dlna_ports in config");
                                }
                            } catch (Exception e) {
                                callback.onError(e);
                                return;
                            }
                            // The cache is written only after parsing succeeds. apply saves it
                            // asynchronously, for example "[1900]" with last_update set to epoch
                            // milliseconds.
                            prefs.edit()
                                    .putString("dlna_ports", gson.toJson(ports))
                                    .putLong("last_update", System.currentTimeMillis())
                                    .apply();
                            callback.onSuccess(ports);
                        }
                    }));
        } catch (RuntimeException e) {
            // This catches the resolver's IllegalStateException and the IllegalArgumentException
            // that Request.Builder.url throws for a malformed URL.
            callback.onError(e);
        }
    }

    /**
     * Either method may be called on a background thread, so UI work must be moved to the main
     * thread.
     */
    public interface ConfigCallback {
        void onSuccess(List<Integer> ports);

        void onError(Exception e);
    }
}
