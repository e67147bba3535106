package com.lanvitra.sabine.daylight_v02;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenEachScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((Button) main.findViewById(R.id.buttonProfile)).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(gotoProfile.class.getName(), next.getComponent().getClassName());
    }
}
