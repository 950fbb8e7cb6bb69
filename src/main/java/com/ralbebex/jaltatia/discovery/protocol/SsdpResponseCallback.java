/*
 * Connects SSDP scanner events to the owning DlnaDiscovery. Each response goes to
 * DlnaDiscovery.parseSsdpResponse while discovery is running. An SSDP error, or a scan that found
 * no devices, falls back to scanIpRange over the same targets with half the time budget. Only
 * onScanFinished counts down finishLatch.
 */
package com.ralbebex.jaltatia.discovery.protocol;

import com.ralbebex.jaltatia.discovery.DiscoveryStrategy;
import com.ralbebex.jaltatia.discovery.scanner.SsdpScanner;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class SsdpResponseCallback implements SsdpScanner.SsdpCallback {

    public final DlnaDiscovery owner;
    public final DiscoveryStrategy.DiscoveryCallback callback;
    public final List targets;
    public final int timeoutMs;
    public final CountDownLatch finishLatch;

    public SsdpResponseCallback(DlnaDiscovery owner, DiscoveryStrategy.DiscoveryCallback callback,List targets, int timeoutMs, CountDownLatch finishLatch) {
        this.owner = owner;
        this.callback = callback;
        this.targets = targets;
        this.timeoutMs = timeoutMs;
        this.finishLatch = finishLatch;
    }

    @Override
    public final void onScanStarted() {
        // SSDP扫描开始
    }

    /**
     * 收到 SSDP 响应时被调用
     *
     * @param response SSDP 响应内容
     * @param source   响应的源 IP 地址
     */
    @Override
    public final void onSsdpResponse(String response, InetAddress source) {
        if (!owner.running) return;
        DlnaDiscovery.parseSsdpResponse(owner, response, source, callback);
    }

    /**
     * Integer division halves the budget, so 5001 ms becomes 2500 ms. This path does not count
     * down finishLatch.
     */
    @Override
    public final void onError(String error) {
        // 回退到 IP 扫描
        if(owner.running) owner.scanIpRange(targets, timeoutMs/2, callback);
    }

    @Override
    public final void onScanFinished() {
        // 如果 SSDP 没有找到设备，补充 IP 扫描
        if(owner.devices.isEmpty() && owner.running) {
            owner.scanIpRange(targets, timeoutMs/2, callback);
        }
        // The count-down comes after the fallback call, so anything waiting on the latch is
        // released only once scanIpRange has returned.
        finishLatch.countDown();
    }
}
