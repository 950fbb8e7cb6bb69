/*
 * Runs the SDK's initialize against a loopback HTTP server that records each request's method and
 * path and answers every request with the same JSON body and status 200. setUp points the
 * package's endpoint meta-data at that server and gives the package one signature through
 * Robolectric's package manager before the SDK is built. The test waits for the initialize
 * callback, then checks the verify request and that a later discovery start does nothing.
 */
package com.ralbebex.jaltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.ralbebex.jaltatia.config.EndpointResolver;
import com.ralbebex.jaltatia.model.JaltaTiaDevice;
import com.ralbebex.jaltatia.protocol.OperationResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The licence server is a tiny one here that refuses every verify, reached through the endpoint
 * meta-data. The refusal must leave the SDK unauthorised and discovery not started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JaltaTiaLicenceTest {

    private HttpServer licenceServer;
    /**
     * Appended on the server's handler thread and read on the test thread, hence a thread-safe
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the default. The real port
        // is read back when the endpoint is built.
        licenceServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        licenceServer.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] body = "{\"rc\":0,\"msg\":\"应用未授权\"}".getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, which differs from the string's length
            // because the message is not ASCII.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        licenceServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package manager's own PackageInfo, so the SDK sees these signatures and
        // meta-data when it asks for the package.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("30820122")};
        Bundle meta = new Bundle();
        meta.putString(EndpointResolver.META_ENDPOINT, "http://127.0.0.1:" + licenceServer.getAddress().getPort());
        info.applicationInfo.metaData = meta;
    }

    @After
    public void tearDown() {
        licenceServer.stop(0);
    }

    @Test
    public void refusedVerifyLeavesDiscoveryNotStarted() throws Exception {
        JaltaTia jaltaTia = new JaltaTia(RuntimeEnvironment.getApplication());
        CompletableFuture<OperationResponse> result = new CompletableFuture<>();
        jaltaTia.initialize("JALTATIA_APP_KEY", result::complete);

        // A callback that never comes makes get throw TimeoutException after 15 seconds, failing
        // the test.
        OperationResponse response = result.get(15, TimeUnit.SECONDS);

        // List equality checks count and order, so any extra request fails here.
        assertEquals(List.of("POST /jaltatia/app/verify"), requests);
        assertFalse(response.isSuccess());
        assertFalse(jaltaTia.isAuthorized());
        List<String> events = new CopyOnWriteArrayList<>();
        jaltaTia.addDiscoveryListener(new DeviceDiscoveryListener() {
            @Override
            public void onDeviceListChanged(List<JaltaTiaDevice> devices) {
                events.add("devices");
            }

            @Override
            public void onScanStarted() {
                events.add("started");
            }

            @Override
            public void onScanFinished() {
                events.add("finished");
            }

            @Override
            public void onError(String message) {
                events.add("error");
            }
        });
        jaltaTia.startDiscovery();
        // Gives a start made on another thread half a second to show itself before running and the
        // listener events are checked.
        Thread.sleep(500);
        assertFalse(jaltaTia.discoveryManager.running);
        assertEquals(List.of(), events);
    }
}
