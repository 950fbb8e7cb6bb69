/*
 * Builds a DiscoveryManager and sets its DLNA port to the TvRenderer's port. It swaps the first
 * strategy for a wrapper that forwards every call to the original DlnaDiscovery but replaces the
 * networks it is given with one loopback entry. The test runs a 3000 discovery and waits up to 20
 * seconds for scan finished. It then checks the found name, the device type and the AVTransport
 * control URL.
 */
package com.ralbebex.jaltatia.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralbebex.jaltatia.DeviceDiscoveryListener;
import com.ralbebex.jaltatia.discovery.protocol.DlnaDiscovery;
import com.ralbebex.jaltatia.model.JaltaTiaDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.jaltatia.controller.NetworkInfo2;
import stubs.renderer.TvRenderer;

/**
 * Starts behind the licence check: the DiscoveryManager is built directly. Its DLNA strategy runs
 * over a loopback network (in place of the phone's networks) and must find the TV stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiscoveryManagerTest {

    private TvRenderer tv;

    @Before
    public void setUp() throws Exception {
        tv = new TvRenderer(0, "Living Room TV");
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void findsRendererOverLoopback() throws Exception {
        DiscoveryManager manager = new DiscoveryManager(RuntimeEnvironment.getApplication());
        manager.setDlnaPorts(Collections.singletonList(tv.port()));
        // The cast holds only while the first strategy is the DLNA one; otherwise it throws
        // ClassCastException.
        DlnaDiscovery dlna = (DlnaDiscovery) manager.strategies.get(0);
        List<NetworkInfo2> loopback = Collections.singletonList(new NetworkInfo2("127.0.0.1", 32, false, false));
        // Replaced in place, so the manager's startDiscovery reaches the wrapper, and the networks
        // the manager passes are ignored.
        manager.strategies.set(0, new DiscoveryStrategy() {
            @Override
            public String getName() {
                return dlna.getName();
            }

            @Override
            public void startDiscovery(List<NetworkInfo2> networks, int timeoutMs, DiscoveryListener listener) {
                dlna.startDiscovery(loopback, timeoutMs, listener);
            }

            @Override
            public void stop() {
                dlna.stop();
            }

            @Override
            public void halt() {
                dlna.halt();
            }
        });
        CountDownLatch finished = new CountDownLatch(1);
        // Filled from listener callbacks and read by the test thread, hence a thread-safe list.
        List<String> names = new CopyOnWriteArrayList<>();
        manager.setListener(new DeviceDiscoveryListener() {
            @Override
            public void onDeviceListChanged(List<JaltaTiaDevice> devices) {
                // Every device-list update appends all names, so duplicates can build up; the
                // assertion only needs contains.
                for (JaltaTiaDevice device : devices) names.add(device.getName());
            }

            @Override
            public void onScanStarted() {
            }

            @Override
            public void onScanFinished() {
                finished.countDown();
            }

            @Override
            public void onError(String message) {
            }
        });

        manager.startDiscovery(3000);

        assertTrue(finished.await(20, TimeUnit.SECONDS));
        assertTrue(names.contains("Living Room TV"));
        // Takes the first device, which is the TvRenderer when it is the only one found on
        // loopback.
        JaltaTiaDevice device = manager.getDevices().get(0);
        assertEquals(JaltaTiaDevice.DeviceType.DLNA, device.getType());
        assertEquals("http://127.0.0.1:" + tv.port() + "/AVTransport/control", device.getDlnaDevice().getAvTransportControlURL());
    }
}
