/*
 * Measures ambient light with the device light sensor and returns the average reading to the
 * calling activity. Start looks up the sensor and registers a listener that adds each reading to a
 * running sum and count and shows it at the top of a text list. Stop unregisters the listener and
 * returns lightsum/counter as a string with result code 3. The check flag records whether a
 * measurement is running, decides which button is enabled, and lets onResume re-register the
 * listener that onPause removed.
 */
package com.lanvitra.sabine.daylight_v02;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public class getIntensity extends AppCompatActivity {

    private static final String TAG = getIntensity.class.getSimpleName();

    private Button start_messung;
    private Button stop_messung;
    private HashMap<String, Boolean> hm;
    private HashMap<String, Float> hm2;
    private TextView textIntensity;
    private SensorManager manager;
    private Sensor sensor;
    private SensorManager.DynamicSensorCallback callback;
    private SensorEventListener listener;

    /**
     * lightsum and counter accumulate over all events of one activity instance and are never
     * reset.
     */
    float light, lightsum = 0;
    String textsum="", text="";
    int counter=0;

    boolean check = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_intensity);

        start_messung = (Button) findViewById(R.id.buttonStart);
        stop_messung = (Button) findViewById(R.id.buttonStop);
        textIntensity = (TextView) findViewById(R.id.textIntensity2);

        hm = new HashMap<String, Boolean>();

        // Setzen des initial Status der Elemente auf der Oberflaeche
        start_messung.setText(R.string.Start);
        stop_messung.setText(R.string.Stop);
        textIntensity.setText("");

        // check starts false, so only Start is enabled at first.
        stop_messung.setEnabled(check);
        start_messung.setEnabled(!check);


        //Button click 1
        start_messung.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                check = true;
                stop_messung.setEnabled(check);
                start_messung.setEnabled(!check);
                takeIntensityMeasure();

            }
        });

        //Button click 2
        stop_messung.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                check = false;
                stop_messung.setEnabled(check);
                start_messung.setEnabled(check);
                // Stop is enabled only after Start has run takeIntensityMeasure, so manager is set
                // here.
                manager.unregisterListener(listener);

                Intent myintent = new Intent ();
                // E.g. readings 100, 120 and 140 give 360/3 = 120.0, sent as "120.0". With no
                // reading both values are zero and the float division gives "NaN".
                myintent.putExtra("INTENSITY",Float.toString(lightsum/counter));
                setResult(3, myintent);
                finish();
            }
        });

    }
    // ----------Lifecycle Hooks------------

    @Override
    protected void onPause() {
        super.onPause();
        // the manager is only set once a measurement was started
        if (manager != null) {
            manager.unregisterListener(listener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a measurement that was running before the pause goes on
        if (check && listener != null) {
            // Both check and listener must hold, because listener stays null when the device has
            // no light sensor.
            manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    // -----------Get Sensor Data-----------

    private void takeIntensityMeasure(){
        // getSystemService(Class) exists only from API 23 (M), so older versions use the string
        // service name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            manager = (SensorManager) getSystemService(SENSOR_SERVICE);
        } else {
            manager = getSystemService(SensorManager.class);
        }

        manager.getSensorList(Sensor.TYPE_ALL);

        sensor = manager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor != null) {
            listener = new SensorEventListener() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.d(TAG, "onAccuracyChanged(): " + accuracy);
                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.values.length > 0) {
                        counter++;
                        light = event.values[0];
                        text = Float.toString(light);
                        // hm gets each reading's text as a key with value true, so repeated
                        // readings collapse into one entry.
                        hm.put(text, true);
                        text = text + "\n";
                        // New readings go in front, so the newest value is the first line; e.g.
                        // 100 then 120 shows "120.0\n100.0\n".
                        textsum = text+textsum;
                        textIntensity.setText(textsum);
                        lightsum = lightsum + light;

                    }
                }
            };
            manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            textIntensity.append(getString(R.string.no_seonsor));
        }
    }
}
