/*
 * Keeps a persistent record of DLNA devices, keyed by USN, as one Gson JSON map under the
 * "cached_devices" key in private SharedPreferences. saveDevices converts the current discovery
 * map to cache entries, merges them with what loadDevices returns and writes the result back.
 * Because loadDevices drops entries older than 30 days, every save or removeDevice also prunes
 * expired entries from storage. verifyLocation separately probes a cached entry's location URL
 * with a blocking OkHttp request, so it belongs on a background thread.
 */
package com.ralbebex.jaltatia.discovery.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralbebex.jaltatia.model.JaltaTiaDevice;
import com.ralbebex.jaltatia.model.DLNADevice;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * DLNA设备缓存管理器
 */
public class DeviceCache {
    private static final String PREF_NAME = "dlna_device_cache";

    // 缓存保留30天
    private static final long MAX_CACHE_AGE = 30L * 24 * 60 * 60 * 1000; // 30天

    public final SharedPreferences prefs;
    public final Gson gson;
    public final OkHttpClient httpClient;

    /**
     * Builds one shared HTTP client with 1 s connect and read timeouts, which cap how long each
     * verifyLocation call can block.
     */
    public DeviceCache(Context context) {
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.gson = new Gson();

        // 初始化OkHttp客户端，设置1秒超时
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.MILLISECONDS)
                .readTimeout(1000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * 从缓存加载设备列表
     *
     * @return 缓存的设备列表
     */
    public final HashMap<String, CachedDevice> loadDevices() {
        HashMap<String, CachedDevice> devices = new HashMap<>();

        // Any exception, such as malformed JSON, ends loading early and returns only the entries
        // collected so far.
        try {
            // A missing key falls back to "{}", which parses to an empty map, so a fresh or
            // cleared cache yields no devices.
            String cacheJson = prefs.getString("cached_devices", "{}");
            Type type = new DeviceCacheTypeToken().getType();
            Map<String, CachedDevice> cachedDevices = gson.fromJson(cacheJson, type);

            // A null parse result is treated the same as an empty cache.
            if (cachedDevices != null) {
                // 不验证设备存活状态
                long currentTime = System.currentTimeMillis();

                for (Map.Entry<String, CachedDevice> entry : cachedDevices.entrySet()) {
                    CachedDevice device = entry.getValue();

                    // 只检查缓存是否过期
                    if (currentTime - device.cachedAt < MAX_CACHE_AGE) {
                        // Only entries younger than MAX_CACHE_AGE are kept. An entry whose
                        // cachedAt is absent from the JSON reads as 0 and is dropped as expired.
                        devices.put(entry.getKey(), device);
                    }
                }
            }

        } catch (Exception e) {
        }

        return devices;
    }

    /**
     * 保存设备列表到缓存
     *
     * @param devices 要缓存的设备列表
     */
    public final void saveDevices(ConcurrentHashMap<String, JaltaTiaDevice> devices) {
        try {
            // 转换AopLinkDevice为CachedDevice，只保存DLNA协议的设备
            HashMap<String, CachedDevice> newCachedDevices = new HashMap<>();
            // Devices without DLNA details or without a USN are skipped, because the USN is the
            // cache key.
            for (JaltaTiaDevice jaltaTiaDevice : devices.values()) {
                // 获取底层DLNA设备信息
                DLNADevice dlnaDevice = jaltaTiaDevice.getDlnaDevice();
                if (dlnaDevice != null && dlnaDevice.getUsn() != null) {
                    String usn = dlnaDevice.getUsn();
                    String location = dlnaDevice.getLocation();
                    String friendlyName = dlnaDevice.getFriendlyName();
                    String server = dlnaDevice.getServer();


                    // The constructor stamps cachedAt with the current time, so a device that is
                    // seen again restarts its 30-day age.
                    CachedDevice cachedDevice = new CachedDevice(usn, location, server);
                    newCachedDevices.put(dlnaDevice.getUsn(), cachedDevice);
                }
            }

            // 与现有缓存合并：保留未被当前设备列表覆盖的旧条目，实现累加缓存
            HashMap<String, CachedDevice> mergedDevices = new HashMap<>();

            // 首先添加新的设备列表
            mergedDevices.putAll(newCachedDevices);

            // 读取旧缓存并合并，避免覆盖之前缓存的设备
            HashMap<String, CachedDevice> oldCache = loadDevices();
            // New entries win on a USN clash, and old ones fill in the rest. For example, old
            // {A,B} merged with new {B,C} gives A(old), B(new), C(new). Because the old map comes
            // through loadDevices, expired entries are not carried over.
            for (Map.Entry<String, CachedDevice> oldEntry : oldCache.entrySet()) {
                if (!mergedDevices.containsKey(oldEntry.getKey())) {
                    mergedDevices.put(oldEntry.getKey(), oldEntry.getValue());
                }
            }

            // 序列化并保存
            String cacheJson = gson.toJson(mergedDevices);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following loadDevices already sees the merged map.
            prefs.edit()
                    .putString("cached_devices", cacheJson)
                    .apply();

        } catch (Exception e) {
        }
    }

    /**
     * 清空缓存
     */
    public final void clearCache() {
        // After removal, loadDevices reads the "{}" default and returns an empty map.
        prefs.edit().remove("cached_devices").apply();
    }

    /**
     * 从缓存中删除指定设备
     *
     * @param usn 要删除的设备的USN
     */
    public final void removeDevice(String usn) {
        try {
            HashMap<String, CachedDevice> cachedDevices = loadDevices();
            // Writes back only when the USN was present. The rewrite also persists any
            // expired-entry pruning that loadDevices did.
            if (cachedDevices.remove(usn) != null) {
                String cacheJson = gson.toJson(cachedDevices);
                prefs.edit().putString("cached_devices", cacheJson).apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 验证缓存设备的位置URL是否可访问
     *
     * @param cachedDevice 缓存的设备
     * @return true如果可访问，false如果不可访问
     */
    public final boolean verifyLocation(CachedDevice cachedDevice) {
        // Any failure returns false, whether it is a bad URL, a connection error or the 1 s
        // timeout.
        try {
            // 构建请求，只请求设备描述信息
            Request request = new Request.Builder()
                    .url(cachedDevice.location)
                    .build();

            // 执行请求并检查响应
            try (Response response = httpClient.newCall(request).execute()) {
                // 检查HTTP响应状态码和响应体
                if (response.isSuccessful() && response.body() != null) {
                    // 检查响应内容是否为有效的DLNA设备描述
                    String responseBody = response.body().string();
                    // Accepts the body only if it contains "device" and at least one of the three
                    // markers. These are plain substring checks on the whole response text.
                    if (responseBody.contains("device") &&
                            (responseBody.contains("MediaRenderer") ||
                                    responseBody.contains("AVTransport") ||
                                    responseBody.contains("UPnP"))) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // 网络错误、超时或设备不可访问
            return false;
        }
    }

    /**
     * 缓存设备数据结构
     */
    public static class CachedDevice {
        public String usn;
        public String location;
        public String server;
        /**
         * Epoch milliseconds at which the entry was created; loadDevices compares its age with
         * MAX_CACHE_AGE.
         */
        public long cachedAt;

        /**
         * No-argument constructor used by Gson when deserializing; fields missing from the JSON
         * keep their default values.
         */
        public CachedDevice() {}

        public CachedDevice(String usn, String location, String server) {
            this.usn = usn;
            this.location = location;
            this.server = server;
            this.cachedAt = System.currentTimeMillis();
        }
    }
}
