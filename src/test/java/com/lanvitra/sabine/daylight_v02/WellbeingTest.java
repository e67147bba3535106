/*
 * Checks that the wellbeing screen, on its stop button, finishes with result code 5 and returns
 * its three slider positions as string extras question1 to question3.
 */
package com.lanvitra.sabine.daylight_v02;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WellbeingTest {

    @Test
    public void okReturnsTheThreeSliderValuesWithCode5() {
        Wellbeing wellbeing = Robolectric.setupActivity(Wellbeing.class);
        ((SeekBar) wellbeing.findViewById(R.id.seekBar1)).setProgress(1);
        ((SeekBar) wellbeing.findViewById(R.id.seekBar2)).setProgress(5);
        ((SeekBar) wellbeing.findViewById(R.id.seekBar3)).setProgress(6);
        // The values 1, 5 and 6 differ from each other, so a swapped slider would fail one of the
        // asserts.
        wellbeing.findViewById(R.id.buttonStop).performClick();

        // The result is read from the activity's shadow, as the caller would receive it.
        assertEquals(5, shadowOf(wellbeing).getResultCode());
        Intent answers = shadowOf(wellbeing).getResultIntent();
        assertEquals("1", answers.getStringExtra("question1"));
        assertEquals("5", answers.getStringExtra("question2"));
        assertEquals("6", answers.getStringExtra("question3"));
    }
}
