/*
 * Each test starts a TvRenderer, fetches and parses its description.xml into a device, and gets
 * the controller for it from ControllerFactory. await turns the callback-based controller calls
 * into blocking ones. Results are checked on both sides: the fields the TvRenderer recorded and
 * the controller's own getters. Tests that need media loaded call cast first.
 */
package com.ralbebex.jaltatia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralbebex.jaltatia.model.DLNADevice;
import com.ralbebex.jaltatia.model.JaltaTiaDevice;
import com.ralbebex.jaltatia.model.MediaType;
import com.ralbebex.jaltatia.protocol.OperationCallback;
import com.ralbebex.jaltatia.protocol.OperationResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.jaltatia.controller.DlnaController;
import app.jaltatia.controller.DlnaDeviceParser;
import stubs.renderer.TvRenderer;

/**
 * Starts behind the licence check: the device is read from the TV stand-in's description and its
 * controller comes from ControllerFactory directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DlnaControllerTest {

    /**
     * Compared with tv.uri as a whole string after casting, so its query string with two
     * parameters must reach the renderer unchanged.
     */
    private static final String MEDIA = "http://127.0.0.1:9/film/1.m3u8?token=a&resolution=720";

    private TvRenderer tv;
    private JaltaTiaControllerInterface controller;

    @Before
    public void setUp() throws Exception {
        tv = new TvRenderer(0, "Living Room TV");
        controller = ControllerFactory.createController(device(tv));
    }

    /** The TV stand-in as discovery reports it: its description read and parsed. */
    public static JaltaTiaDevice device(TvRenderer tv) throws Exception {
        String location = "http://127.0.0.1:" + tv.port() + "/description.xml";
        String xml;
        try (InputStream in = new URL(location).openStream()) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The description URL is passed as the location, together with the loopback address.
        DLNADevice dlna = new DlnaDeviceParser().parseDevice(xml, location, InetAddress.getLoopbackAddress(), null, null);
        JaltaTiaDevice device = new JaltaTiaDevice(dlna.getDeviceId(), dlna.getFriendlyName(), dlna.getAddress());
        // Attaches the parsed DLNA data to the device handed to ControllerFactory.
        // factoryGivesConnectedDlnaController asserts that the factory answers with a
        // DlnaController.
        device.setDlnaDevice(dlna);
        return device;
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    /**
     * The future completes with the first response the callback receives. A missing answer throws
     * after 15 seconds.
     */
    private static OperationResponse await(Consumer<OperationCallback> call) throws Exception {
        CompletableFuture<OperationResponse> result = new CompletableFuture<>();
        call.accept(result::complete);
        return result.get(15, TimeUnit.SECONDS);
    }

    /**
     * Asserts that the push succeeded, so the play-state, seek and pause checks start from media
     * loaded on the renderer.
     */
    private void cast() throws Exception {
        assertTrue(await(cb -> controller.pushMedia(MEDIA, "Film", MediaType.VIDEO, cb)).isSuccess());
    }

    @Test
    public void factoryGivesConnectedDlnaController() throws Exception {
        assertTrue(controller instanceof DlnaController);
        assertTrue(await(controller::connect).isSuccess());
        assertTrue(controller.isConnected());
    }

    @Test
    public void castLeavesRendererPlayingUrl() throws Exception {
        cast();

        assertEquals(MEDIA, tv.uri);
        assertEquals("PLAYING", tv.state);
        assertEquals("PLAYING", await(controller::getPlayState).getStringData());
    }

    @Test
    public void seekReachesRenderer() throws Exception {
        cast();

        assertTrue(await(cb -> controller.seek(754, cb)).isSuccess());

        int position = await(controller::getCurrentTime).getIntData();
        // The window 754 to 756 lets the position advance up to two seconds between the seek and
        // the read.
        assertTrue(position >= 754 && position <= 756);
        assertEquals(TvRenderer.DURATION_SECONDS, await(controller::getDuration).getIntData());
    }

    @Test
    public void pauseReachesRenderer() throws Exception {
        cast();

        assertTrue(await(controller::pause).isSuccess());

        assertEquals("PAUSED_PLAYBACK", tv.state);
        assertEquals("PAUSED_PLAYBACK", await(controller::getPlayState).getStringData());
    }

    @Test
    public void volumeReachesRenderer() throws Exception {
        // Runs without cast, so setting and reading the volume needs no media pushed.
        assertTrue(await(cb -> controller.setVolume(42, cb)).isSuccess());

        assertEquals(42, tv.volume);
        assertEquals(42, await(controller::getVolume).getIntData());
    }
}
