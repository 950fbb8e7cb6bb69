/*
 * Sends one SSDP M-SEARCH for UPnP MediaRenderer devices to the standard multicast address and
 * passes every datagram that comes back to the callback until the timeout runs out. Searches run
 * on one single-thread executor, so a second search waits until the first ends. A search counter
 * keeps an older search from clearing the running flag of a newer one when it finishes.
 */
package com.ralbebex.jaltatia.discovery.scanner;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SSDP 搜索：向 239.255.255.250:1900 发送 M-SEARCH，在超时前收集所有应答。
 */
public class SsdpScanner {

    private static final String SSDP_HOST = "239.255.255.250";
    private static final int SSDP_PORT = 1900;

    /**
     * Shared by all searches; clearing it ends the receive loop of the search in progress within
     * one 500 ms slice.
     */
    public volatile boolean running = false;
    public ExecutorService executor;
    /**
     * Numbers the searches; only the latest one clears running when it ends.
     */
    private volatile int searches = 0;

    /**
     * A completed search ends with one onScanFinished. A search whose socket fails ends with
     * onError instead, so a handler that falls back to another scan there does not run it twice.
     */
    public interface SsdpCallback {
        void onScanStarted();

        void onSsdpResponse(String response, InetAddress source);

        void onError(String error);

        void onScanFinished();
    }

    /* 异步搜索 MediaRenderer，timeoutMs 后结束 */
    public void search(int timeoutMs, SsdpCallback callback) {
        // Created lazily and again after a shutdown, so search works on a fresh instance and after
        // the executor was stopped.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        final int search = ++searches;
        running = true;
        executor.execute(() -> {
            // Called before the socket is opened, so even a search whose socket fails sees
            // onScanStarted followed by onError.
            callback.onScanStarted();
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] request = ("M-SEARCH * HTTP/1.1\r\n"
                        + "HOST: " + SSDP_HOST + ":" + SSDP_PORT + "\r\n"
                        + "MAN: \"ssdp:discover\"\r\n"
                        + "MX: 3\r\n"
                        + "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(SSDP_HOST), SSDP_PORT));
                long end = System.currentTimeMillis() + timeoutMs;
                // One buffer reused for every reply; each reply is copied into a String before the
                // next receive, and one longer than 8192 bytes is cut to that size.
                byte[] buffer = new byte[8192];
                // The receive wait is cut into slices of at most 500 ms so a stop is noticed soon.
                for (long left = timeoutMs; running && left > 0; left = end - System.currentTimeMillis()) {
                    // left is at least 1 here, so the timeout is never 0 (which would wait
                    // forever); e.g. a 1200 ms search with no replies waits 500, 500 and then 200
                    // ms.
                    socket.setSoTimeout((int) Math.min(left, 500));
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        // A silent slice is not an error: the loop recomputes the time left and
                        // checks running again.
                        continue;
                    }
                    callback.onSsdpResponse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), packet.getAddress());
                }
            } catch (IOException e) {
                // Ends with onError and returns, so this search never also reports onScanFinished.
                if (searches == search) running = false;
                callback.onError("SSDP search failed: " + e.getMessage());
                return;
            }
            if (searches == search) running = false;
            callback.onScanFinished();
        });
    }
}
