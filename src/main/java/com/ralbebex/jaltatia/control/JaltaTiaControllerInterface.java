/*
 * The operations a casting controller offers for one device: connecting and disconnecting, pushing
 * media or an encrypted playlist, playback and volume control, and reading position, duration and
 * state. Every operation except the connection queries and name getters reports back
 * asynchronously through an OperationCallback carrying an OperationResponse. ControllerFactory
 * returns the implementation for a device whose type is DLNA.
 */
package com.ralbebex.jaltatia.control;

import com.ralbebex.jaltatia.JaltaTia;
import com.ralbebex.jaltatia.model.JaltaTiaPlaylist;
import com.ralbebex.jaltatia.model.MediaType;
import com.ralbebex.jaltatia.protocol.OperationCallback;

/**
 * 设备控制器接口：连接、推送媒体与播放控制。结果都经 OperationCallback 返回。
 */
public interface JaltaTiaControllerInterface {

    void connect(OperationCallback callback);

    /**
     * Takes no callback, so a failed disconnect is not reported to the caller.
     */
    void disconnect();

    boolean isConnected();

    String getDeviceName();

    String getDeviceType();

    void pushMedia(String mediaUrl, String title, MediaType mediaType, OperationCallback callback);

    void pushMedia(String mediaUrl, String title, MediaType mediaType,
                   Integer position, String customContent, OperationCallback callback);

    void pushEncryptedPlaylist(JaltaTia jaltaTia, JaltaTiaPlaylist playlist, OperationCallback callback);

    void getPlaylist(OperationCallback callback);

    void play(OperationCallback callback);

    void pause(OperationCallback callback);

    void stop(OperationCallback callback);

    /* 跳转到指定秒数 */
    void seek(int position, OperationCallback callback);

    void setVolume(int volume, OperationCallback callback);

    void getVolume(OperationCallback callback);

    void setMute(boolean mute, OperationCallback callback);

    /* 当前播放位置（秒） */
    void getCurrentTime(OperationCallback callback);

    /* 媒体时长（秒） */
    void getDuration(OperationCallback callback);

    /* 播放状态字符串，如 "PLAYING" */
    void getPlayState(OperationCallback callback);

    void getPositionInfo(OperationCallback callback);

    void getTransportInfo(OperationCallback callback);
}
