/*
 * Drives whole measurements through the app's upload and analysis screens against the local
 * StudyServer, then checks what it stored and what the analysis graphs show. The server and these
 * tests find the same folder through the property study.store: the server writes N.properties and
 * N.jpg there, and stored reads them back. Each test starts with that folder empty, so the server
 * numbers uploads 1, 2 and on in the order a test makes them. Replies are awaited by polling, for
 * a new toast after an upload and for a second series on each analysis graph.
 */
package com.lanvitra.sabine.daylight_v02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.Spinner;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/** Uploads and means through the study server stand-in (stubs/StudyServer.java). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyServerTest {

    /**
     * Without the property study.store, new File(null) throws a NullPointerException and the class
     * fails to load.
     */
    private static final File STORE = new File(System.getProperty("study.store"));

    @Before
    public void emptyStore() {
        // listFiles gives null if the folder is absent; the server creates it with mkdirs when it
        // starts.
        for (File f : STORE.listFiles()) {
            f.delete();
        }
    }

    /** Takes one whole measurement with sharing on and returns the server's answer that shows. */
    private static String measureAndUpload(float lux, int where, int... answers) throws Exception {
        gotoNewMeasure measure = Flows.openNewMeasurement();
        Flows.takePhoto(measure, R.id.buttonNewSpectrum, 300, 400);
        Flows.measureLight(measure, lux);
        Flows.answerWellbeing(measure, answers);
        ((Spinner) measure.findViewById(R.id.spinner1frequency)).setSelection(where);
        // The count is taken before the click so that the wait below ends only on a toast shown
        // after it, the server's reply.
        int toasts = ShadowToast.shownToastCount();
        measure.findViewById(R.id.buttonOK).performClick();
        assertTrue(measure.isFinishing());
        Flows.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Properties stored(int n) throws Exception {
        Properties measurement = new Properties();
        try (InputStream in = new FileInputStream(new File(STORE, n + ".properties"))) {
            measurement.load(in);
        }
        return measurement;
    }

    @Test
    public void measurementReachesTheServerWithProfileCalibrationAndPhoto() throws Exception {
        Flows.saveProfile("34", true);
        Flows.writeFile("Calibration_xoffset.txt", "392.25");
        Flows.writeFile("Calibration_slope.txt", "0.875");

        // Lux 150.5, the first place of the spinner, and the answers 4, 2 and 5.
        String answer = measureAndUpload(150.5f, 0, 4, 2, 5);

        Properties sent = stored(1);
        assertTrue(answer, answer.startsWith("Stored measurement 1:"));
        // The server's reply ends with the image name and its size, and the photo taken at 300x400
        // is expected to arrive as 288x384.
        assertTrue(answer, answer.endsWith(sent.getProperty("image_name") + " (288x384)"));
        assertTrue(sent.getProperty("image_name").matches("spectrum_\\d+\\.jpg"));
        assertEquals("4", sent.getProperty("question1"));
        assertEquals("2", sent.getProperty("question2"));
        assertEquals("5", sent.getProperty("question3"));
        assertEquals("150.5", sent.getProperty("measureIntensity"));
        assertEquals("34", sent.getProperty("userAge"));
        assertEquals("392.25", sent.getProperty("calibrationXoffset"));
        assertEquals("0.875", sent.getProperty("calibrationSlope"));
        assertFalse(sent.getProperty("userID").isEmpty());
        Bitmap photo = BitmapFactory.decodeFile(new File(STORE, "1.jpg").getPath());
        assertEquals(288, photo.getWidth());
    }

    @Test
    public void eachPlaceOfTheWhereSpinnerIsSentAsItself() throws Exception {
        String[] places = {"at home", "at work", "in class", "doing exercise", "doing therapy", "somewhere else"};
        for (int where = 0; where < places.length; where++) {
            // Each upload adds one .properties file, so place index where is stored as measurement
            // where + 1.
            measureAndUpload(100f, where, 3, 3, 3);
            assertEquals(places[where], stored(where + 1).getProperty("frequency"));
        }
    }

    @Test
    public void analysisDrawsStoredValuesAndTheServersMean() throws Exception {
        measureAndUpload(100f, 0, 2, 3, 4);
        // The means the server should give are (100 + 300) / 2 = 200 for intensity, 3, 4 and 5 for
        // the three answers.
        measureAndUpload(300f, 0, 4, 5, 6);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonAnalysis).performClick();
        Analysis analysis = Flows.next(main, Analysis.class);
        int[] graphs = {R.id.graphAnalysis1, R.id.graphAnalysis2, R.id.graphAnalysis3, R.id.graphAnalysis4};
        // The mean arrives asynchronously from the server, so this polls until every graph holds
        // its second series.
        Flows.waitFor(() -> {
            for (int id : graphs) {
                if (((GraphView) analysis.findViewById(id)).getSeries().size() < 2) {
                    return false;
                }
            }
            return true;
        });

        // One row per graph in the order of graphs: the value of the second upload, then the
        // first.
        double[][] newestFirst = {{300, 100}, {4, 2}, {5, 3}, {6, 4}};
        for (int g = 0; g < graphs.length; g++) {
            GraphView graph = (GraphView) analysis.findViewById(graphs[g]);
            // Series 0 holds the locally stored values; the points between x 0 and 1 come newest
            // first.
            Iterator<?> stored = ((LineGraphSeries<?>) graph.getSeries().get(0)).getValues(0, 1);
            assertEquals(newestFirst[g][0], ((DataPoint) stored.next()).getY(), 1e-9);
            assertEquals(newestFirst[g][1], ((DataPoint) stored.next()).getY(), 1e-9);
            double mean = (newestFirst[g][0] + newestFirst[g][1]) / 2;
            // The mean series is a flat line, so both its lowest and highest y equal the mean,
            // such as 200 for intensity.
            assertEquals(mean, graph.getSeries().get(1).getLowestValueY(), 1e-9);
            assertEquals(mean, graph.getSeries().get(1).getHighestValueY(), 1e-9);
        }
    }

    @Test
    public void analysisKeepsTheStoredValuesWhenTheServerFails() throws Exception {
        // The measurement goes straight into the local database, so analysis has a stored value
        // without any upload.
        DayLightDailyOpenHandler local = new DayLightDailyOpenHandler(RuntimeEnvironment.getApplication());
        local.insert(1000L, 100f, Flows.spectrum(), "", "2", "3", "4", "");
        local.close();
        // a stored measurement without its fields makes every mean fail on the server
        assertTrue(new File(STORE, "1.properties").createNewFile());
        // Runnable::run runs AsyncTask work on the calling thread instead of in the background.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonAnalysis).performClick();
        Analysis analysis = Flows.next(main, Analysis.class);
        // Idling the main looper delivers any pending results before the graphs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.graphAnalysis1, R.id.graphAnalysis2, R.id.graphAnalysis3, R.id.graphAnalysis4}) {
            // Only the stored-values series is drawn; no mean series is added when the request
            // fails.
            assertEquals(1, ((GraphView) analysis.findViewById(id)).getSeries().size());
        }
    }
}
