package com.lanvitra.sabine.daylight_v02;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Screen with project information and a link to the team website.
 */
public class ProjectInfo extends AppCompatActivity {

    private Button backtomain;

    private TextView txtviewInfo1;
    private TextView txtviewInfo2;
    private TextView txtviewInfo3;

    Spanned Text;


// *******************************************************************************************
//    *** Function to create the "GUI window" with the information about the project ***
// *******************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreinfo);
        //Identifying the view widgets
        txtviewInfo1 = (TextView) findViewById(R.id.txtviewInfo1);
        txtviewInfo2 = (TextView) findViewById(R.id.txtviewInfo2);
        txtviewInfo3 = (TextView) findViewById(R.id.txtviewInfo3);

// *** Back Button ***
        backtomain = (Button) findViewById(R.id.buttonBACK);
        backtomain.setText(R.string.backtext);
        txtviewInfo1.setText(R.string.info_text);   // text about the design and coding of the project
        // text and weblink of the OPTIC group
        Text= Html.fromHtml("<font color='white'>Website: " + "<a href='https://optic-team.example/'><b>OPTIC_team</b></a>" + "</font>");
        // Without LinkMovementMethod the anchor would show as styled text but not react to taps.
        txtviewInfo2.setMovementMethod(LinkMovementMethod.getInstance());
        txtviewInfo2.setText(Text);

        txtviewInfo3.setText(R.string.spacer);  // space between the two text boxes


// *********************************************************************************************
        // ** Get back to the MainActivity if the "Back button" is pushed ***
 // *******************************************************************************************
        backtomain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the MainActivity below this screen, which is closed, so round trips
                // do not stack up.
                Intent myIntent = new Intent(ProjectInfo.this, MainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ProjectInfo.this.startActivity(myIntent);
            }
        });
    }
} // end class ProjectInfo
