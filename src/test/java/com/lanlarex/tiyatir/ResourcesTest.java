package com.lanlarex.tiyatir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's resources, as aapt built them, load through R. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void stringAndDrawableLoadThroughR() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Tiyatir", app.getString(R.string.app_name));
        assertTrue(app.getDrawable(R.drawable.ic_play) instanceof BitmapDrawable);
    }
}
