/*
 * Starts every registered discovery strategy (the constructor adds DLNA) from one background
 * thread against the phone's current networks, and merges what they find into one map keyed by
 * device id. Each startDiscovery begins a numbered run. The strategies report through one shared
 * DiscoveryListener whose events are checked against that number, so stopDiscovery, which bumps
 * it, silences a stopped run. The DeviceDiscoveryListener gets onScanStarted, a fresh device list
 * on every find, errors prefixed by the strategy name, and onScanFinished once the last strategy
 * of the current run finishes.
 */
package com.ralbebex.jaltatia.discovery;

import android.content.Context;

import com.ralbebex.jaltatia.DeviceDiscoveryListener;
import com.ralbebex.jaltatia.discovery.protocol.DlnaDiscovery;
import com.ralbebex.jaltatia.model.JaltaTiaDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.jaltatia.controller.NetworkInfo2;
import app.jaltatia.controller.NetworkUtils2;

/**
 * 设备发现管理器：在手机当前的网络上运行各发现策略，汇总发现的设备并通知监听器。
 */
public class DiscoveryManager {

    /**
     * The application context is kept, so the manager does not hold on to an activity passed in.
     */
    public final Context context;
    public final List<DiscoveryStrategy> strategies = new CopyOnWriteArrayList<>();
    /**
     * Keyed by device id: a device reported twice, or by two strategies, replaces its earlier
     * entry instead of adding a second one.
     */
    public final ConcurrentHashMap<String, JaltaTiaDevice> devices = new ConcurrentHashMap<>();
    /**
     * Each callback reads this once into a local, so its null check and its call see the same
     * listener even if it is replaced meanwhile.
     */
    public volatile DeviceDiscoveryListener listener;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean running = false;
    /**
     * Numbers the runs. Events of a run that was stopped or replaced carry an old number and are
     * dropped, so a late finish of one run cannot end the next.
     */
    private volatile int run;

    public DiscoveryManager(Context context) {
        this.context = context.getApplicationContext();
        strategies.add(new DlnaDiscovery(context));
    }

    public void setListener(DeviceDiscoveryListener listener) {
        this.listener = listener;
    }

    /* 设置 DLNA 扫描的端口 */
    public void setDlnaPorts(List<Integer> ports) {
        // Unboxes each port into an array handed to every DlnaDiscovery; a null element in the
        // list throws NullPointerException here.
        int[] array = new int[ports.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ports.get(i);
        }
        for (DiscoveryStrategy strategy : strategies) {
            if (strategy instanceof DlnaDiscovery) {
                ((DlnaDiscovery) strategy).ports = array;
            }
        }
    }

    /* 开始发现：每个策略都在手机当前的网络上运行，全部结束后回调 onScanFinished */
    public void startDiscovery(int timeoutMillis) {
        // A second start while a run is going is ignored silently; callers must stop first to
        // restart with a new timeout.
        if (running) {
            return;
        }
        running = true;
        devices.clear();
        // Captured by every event handler of this run; stopDiscovery or the next start moves run
        // on, and this run's events then fail the check.
        final int current = ++run;
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(() -> {
            // The networks are read on the background thread, once per run, and every strategy
            // gets the same list.
            List<NetworkInfo2> networks = NetworkUtils2.getNetworks();
            DeviceDiscoveryListener l = listener;
            if (l != null) {
                l.onScanStarted();
            }
            // One count per strategy, so onScanFinished fires only after each strategy has
            // reported onDiscoveryFinished exactly once.
            AtomicInteger pending = new AtomicInteger(strategies.size());
            DiscoveryListener events = new DiscoveryListener() {
                @Override
                public void onDeviceFound(JaltaTiaDevice device) {
                    // A find from an old run is dropped before it can land in the map cleared for
                    // the current run.
                    if (current != run) return;
                    devices.put(device.getDeviceId(), device);
                    DeviceDiscoveryListener l = listener;
                    if (l != null) l.onDeviceListChanged(getDevices());
                }

                @Override
                public void onProgress(String strategy, int done, int total) {
                }

                @Override
                public void onError(String strategy, String message) {
                    DeviceDiscoveryListener l = listener;
                    if (current == run && l != null) l.onError(strategy + ": " + message);
                }

                @Override
                public void onDiscoveryFinished(String strategy) {
                    // The count is decremented even for a stale run, but only the current run may
                    // clear running and report the end; e.g. with one strategy, a stopped run's
                    // late finish returns here and leaves a newer run running.
                    if (pending.decrementAndGet() > 0 || current != run) return;
                    running = false;
                    DeviceDiscoveryListener l = listener;
                    if (l != null) l.onScanFinished();
                }
            };
            for (DiscoveryStrategy strategy : strategies) {
                strategy.startDiscovery(networks, timeoutMillis, events);
            }
        });
    }

    /* 停止发现；此后这次发现的事件不再通知 */
    public void stopDiscovery() {
        running = false;
        // Bumping the number makes every later event of the stopped run fail its check, including
        // its onDiscoveryFinished.
        run++;
        for (DiscoveryStrategy strategy : strategies) {
            strategy.halt();
        }
    }

    public List<JaltaTiaDevice> getDevices() {
        // Returns a copy, so the caller may keep or change it while discovery goes on adding
        // devices.
        return new ArrayList<>(devices.values());
    }

    public JaltaTiaDevice getDevice(String deviceId) {
        return devices.get(deviceId);
    }
}
