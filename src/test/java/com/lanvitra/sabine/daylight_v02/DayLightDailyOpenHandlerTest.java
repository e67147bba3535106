/*
 * Checks the measurement store on one database: inserts, newest-first reads by column and through
 * the cursor, the stored photo, an intensity update and a delete.
 */
package com.lanvitra.sabine.daylight_v02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayLightDailyOpenHandlerTest {

    @Test
    public void storedMeasurementsComeBackNewestFirstUntilDeleted() {
        DayLightDailyOpenHandler store = new DayLightDailyOpenHandler(RuntimeEnvironment.getApplication());
        // Rows go in with times 1000, 3000, 2000, so the expected order 3000, 2000, 1000 shows
        // sorting by time rather than by insertion.
        store.insert(1000L, 1.5f, Flows.spectrum(), "here", "1", "2", "3", "");
        store.insert(3000L, 3.5f, Flows.spectrum(), "there", "4", "5", "6", "");
        store.insert(2000L, 2.5f, Flows.spectrum(), "", "2", "3", "4", "");

        assertEquals(Arrays.asList("3.5", "2.5", "1.5"), store.getAllPosts("intensity"));
        assertEquals(Arrays.asList("there", "", "here"), store.getAllPosts("location"));
        long newest;
        try (Cursor rows = store.query()) {
            rows.moveToFirst();
            assertEquals(3000L, rows.getLong(rows.getColumnIndex("timeMillis")));
            newest = rows.getLong(rows.getColumnIndex("_id"));
        }

        // The decoded photo keeps the 300 px width of Flows.spectrum, and pixel (210, 200) lies in
        // its white line, columns 200 to 219, rows 150 to 249.
        Bitmap photo = BitmapFactory.decodeByteArray(store.share(newest), 0, store.share(newest).length);
        assertEquals(300, photo.getWidth());
        assertEquals(Color.WHITE, photo.getPixel(210, 200));

        store.update(newest, 4);
        assertEquals("4", store.getAllPosts("intensity").get(0));

        store.delete(newest);
        assertEquals(Arrays.asList("2.5", "1.5"), store.getAllPosts("intensity"));
        // After the delete, share gives null for the removed id, and an unknown column name gives
        // an empty list rather than an error.
        assertNull(store.share(newest));
        assertTrue(store.getAllPosts("no such column").isEmpty());
        store.close();
    }
}
