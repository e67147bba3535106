/*
 * Builds the start screen: a history list fed by a cursor from the measurement store, and five
 * buttons that each start another screen. The store helper and adapter are made in onCreate, each
 * onResume swaps in a fresh cursor, and onDestroy drops the cursor before closing the store, so
 * these steps must keep that order.
 */
package com.lanvitra.sabine.daylight_v02;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

/**
 * Start screen: opens the other screens and lists the stored measurements, newest first.
 */
public class MainActivity extends AppCompatActivity {

    private ShowHistory adapter;
    private DayLightDailyOpenHandler openHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ListView history = (ListView) findViewById(R.id.listHistory);
        openHandler = new DayLightDailyOpenHandler(this);
        adapter = new ShowHistory(this);
        history.setAdapter(adapter);

        opens((Button) findViewById(R.id.buttonNewMeasure), gotoNewMeasure.class);
        opens((Button) findViewById(R.id.buttonProfile), gotoProfile.class);
        opens((Button) findViewById(R.id.buttonCalibration), Calibration.class);
        opens((Button) findViewById(R.id.buttonAnalysis), Analysis.class);
        opens((Button) findViewById(R.id.buttonInfo), ProjectInfo.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh cursor each time the screen comes back, so a measurement saved meanwhile shows.
        adapter.changeCursor(openHandler.query());
    }

    @Override
    protected void onDestroy() {
        // Releasing the cursor first keeps the adapter from holding rows of a store that the next
        // line closes.
        adapter.changeCursor(null);
        openHandler.close();
        super.onDestroy();
    }

    /**
     * The screen class is final so the anonymous listener can capture it; each click starts a new
     * instance and expects no result.
     */
    private void opens(Button button, final Class<?> screen) {
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, screen);
                startActivity(myIntent);
            }
        });
    }
}
