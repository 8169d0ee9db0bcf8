/*
 * Checks the sizes BitmapUtils.scaleImage produces by serving a generated PNG through a Resources
 * subclass, whose openRawResource returns those bytes for any id.
 */
package com.app.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    @Test
    public void sampleSizeFollowsTheLargerRatio() {
        // A 400x400 image scaled to 100 has ratio 4 on both sides, giving 100x100.
        assertSize(400, 400, 100, 100, 100);
        // A 400x200 image has ratios 4 and 2, and the larger, 4, applies to both sides: 400/4 =
        // 100, 200/4 = 50.
        assertSize(400, 200, 100, 100, 50);
        assertSize(200, 400, 100, 50, 100);
        // already small enough, or narrower than MIN_WIDTH: decoded whole
        assertSize(120, 120, 200, 120, 120);
        assertSize(90, 400, 50, 90, 400);
    }

    /** Scales a {@code width} x {@code height} PNG resource to {@code side}; checks the result. */
    private static void assertSize(int width, int height, int side, int outWidth, int outHeight) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Resources app = RuntimeEnvironment.getApplication().getResources();
        // Built from the app's assets, metrics and configuration, so everything except the raw
        // stream behaves as the app's resources do.
        Resources resources = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id, TypedValue value) {
                // DENSITY_NONE stops the decoder from scaling by screen density, so the sizes
                // checked are only the ones scaleImage chose.
                value.density = TypedValue.DENSITY_NONE;
                return new ByteArrayInputStream(png.toByteArray());
            }
        };
        // The resource id 1 does not matter, because the override ignores it.
        Bitmap scaled = BitmapUtils.scaleImage(resources, 1, side);
        String size = width + "x" + height + " to " + side;
        assertEquals(size, outWidth, scaled.getWidth());
        assertEquals(size, outHeight, scaled.getHeight());
    }
}
