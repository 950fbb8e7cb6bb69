package com.ralbebex.jaltatia.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 服务端地址解析。基础地址来自应用清单的
 * {@code <meta-data android:name="com.ralbebex.jaltatia.ENDPOINT" android:value="http://host:port"/>}。
 */
public class EndpointResolver {

    public static final String META_ENDPOINT = "com.ralbebex.jaltatia.ENDPOINT";

    public final Context context;

    public EndpointResolver(Context context) {
        // Keeps the application context, so the resolver does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /* 把接口路径解析为完整地址并回调；没有配置基础地址时回调错误 */
    public void resolve(String path, EndpointCallback callback) {
        String base = null;
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                base = meta.getString(META_ENDPOINT);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A missing package, missing meta-data or empty value all count as unset.
        if (base == null || base.isEmpty()) {
            callback.onError(new IllegalStateException("No JaltaTia endpoint: meta-data " + META_ENDPOINT + " is not set"));
        } else {
            callback.onResolved(base.replaceAll("/+$", "") + path);
        }
    }

    public interface EndpointCallback {
        void onResolved(String url);

        /**
         * Resolution runs on the caller's thread, so by default the error is thrown back to the
         * caller of resolve, where a callback that only takes URLs catches it.
         */
        default void onError(RuntimeException e) {
            throw e;
        }
    }
}
