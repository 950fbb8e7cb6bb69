/*
 * Adapts one device and its own client object to the controller interface, keeping a connected
 * flag that every operation consults. Each playback, volume, media-push or query method first
 * calls ensureConnected. That method reports success at once when the flag is set, and otherwise
 * calls connect, which passes the device's host address to the client and sets the flag from the
 * reply. Only after a successful reply does the operation hand the caller's callback to the
 * client; a failed reply goes straight back to the caller. A listener registered in the
 * constructor clears the flag when the client reports a disconnect.
 */
package app.jaltatia.controller;

import com.ralbebex.jaltatia.JaltaTia;
import com.ralbebex.jaltatia.control.JaltaTiaControllerInterface;
import com.ralbebex.jaltatia.model.JaltaTiaDevice;
import com.ralbebex.jaltatia.model.JaltaTiaPlaylist;
import com.ralbebex.jaltatia.model.MediaType;
import com.ralbebex.jaltatia.protocol.JaltaTiaClient;
import com.ralbebex.jaltatia.protocol.OperationCallback;
import com.ralbebex.jaltatia.protocol.OperationResponse;

public class JaltaTiaController implements JaltaTiaControllerInterface {
    public final JaltaTiaDevice device;
    public final JaltaTiaClient client;
    /**
     * Within this class it is set only from the connect reply, and cleared by disconnect and by
     * the listener's onDisconnected.
     */
    public boolean connected = false;

    /**
     * Building a controller makes no network contact; the first connect, or any operation, starts
     * the connection.
     */
    public JaltaTiaController(JaltaTiaDevice device) {
        this.device = device;
        this.client = new JaltaTiaClient();

        // 设置连接状态监听器
        this.client.a(new JaltaTiaClient.JaltaTiaListener() {
            // The flag is left untouched here, because connect sets it from its own reply.
            @Override
            public final void onConnected(String deviceId) {
            }

            // Clearing the flag makes the next operation go through connect again instead of
            // reporting a stale success.
            @Override
            public final void onDisconnected() {
                connected = false;
            }

            @Override
            public final void onError(String message) {

            }

            @Override
            public final void onMediaChanged(JaltaTiaClient.MediaInfo mediaInfo, String action) {

            }

            @Override
            public final void onStateChanged(JaltaTiaClient.PlaybackState state) {

            }
        });
    }

    /**
     * Callers get exactly one of two paths: an immediate success response, or whatever connect's
     * reply is.
     */
    public final void ensureConnected(OperationCallback callback) {
        if (connected && client != null) {
            // 如果已连接，立即执行回调
            callback.onResult(OperationResponse.success());
        } else {
            // 否则执行连接
            connect(callback);
        }
    }

    @Override
    public final void connect(OperationCallback callback) {
        // Returning early here keeps a second connect request from reaching the client while the
        // flag is already set.
        if (connected) {
            callback.onResult(OperationResponse.success());
            return;
        }

        // The device address is sent to the client as its textual host address.
        String ip = device.getAddress().getHostAddress();
        client.a(ip, response -> {
            // A failed reply leaves the flag false, so the next operation retries the connection
            // rather than failing for good.
            connected = response.isSuccess();
            response.isSuccess();
            device.getName();

            // 将连接结果传递给原始回调
            callback.onResult(response);
        });
    }

    @Override
    public final void disconnect() {
        // When the flag is already false this does nothing, so the client's disconnect call is
        // only made after a recorded connection.
        if (connected) {
            client.a();
            connected = false;
            device.getName();
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public final void play(OperationCallback callback) {
        // For example, if the device is not connected and the connection attempt fails, the caller
        // receives that failure response and client.c is never invoked.
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            client.c(callback);
        });
    }

    @Override
    public final void pause(OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            client.b(callback);
        });
    }

    @Override
    public final void stop(OperationCallback callback) {
        // Same gating as the lambda-based methods, written as an anonymous class.
        ensureConnected(new OperationCallback() {
            @Override
            public final void onResult(OperationResponse response) {
                if (!response.isSuccess()) {
                    callback.onResult(response);
                    return;
                }
                client.j(callback);
            }
        });
    }

    @Override
    public final void seek(int position, OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            client.a(position, callback);
        });
    }

    @Override
    public final void setVolume(int volume, OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            client.b(volume, callback);
        });
    }

    @Override
    public final void setMute(boolean mute, OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            client.a(mute, callback);
        });
    }

    @Override
    public final void getPlaylist(OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                // Unlike the other operations, a connection failure here is replaced by a new
                // error with the message "not connected", so the caller does not see the original
                // failure response.
                callback.onResult(OperationResponse.error(new Exception("not connected")));
                return;
            }
            client.a(callback);
        });
    }

    @Override
    public final void pushEncryptedPlaylist(JaltaTia jaltaTia, JaltaTiaPlaylist playlist, OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            client.a(jaltaTia, playlist, callback);
        });
    }


    @Override
    public final void pushMedia(String mediaUrl, String title, MediaType mediaType, OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            // The short overload makes the same client call as the long one, passing null for both
            // the start position and the id.
            client.a(mediaUrl, title, mediaType, null, null, callback);
        });
    }

    @Override
    public final void pushMedia(String mediaUrl, String title, MediaType mediaType, Integer startPos, String id, OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            // startPos and id go to the client exactly as given, including null.
            client.a(mediaUrl, title, mediaType, startPos, id, callback);
        });
    }


    @Override
    public final void getPositionInfo(OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            client.g(callback);
        });
    }

    @Override
    public final void getCurrentTime(OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            client.d(callback);
        });
    }

    @Override
    public final void getDuration(OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            client.e(callback);
        });
    }

    @Override
    public final void getPlayState(OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            client.f(callback);
        });
    }

    @Override
    public final void getVolume(OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            client.i(callback);
        });
    }

    @Override
    public final void getTransportInfo(OperationCallback callback) {
        ensureConnected(response -> {
            if (!response.isSuccess()) {
                callback.onResult(response);
                return;
            }
            client.h(callback);
        });
    }


    @Override
    public String getDeviceName() {
        // Falls back to "Unknown" when the controller was built with a null device.
        return device != null ? device.getName() : "Unknown";
    }

    @Override
    public String getDeviceType() {
        // The type string is fixed and does not depend on the device.
        return "JaltaTia";
    }
}
