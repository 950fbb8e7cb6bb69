package com.lanlarex.tiyatir.helper;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.model.SPPaginate;
import com.lanlarex.tiyatir.model.SPResponse;
import com.lanlarex.tiyatir.model.SPViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the backend. Every call is one form POST to the api_base_url setting with the field
 * "api" = "module@model.action" plus the params, and is answered by an SPResponse envelope.
 */
public class SPApi {
    /**
     * rc given to the envelope when no envelope came back (connection refused, timeout, a body
     * that is not an envelope).
     */
    private static final int RC_NETWORK_ERROR = -1000;

    /**
     * One client for every request, so all calls share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static Gson gson;

    /**
     * cls picks how the data is parsed. SPResponse.class hands back the whole envelope instead.
     */
    public static <T> VoidRequest<T> post(Class<T> cls, String api) {
        return new VoidRequest<>(cls, api);
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = getGsonBuilder().create();
        }
        return gson;
    }

    /**
     * Home-data blocks (lists of SPViewModel) expand into typed rows through SPViewModel.Deserializer.
     */
    public static GsonBuilder getGsonBuilder() {
        return new GsonBuilder().registerTypeAdapter(
                TypeToken.getParameterized(ArrayList.class, SPViewModel.class).getType(),
                new SPViewModel.Deserializer());
    }

    /**
     * The request is sent once, by the first of onOne/onAll/onList/onComplete. Replies are handed
     * out later on the main looper, so an onComplete chained after onOne is registered by then.
     * Order on the main thread: the typed callback (only when rc is 1; with SPResponse as the type,
     * onOne gets the envelope of every server reply), then onComplete with the envelope on every
     * outcome. A failure (rc < 0) is shown from msg unless the chain has an onComplete or an
     * SPResponse onOne got the envelope: those handle the outcome themselves.
     */
    public static class VoidRequest<T> {
        public interface OnPaginate<T> {
            void onResponse(SPPaginate<T> paginate);
        }

        public interface OnAll<T> {
            void onResponse(ArrayList<T> list);
        }

        public interface OnResponse {
            void onResponse(SPResponse response);
        }

        private final Class<T> cls;
        private final FormBody.Builder form = new FormBody.Builder();
        private SPCallback<T> one;
        private OnAll<T> all;
        private OnPaginate<T> list;
        private OnResponse complete;
        /**
         * A later onOne/onAll/onList/onComplete on the same chain only registers its callback. The
         * request was already enqueued by the first one.
         */
        private boolean sent;

        VoidRequest(Class<T> cls, String api) {
            this.cls = cls;
            form.add("api", api);
        }

        /**
         * A Map value is sent as key[sub]=value fields; a null value is left out.
         */
        public VoidRequest<T> addParam(String key, Object value) {
            // Nested maps recurse. For example, key "f" with {"a": {"b": 2.0}} sends f[a][b]=2.
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    addParam(key + "[" + entry.getKey() + "]", entry.getValue());
                }
            } else if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                // Params parsed from JSON hold whole numbers as doubles: send 1, not 1.0.
                form.add(key, String.valueOf(((Double) value).longValue()));
            } else if (value != null) {
                form.add(key, String.valueOf(value));
            }
            return this;
        }

        /**
         * Each entry of the map is one param (blocks may carry no param map at all).
         */
        public VoidRequest<T> addParam(Map<?, ?> params) {
            if (params != null) {
                for (Map.Entry<?, ?> entry : params.entrySet()) {
                    addParam(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            return this;
        }

        public VoidRequest<T> onOne(SPCallback<T> callback) {
            one = callback;
            return send();
        }

        public VoidRequest<T> onAll(OnAll<T> callback) {
            all = callback;
            return send();
        }

        public VoidRequest<T> onList(OnPaginate<T> callback) {
            list = callback;
            return send();
        }

        public void onComplete(OnResponse callback) {
            complete = callback;
            send();
        }

        private VoidRequest<T> send() {
            if (sent) return this;
            sent = true;
            // With no stored user the header is "0", and with no token it is empty, so logged-out
            // calls still carry both headers.
            String userId = SPUtils.getLocalData("user_id");
            String token = SPUtils.getLocalData("app_token_2");
            Request request = new Request.Builder()
                    .url(SPUtils.getString(R.string.api_base_url))
                    .header("X-User-Id", userId != null ? userId : "0")
                    .header("X-Token", token != null ? token : "")
                    .header("X-Lang", String.valueOf(SPUtils.lang()))
                    .post(form.build())
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure is never typed, so only onComplete or the error toast sees
                    // it.
                    deliver(failure(e), false, null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    SPResponse envelope;
                    Object data = null;
                    boolean typed;
                    try (response) {
                        // A body that is not a JSON object throws here and becomes a network-error
                        // envelope. try-with-resources closes the response on every path.
                        JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                        envelope = getGson().fromJson(json, SPResponse.class);
                        // data is kept as the raw JsonElement so parse can read it into whichever
                        // shape the registered callback wants.
                        envelope.data = json.get("data");
                        typed = envelope.rc == 1 || cls == SPResponse.class;
                        if (typed) data = parse(envelope);
                    } catch (Exception e) {
                        envelope = failure(e);
                        typed = false;
                    }
                    deliver(envelope, typed, data);
                }
            });
            return this;
        }

        private Object parse(SPResponse envelope) {
            if (cls == SPResponse.class) return envelope;
            JsonElement data = (JsonElement) envelope.data;
            // Only one shape is used, checked in the order one, all, list, matching the order
            // deliver calls them.
            if (one != null) return getGson().fromJson(data, cls);
            if (all != null) return getGson().fromJson(data, TypeToken.getParameterized(ArrayList.class, cls).getType());
            if (list != null) return getGson().fromJson(data, TypeToken.getParameterized(SPPaginate.class, cls).getType());
            return null;
        }

        private SPResponse failure(Exception e) {
            SPResponse envelope = new SPResponse();
            envelope.rc = RC_NETWORK_ERROR;
            // Falls back to the exception's class name when it carries no message.
            envelope.msg = Objects.toString(e.getMessage(), e.getClass().getSimpleName());
            return envelope;
        }

        @SuppressWarnings("unchecked")
        private void deliver(SPResponse envelope, boolean typed, Object data) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (typed) {
                    // The casts hold because parse chose the type through the same null checks, in
                    // the same order.
                    if (one != null) one.onSuccess((T) data);
                    else if (all != null) all.onResponse((ArrayList<T>) data);
                    else if (list != null) list.onResponse((SPPaginate<T>) data);
                }
                if (complete != null) {
                    complete.onResponse(envelope);
                } else if (envelope.rc < 0 && !typed && envelope.msg != null) {
                    SPUtils.showError(envelope.msg);
                }
            });
        }
    }
}
