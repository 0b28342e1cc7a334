/*
 * Confirms that resources packaged with the app resolve under Robolectric. A drawable looked up by
 * name has the id R gives it and decodes to a bitmap 48 pixels wide. The raw bell tone yields at
 * least four bytes, a string resource reads back, and the emoji catalog asset opens.
 */
package com.garlaren.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.BitmapFactory;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test public void packagedResourcesAnswerAsRNamesThem() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        int id = c.getResources().getIdentifier("ui_right", "drawable", c.getPackageName());
        assertEquals(R.drawable.ui_right, id);
        try (InputStream in = c.getResources().openRawResource(id)) {
            assertEquals(48, BitmapFactory.decodeStream(in).getWidth());
        }
        try (InputStream in = c.getResources().openRawResource(R.raw.tone_bell)) {
            assertEquals(4, in.read(new byte[4]));
        }
        assertEquals("Виджет отсчёта", c.getString(R.string.cw_title));
        assertNotNull(c.getAssets().open("emoji/catalog.json"));
    }
}
