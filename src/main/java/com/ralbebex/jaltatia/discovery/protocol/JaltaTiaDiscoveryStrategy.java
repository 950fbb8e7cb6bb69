/*
 * Discovers JaltaTia devices by scanning the target networks for hosts with port 8899 open and
 * asking each such host for its device info. startDiscovery marks the strategy running and runs
 * scanNetwork on a pooled thread. Open ports reported by IpScanner lead to JaltaTiaClient
 * requests, whose DeviceProbeCallback results land in discoveredDevices and reach the caller's
 * callback. The volatile running flag is shared with those callbacks and gates them, and
 * stopDiscovery or shutdown clears it.
 */
package com.ralbebex.jaltatia.discovery.protocol;

import android.content.Context;

import com.ralbebex.jaltatia.discovery.DiscoveryStrategy;
import com.ralbebex.jaltatia.discovery.scanner.IpScanner;
import com.ralbebex.jaltatia.model.JaltaTiaDevice;
import com.ralbebex.jaltatia.protocol.JaltaTiaClient;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.jaltatia.controller.NetworkUtils2;

import okhttp3.OkHttpClient;

public class JaltaTiaDiscoveryStrategy implements DiscoveryStrategy {
    public final ConcurrentHashMap<String, JaltaTiaDevice> discoveredDevices;
    public volatile boolean running;
    public ExecutorService executor;

    // 核心组件
    public final IpScanner scanner;
    public final JaltaTiaClient client;

    /**
     * The client with 500 ms connect and read timeouts is handed to IpScanner, which decides how
     * to use it.
     */
    public JaltaTiaDiscoveryStrategy(Context context) {
        this.discoveredDevices = new ConcurrentHashMap<>();
        this.running = false;

        // 初始化核心组件
        OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(500, TimeUnit.MILLISECONDS)
            .readTimeout(500, TimeUnit.MILLISECONDS)
            .build();

        this.scanner = new IpScanner(context, httpClient);
        this.client = new JaltaTiaClient();
    }

    @Override
    public final String getName() {
        return "JALTATIA";
    }

    @Override
    public final void startDiscovery(List targetNetworks,
                              int timeoutMs, DiscoveryStrategy.DiscoveryCallback callback) {
        // A second call while a scan is active is ignored, and its callback receives no events.
        if (running) {
            return;
        }

        running = true;
        discoveredDevices.clear();

        // 初始化线程池（如果需要）
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            // A new pool is created on first use and after shutdown(), so the strategy can be
            // started again.
            executor = Executors.newCachedThreadPool();
        }

        // 在后台线程中执行扫描
        executor.execute(() -> {
            try {
                scanNetwork(targetNetworks, timeoutMs, callback);
            } catch (Exception e) {
                callback.onError(getName(), "JaltaTia discovery failed: " + e.getMessage());
            } finally {
                // 通知扫描完成
                running = false;
                // By this point running is already false, so DeviceProbeCallback drops any device
                // info that arrives later.
                callback.onDiscoveryFinished(getName());
            }
        });
    }

    @Override
    public final void stopDiscovery() {
        running = false;

        // 停止扫描器
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    /**
     * 内部扫描实现
     */
    public final void scanNetwork(List<NetworkUtils2.NetworkInfo2> targetNetworks,
                           int timeoutMs, DiscoveryStrategy.DiscoveryCallback callback) {
        // 检查网络状态
        if (targetNetworks.isEmpty()) {
            // An empty network list ends the scan at once with an error. The finally block in
            // startDiscovery still reports completion.
            callback.onError(getName(), "\u65e0\u7f51\u7edc\u8fde\u63a5");
            return;
        }

        // 扫描IP段中开放8899端口的主机
        final int[] TARGET_PORTS = {8899};

        // 使用CountDownLatch等待扫描完成
        final CountDownLatch latch = new CountDownLatch(1);

        // The latch has a count of one. It is released by whichever comes first: the scanner
        // reporting completion, or the first new device reported through DeviceProbeCallback.
        scanner.scanPorts(targetNetworks, TARGET_PORTS, new IpScanner.ScanCallback() {
            @Override
            public void onScanProgress(int current, int total) {
                callback.onProgress(getName(), current, total);
            }

            @Override
            public void onPortOpen(String ip, int port) {
                if (!running) {
                    return;
                }

                // 发现开放端口，立即尝试获取设备信息
                if (running) {
                    // Each open port gets its own DeviceProbeCallback, and fetchDeviceInfo reports
                    // through it, so results can arrive later while scanNetwork is waiting.
                    try {
                        // 调用设备信息获取，使用回调方式
                        client.fetchDeviceInfo(ip, new DeviceProbeCallback(JaltaTiaDiscoveryStrategy.this, ip, callback, latch));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onScanComplete() {
                latch.countDown();
            }

            @Override
            public void onError(String error) {
                callback.onError(getName(), "JaltaTia scan error: " + error);
            }
        });

        // 等待扫描完成或超时
        try {
            // Blocks this pooled thread for up to timeoutMs. On timeout the scanner is not stopped
            // here, and later open ports are ignored only once running is false.
            boolean completed = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            if (completed) {
                // 扫描完成或已发现设备时停止扫描器
                scanner.stopScan();
            }
            // The fixed 2 s pause keeps running true, so device-info requests still in flight can
            // report before startDiscovery's finally block clears it. A scan with timeoutMs 3000
            // that times out therefore takes about 5 s in total.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public final void shutdown() {
        // Stops probes and the scanner, then lets queued tasks finish while rejecting new ones. A
        // later startDiscovery builds a fresh pool.
        running = false;

        if (scanner != null) {
            scanner.stopScan();
        }

        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }

        discoveredDevices.clear();
    }
}
