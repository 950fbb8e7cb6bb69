/*
 * Buffers log lines in memory and pushes them in batches as JSON to a Loki push endpoint over
 * HTTP. log merges default and per-call labels, prefixes user and device details, and appends the
 * entry. flush drains the buffer when it reaches batchSize, and the single scheduler thread calls
 * it every flushIntervalMs. sendLogs groups entries by identical label set into streams and posts
 * them asynchronously. Network failures switch currentHost between the domain and the backup IP.
 * Entries from failed sends are put back at the front of the buffer. The batch size and interval
 * are fixed by whichever getInstance call creates the instance.
 */
package com.lanlarex.tiyatir.helper;

import android.os.Build;
import android.util.Base64;

import com.lanlarex.tiyatir.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LokiLogger {
    private static volatile LokiLogger instance;
    private static final Object lock = new Object();
    private static final String LOKI_DOMAIN = SPUtils.getString(R.string.loki_host);
    private static final String LOKI_BACKUP_IP = SPUtils.getString(R.string.loki_backup_host);
    /**
     * Shared by every send and switched by the OkHttp callbacks, so the next batch uses whichever
     * host last worked.
     */
    private static String currentHost = LOKI_DOMAIN;
    private static final String LOKI_PATH = "/loki/api/v1/push";
    private static final String AUTH_USERNAME = "YOUR_LOKI_USERNAME";  // 替换为您的用户名
    private static final String AUTH_PASSWORD = "YOUR_LOKI_PASSWORD";  // 替换为您的密码
    private final OkHttpClient client;
    private final ScheduledExecutorService scheduler;
    private final Map<String, String> defaultLabels;
    private final List<LogEntry> logBuffer;
    private final int batchSize;
    private final long flushIntervalMs;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private LokiLogger() {
        // Defaults: flush at 100 entries or every 5000 ms.
        this(100, 5000); // 默认批处理大小100，刷新间隔5秒
    }

    private LokiLogger(int batchSize, long flushIntervalMs) {
        this.batchSize = batchSize;
        this.flushIntervalMs = flushIntervalMs;
        this.logBuffer = new ArrayList<>();
        this.defaultLabels = new HashMap<>();
        defaultLabels.put("app", "tiyatir_android");
        defaultLabels.put("env", "release");
        
        // The interceptor adds a Basic Authorization header to every request; NO_WRAP keeps the
        // encoded credentials on one header line.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // 添加基本认证
                    String credentials = "Basic " + Base64.encodeToString((AUTH_USERNAME + ":" + AUTH_PASSWORD).getBytes(), Base64.NO_WRAP);
                    
                    Request original = chain.request();
                    Request.Builder builder = original.newBuilder()
                            .header("Authorization", credentials);
                            
                    Request request = builder.build();
                    return chain.proceed(request);
                })
                .build();

        // The first scheduled flush runs one interval after construction, then every
        // flushIntervalMs on this one thread.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.scheduler.scheduleAtFixedRate(
            this::flush,
            flushIntervalMs,
            flushIntervalMs,
            TimeUnit.MILLISECONDS
        );
    }

    /**
     * 添加默认标签
     */
    public void addLabel(String key, String value) {
        // Only entries logged afterwards get the label, because log copies defaultLabels per
        // entry.
        defaultLabels.put(key, value);
    }

    /**
     * 发送日志
     * @param message 日志消息
     */
    public synchronized void log(String message) {
        log(message, null);
    }

    /**
     * 发送带自定义标签的日志
     * @param message 日志消息
     * @param additionalLabels 额外的标签
     */
    public synchronized void log(String message, Map<String, String> additionalLabels) {
        // Per-call labels override defaults on the same key. For example, passing env=test
        // replaces "release" for this entry only.
        Map<String, String> labels = new HashMap<>(defaultLabels);
        if (additionalLabels != null) {
            labels.putAll(additionalLabels);
        }
        // A call with "hello" is stored as "UserId:<id> Model:<model> Android:<release> hello".
        message = "UserId:" + SPUtils.getUserId() + " Model:" + Build.MODEL + " Android:" + Build.VERSION.RELEASE + " " + message;
        logBuffer.add(new LogEntry(System.currentTimeMillis(), message, labels));

        // With batchSize 100, the 100th buffered entry triggers flush on the caller's thread. Only
        // the network call itself runs asynchronously.
        if (logBuffer.size() >= batchSize) {
            flush();
        }
    }

    /**
     * 立即刷新日志缓冲区
     */
    public synchronized void flush() {
        if (logBuffer.isEmpty()) {
            return;
        }

        // The buffer is copied and then cleared under the lock, so entries logged during the send
        // go into the emptied buffer.
        List<LogEntry> logsToSend = new ArrayList<>(logBuffer);
        logBuffer.clear();

        sendLogs(logsToSend);
    }

    /**
     * Not synchronized. It is called from flush under the lock and from OkHttp callback threads on
     * resend.
     */
    private void sendLogs(List<LogEntry> entries) {
        try {
            JSONObject root = new JSONObject();
            JSONArray streams = new JSONArray();
            Map<String, List<LogEntry>> groupedByLabels = new HashMap<>();

            // 按标签分组日志
            for (LogEntry entry : entries) {
                // The label map serialised as JSON is the grouping key, so entries with equal
                // label sets share one Loki stream.
                String labelKey = new JSONObject(entry.labels).toString();
                groupedByLabels.computeIfAbsent(labelKey, k -> new ArrayList<>()).add(entry);
            }

            // 为每组标签创建一个流
            for (Map.Entry<String, List<LogEntry>> group : groupedByLabels.entrySet()) {
                JSONObject stream = new JSONObject();
                // Any entry in the group carries the same labels, so the first one labels the
                // stream.
                stream.put("stream", new JSONObject(group.getValue().get(0).labels));
                
                JSONArray values = new JSONArray();
                for (LogEntry entry : group.getValue()) {
                    JSONArray value = new JSONArray();
                    // Milliseconds times 1,000,000 gives the nanosecond string the push format
                    // uses. For example, 1500 ms becomes "1500000000".
                    value.put(String.valueOf(entry.timestamp * 1000000)); // 转换为纳秒
                    value.put(entry.message);
                    values.put(value);
                }
                
                stream.put("values", values);
                streams.put(stream);
            }

            root.put("streams", streams);

            // 创建请求
            String url = String.format("http://%s%s", currentHost, LOKI_PATH);
            RequestBody body = RequestBody.create(JSON, root.toString());
            
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .post(body);

            // 如果使用IP访问，需要添加Host头
            if (currentHost.equals(LOKI_BACKUP_IP)) {
                requestBuilder.header("Host", LOKI_DOMAIN);
            }

            Request request = requestBuilder.build();

            // 发送请求
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure on the domain resends the same entries at once to the backup IP. A
                    // failure there reverts to the domain and requeues the entries for the next
                    // flush.
                    if (currentHost.equals(LOKI_DOMAIN)) {
                        // 域名访问失败，切换到IP访问
                        currentHost = LOKI_BACKUP_IP;
                        sendLogs(entries); // 重试
                    } else {
                        // IP访问也失败，恢复到域名访问
                        currentHost = LOKI_DOMAIN;
                        retryLogs(entries);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closing the body first is harmless because isSuccessful reads only the
                    // status code.
                    response.close();
                    // A non-2xx status requeues without changing host. A success over the backup
                    // IP switches back to the domain for later batches.
                    if (!response.isSuccessful()) {
                        retryLogs(entries);
                    } else if (currentHost.equals(LOKI_BACKUP_IP)) {
                        // 访问成功，且之前是使用IP访问的，切换回域名访问
                        currentHost = LOKI_DOMAIN;
                    }
                }
            });

        } catch (Exception e) {
            // Errors while building the JSON or the request requeue the batch rather than dropping
            // it.
            e.printStackTrace();
            retryLogs(entries);
        }
    }

    private void retryLogs(List<LogEntry> entries) {
        synchronized (this) {
            // Inserting at index 0 keeps older entries ahead of newer ones in the next batch. The
            // lock is needed because this runs on callback threads.
            logBuffer.addAll(0, entries);
        }
    }

    /**
     * 关闭日志记录器
     */
    public void shutdown() {
        // Stops future scheduled flushes and sends what is buffered once. Entries requeued after
        // this only leave on a later explicit flush or when log reaches batchSize.
        scheduler.shutdown();
        flush();
    }

    /**
     * 获取单例实例
     */
    public static LokiLogger getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LokiLogger();
                }
            }
        }
        return instance;
    }

    /**
     * 获取单例实例并自定义配置
     */
    public static LokiLogger getInstance(int batchSize, long flushIntervalMs) {
        // The arguments matter only if no instance exists yet. Otherwise the existing instance
        // keeps its original settings.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LokiLogger(batchSize, flushIntervalMs);
                }
            }
        }
        return instance;
    }

    /**
     * Holds a millisecond timestamp, the prefixed message and this entry's own merged label copy.
     */
    private static class LogEntry {
        final long timestamp;
        final String message;
        final Map<String, String> labels;

        LogEntry(long timestamp, String message, Map<String, String> labels) {
            this.timestamp = timestamp;
            this.message = message;
            this.labels = labels;
        }
    }

    /**
     * 发送信息级别日志的快捷方法
     */
    public static void i(String message,String stage) {
        // Only a stage label is added, so info entries carry no level label, unlike e.
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("stage",stage);
        getInstance().log(message,hashMap);
    }

    /**
     * 发送错误级别日志的快捷方法
     */
    public static void e(String message,String stage) {
        HashMap<String,String> hashMap = new HashMap<>();
        // Adding level=error puts error entries in a separate stream from info entries of the same
        // stage.
        hashMap.put("level","error");
        hashMap.put("stage",stage);
        getInstance().log( message,hashMap);
    }
}
