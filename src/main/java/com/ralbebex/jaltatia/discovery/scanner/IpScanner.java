/*
 * Probes every host of the given networks on every given port with a plain TCP connect and reports
 * each port that accepts. Each scan gets its own 128-thread pool, fed from a separate thread that
 * builds the host list, queues one task per host and port, and waits for them. stop() shuts down
 * every pool still running, and each scan ends with exactly one onScanComplete whether it
 * finished, failed or was stopped.
 */
package com.ralbebex.jaltatia.discovery.scanner;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.jaltatia.controller.NetworkInfo2;

import okhttp3.OkHttpClient;

/**
 * 子网端口扫描：对网络内每台主机的每个端口尝试 TCP 连接，报告开放的端口。
 */
public class IpScanner {

    /* 单次连接超时（毫秒）与并发连接数 */
    private static final int CONNECT_TIMEOUT = 300;
    /**
     * Also the number of probes in flight at once, so callbacks arrive from up to 128 threads
     * concurrently and must be thread-safe.
     */
    private static final int THREADS = 128;

    /* 进行中的扫描各自的线程池，stop() 全部停止 */
    private final Set<ExecutorService> pools = ConcurrentHashMap.newKeySet();

    /**
     * The context and client are those of the calling strategy; port checks are plain TCP
     * connects, the strategy probes open ports over HTTP itself.
     */
    public IpScanner(Context context, OkHttpClient httpClient) {
    }

    public interface ScanCallback {
        void onPortOpen(String ip, int port);

        void onScanProgress(int current, int total);

        void onScanComplete();

        void onError(String error);
    }

    /* 异步扫描各网络的主机 × 端口；结束或被停止时回调一次 onScanComplete */
    public void scan(List<NetworkInfo2> networks, int[] ports, ScanCallback callback) {
        // Registered before the feeding thread starts, so a stop() called right after scan()
        // already reaches this pool.
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        pools.add(pool);
        new Thread(() -> {
            try {
                List<String> hosts = new ArrayList<>();
                for (NetworkInfo2 network : networks) {
                    hosts.addAll(hosts(network));
                }
                // Total probes, e.g. 254 hosts of a /24 times 3 ports gives 762; progress runs
                // from 1 to this number.
                int total = hosts.size() * ports.length;
                AtomicInteger done = new AtomicInteger();
                for (String host : hosts) {
                    for (int port : ports) {
                        pool.execute(() -> {
                            if (isOpen(host, port)) {
                                callback.onPortOpen(host, port);
                            }
                            // Counted after every probe, open or not, so the last progress call
                            // reports done equal to total.
                            callback.onScanProgress(done.incrementAndGet(), total);
                        });
                    }
                }
                pool.shutdown();
                // Waits until every queued probe has run; shutdown alone only stops new tasks
                // being accepted.
                pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException | InterruptedException stopped) {
                // stop() shut the pool down
            } catch (Exception e) {
                // Covers failures of building the host list too, e.g. a non-IPv4 address that
                // hosts() cannot parse.
                callback.onError(String.valueOf(e.getMessage()));
            } finally {
                pools.remove(pool);
                pool.shutdownNow();
                // Runs on every exit, so a caller sees onScanComplete once even after onError or a
                // stop.
                callback.onScanComplete();
            }
        }).start();
    }

    public void stop() {
        for (ExecutorService pool : pools) {
            // shutdownNow drops queued probes and interrupts running ones; the scan's own thread
            // then ends through its catch and finally.
            pool.shutdownNow();
        }
    }

    public static boolean isOpen(String host, int port) {
        try (Socket socket = new Socket()) {
            // Every failure, a refusal, a 300 ms timeout or an unresolvable host, counts as
            // closed; the socket is closed on both paths.
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The network's hosts, at most the /24 around the phone's address; a /31 or /32 network is the
     * address alone.
     */
    public static List<String> hosts(NetworkInfo2 network) {
        List<String> hosts = new ArrayList<>();
        // Clamping the prefix to at least 24 caps the range at 256 addresses, e.g. a /16 network
        // is scanned only in the /24 holding the phone's address.
        int prefix = Math.max(network.prefixLength, 24);
        if (prefix >= 31) {
            hosts.add(network.ip);
            return hosts;
        }
        String[] parts = network.ip.split("\\.");
        int ip = 0;
        for (String part : parts) {
            // Packs the four octets into one int, high octet first; addresses above 127 in the
            // first octet make it negative, which the unsigned shift below undoes.
            ip = (ip << 8) | Integer.parseInt(part);
        }
        int base = ip & (-1 << (32 - prefix));
        // Skips the first and last address of the range (network and broadcast): a /24 yields .1
        // to .254, a /30 yields only its two middle addresses.
        for (int i = 1; i < (1 << (32 - prefix)) - 1; i++) {
            int host = base + i;
            hosts.add((host >>> 24) + "." + ((host >> 16) & 255) + "." + ((host >> 8) & 255) + "." + (host & 255));
        }
        return hosts;
    }
}
