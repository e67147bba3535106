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

    private Button newMeasure;
    private Button profile;
    private Button calibration;
    private Button analysis;
    private Button info;
    private ListView history;

    private ShowHistory adapter;
    private DayLightDailyOpenHandler openHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        newMeasure = (Button) findViewById(R.id.buttonNewMeasure);
        profile = (Button) findViewById(R.id.buttonProfile);
        calibration = (Button) findViewById(R.id.buttonCalibration);
        analysis = (Button) findViewById(R.id.buttonAnalysis);
        info = (Button) findViewById(R.id.buttonInfo);
        history = (ListView) findViewById(R.id.listHistory);

        openHandler = new DayLightDailyOpenHandler(this);
        adapter = new ShowHistory(this);
        history.setAdapter(adapter);

        newMeasure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open(gotoNewMeasure.class);
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open(gotoProfile.class);
            }
        });
        calibration.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open(Calibration.class);
            }
        });
        analysis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open(Analysis.class);
            }
        });
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open(ProjectInfo.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh cursor each time the screen comes back, so a measurement saved meanwhile shows.
        adapter.changeCursor(openHandler.query());
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        openHandler.close();
        super.onDestroy();
    }

    private void open(Class<?> screen) {
        Intent myIntent = new Intent(MainActivity.this, screen);
        startActivity(myIntent);
    }
}
