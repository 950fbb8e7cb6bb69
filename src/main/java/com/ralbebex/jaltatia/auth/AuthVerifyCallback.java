/*
 * Turns the verify endpoint's HTTP reply into AuthManager state and an AuthCallback result. A
 * successful reply with rc equal to 1 stores data.iv and data.key, marks the manager authorized
 * and persists all three before calling onSuccess; any other rc, a missing field or a parse error
 * reports onError and then wipes the stored state.
 */
package com.ralbebex.jaltatia.auth;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 授权校验HTTP回调。
 * 处理服务器返回的授权校验结果，解析响应数据并保存到本地。
 */
public final class AuthVerifyCallback implements Callback {

    private final AuthManager manager;
    private final AuthManager.AuthCallback callback;

    /* 构造方法，注入授权管理器和回调 */
    public AuthVerifyCallback(AuthManager manager, AuthManager.AuthCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onError(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // A non-2xx status or a missing body reports an error but leaves the existing
            // authorization untouched, unlike the rejection paths below.
            if (!response.isSuccessful() || response.body() == null) {
                callback.onError(new Exception("授权服务器响应异常"));
                return;
            }
            // string() consumes the body, so it is read only once.
            String responseBody = response.body().string();
            JsonObject json = manager.gson.fromJson(responseBody, JsonObject.class);
            int rc = json.get("rc").getAsInt();
            if (rc == 1) {
                JsonObject data = json.getAsJsonObject("data");
                manager.iv = data.get("iv").getAsString();
                manager.key = data.get("key").getAsString();
                manager.authorized = true;
                AuthManager.persist(manager);
                callback.onSuccess();
            } else {
                String msg = json.has("msg") ? json.get("msg").getAsString() : "应用未授权";
                callback.onError(new Exception(msg));
                // clearState runs after onError, so code inside onError still sees the previous
                // authorization.
                manager.clearState();
            }
        } catch (Exception e) {
            callback.onError(e);
            manager.clearState();
        }
    }
}
