package com.ralbebex.jaltatia.discovery.cache;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

// 用于Gson反序列化的辅助类
class DeviceCacheTypeToken extends TypeToken<Map<String, DeviceCache.CachedDevice>> {}
