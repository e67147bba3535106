/*
 * Asks three questions on seek bars; when OK is pressed, it hands the three positions back to the
 * calling activity as strings and closes.
 */
package com.lanvitra.sabine.daylight_v02;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

public class Wellbeing extends AppCompatActivity {
    private static final String TAG = Wellbeing.class.getSimpleName();

    private Button stopB;

    private SeekBar seeker1;
    private SeekBar seeker2;
    private SeekBar seeker3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wellbeing);

        stopB = (Button) findViewById(R.id.buttonStop);
        stopB.setText(R.string.OK_string);

        seeker1 = (SeekBar) findViewById(R.id.seekBar1);
        seeker2 = (SeekBar) findViewById(R.id.seekBar2);
        seeker3 = (SeekBar) findViewById(R.id.seekBar3);

        //Button click
        stopB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myintent = new Intent ();
                // Progress values are sent as decimal strings under question1 to question3, so a
                // receiver reads them with getStringExtra, not getIntExtra.
                myintent.putExtra("question1",Integer.toString(seeker1.getProgress()));
                myintent.putExtra("question2",Integer.toString(seeker2.getProgress()));
                myintent.putExtra("question3",Integer.toString(seeker3.getProgress()));
                // The result code is 5 rather than RESULT_OK, and that is the code the caller gets
                // in onActivityResult.
                setResult(5, myintent);
                finish();
            }
        });
    }
}
