package com.lanvitra.sabine.daylight_v02;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens the way they start each other; Robolectric stands in for the camera app,
 * the light sensor and the other devices.
 */
final class Flows {

    /** Builds and shows the screen that the caller started last. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished child's result back to the caller that started it for a result. */
    static void handBack(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    static gotoNewMeasure openNewMeasurement() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonNewMeasure).performClick();
        return next(main, gotoNewMeasure.class);
    }

    static void saveProfile(String age, boolean sharing) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonProfile).performClick();
        gotoProfile profile = next(main, gotoProfile.class);
        ((EditText) profile.findViewById(R.id.editText_alter)).setText(age);
        ((CheckBox) profile.findViewById(R.id.switch1)).setChecked(sharing);
        profile.findViewById(R.id.buttonOK).performClick();
    }

    /**
     * A spectrum photo, 300 x 400: a dim band across the middle rows with one bright line in
     * columns 200 to 219, black elsewhere.
     */
    static Bitmap spectrum() {
        Bitmap scene = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(60, 60, 60));
        canvas.drawRect(0, 150, 300, 250, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(200, 150, 220, 250, paint);
        return scene;
    }

    /**
     * FileProvider keeps the roots it read in a static cache, which outlives the files folder of
     * one test here; on a device there is one app and one files folder.
     */
    static void forgetFileProviderRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Presses the caller's photo button; the camera app's part writes the spectrum photo, scaled
     * to the given size.
     */
    static getFotoSpectrum takePhoto(Activity caller, int button, int width, int height) throws Exception {
        forgetFileProviderRoots();
        caller.findViewById(button).performClick();
        getFotoSpectrum foto = next(caller, getFotoSpectrum.class);
        Intent camera = shadowOf(foto).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = foto.getContentResolver().openOutputStream(output)) {
            Bitmap.createScaledBitmap(spectrum(), width, height, false).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(foto).receiveResult(camera, Activity.RESULT_OK, null);
        handBack(caller, foto);
        return foto;
    }

    static void answerWellbeing(gotoNewMeasure measure, int... answers) {
        measure.findViewById(R.id.buttonNewWellbeing).performClick();
        Wellbeing wellbeing = next(measure, Wellbeing.class);
        ((SeekBar) wellbeing.findViewById(R.id.seekBar1)).setProgress(answers[0]);
        ((SeekBar) wellbeing.findViewById(R.id.seekBar2)).setProgress(answers[1]);
        ((SeekBar) wellbeing.findViewById(R.id.seekBar3)).setProgress(answers[2]);
        wellbeing.findViewById(R.id.buttonStop).performClick();
        handBack(measure, wellbeing);
    }

    static getIntensity measureLight(gotoNewMeasure measure, float... lux) {
        SensorManager sensors = (SensorManager) measure.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        measure.findViewById(R.id.buttonNewIntensity).performClick();
        getIntensity intensity = next(measure, getIntensity.class);
        intensity.findViewById(R.id.buttonStart).performClick();
        for (float reading : lux) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(light, new float[]{reading}).build());
        }
        intensity.findViewById(R.id.buttonStop).performClick();
        handBack(measure, intensity);
        return intensity;
    }

    static void writeFile(String name, String text) throws Exception {
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes());
        }
    }

    static String readFile(String name) {
        try (InputStream in = RuntimeEnvironment.getApplication().openFileInput(name)) {
            return new String(in.readAllBytes());
        } catch (IOException e) {
            throw new AssertionError(name, e);
        }
    }

    /** Runs the main looper until the app's background work has delivered what is waited for. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
