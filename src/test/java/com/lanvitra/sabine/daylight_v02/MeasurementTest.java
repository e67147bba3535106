/*
 * Drives whole measurement and calibration flows through the real screens, with Flows standing in
 * for the camera, light sensor and location providers, and checks what each flow shows, returns
 * and stores. The calibration tests touch two peaks on the photo strip, enter their wavelengths
 * and read the line wavelength = slope * x + offset back from the graph and the saved files. The
 * measurement tests fill the new-measurement screen, then inspect the store, the toasts and the
 * history entry the start screen draws from the stored row.
 */
package com.lanvitra.sabine.daylight_v02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasurementTest {

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The x of the first brightest point of the graph's first curve. */
    private static double brightestAt(GraphView graph) {
        // The first series is the spectrum curve; getValues over its whole x range yields every
        // point, and only a strictly greater y replaces the best one, so ties keep the leftmost
        // point.
        LineGraphSeries<?> curve = (LineGraphSeries<?>) graph.getSeries().get(0);
        Iterator<?> points = curve.getValues(curve.getLowestValueX(), curve.getHighestValueX());
        DataPoint brightest = (DataPoint) points.next();
        while (points.hasNext()) {
            DataPoint point = (DataPoint) points.next();
            if (point.getY() > brightest.getY()) {
                brightest = point;
            }
        }
        return brightest.getX();
    }

    /**
     * The checked radio button decides which peak field, view_2 or view_3, takes the x; the touch
     * is a single ACTION_DOWN at that x with y fixed at 5.
     */
    private static void touchPeak(Calibration calibration, int radioButton, float x) {
        calibration.findViewById(radioButton).performClick();
        long now = SystemClock.uptimeMillis();
        calibration.findViewById(R.id.imageView3)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5f, 0));
    }

    @Test
    public void calibrationFromPhotoPeaksAndWavelengths() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonCalibration).performClick();
        Calibration calibration = Flows.next(main, Calibration.class);
        // A 300 x 400 portrait photo of Flows.spectrum; its bright line sits in columns 200 to
        // 219, at two thirds of the width.
        getFotoSpectrum foto = Flows.takePhoto(calibration, R.id.getSpectrumbutton, 300, 400);

        assertEquals(2, shadowOf(foto).getResultCode());
        Uri photo = Uri.parse(shadowOf(foto).getResultIntent().getStringExtra("PATH"));
        assertEquals("file", photo.getScheme());
        assertTrue(new File(photo.getPath()).length() > 0);

        ImageView strip = (ImageView) calibration.findViewById(R.id.imageView3);
        // The strip bitmap must be exactly as wide as the width the image view measured.
        assertEquals(strip.getMeasuredWidth(),
                ((BitmapDrawable) strip.getDrawable()).getBitmap().getWidth());

        touchPeak(calibration, R.id.radioButton2, 50f);
        touchPeak(calibration, R.id.radioButton3, 250f);
        assertEquals("50.0", text(calibration.getWindow().getDecorView(), R.id.view_2));
        assertEquals("250.0", text(calibration.getWindow().getDecorView(), R.id.view_3));
        ((EditText) calibration.findViewById(R.id.editWavelength_1)).setText("436");
        ((EditText) calibration.findViewById(R.id.editWavelength_2)).setText("611");
        // From peaks 50 and 250 at 436 and 611: slope = (611 - 436) / (250 - 50) = 175 / 200 =
        // 0.875, and offset = 436 - 0.875 * 50 = 392.25.
        calibration.findViewById(R.id.buttonCheck).performClick();

        // wavelength = 0.875 * x + 392.25; the photo's bright line starts at 2/3 of the strip's width
        GraphView graph = (GraphView) calibration.findViewById(R.id.graph);
        assertEquals(392.25, graph.getSeries().get(0).getLowestValueX(), 1e-9);
        assertEquals(0.875 * 2 / 3 * strip.getMeasuredWidth() + 392.25, brightestAt(graph), 3);

        calibration.findViewById(R.id.buttonOK).performClick();
        // OK writes offset and slope as plain text files, the same files the history test later
        // prepares by hand, then finishes the screen.
        assertEquals("392.25", Flows.readFile("Calibration_xoffset.txt"));
        assertEquals("0.875", Flows.readFile("Calibration_slope.txt"));
        assertTrue(calibration.isFinishing());
    }

    @Test
    public void calibrationOfAWidePhotoWaitsForBothWavelengths() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonCalibration).performClick();
        Calibration calibration = Flows.next(main, Calibration.class);
        // a 16:9 landscape photo gives a strip under 200 rows
        Flows.takePhoto(calibration, R.id.getSpectrumbutton, 640, 360);
        touchPeak(calibration, R.id.radioButton2, 50f);
        touchPeak(calibration, R.id.radioButton3, 250f);
        ((EditText) calibration.findViewById(R.id.editWavelength_1)).setText("436");
        GraphView graph = (GraphView) calibration.findViewById(R.id.graph);

        // With the second wavelength still empty, Check draws no curve and OK neither saves the
        // calibration nor closes the screen.
        calibration.findViewById(R.id.buttonCheck).performClick();
        calibration.findViewById(R.id.buttonOK).performClick();
        assertTrue(graph.getSeries().isEmpty());
        assertFalse(calibration.isFinishing());
        assertFalse(new File(calibration.getFilesDir(), "Calibration_slope.txt").exists());

        ((EditText) calibration.findViewById(R.id.editWavelength_2)).setText("611");
        // Once both wavelengths are set, Check uses the peaks already touched, giving the same
        // slope 0.875 and offset 392.25 as the portrait case.
        calibration.findViewById(R.id.buttonCheck).performClick();
        ImageView strip = (ImageView) calibration.findViewById(R.id.imageView3);
        assertEquals(0.875 * 2 / 3 * strip.getMeasuredWidth() + 392.25, brightestAt(graph), 3);
    }

    @Test
    public void photoCancelledReturnsCanceled() {
        // getFotoSpectrum asks FileProvider for a content URI in onCreate, so roots cached by
        // earlier tests are cleared before it starts.
        Flows.forgetFileProviderRoots();
        getFotoSpectrum foto = Robolectric.setupActivity(getFotoSpectrum.class);
        // The camera request comes back with RESULT_CANCELED and no data, which the screen passes
        // on to its caller before finishing.
        shadowOf(foto).receiveResult(shadowOf(foto).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(foto).getResultCode());
        assertTrue(foto.isFinishing());
    }

    @Test
    public void intensityIsTheMeanOfTheLightReadings() {
        gotoNewMeasure measure = Flows.openNewMeasurement();
        getIntensity intensity = Flows.measureLight(measure, 100f, 200f, 600f);
        // Result code 3 carries the reading back; the mean of 100, 200 and 600 is 900 / 3 = 300,
        // shown as the float string 300.0.
        assertEquals(3, shadowOf(intensity).getResultCode());
        assertEquals("300.0", text(measure.getWindow().getDecorView(), R.id.textIntensity));
    }

    @Test
    public void intensityWithoutLightSensorShowsItsMessage() {
        // No light sensor is registered with the shadow sensor manager here, so Start falls back
        // to the no_seonsor message.
        getIntensity intensity = Robolectric.setupActivity(getIntensity.class);
        intensity.findViewById(R.id.buttonStart).performClick();
        assertEquals(intensity.getString(R.string.no_seonsor),
                text(intensity.getWindow().getDecorView(), R.id.textIntensity2));
    }

    @Test
    public void locationShowsDegreesMinutesSecondsWithHemisphere() {
        // The fine location permission is granted, and a GPS fix with accuracy 5 is the only known
        // fix before the button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location london = new Location(LocationManager.GPS_PROVIDER);
        london.setLatitude(51.5074);
        london.setLongitude(-0.1278);
        london.setAccuracy(5);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, london);

        gotoNewMeasure measure = Flows.openNewMeasurement();
        measure.findViewById(R.id.buttonNewLocation).performClick();
        // 51.5074 gives 30 minutes and 26.64 seconds, rounded to 27; -0.1278 gives 7 minutes and
        // 40.08 seconds, and W for the negative sign.
        assertEquals("51°30*27**N 0°7*40**W", text(measure.getWindow().getDecorView(), R.id.textLocation));

        // a network fix with a larger accuracy radius is less precise; alone, it is taken
        Location paris = new Location(LocationManager.NETWORK_PROVIDER);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        paris.setAccuracy(900);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, paris);
        measure.findViewById(R.id.buttonNewLocation).performClick();
        // With both fixes known, the GPS fix with radius 5 is kept over the network fix with
        // radius 900.
        assertEquals("51°30*27**N 0°7*40**W", text(measure.getWindow().getDecorView(), R.id.textLocation));
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        measure.findViewById(R.id.buttonNewLocation).performClick();
        // Clearing the GPS fix leaves the network fix: 48.8566 gives 51 minutes and 23.76 seconds,
        // shown as 24.
        assertEquals("48°51*24**N 2°21*8**E", text(measure.getWindow().getDecorView(), R.id.textLocation));
    }

    @Test
    public void hemisphereFollowsTheSignOfTheCoordinate() {
        // Negative latitude gives S and negative longitude W; -0.5 is 0 degrees 30 minutes, and
        // -12.2572 is 12 degrees 15 minutes 25.92 seconds, shown as 26.
        assertEquals("0°30*0**S 0°15*0**W", WebHandler.getFormattedLocationInDegree(-0.5, -0.25));
        assertEquals("12°15*26**S 8°3*10**E", WebHandler.getFormattedLocationInDegree(-12.2572, 8.0528));
    }

    @Test
    public void okWithPhotoAndAnswersStoresOneRowAndClosesWithoutSharing() throws Exception {
        // The profile is saved with sharing off, which the test ties to OK ending with the
        // warn_no_sharing toast.
        Flows.saveProfile("34", false);
        gotoNewMeasure measure = Flows.openNewMeasurement();
        Flows.takePhoto(measure, R.id.buttonNewSpectrum, 300, 400);
        // The three slider answers 4, 2 and 5 are handed back to the measurement screen; the first
        // is stored as negAffect.
        Flows.answerWellbeing(measure, 4, 2, 5);
        measure.findViewById(R.id.buttonOK).performClick();

        assertTrue(measure.isFinishing());
        assertEquals(measure.getString(R.string.warn_no_sharing), ShadowToast.getTextOfLatestToast());
        DayLightDailyOpenHandler store = new DayLightDailyOpenHandler(measure);
        assertEquals(1, store.getAllPosts("negAffect").size());
        // A single row with negAffect 4 shows that OK stored the measurement exactly once.
        assertEquals("4", store.getAllPosts("negAffect").get(0));
        store.close();
    }

    @Test
    public void okWithoutPhotoAndAnswersWarnsAndStoresNothing() {
        gotoNewMeasure measure = Flows.openNewMeasurement();
        // Answers alone, without a photo, are not enough to save: OK keeps the screen open, shows
        // warn_not_saved and writes no row.
        Flows.answerWellbeing(measure, 4, 2, 5);
        measure.findViewById(R.id.buttonOK).performClick();

        assertFalse(measure.isFinishing());
        assertEquals(measure.getString(R.string.warn_not_saved), ShadowToast.getTextOfLatestToast());
        DayLightDailyOpenHandler store = new DayLightDailyOpenHandler(measure);
        assertTrue(store.getAllPosts("intensity").isEmpty());
        store.close();
    }

    @Test
    public void historyEntryShowsMeasurementStripAndCurveOnCalibratedAxis() throws Exception {
        Flows.saveProfile("34", false);
        // Calibration files written directly set the axis to 380 + 1.5 * row, which the history
        // graph below must use.
        Flows.writeFile("Calibration_xoffset.txt", "380");
        Flows.writeFile("Calibration_slope.txt", "1.5");
        gotoNewMeasure measure = Flows.openNewMeasurement();
        Flows.takePhoto(measure, R.id.buttonNewSpectrum, 300, 400);
        Flows.measureLight(measure, 150f);
        Flows.answerWellbeing(measure, 4, 2, 5);
        // OK stores the row; a new start screen then reads it, and idling the main looper lets the
        // list draw the entry.
        measure.findViewById(R.id.buttonOK).performClick();

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        View entry = ((ListView) main.findViewById(R.id.listHistory)).getChildAt(0);
        assertFalse(text(entry, R.id.text1).isEmpty());
        assertFalse(text(entry, R.id.text2b).isEmpty());
        // A single reading of 150 gives a stored intensity shown as 150, with no decimal part.
        assertEquals("150", text(entry, R.id.text4));
        assertEquals(main.getString(R.string.wellb_result2) + "4\n" + main.getString(R.string.wellb_result3)
                + "2\n" + main.getString(R.string.wellb_result4) + "5", text(entry, R.id.text6));

        // the strip is shown 300 px tall; its rows run along the photo's width, bright line from 2/3
        ImageView strip = (ImageView) entry.findViewById(R.id.icon);
        assertEquals(300, ((BitmapDrawable) strip.getDrawable()).getBitmap().getHeight());
        GraphView graph = (GraphView) entry.findViewById(R.id.graphHist);
        assertEquals(380, graph.getSeries().get(0).getLowestValueX(), 1e-9);
        // Rows 0 to 299 of the 300 px strip map to 380 up to 380 + 1.5 * 299 = 828.5, and the line
        // at row 200 to 380 + 300 = 680.
        assertEquals(380 + 1.5 * 299, graph.getSeries().get(0).getHighestValueX(), 1e-9);
        assertEquals(380 + 1.5 * 200, brightestAt(graph), 3);
    }

    @Test
    public void historyEntryOfALandscapePhotoWithoutCalibrationUsesTheDefaultAxis() throws Exception {
        gotoNewMeasure measure = Flows.openNewMeasurement();
        // A 640 x 480 landscape photo, with no calibration files in place.
        Flows.takePhoto(measure, R.id.buttonNewSpectrum, 640, 480);
        Flows.answerWellbeing(measure, 4, 2, 5);
        measure.findViewById(R.id.buttonOK).performClick();

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        View entry = ((ListView) main.findViewById(R.id.listHistory)).getChildAt(0);
        // a 4:3 landscape photo gives a strip 300 px tall and 75 px wide
        ImageView strip = (ImageView) entry.findViewById(R.id.icon);
        assertEquals(75, ((BitmapDrawable) strip.getDrawable()).getBitmap().getWidth());
        assertEquals(300, ((BitmapDrawable) strip.getDrawable()).getBitmap().getHeight());
        GraphView graph = (GraphView) entry.findViewById(R.id.graphHist);
        // Without calibration files the expected axis is 3 + 0.14 * row, so row 299 maps to 3 +
        // 41.86 = 44.86.
        assertEquals(3, graph.getSeries().get(0).getLowestValueX(), 1e-9);
        assertEquals(3 + 0.14 * 299, graph.getSeries().get(0).getHighestValueX(), 1e-9);
        // the bright line starts at 2/3 of the photo's width, row 200 of 300
        assertEquals(3 + 0.14 * 200, brightestAt(graph), 0.14 * 3);
    }
}
