/*
 * Controls a DLNA/UPnP media renderer by posting hand-built SOAP envelopes over HTTP to the
 * device's AVTransport and RenderingControl control URLs. Most interface methods start a new
 * thread, send one request (two when pushing media) and report the outcome through
 * OperationCallback, while the send and query helpers build the requests and check the replies.
 * Every request goes through postSoap, which yields the response body or null, and a command reply
 * counts as success only when it is non-null and does not contain the text UPnPError. The
 * connected flag is set by connect and cleared by disconnect, but the commands only check whether
 * the control URL they need is present, not the flag. The playlist methods fail at once on the
 * caller's thread.
 */
package app.jaltatia.controller;

import com.ralbebex.jaltatia.JaltaTia;
import com.ralbebex.jaltatia.control.JaltaTiaControllerInterface;
import com.ralbebex.jaltatia.model.JaltaTiaPlaylist;
import com.ralbebex.jaltatia.model.DLNADevice;
import com.ralbebex.jaltatia.model.MediaType;
import com.ralbebex.jaltatia.protocol.OperationCallback;
import com.ralbebex.jaltatia.protocol.OperationResponse;
import com.ralbebex.jaltatia.soap.SoapMessageBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * DLNA协议控制器，实现AopLinkControllerInterface接口，内部使用SOAP请求与DLNA设备通信
 */
public class DlnaController implements JaltaTiaControllerInterface {
    
    /**
     * Descriptor of the target renderer; whether its AVTransport or RenderingControl control URL
     * is null decides whether an operation sends a request or fails without any network call.
     */
    public final DLNADevice device;
    public final SoapMessageBuilder soapClient;
    /**
     * Turns position, transport and volume replies into values; only the query helpers use it,
     * while getPositionInfo and getTransportInfo return the reply text unparsed.
     */
    public final UpnpResponseParser parser;
    /**
     * One client serves requests from all worker threads; with the 10-second limits set in the
     * constructor, a silent device makes postSoap throw a timeout instead of blocking a worker
     * indefinitely.
     */
    public final OkHttpClient httpClient;
    /**
     * Set true by connect once a control URL is seen and false by disconnect; connect writes it on
     * its worker thread, and isConnected and the next connect call read it.
     */
    public boolean connected = false;
    
    public DlnaController(DLNADevice device) {
        this.device = device;
        this.soapClient = new SoapMessageBuilder();
        this.parser = new UpnpResponseParser();
        // Each limit covers its own phase and no overall call timeout is set, so one request may
        // take longer than 10 seconds in total, for example a slow connect followed by a slow
        // read.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }
    
    /**
     * 发送SOAP请求
     */
    public final String postSoap(String controlURL, String soapAction, String soapBody) throws IOException {
        // The body media type and the explicit Content-Type header both say text/xml in UTF-8;
        // callers pass the SOAPAction value already wrapped in double quotes, the form UPnP
        // control requests expect.
        RequestBody body = RequestBody.create(
                okhttp3.MediaType.parse("text/xml; charset=utf-8"), soapBody);
        Request request = new Request.Builder()
                .url(controlURL)
                .header("Content-Type", "text/xml; charset=utf-8")
                .header("SOAPAction", soapAction)
                .post(body)
                .build();

        // Try-with-resources closes the response on every path; an IOException from execute, such
        // as a timeout or a refused connection, is not caught here and reaches the caller's catch
        // block.
        try (Response response = httpClient.newCall(request).execute()) {
            // Only a 2xx status with a body yields text; a 500 reply, which UPnP devices use for
            // SOAP faults, returns null, so callers cannot tell it apart from any other failure.
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            } else {
                // 请求失败：仍读取状态和响应体，然后返回null
                response.code();
                response.message();
                // The error body is read and discarded, so no fault detail leaves this method.
                if (response.body() != null) {
                    response.body().string();
                }
                return null;
            }
        }
    }
    
    @Override
    public boolean isConnected() {
        return connected;
    }
    
    @Override
    public String getDeviceType() {
        return "DLNA";
    }
    
    /**
     * Falls back to Unknown only for a null device; a device whose friendly name is null gives
     * null.
     */
    @Override
    public String getDeviceName() {
        return device != null ? device.getFriendlyName() : "Unknown";
    }
    
    /**
     * When already connected, the callback runs at once on the caller's thread; otherwise it runs
     * later on a new thread, so callers cannot rely on which thread delivers the result.
     */
    @Override
    public final void connect(OperationCallback callback) {
        if (connected) {
            callback.onResult(OperationResponse.success());
            return;
        }
        
        // 在后台线程中执行
        new Thread(() -> {
            // No request is sent: a device counts as usable if it advertises either control URL,
            // so a device with only RenderingControl connects although every AVTransport command
            // on it fails. A null device throws inside the try and arrives as an error result.
            try {
                // DLNA不需要显式连接，只需要验证设备可用性
                if (device.getAvTransportControlURL() != null || 
                    device.getRenderingControlURL() != null) {
                    connected = true;
                    device.getFriendlyName();
                    callback.onResult(OperationResponse.success());
                } else {
                    callback.onResult(OperationResponse.error(
                            new Exception("No control URLs available")));
                }
            } catch (Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    /**
     * Only clears the flag and sends nothing to the device; later commands still run because none
     * of them reads connected.
     */
    @Override
    public final void disconnect() {
        connected = false;
        device.getFriendlyName();
    }
    
    /**
     * Sends AVTransport Play with InstanceID 0 and Speed 1 on a new thread; a missing URL, a null
     * reply, a thrown IOException and a reply containing UPnPError all end in the same Failed to
     * play error, so the cause is not passed on.
     */
    @Override
    public final void play(OperationCallback callback) {
        // 在后台线程中执行
        new Thread(() -> {
            try {
                boolean success = false;
                if (device.getAvTransportControlURL() != null) {
                    try {
                        String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n    <s:Body>\n        <u:Play xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n            <InstanceID>0</InstanceID>\n            <Speed>1</Speed>\n        </u:Play>\n    </s:Body>\n</s:Envelope>";
                        String response = postSoap(
                                device.getAvTransportControlURL(),
                                "\"urn:schemas-upnp-org:service:AVTransport:1#Play\"",
                                soapBody
                        );
                        // 检查响应是否包含UPnP错误
                        success = response != null && !response.contains("UPnPError");
                    } catch (Exception e) {
                        success = false;
                    }
                }
                callback.onResult(success ? OperationResponse.success() : 
                        OperationResponse.error(new Exception("Failed to play")));
            } catch (Exception e) {
                // Reached for a null device or when callback.onResult itself throws; in the second
                // case the callback is called again, this time with the error.
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    /**
     * Same flow as play, but the Pause action carries only InstanceID 0 and failures report Failed
     * to pause.
     */
    @Override
    public final void pause(OperationCallback callback) {
        // 在后台线程中执行
        new Thread(() -> {
            try {
                boolean success = false;
                if (device.getAvTransportControlURL() != null) {
                    try {
                        String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n    <s:Body>\n        <u:Pause xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n            <InstanceID>0</InstanceID>\n        </u:Pause>\n    </s:Body>\n</s:Envelope>";
                        String response = postSoap(
                                device.getAvTransportControlURL(),
                                "\"urn:schemas-upnp-org:service:AVTransport:1#Pause\"",
                                soapBody
                        );
                        // 检查响应是否包含UPnP错误
                        success = response != null && !response.contains("UPnPError");
                    } catch (Exception e) {
                        success = false;
                    }
                }
                callback.onResult(success ? OperationResponse.success() : 
                        OperationResponse.error(new Exception("Failed to pause")));
            } catch (Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    /**
     * Same flow as play with the Stop action; after Stop a later play has to set the media again
     * only if the device drops it, which depends on the renderer.
     */
    @Override
    public final void stop(OperationCallback callback) {
        // 在后台线程中执行
        new Thread(() -> {
            try {
                boolean success = false;
                if (device.getAvTransportControlURL() != null) {
                    try {
                        String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n    <s:Body>\n        <u:Stop xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n            <InstanceID>0</InstanceID>\n        </u:Stop>\n    </s:Body>\n</s:Envelope>";
                        String response = postSoap(
                                device.getAvTransportControlURL(),
                                "\"urn:schemas-upnp-org:service:AVTransport:1#Stop\"",
                                soapBody
                        );
                        // 检查响应是否包含UPnP错误
                        success = response != null && !response.contains("UPnPError");
                    } catch (Exception e) {
                        success = false;
                    }
                }
                callback.onResult(success ? OperationResponse.success() : 
                        OperationResponse.error(new Exception("Failed to stop")));
            } catch (Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    /**
     * Delegates with null position and custom content, which the six-argument overload does not
     * use.
     */
    @Override
    public final void pushMedia(String mediaUrl, String mediaTitle, MediaType mediaType, OperationCallback callback) {
        pushMedia(mediaUrl, mediaTitle, mediaType, null, null, callback);
    }
    
    /**
     * Returns at once; the set-then-play sequence runs on a single new thread, so Play is sent
     * only after SetAVTransportURI has been answered.
     */
    @Override
    public final void pushMedia(String mediaUrl, String mediaTitle, MediaType mediaType,
                          Integer position, String customContent, OperationCallback callback) {
        // 在后台线程中执行
        // DLNA协议不支持position和customContent参数，忽略它们
        new Thread(() -> setMediaAndPlay(mediaUrl, mediaTitle, mediaType, callback)).start();
    }
    
    /**
     * Fails synchronously on the caller's thread before returning, without contacting the device.
     */
    @Override
    public final void pushEncryptedPlaylist(JaltaTia jaltaTia, JaltaTiaPlaylist playlist, OperationCallback callback) {
        // DLNA协议不支持加密播放列表，返回错误
        callback.onResult(OperationResponse.error(
                new Exception("Playlist not supported in DLNA protocol")));
    }
    
    /**
     * 设置媒体并播放（内部辅助方法）
     */
    private void setMediaAndPlay(String mediaUrl, String mediaTitle, 
                                  MediaType mediaType, OperationCallback callback) {
        // Two requests run in strict order on the current worker thread; if SetAVTransportURI
        // fails, Play is never sent and the error reads Failed to set media, while a failed Play
        // reads Failed to play media, which tells the caller which step broke.
        try {
            boolean success = false;
            
            if (device.getAvTransportControlURL() != null) {
                try {
                    // 设置媒体
                    String soapBody = SoapMessageBuilder.setAVTransportURIBody(mediaUrl);
                    // The envelope comes from SoapMessageBuilder.setAVTransportURIBody and is
                    // built there from the media URL alone.
                    String response = postSoap(
                            device.getAvTransportControlURL(),
                            "\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"",
                            soapBody
                    );
                    // 检查响应是否包含UPnP错误
                    success = response != null && !response.contains("UPnPError");
                } catch (Exception e) {
                    success = false;
                }
            }
            
            if (!success) {
                callback.onResult(OperationResponse.error(new Exception("Failed to set media")));
                return;
            }
            
            // 如果设置成功，开始播放
            boolean playSuccess = false;
            if (device.getAvTransportControlURL() != null) {
                try {
                    // 发送播放命令
                    String playSoapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n    <s:Body>\n        <u:Play xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n            <InstanceID>0</InstanceID>\n            <Speed>1</Speed>\n        </u:Play>\n    </s:Body>\n</s:Envelope>";
                    String playResponse = postSoap(
                            device.getAvTransportControlURL(),
                            "\"urn:schemas-upnp-org:service:AVTransport:1#Play\"",
                            playSoapBody
                    );
                    // Play uses the same InstanceID 0 and Speed 1 envelope as the standalone play
                    // method.
                    playSuccess = playResponse != null && !playResponse.contains("UPnPError");
                } catch (Exception e) {
                    playSuccess = false;
                }
            }
            
            callback.onResult(playSuccess ? OperationResponse.success() : 
                    OperationResponse.error(new Exception("Failed to play media")));
        } catch (Exception e) {
            callback.onResult(OperationResponse.error(e));
        }
    }
    
    /**
     * Passes back the raw XML reply as the success value, with no parsing and no UPnPError check;
     * a non-2xx fault becomes an error, but any 2xx body is handed on as it is.
     */
    @Override
    public final void getPositionInfo(OperationCallback callback) {
        // 在后台线程中执行
        new Thread(() -> {
            try {
                String response = null;
                if (device.getAvTransportControlURL() != null) {
                    try {
                        String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n    <s:Body>\n        <u:GetPositionInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n            <InstanceID>0</InstanceID>\n        </u:GetPositionInfo>\n    </s:Body>\n</s:Envelope>";
                        response = postSoap(
                                device.getAvTransportControlURL(),
                                "\"urn:schemas-upnp-org:service:AVTransport:1#GetPositionInfo\"",
                                soapBody
                        );
                    } catch (Exception e) {
                        response = null;
                    }
                }
                callback.onResult(response != null ? OperationResponse.success(response) : 
                        OperationResponse.error(new Exception("Failed to get position info")));
            } catch (Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    /**
     * Raw counterpart of getPlayState: the whole GetTransportInfo reply is the success value, and
     * the caller has to parse it.
     */
    @Override
    public final void getTransportInfo(OperationCallback callback) {
        // 在后台线程中执行
        new Thread(() -> {
            try {
                String response = null;
                if (device.getAvTransportControlURL() != null) {
                    try {
                        String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n    <s:Body>\n        <u:GetTransportInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n            <InstanceID>0</InstanceID>\n        </u:GetTransportInfo>\n    </s:Body>\n</s:Envelope>";
                        response = postSoap(
                                device.getAvTransportControlURL(),
                                "\"urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo\"",
                                soapBody
                        );
                    } catch (Exception e) {
                        response = null;
                    }
                }
                callback.onResult(response != null ? OperationResponse.success(response) : 
                        OperationResponse.error(new Exception("Failed to get transport info")));
            } catch (Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    /**
     * Takes a position in whole seconds and sends a REL_TIME seek, an offset from the start of the
     * current track.
     */
    @Override
    public final void seek(int position, OperationCallback callback) {
        // 在后台线程中执行
        new Thread(() -> {
            try {
                // 将秒数转换为HH:MM:SS格式
                int hours = position / 3600;
                // For 3725 seconds: hours 3725 / 3600 = 1, minutes (3725 % 3600) / 60 = 125 / 60 =
                // 2, seconds 3725 % 60 = 5, which gives 01:02:05.
                int minutes = (position % 3600) / 60;
                int seconds = position % 60;
                // %02d sets only a minimum width, so hours above 99 print with more digits; 360000
                // seconds gives 100:00:00.
                String timeStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                
                boolean success = sendSeek(timeStr);
                callback.onResult(success ? OperationResponse.success() : 
                        OperationResponse.error(new Exception("Failed to seek")));
            } catch (Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    /**
     * The worker only wraps queryCurrentTime; the outer catch turns anything the helper does not
     * catch itself, such as a null device, into an error result.
     */
    @Override
    public final void getCurrentTime(OperationCallback callback) {
        // 在后台线程中执行
        new Thread(() -> {
            try {
                queryCurrentTime(callback);
            } catch (Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    /**
     * Same wrapping as getCurrentTime; the success value is the track length in seconds.
     */
    @Override
    public final void getDuration(OperationCallback callback) {
        // 在后台线程中执行
        new Thread(() -> {
            try {
                queryDuration(callback);
            } catch (Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    /**
     * Fails synchronously on the caller's thread with no request sent.
     */
    @Override
    public final void getPlaylist(OperationCallback callback) {
        // DLNA协议不支持播放列表管理，返回错误
        callback.onResult(OperationResponse.error(
                new Exception("Playlist not supported in DLNA protocol")));
    }
    
    /**
     * Out-of-range values are clamped in sendVolume rather than rejected, so a request for 150
     * reports success once the device accepts 100.
     */
    @Override
    public final void setVolume(int volume, OperationCallback callback) {
        // 在后台线程中执行
        new Thread(() -> {
            try {
                boolean success = sendVolume(volume);
                callback.onResult(success ? OperationResponse.success() : 
                        OperationResponse.error(new Exception("Failed to set volume")));
            } catch (Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    /**
     * The success value is the volume as an Integer; the error path covers both a failed request
     * and a negative parse result.
     */
    @Override
    public final void getVolume(OperationCallback callback) {
        // 在后台线程中执行
        new Thread(() -> {
            try {
                queryVolume(callback);
            } catch (Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    /**
     * Mute goes to RenderingControl, so it depends on the other control URL than play, pause and
     * seek.
     */
    @Override
    public final void setMute(boolean mute, OperationCallback callback) {
        // 在后台线程中执行
        new Thread(() -> {
            try {
                boolean success = sendMute(mute);
                callback.onResult(success ? OperationResponse.success() : 
                        OperationResponse.error(new Exception("Failed to set mute")));
            } catch (Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    /**
     * The success value is the transportState string as the parser returns it.
     */
    @Override
    public final void getPlayState(OperationCallback callback) {
        // 在后台线程中执行
        new Thread(() -> {
            try {
                queryPlayState(callback);
            } catch (Exception e) {
                callback.onResult(OperationResponse.error(e));
            }
        }).start();
    }
    
    // 内部辅助方法
    public final boolean sendSeek(String timeStr) {
        // Blocks the calling thread for the whole request, up to the client timeouts, and returns
        // false instead of throwing for a missing URL or any exception.
        if (device.getAvTransportControlURL() == null) {
            return false;
        }
        try {
            // timeStr is placed into Target unchanged, so it must already be in the
            // hours:minutes:seconds form that seek builds.
            String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                    + "    <s:Body>\n"
                    + "        <u:Seek xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n"
                    + "            <InstanceID>0</InstanceID>\n"
                    + "            <Unit>REL_TIME</Unit>\n"
                    + "            <Target>" + timeStr + "</Target>\n"
                    + "        </u:Seek>\n"
                    + "    </s:Body>\n"
                    + "</s:Envelope>";
            String response = postSoap(
                    device.getAvTransportControlURL(),
                    "\"urn:schemas-upnp-org:service:AVTransport:1#Seek\"",
                    soapBody
            );
            // 检查响应是否包含UPnP错误
            return response != null && !response.contains("UPnPError");
        } catch (Exception e) {
            return false;
        }
    }
    
    public final boolean sendVolume(int volume) {
        // Volume is sent to the RenderingControl URL, and only the Master channel is set.
        if (device.getRenderingControlURL() == null) {
            return false;
        }
        // 确保音量值在0-100范围内
        int safeVolume = Math.max(0, Math.min(100, volume));
        // safeVolume has already been clamped: 150 is sent as 100 and -10 as 0, so input out of
        // range never fails for that reason alone.
        try {
            String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                    + "    <s:Body>\n"
                    + "        <u:SetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\">\n"
                    + "            <InstanceID>0</InstanceID>\n"
                    + "            <Channel>Master</Channel>\n"
                    + "            <DesiredVolume>" + safeVolume + "</DesiredVolume>\n"
                    + "        </u:SetVolume>\n"
                    + "    </s:Body>\n"
                    + "</s:Envelope>";
            String response = postSoap(
                    device.getRenderingControlURL(),
                    "\"urn:schemas-upnp-org:service:RenderingControl:1#SetVolume\"",
                    soapBody
            );
            // 检查响应是否包含UPnP错误
            return response != null && !response.contains("UPnPError");
        } catch (Exception e) {
            return false;
        }
    }
    
    public final boolean sendMute(boolean mute) {
        if (device.getRenderingControlURL() == null) {
            return false;
        }
        try {
            // The flag is sent as 1 or 0 in DesiredMute on the Master channel.
            String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                    + "    <s:Body>\n"
                    + "        <u:SetMute xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\">\n"
                    + "            <InstanceID>0</InstanceID>\n"
                    + "            <Channel>Master</Channel>\n"
                    + "            <DesiredMute>" + (mute ? "1" : "0") + "</DesiredMute>\n"
                    + "        </u:SetMute>\n"
                    + "    </s:Body>\n"
                    + "</s:Envelope>";
            String response = postSoap(
                    device.getRenderingControlURL(),
                    "\"urn:schemas-upnp-org:service:RenderingControl:1#SetMute\"",
                    soapBody
            );
            // 检查响应是否包含UPnP错误
            return response != null && !response.contains("UPnPError");
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Runs on the caller's thread and tells two failures apart: no reply gives Failed to get
     * position info, while a reply whose relTime cannot be turned into seconds gives Failed to
     * parse current time.
     */
    private void queryCurrentTime(OperationCallback callback) {
        String response = null;
        if (device.getAvTransportControlURL() != null) {
            try {
                String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n    <s:Body>\n        <u:GetPositionInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n            <InstanceID>0</InstanceID>\n        </u:GetPositionInfo>\n    </s:Body>\n</s:Envelope>";
                response = postSoap(
                        device.getAvTransportControlURL(),
                        "\"urn:schemas-upnp-org:service:AVTransport:1#GetPositionInfo\"",
                        soapBody
                );
            } catch (Exception e) {
                response = null;
            }
        }
        
        // A 2xx reply that carries a UPnPError is not filtered out here; it goes to the parser
        // like any other reply.
        if (response != null) {
            // 解析当前时间，解析异常按失败处理
            Integer time = null;
            try {
                UpnpResponseParser.PositionInfo positionInfo = 
                        parser.parsePositionInfo(response);
                if (positionInfo != null) {
                    // The success value is relTime converted to seconds; a null from
                    // parseTimeToSeconds and an exception both count as a parse failure.
                    time = UpnpResponseParser.PositionInfo.parseTimeToSeconds(
                            positionInfo.relTime);
                }
            } catch (Exception e) {
                time = null;
            }
            
            callback.onResult(time != null ? 
                    OperationResponse.success(time) : 
                    OperationResponse.error(new Exception("Failed to parse current time")));
        } else {
            callback.onResult(OperationResponse.error(
                    new Exception("Failed to get position info")));
        }
    }
    
    /**
     * Sends the same GetPositionInfo request as queryCurrentTime but reads trackDuration instead
     * of relTime, so getting both values takes two separate round trips.
     */
    private void queryDuration(OperationCallback callback) {
        String response = null;
        if (device.getAvTransportControlURL() != null) {
            try {
                String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n    <s:Body>\n        <u:GetPositionInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n            <InstanceID>0</InstanceID>\n        </u:GetPositionInfo>\n    </s:Body>\n</s:Envelope>";
                response = postSoap(
                        device.getAvTransportControlURL(),
                        "\"urn:schemas-upnp-org:service:AVTransport:1#GetPositionInfo\"",
                        soapBody
                );
            } catch (Exception e) {
                response = null;
            }
        }
        
        if (response != null) {
            // 解析时长，解析异常按失败处理
            Integer duration = null;
            try {
                UpnpResponseParser.PositionInfo positionInfo = 
                        parser.parsePositionInfo(response);
                if (positionInfo != null) {
                    duration = UpnpResponseParser.PositionInfo.parseTimeToSeconds(
                            positionInfo.trackDuration);
                }
            } catch (Exception e) {
                duration = null;
            }
            
            callback.onResult(duration != null ? 
                    OperationResponse.success(duration) : 
                    OperationResponse.error(new Exception("Failed to parse duration")));
        } else {
            callback.onResult(OperationResponse.error(
                    new Exception("Failed to get position info")));
        }
    }
    
    /**
     * -1 marks no result: it stays -1 when the URL is missing, the reply is null or anything
     * throws, and any negative value from parseVolume also ends as Failed to get volume, while 0
     * counts as success.
     */
    private void queryVolume(OperationCallback callback) {
        int volume = -1;
        if (device.getRenderingControlURL() != null) {
            try {
                String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n    <s:Body>\n        <u:GetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\">\n            <InstanceID>0</InstanceID>\n            <Channel>Master</Channel>\n        </u:GetVolume>\n    </s:Body>\n</s:Envelope>";
                String response = postSoap(
                        device.getRenderingControlURL(),
                        "\"urn:schemas-upnp-org:service:RenderingControl:1#GetVolume\"",
                        soapBody
                );
                
                if (response != null) {
                    // 解析音量
                    volume = parser.parseVolume(response);
                }
            } catch (Exception e) {
                volume = -1;
            }
        }
        
        callback.onResult(volume >= 0 ? 
                OperationResponse.success(Integer.valueOf(volume)) : 
                OperationResponse.error(new Exception("Failed to get volume")));
    }
    
    /**
     * Like the time queries, it uses separate messages for a missing reply and for a reply it
     * cannot parse.
     */
    private void queryPlayState(OperationCallback callback) {
        String response = null;
        if (device.getAvTransportControlURL() != null) {
            try {
                String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n    <s:Body>\n        <u:GetTransportInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n            <InstanceID>0</InstanceID>\n        </u:GetTransportInfo>\n    </s:Body>\n</s:Envelope>";
                response = postSoap(
                        device.getAvTransportControlURL(),
                        "\"urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo\"",
                        soapBody
                );
            } catch (Exception e) {
                response = null;
            }
        }
        
        if (response != null) {
            // 解析传输信息，解析异常按失败处理
            String state = null;
            try {
                UpnpResponseParser.TransportInfo transportInfo = 
                        parser.parseTransportInfo(response);
                if (transportInfo != null) {
                    // The state goes back as the raw string, with no mapping to other values.
                    state = transportInfo.transportState;
                }
            } catch (Exception e) {
                state = null;
            }
            
            callback.onResult(state != null ? 
                    OperationResponse.success(state) : 
                    OperationResponse.error(new Exception("Failed to parse play state")));
        } else {
            callback.onResult(OperationResponse.error(
                    new Exception("Failed to get transport info")));
        }
    }
}
