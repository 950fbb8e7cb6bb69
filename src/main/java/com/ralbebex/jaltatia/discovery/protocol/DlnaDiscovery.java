/*
 * Finds UPnP/DLNA devices on the local network and reports each new one to a listener under the
 * strategy name DLNA. startDiscovery hands one pooled task a fixed sequence: queue checks of
 * cached devices, then choose an SSDP multicast search, a port scan with HTTP probes of known
 * description paths, or both, from the network list. Each route ends in fetching and parsing a
 * description XML, and the shared devices map, keyed by device id, reports only the first sighting
 * of each id. The running flag makes stop or halt cut probes short, and runId stops an older run's
 * cleanup from firing once a newer run has started. When a run ends, the devices it found are
 * saved to the persistent cache.
 */
package com.ralbebex.jaltatia.discovery.protocol;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ralbebex.jaltatia.discovery.DiscoveryListener;
import com.ralbebex.jaltatia.discovery.DiscoveryStrategy;
import com.ralbebex.jaltatia.discovery.cache.DeviceCache;
import com.ralbebex.jaltatia.discovery.scanner.IpScanner;
import com.ralbebex.jaltatia.discovery.scanner.SsdpScanner;
import com.ralbebex.jaltatia.model.JaltaTiaDevice;
import com.ralbebex.jaltatia.model.DLNADevice;

import app.jaltatia.controller.DlnaDeviceParser;
import app.jaltatia.controller.NetworkInfo2;

import java.net.InetAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.LoggerFactory;

/**
 * DLNA/UPnP MediaRenderer Discovery Strategy.
 *
 * <p>Discovery first re-checks devices from the persistent cache, then runs an
 * SSDP search, an IP scan with HTTP probes, or both, depending on the networks.
 */
public class DlnaDiscovery implements DiscoveryStrategy {


    /**
     * Holds the application context taken in the constructor, which outlives any activity that
     * created the strategy.
     */
    public final Context context;
    public final DlnaDeviceParser parser;
    public final DeviceCache cache;
    public final OkHttpClient httpClient;
    public final SsdpScanner ssdpScanner;
    public final IpScanner ipScanner;

    /**
     * Set once in initMulticastLock and null when no Wi-Fi service exists; every use below checks
     * for null.
     */
    public WifiManager.MulticastLock multicastLock;
    /**
     * Runs the run task, the cached-device probes and the description fetches. startDiscovery
     * replaces it with a new cached pool when it is null or shut down, and stop shuts it down.
     */
    public ExecutorService executor;

    /**
     * True from startDiscovery until the run's cleanup, stop or halt. Probe loops and the
     * port-scan callback read it to quit early, and a second startDiscovery while it is true does
     * nothing.
     */
    public volatile boolean running = false;

    /**
     * Incremented once per started run. A run's final cleanup runs only while its captured number
     * is still the latest.
     */
    private volatile int runId = 0;

    /**
     * Devices of the current run, keyed by device id. It is cleared at each start and by stop,
     * filled from many pool threads, and pruned by ssdp:byebye messages.
     */
    public final ConcurrentHashMap<String, JaltaTiaDevice> devices = new ConcurrentHashMap<>();

    static {
        LoggerFactory.getLogger(DlnaDiscovery.class);
    }
    
    public DlnaDiscovery(Context context) {
        this.context = context.getApplicationContext();
        this.parser = new DlnaDeviceParser();
        this.cache = new DeviceCache(context);
        // Copies the array so that changing the ports field never alters the shared DEFAULT_PORTS
        // array.
        this.ports = DEFAULT_PORTS.clone();


        // One-second connect and read timeouts bound each request; probeHttpPort may send up to
        // eight requests per open port, one per description path.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.MILLISECONDS)
                .readTimeout(1000, TimeUnit.MILLISECONDS);
        
        httpClient = builder.build();
        ssdpScanner = new SsdpScanner();
        ipScanner = new IpScanner(context, httpClient);
        
        initMulticastLock();
    }


    /**
     * The 15 ports scanned by default. Each open port is then probed with every DESCRIPTION_PATHS
     * entry, in order.
     */
    public static final int[] DEFAULT_PORTS = {
        8200,
        49152,
        49153,
        49154,
        49155,
        49156,
        52869,
        5555,
        60000,
        8080,
        8008,
        9000,
        5000,
        7000,
        80
    };

    /**
     * Paths are tried in this order, and probing an address stops at the first one that yields a
     * parsed device.
     */
    public static final String[] DESCRIPTION_PATHS = {
        "/description.xml",
        "/dmr/description.xml",
        "/upnp/description.xml",
        "/MediaRenderer/desc.xml",
        "/rootDesc.xml",
        "/root.xml",
        "/device.xml",
        "/DeviceDescription.xml"
    };

    /**
     * Port list handed to ipScanner.scan. It is public and not final, so callers may replace it
     * between runs.
     */
    public int[] ports;

    public final void initMulticastLock() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            multicastLock = wifiManager.createMulticastLock("jaltatia_dlna_discovery");
            // With reference counting, every acquire needs its own release. startDiscovery
            // acquires only when the lock is not held, and cleanup and stop release only when it
            // is held, so the count stays at most one.
            multicastLock.setReferenceCounted(true);

        }
    }
    
    /**
     * Clear the persistent device cache.
     */
    public void clearCache() {
        if (cache != null) {
            cache.clearCache();
        }
    }

    @Override
    public final String getName() {
        return "DLNA";
    }

    @Override
    public final void startDiscovery(List<NetworkInfo2> networks, int timeoutMs, DiscoveryListener listener) {
        // A call made while a run is active is ignored, not queued.
        if (running) {
            return;
        }
        running = true;
        // Captured so the finally block can tell whether a newer run has begun. Example: run 1 is
        // stopped, run 2 starts, then run 1's task ends; 1 != 2, so run 1 neither releases, saves
        // nor reports finish.
        final int thisRun = ++runId;
        devices.clear();

        ExecutorService exec = executor;
        // stop shuts the pool down, so a later run needs a fresh one.
        if (exec == null || exec.isShutdown() || exec.isTerminated()) {
            executor = Executors.newCachedThreadPool();
        }

        // Android drops Wi-Fi multicast packets unless this lock is held, so SSDP replies depend
        // on it.
        if (multicastLock != null && !multicastLock.isHeld()) {
            multicastLock.acquire();
        }

        // Everything runs on one pooled task. Unless a newer run has started, the finally block
        // clears the running flag, releases the multicast lock, saves what was found, then reports
        // finish, whether the scans succeed or throw.
        executor.execute(() -> {
            try {
                // Probe cached devices first
                probeCachedDevices(listener);

                // Then SSDP search and/or IP scan
                scanNetwork(networks, timeoutMs, listener);

            } catch (Exception e) {
                // Any exception from the probes or scans is reported as an error; the finally
                // block still runs.
                listener.onError(getName(), "DLNA discovery failed: " + e.getMessage());
            } finally {
                if (thisRun == runId) {
                    running = false;
                    if (multicastLock != null && multicastLock.isHeld()) {
                        multicastLock.release();
                    }
                    // Saves the map as it stands at this moment; entries added later by fetch
                    // tasks still on the pool are not part of this save.
                    cache.saveDevices(devices);
                    listener.onDiscoveryFinished(getName());
                }
            }
        });
    }
    
    @Override
    public final void stop() {
        // Full teardown. Besides clearing the flags, it shuts down the SSDP scanner's pool and
        // this pool, releases the multicast lock and drops the found devices. Running tasks are
        // not interrupted, and submitDeviceFetch refuses new work from then on.
        running = false;
        if (ssdpScanner != null) {
            ssdpScanner.running = false;
            if (ssdpScanner.executor != null && !ssdpScanner.executor.isShutdown()) {
                ssdpScanner.executor.shutdown();
            }
        }
        if (ipScanner != null) {
            ipScanner.stop();
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        devices.clear();
    }
    
    @Override
    public final void halt() {
        // Lighter than stop: it only clears the flags and stops the IP scanner. The pools, the
        // lock and the devices map stay in place, so the run task's finally block still releases
        // the lock, saves and reports finish.
        running = false;
        if (ssdpScanner != null) {
            ssdpScanner.running = false;
        }
        if (ipScanner != null) {
            ipScanner.stop();
        }
    }

    /**
     * Probe cached devices from the persistent cache, one executor task per device.
     */
    public final void probeCachedDevices(DiscoveryStrategy.DiscoveryCallback listener) {
        // Each cached device gets its own pool task, so this returns right after queuing them and
        // scanNetwork starts without waiting for the probes.
        Map<String, DeviceCache.CachedDevice> cached = cache.loadDevices();

        for (DeviceCache.CachedDevice d : cached.values()) {
            // Stops queuing once the run is stopped or halted.
            if (!running) break;
            executor.execute(() -> probeCachedDevice(d, listener));
        }
    }

    /**
     * Probe a single cached device. If its location still verifies, its device
     * description is fetched again. If not, it is removed from the cache.
     */
    private void probeCachedDevice(DeviceCache.CachedDevice cached,
                                   DiscoveryStrategy.DiscoveryCallback listener) {
        // verifyLocation decides reachability. A device that fails it is removed from the
        // persistent cache, not just skipped.
        if (cache.verifyLocation(cached)) {
            // Device is reachable — verify by re-fetching device description
            try {
                InetAddress addr = null;
                try {
                    URL url = new URL(cached.location);
                    // The host of the cached location becomes the address passed to the parser. A
                    // malformed URL or unresolvable host leaves addr null, and the device is then
                    // skipped but stays in the cache.
                    addr = InetAddress.getByName(url.getHost());
                } catch (Exception ignored) {}

                if (addr != null) {
                    // Passes the cached server and USN so the rebuilt device keeps them. The
                    // result goes through the same id check as SSDP and IP-scan results.
                    submitDeviceFetch(cached.location, addr, cached.server,
                            cached.usn, listener);
                }
            } catch (Exception ignored) {
                // Probe failed — device may be unreachable
            }
        } else {
            // Device not reachable — remove from cache
            cache.removeDevice(cached.usn);
        }
    }

    /**
     * Submit a device fetch task to the executor, guarding against executor shutdown.
     */
    public final void submitDeviceFetch(String xmlUrl, InetAddress location,
                                   String serverHeader, String usn,
                                   DiscoveryStrategy.DiscoveryCallback listener) {
        // After shutdown the pool would throw RejectedExecutionException, so this check turns late
        // SSDP replies or cache probes into no-ops.
        if (executor.isShutdown() || executor.isTerminated()) {
            return;
        }
        executor.execute(() -> fetchDeviceDescription(xmlUrl, location, serverHeader, usn, listener));
    }

    /**
     * Chooses SSDP, IP scan or both from the given networks.
     *
     * <p>A network is IP-scanned unless it is a non-hotspot Wi-Fi network whose
     * address is outside 10/8, 100.64/16 and 172.16/12 and whose prefix length is
     * not between 1 and 19; such networks are searched with SSDP instead.
     */
    public final void scanNetwork(List<NetworkInfo2> networks, int timeoutMs,
                             DiscoveryStrategy.DiscoveryCallback listener) {
        // An empty list is reported as an error and no scan runs; cached-device probes already
        // queued still go ahead.
        if (networks.isEmpty()) {
            listener.onError(getName(), "\u65e0\u7f51\u7edc\u8fde\u63a5");
            return;
        }

        boolean needsIpScan = false;
        boolean needsSsdp = false;

        for (NetworkInfo2 net : networks) {
            boolean ipScan;
            // Hotspot networks and networks that are not Wi-Fi are always port-scanned.
            if (net.isWifi && !net.isHotspot) {
                // Matches on text prefixes: 10.x, 100.64.x and 172.16.x through 172.31.x count
                // here, while 192.168.x does not.
                boolean isPrivateIp = net.ip != null && (
                    net.ip.startsWith("10.") ||
                    net.ip.startsWith("100.64.") ||
                    net.ip.startsWith("172.16.") ||
                    net.ip.startsWith("172.17.") ||
                    net.ip.startsWith("172.18.") ||
                    net.ip.startsWith("172.19.") ||
                    net.ip.startsWith("172.20.") ||
                    net.ip.startsWith("172.21.") ||
                    net.ip.startsWith("172.22.") ||
                    net.ip.startsWith("172.23.") ||
                    net.ip.startsWith("172.24.") ||
                    net.ip.startsWith("172.25.") ||
                    net.ip.startsWith("172.26.") ||
                    net.ip.startsWith("172.27.") ||
                    net.ip.startsWith("172.28.") ||
                    net.ip.startsWith("172.29.") ||
                    net.ip.startsWith("172.30.") ||
                    net.ip.startsWith("172.31.")
                );
                if (!isPrivateIp) {
                    ipScan = net.prefixLength > 0 && net.prefixLength < 20;
                } else {
                    ipScan = true;
                }
            } else {
                ipScan = true;
            }
            if (ipScan) {
                needsIpScan = true;
            } else {
                needsSsdp = true;
            }
        }

        // One network needing an IP scan is enough to start one, and a mixed list runs both. The
        // scan covers the whole networks list, not only the networks that asked for it.
        if (needsIpScan && !needsSsdp) {
            // Only IP scan
            scanIpRange(networks, timeoutMs, listener);
        } else if (needsIpScan) {
            // Both: IP scan in background alongside SSDP
            runSsdpThenIpScan(networks, timeoutMs, listener);
        } else if (needsSsdp) {
            // Only SSDP
            runSsdpOnly(networks, timeoutMs, listener);
        }
    }

    /**
     * SSDP multicast only.
     */
    private void runSsdpOnly(List<NetworkInfo2> networks, int timeoutMs,
                             DiscoveryStrategy.DiscoveryCallback listener) {
        // The latch is passed to SsdpResponseCallback. The wait below ends when the latch reaches
        // zero or after timeoutMs, whichever comes first.
        CountDownLatch ssdpLatch = new CountDownLatch(1);

        ssdpScanner.search(timeoutMs, new SsdpResponseCallback(
            this, listener, networks, timeoutMs, ssdpLatch
        ));

        try {
            if (ssdpLatch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                ipScanner.stop();
            }
        } catch (InterruptedException ignored) {
            return;
        }

        try {
            // Extra two seconds so description fetches queued from late SSDP replies can add their
            // devices before the run task saves and reports. An interrupted await returns without
            // this wait.
            Thread.sleep(2000);
        } catch (InterruptedException ignored) {}
    }

    /**
     * Runs the IP scan in a background thread alongside the SSDP search.
     */
    private void runSsdpThenIpScan(List<NetworkInfo2> networks, int timeoutMs, DiscoveryStrategy.DiscoveryCallback listener) {
        // Start IP scan in background
        Thread ipScanThread = new Thread(() -> {
            scanIpRange(networks, timeoutMs, listener);
        });
        // A plain thread, not a pool task, and it is never joined: this method returns after the
        // SSDP wait and grace period whether or not the IP scan has finished.
        ipScanThread.start();

        // Start SSDP immediately
        CountDownLatch latch = new CountDownLatch(1);

        ssdpScanner.search(timeoutMs, new SsdpResponseCallback(
            this, listener, networks, timeoutMs, latch
        ));

        try {
            // If SSDP finishes within timeoutMs, the IP scan is stopped early; on timeout it is
            // left to finish its own wait in scanIpRange.
            if (latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                // SSDP done — stop IP scan to free resources
                ipScanner.stop();
            }
        } catch (InterruptedException ignored) {
            return;
        }

        try {
            Thread.sleep(2000);
        } catch (InterruptedException ignored) {}
    }


    /**
     * Concurrent IP scan with HTTP GET probes.
     */
    public final void scanIpRange(List<NetworkInfo2> networks, int timeoutMs,
                             DiscoveryStrategy.DiscoveryCallback listener) {
        // Counted down by onScanComplete. Progress and errors are forwarded to the listener under
        // this strategy's name.
        CountDownLatch scanLatch = new CountDownLatch(1);

        ipScanner.scan(networks, ports, new IpScanner.ScanCallback() {
            @Override
            public void onPortOpen(String ip, int port) {
                // Runs on whichever thread delivers the callback and makes up to eight blocking
                // HTTP requests there. It is skipped once the run is stopped or halted.
                if (!running) return;
                probeHttpPort(DlnaDiscovery.this, ip, port, listener);
            }

            @Override
            public void onScanProgress(int current, int total) {
                listener.onProgress(getName(), current, total);
            }

            @Override
            public void onScanComplete() {
                scanLatch.countDown();
            }

            @Override
            public void onError(String error) {
                listener.onError(getName(), "IP scan error: " + error);
            }
        });

        try {
            // Stops the scanner only if it reported completion within timeoutMs. The two-second
            // grace sleep follows in either case, unless the await is interrupted.
            if (scanLatch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                ipScanner.stop();
            }
            // Grace period for late responses
            Thread.sleep(2000);
        } catch (InterruptedException ignored) {}
    }

    /**
     * Probe a single IP:port for a DLNA description XML endpoint.
     */
    public static void probeHttpPort(DlnaDiscovery outer, String ip, int port, DiscoveryStrategy.DiscoveryCallback listener) {
        // Static, with the instance passed in, so it reads running, httpClient, parser and devices
        // through outer.
        for (String path : DESCRIPTION_PATHS) {
            // Checked before each path, so a stop or halt ends the loop after the current request.
            if (!outer.running) break;

            String url = "http://" + ip + ":" + port + path;

            try {
                Request request = new Request.Builder().url(url).build();
                Response response = outer.httpClient.newCall(request).execute();

                try {
                    if (response.isSuccessful() && response.body() != null) {
                        String body = response.body().string();
                        // A text filter before parsing: the body must mention device and also one
                        // of MediaRenderer, AVTransport or UPnP. For example, a page that mentions
                        // UPnP but not device is skipped.
                        if (body.contains("device") &&
                            (body.contains("MediaRenderer") || body.contains("AVTransport") || body.contains("UPnP"))) {

                            InetAddress address = InetAddress.getByName(ip);
                            // Passes IP Scanner as the server header and a null USN, since this
                            // route has no SSDP headers.
                            DLNADevice dlnaDevice = outer.parser.parseDevice(body, url, address, "IP Scanner", null);

                            if (dlnaDevice != null) {
                                // Falls back to the device id, so every device found here carries
                                // a USN.
                                if (dlnaDevice.getUsn() == null) {
                                    dlnaDevice.setUsn(dlnaDevice.getDeviceId());
                                }
                                String deviceId = dlnaDevice.getDeviceId();
                                // The first description for an id wins; later ones are not
                                // reported again.
                                if (!outer.devices.containsKey(deviceId)) {
                                    JaltaTiaDevice device = new JaltaTiaDevice(
                                        dlnaDevice.getDeviceId(),
                                        dlnaDevice.getFriendlyName(),
                                        dlnaDevice.getAddress()
                                    );
                                    device.setDlnaDevice(dlnaDevice);
                                    outer.devices.put(deviceId, device);
                                    listener.onDeviceFound(device);

                                }
                                // Any parsed device, new or already known, ends probing of this ip
                                // and port.
                                return;
                            }
                        }
                    }
                } finally {
                    // Closing in finally frees the connection even when the body is skipped or
                    // parsing throws.
                    response.close();
                }
            } catch (Exception ignored) {
                // Probe failed for this path+port, try next
            }
        }
    }


    /**
     * Handles the text of one SSDP message: a search reply, whose first line starts with HTTP/, or
     * a NOTIFY. Anything else is ignored.
     */
    public static void parseSsdpResponse(DlnaDiscovery outer, String data, InetAddress address, DiscoveryStrategy.DiscoveryCallback listener) {
    if (data == null || data.isEmpty()) return;
    
    String[] lines = data.split("\r\n");
    if (lines.length == 0) return;
    
    String firstLine = lines[0].toUpperCase();
    if (!firstLine.startsWith("HTTP/") && !firstLine.startsWith("NOTIFY")) return;
    String mSL = null;
    String server = null;
    String usn = null;
    String notificationSubType = null; // NTS header for ssdp:byebye detection

    for (String line : lines) {
        // Header names match regardless of case, but values are cut from the original line so
        // their case is kept. Each substring offset equals its prefix length, e.g. 9 for
        // location:.
        String lowerLine = line.toLowerCase();
        if (lowerLine.startsWith("location:")) {
            mSL = line.substring(9).trim();
        } else if (lowerLine.startsWith("server:")) {
            server = line.substring(7).trim();
        } else if (lowerLine.startsWith("usn:")) {
            usn = line.substring(4).trim();
        } else if (lowerLine.startsWith("nts:")) {
            notificationSubType = line.substring(4).trim();
        }
    }
    
    // Handle ssdp:byebye: remove the device from discovered list
    if ("ssdp:byebye".equalsIgnoreCase(notificationSubType)) {
        // A byebye without a USN changes nothing. With one, the first device whose USN matches is
        // removed. A byebye never triggers a fetch, even when it carries a location.
        if (usn != null) {
            Iterator<Map.Entry<String, JaltaTiaDevice>> iterator = outer.devices.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JaltaTiaDevice> entry = iterator.next();
                JaltaTiaDevice device = entry.getValue();
                DLNADevice dlna = device.getDlnaDevice();
                if (dlna != null && usn.equals(dlna.getUsn())) {
                    outer.devices.remove(entry.getKey());
                    break;
                }
            }
        }
        return;
    }
    
    // A message without a LOCATION value cannot be fetched and is dropped.
    if (mSL == null || mSL.isEmpty()) return;
    outer.submitDeviceFetch(mSL, address, server, usn, listener);
}

    /**
     * Runs as a pool task. If the parser builds a device whose id is new to this run, it is stored
     * and reported. Any network or parse exception is swallowed, so a bad location yields no
     * device and no error report.
     */
    private void fetchDeviceDescription(String url, InetAddress location,
                                        String serverHeader, String usn,
                                        DiscoveryStrategy.DiscoveryCallback listener) {
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = httpClient.newCall(request).execute();
            try {
                if (response.isSuccessful() && response.body() != null) {
                    String body = response.body().string();
                    DLNADevice dlnaDevice = parser.parseDevice(body, url, location, serverHeader, usn);

                    if (dlnaDevice != null) {
                        String deviceId = dlnaDevice.getDeviceId();
                        if (!devices.containsKey(deviceId)) {
                            JaltaTiaDevice device = new JaltaTiaDevice(
                                dlnaDevice.getDeviceId(),
                                dlnaDevice.getFriendlyName(),
                                dlnaDevice.getAddress()
                            );
                            device.setDlnaDevice(dlnaDevice);
                            devices.put(deviceId, device);
                            listener.onDeviceFound(device);

                        }
                    }
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
        }
    }

}
