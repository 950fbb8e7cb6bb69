/*
 * Verifies the host app against a remote endpoint and keeps the resulting authorization both in
 * memory and in preferences. verify hashes the app's first signing certificate with SHA-256, posts
 * it with the app id, package name and a timestamp to a URL from EndpointResolver, and hands the
 * OkHttp reply to AuthVerifyCallback. That callback writes iv, key and authorized on this object
 * and then calls persist or clearState. The constructor reloads the stored state, so isAuthorized
 * can already be true before verify runs in the current process.
 */
package com.ralbebex.jaltatia.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.ralbebex.jaltatia.config.EndpointResolver;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Holds the authorization flag plus the iv and key returned by the verify endpoint. All three are
 * mirrored in the "jaltatia_auth" preferences.
 */
public class AuthManager {

    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");
    public final OkHttpClient client;
    public final Gson gson;
    public final Context context;
    public final SharedPreferences prefs;
    public final EndpointResolver endpointResolver;
    public String iv;
    public String key;
    /**
     * Counts only together with non-null iv and key; see isAuthorized.
     */
    public boolean authorized = false;

    public AuthManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences("jaltatia_auth", Context.MODE_PRIVATE);
        this.gson = new Gson();
        this.client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        this.endpointResolver = new EndpointResolver(context);
        this.iv = null;
        this.key = null;
        // Restores the last persisted result, so isAuthorized reflects it before verify is called.
        loadState();
    }

    /* 持久化授权状态到SharedPreferences*/
    public static void persist(AuthManager manager) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        manager.prefs.edit()
                .putBoolean("is_authorized", manager.authorized)
                .putString("encryption_iv", manager.iv)
                .putString("encryption_key", manager.key)
                .apply();
    }

    /* 从SharedPreferences加载授权状态 */
    public final void loadState() {
        this.authorized = prefs.getBoolean("is_authorized", false);
        this.iv = prefs.getString("encryption_iv", null);
        this.key = prefs.getString("encryption_key", null);
    }

    /* 清空本地授权状态 */
    public final void clearState() {
        this.authorized = false;
        this.iv = null;
        this.key = null;
        // Clears the whole jaltatia_auth file, not only the three keys written by persist.
        prefs.edit().clear().apply();
    }

    /**
     * 检查授权是否有效
     */
    public boolean isAuthorized() {
        // All three must hold, so a stored flag with a missing key or iv counts as unauthorized.
        return authorized && key != null && iv != null;
    }

    /* 异步校验 SDK 授权是否可用 */
    public void verify(final String appId, final AuthCallback callback) {
        try {
            String packageId = context.getPackageName();
            String signature = null;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNATURES
                );
                // Only the first signature is hashed; its 32-byte SHA-256 digest becomes a
                // 44-character Base64 string, and NO_WRAP keeps a trailing newline out of it.
                Signature[] signatures = packageInfo.signatures;
                if (signatures != null && signatures.length > 0) {
                    Signature sig = signatures[0];
                    MessageDigest md = MessageDigest.getInstance("SHA256");
                    md.update(sig.toByteArray());
                    byte[] digest = md.digest();
                    signature = Base64.encodeToString(digest, Base64.NO_WRAP);
                }
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                // ignore, signature will be null
            }
            // Reports the error before any request is built, so nothing is sent when the signature
            // cannot be read.
            if (signature == null) {
                callback.onError(new Exception("无法获取应用签名"));
                return;
            }
            JsonObject json = new JsonObject();
            json.addProperty("appId", appId);
            json.addProperty("packageId", packageId);
            json.addProperty("signature", signature);
            json.addProperty("timestamp", System.currentTimeMillis());
            final String jsonString = gson.toJson(json);
            // The body is built once here and captured by the resolver callback below.
            final RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonString);

            endpointResolver.resolve("/jaltatia/app/verify", new EndpointResolver.EndpointCallback() {
                @Override
                public void onResolved(String url) {
                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .addHeader("Content-Type", "application/json")
                            .build();
                    // enqueue is asynchronous, and OkHttp invokes AuthVerifyCallback on its own
                    // worker thread, so AuthCallback methods may run off the main thread.
                    client.newCall(request)
                            .enqueue(new AuthVerifyCallback(AuthManager.this, callback));
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while reading the signature or building the request are reported
            // through the same callback instead of propagating.
            callback.onError(e);
        }
    }

    /**
     * 授权结果回调接口
     */
    public interface AuthCallback {
        void onSuccess();

        void onError(Exception e);
    }
}
