/*
 * Checks the profile screen's saving round trip: values set on every field, saved with OK, must
 * show again on a freshly opened screen, which reads them back from the saved files. A second test
 * shows that an empty saved value leaves a slider or spinner at its start value while a number is
 * still applied.
 */
package com.lanvitra.sabine.daylight_v02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class gotoProfileTest {

    /**
     * The three arrays list the fields that the round trip sets and checks, grouped by the widget
     * type each is read and written through.
     */
    private static final int[] TEXTS = {R.id.editText_alter, R.id.editText_language, R.id.editText_beruf,
            R.id.editText_studyRef, R.id.editText_childrenNr, R.id.editText_householdsize,
            R.id.editText_gewicht, R.id.editText_groesse};
    private static final int[] SLIDERS = {R.id.seekBarcovar1, R.id.seekBarcovar3, R.id.seekBarcovar4,
            R.id.seekBarcovar5, R.id.seekBarcovar6, R.id.seekBarcovar7, R.id.seekBarcovar8,
            R.id.seekBarcovar9, R.id.seekBarcovar10, R.id.seekBarcovar11, R.id.seekBarcovar16};
    private static final int[] CHOICES = {R.id.spinner1gender, R.id.spinner1maritalstatus,
            R.id.spinner1employmentstatus};

    @Test
    public void okSavesEveryFieldAndReopeningShowsThem() {
        gotoProfile profile = Robolectric.setupActivity(gotoProfile.class);
        // The data sharing box starts checked on a first opening; the test unchecks it to see that
        // false is saved too.
        assertTrue(((CheckBox) profile.findViewById(R.id.switch1)).isChecked());
        for (int i = 0; i < TEXTS.length; i++) {
            ((EditText) profile.findViewById(TEXTS[i])).setText("value " + i);
        }
        for (int i = 0; i < SLIDERS.length; i++) {
            ((SeekBar) profile.findViewById(SLIDERS[i])).setProgress(10 + i);
        }
        for (int i = 0; i < CHOICES.length; i++) {
            ((Spinner) profile.findViewById(CHOICES[i])).setSelection(i + 1);
        }
        ((CheckBox) profile.findViewById(R.id.checkbox_vitD3)).setChecked(true);
        ((CheckBox) profile.findViewById(R.id.switch1)).setChecked(false);
        profile.findViewById(R.id.buttonOK).performClick();
        assertTrue(profile.isFinishing());
        // Data sharing is saved as the text false in gotoProfile_datasharing.txt.
        assertEquals("false", Flows.readFile("gotoProfile_datasharing.txt"));

        // A second, fresh activity has only the saved files to fill its fields from.
        gotoProfile reopened = Robolectric.setupActivity(gotoProfile.class);
        for (int i = 0; i < TEXTS.length; i++) {
            assertEquals("value " + i, ((EditText) reopened.findViewById(TEXTS[i])).getText().toString());
        }
        for (int i = 0; i < SLIDERS.length; i++) {
            assertEquals(10 + i, ((SeekBar) reopened.findViewById(SLIDERS[i])).getProgress());
        }
        for (int i = 0; i < CHOICES.length; i++) {
            assertEquals(i + 1, ((Spinner) reopened.findViewById(CHOICES[i])).getSelectedItemPosition());
        }
        assertTrue(((CheckBox) reopened.findViewById(R.id.checkbox_vitD3)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void anEmptySavedSliderOrChoiceLeavesItsStartValue() throws Exception {
        // Empty files for covar1 and gender must leave seekBarcovar1 at 0 and spinner1gender at
        // position 0, while covar3 with 12 shows that a number is still loaded.
        Flows.writeFile("gotoProfile_covar1.txt", "");
        Flows.writeFile("gotoProfile_gender.txt", "");
        Flows.writeFile("gotoProfile_covar3.txt", "12");

        gotoProfile profile = Robolectric.setupActivity(gotoProfile.class);
        assertEquals(0, ((SeekBar) profile.findViewById(R.id.seekBarcovar1)).getProgress());
        assertEquals(0, ((Spinner) profile.findViewById(R.id.spinner1gender)).getSelectedItemPosition());
        assertEquals(12, ((SeekBar) profile.findViewById(R.id.seekBarcovar3)).getProgress());
    }
}
