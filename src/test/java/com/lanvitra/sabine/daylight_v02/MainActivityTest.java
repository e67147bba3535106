/*
 * Checks the start screen: each button starts its own screen, and the history list picks up rows
 * written to the store while the screen was away once it resumes.
 */
package com.lanvitra.sabine.daylight_v02;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void buttonsOpenEachScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The two arrays are index-matched: buttons[i] must start screens[i].
        int[] buttons = {R.id.buttonNewMeasure, R.id.buttonProfile, R.id.buttonCalibration,
                R.id.buttonAnalysis, R.id.buttonInfo};
        Class<?>[] screens = {gotoNewMeasure.class, gotoProfile.class, Calibration.class,
                Analysis.class, ProjectInfo.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent of its own click.
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void listShowsStoredMeasurementsNewestFirstWhenScreenComesBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listHistory);
        assertEquals(0, list.getCount());

        DayLightDailyOpenHandler store = new DayLightDailyOpenHandler(controller.get());
        store.insert(1000L, 10.5f, Flows.spectrum(), "", "1", "2", "3", "");
        store.insert(2000L, 20.5f, Flows.spectrum(), "", "4", "5", "6", "");
        store.close();
        // Pausing and resuming runs onResume, which gives the adapter a fresh cursor holding both
        // new rows; idling the main looper lets the list lay them out.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getCount());
        // The row with time 2000 comes first, so its intensity 20.5 heads the list.
        assertEquals("20.5", ((TextView) list.getChildAt(0).findViewById(R.id.text4)).getText().toString());

        // scrolling hands the first row's view over to the second entry
        View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("10.5", ((TextView) recycled.findViewById(R.id.text4)).getText().toString());
        // Exactly one series shows that refilling a recycled row replaces its curve instead of
        // adding a second one.
        assertEquals(1, ((GraphView) recycled.findViewById(R.id.graphHist)).getSeries().size());
    }
}
