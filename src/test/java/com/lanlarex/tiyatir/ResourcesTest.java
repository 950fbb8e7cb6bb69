/*
 * Checks that Robolectric runs the manifest's application class, SPApplication, and that a string
 * and a drawable load from the app's built resources through their R ids.
 */
package com.lanlarex.tiyatir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;

import com.lanlarex.tiyatir.general.SPApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's resources, as aapt built them, load through R in the manifest's application. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void stringAndDrawableLoadThroughR() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SPApplication);
        assertEquals("Tiyatir", app.getString(R.string.app_name));
        // ic_play must load as a bitmap drawable.
        assertTrue(app.getDrawable(R.drawable.ic_play) instanceof BitmapDrawable);
    }
}
