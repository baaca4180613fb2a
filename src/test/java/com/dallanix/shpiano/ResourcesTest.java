/*
 * Checks that the packaged string, colors, theme and asset resolve through the ids in R. Three
 * colors are compared by exact value. The others are only checked for being fully opaque. The
 * theme must set windowNoTitle, and one asset must open as a file descriptor longer than 44 bytes.
 */
package com.dallanix.shpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void packagedResourcesResolveAtTheNumbersOfR() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("SHPiano", context.getString(R.string.app_name));
        assertEquals(0xFFE8603C, context.getColor(R.color.coral));
        assertEquals(0xFF463527, context.getColor(R.color.ink));
        assertEquals(0xFF14B0A9, context.getColor(R.color.teal));
        for (int color : new int[] {R.color.cream, R.color.header, R.color.ic_launcher_background}) {
            // An unsigned shift by 24 keeps only the alpha byte, so 0xFF means the color is opaque
            // whatever its RGB value.
            assertEquals(0xFF, context.getColor(color) >>> 24);
        }
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(R.style.Theme_SHPiano, true);
        TypedArray a = theme.obtainStyledAttributes(new int[] {android.R.attr.windowNoTitle});
        assertTrue(a.getBoolean(0, false));
        a.recycle();
        try (AssetFileDescriptor afd = context.getAssets().openFd("cat_0.wav")) {
            assertTrue(afd.getLength() > 44);
        }
    }
}
