package com.lanvitra.sabine.daylight_v02;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * In dieser Klasse wird das Kalibrieren des Spektrometers realisiert. Dabei wird zuerst ein Foto gemacht
 * und anschliessend das Spektometer kalibriert, damit alle Farben wiedererkannt/gemessen werden koennen.
 */

public class Calibration extends AppCompatActivity {



    /**
     * The class name serves as the log tag and as the prefix of every file name below.
     */
    private static final String TAG = Calibration.class.getSimpleName();

    private static final String FILE_CENTER = TAG + "_center.txt";
    private static final String FILE_CORNER1 = TAG + "_corner1.txt";
    private static final String FILE_CORNER2 = TAG + "_corner2.txt";
    private static final String FILE_XOFFSET = TAG + "_xoffset.txt";
    /**
     * Saved as "Calibration_slope.txt" in the app files directory, so renaming the class changes
     * the file names.
     */
    private static final String FILE_SLOPE = TAG + "_slope.txt";
    private static final String FILE_SPECBREITE = TAG + "_specBreite.txt";

    private Button CheckButton;
    private Button OKbutton;
    private Button getSpectrumbutton;
    private ImageView showSpectrum;
    private RadioButton selectfirstPeak;
    private RadioButton selectsecondPeak;
    private TextView firstPeak;
    private TextView secondPeak;
    private GraphView graph;
    private TextView wavelength1Text;
    private TextView wavelength2Text;
    private EditText wavelength1Enter;
    private EditText wavelength2Enter;

    private TextView txtviewIntro1;
    private TextView txtviewIntro2;
    private TextView txtviewIntro3;
    private TextView txtviewIntro4;
    private TextView txtviewIntro5;

    // Width of the spectrum image view:
    int spectrum_breite;

    File ff;
    int pixl;
    double pixlsum;

    double pointX;
    double pointY;

    double x_first;
    double x_second;

    /**
     * Calibration model: wavelength = slope * x + xoff, where x is a horizontal pixel position of
     * the spectrum strip.
     */
    double slope = 0.;
    double xoff = 0.;

    boolean touchHandled;
    /**
     * Becomes true only after a photo strip is shown; until then touches do not set any peak.
     */
    boolean SpectrumCall = false;

    String imageLoc = "";
    String GetImageName = "no_image_taken";

    Bitmap bitmap2 = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);

        //To get the description when the app is started:

        txtviewIntro1 = (TextView) findViewById(R.id.viewintroCalib);   // Define the text fields
        txtviewIntro2 = (TextView) findViewById(R.id.viewintroCalib2);
        txtviewIntro3 = (TextView) findViewById(R.id.viewintroCalib3);
        txtviewIntro4 = (TextView) findViewById(R.id.viewintroCalib4);
        txtviewIntro5 = (TextView) findViewById(R.id.viewintroCalib5);
        // setJustificationMode exists only from API 26, so older devices skip it and keep the
        // default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            txtviewIntro1.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);  // set an justify by word in every text field
            txtviewIntro2.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            txtviewIntro3.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            txtviewIntro4.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            txtviewIntro5.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        // ****  defining buttons, layout etc. *****

        getSpectrumbutton = (Button) findViewById(R.id.getSpectrumbutton);
        OKbutton = (Button) findViewById(R.id.buttonOK);
        CheckButton = (Button) findViewById(R.id.buttonCheck);

        getSpectrumbutton.setText(R.string.Spectrum_string);
        OKbutton.setText(R.string.OK_string);

        showSpectrum = (ImageView) findViewById(R.id.imageView3);   // field where the spectrum (image) is shown
        // radio buttons "first and second Peak"
        selectfirstPeak = (RadioButton) findViewById(R.id.radioButton2);
        selectsecondPeak = (RadioButton) findViewById(R.id.radioButton3);
        selectfirstPeak.setChecked(false);
        selectsecondPeak.setChecked(false);

        firstPeak = (TextView) findViewById(R.id.view_2);
        secondPeak = (TextView) findViewById(R.id.view_3);

        // Inizialize the graph object for later plotting:
        graph = (GraphView) findViewById(R.id.graph);

        // text to define the wavelength value of the first and second Peak of the spectrum:
        wavelength1Text = (TextView) findViewById(R.id.viewWavelength_1);
        wavelength2Text = (TextView) findViewById(R.id.viewWavelength_2);
        // define the enter fields for the values of the first and second peak of the spectrum:
        wavelength1Enter = (EditText) findViewById(R.id.editWavelength_1);
        wavelength2Enter = (EditText) findViewById(R.id.editWavelength_2);

        // To define the (only one) radio button that can be checked (if first is pressed, second unpressed)
        selectfirstPeak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectfirstPeak.isChecked()) {
                    selectsecondPeak.setChecked(false);
                }
            }
        });
        // To define the (only one) radio button that can be checked (if second is pressed, first unpressed)
        selectsecondPeak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectsecondPeak.isChecked()) {
                    selectfirstPeak.setChecked(false);
                }
            }
        });

// ------------------------------------------------------------------------------------------------
// ************************************************************** button to call the imageView
        // **** Opens getFotoSpectrum to take the spectrum photo; the returned photo is cut and shown
        // in the field showSpectrum (see onActivityResult)
        getSpectrumbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setComponent(new ComponentName(Calibration.this, getFotoSpectrum.class));
                // onActivityResult tests the result code, not this request code.
                startActivityForResult(myIntent, 2);
                // Taking from this touchview the width of the spectrum, and save it for later use:
                spectrum_breite = showSpectrum.getMeasuredWidth();
                File file0 = new File(getFilesDir() + "/" + FILE_SPECBREITE);
                if (!file0.exists()) {
                    save(String.valueOf(spectrum_breite), FILE_SPECBREITE);
                    Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_SPECBREITE);
                }

            }
        });

        // zur Ueberpruefung der eingegebenen Wellenlaengen -> plot des Spektrums (noch nicht geglaettet)
        CheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectfirstPeak.setChecked(false);
                selectsecondPeak.setChecked(false);
                // Example: peaks at x 100 and 500 entered as 400 and 600 give slope = 200 / 400 =
                // 0.5 and xoff = 400 - 0.5 * 100 = 350. While a field is empty or not a number,
                // nothing is plotted. Equal peak positions divide by zero and give an infinite or
                // NaN slope.
                try {
                    slope = (Double.parseDouble(wavelength2Enter.getText().toString()) - Double.parseDouble(wavelength1Enter.getText().toString())) / (x_second - x_first);
                    xoff = Double.parseDouble(wavelength1Enter.getText().toString()) - slope * x_first;
                } catch (NumberFormatException e) {
                    Log.e(TAG, "wavelength", e);
                    return;
                }
                Map<String, String> Spekt = new HashMap<String, String>();
                // One data point for each column of the strip.
                DataPoint[] values = new DataPoint[bitmap2.getWidth()];
                int temp;
                for (int pos = 0; pos <= bitmap2.getWidth() - 1; pos++) {
                    pixlsum = 0;
                    int pp = 0;
                    // average brightness of the rows within 100 of the middle of the column that
                    // the strip has
                    for (int posi = Math.max(0, bitmap2.getHeight() / 2 - 100); posi <= Math.min(bitmap2.getHeight() - 1, bitmap2.getHeight() / 2 + 100); posi++) {
                        temp = bitmap2.getPixel(pos, posi);
                        // The weights sum to 1, so the average stays within 0 to 255.
                        pixlsum += 0.3 * Color.red(temp) + 0.59 * Color.green(temp) + 0.11 * Color.blue(temp);
                        pp++;
                    }
                    pixlsum = pixlsum / pp;
                    // x is the calibrated wavelength and y is the average brightness.
                    DataPoint point = new DataPoint(pos * slope + xoff, pixlsum);
                    values[pos] = point;
                }
                // plot:

                LineGraphSeries<DataPoint> series = new LineGraphSeries<>(values);
                series.setColor(Color.RED);
                // Each press adds another series; earlier curves stay on the graph.
                graph.addSeries(series);
                graph.getGridLabelRenderer().setVerticalLabelsVisible(false);


                graph.getViewport().setMinX(300);
                graph.getViewport().setMaxX(800);

                graph.getGridLabelRenderer().setNumHorizontalLabels(6);
            }
        });

        OKbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputes from the current fields and peaks, so Check does not have to be
                // pressed first. Both values are stored as decimal text before the screen closes.
                // While a wavelength field is empty or not a number, nothing is stored and the
                // screen stays open.
                try {
                    slope = (Double.parseDouble(wavelength2Enter.getText().toString()) - Double.parseDouble(wavelength1Enter.getText().toString())) / (x_second - x_first);
                    xoff = Double.parseDouble(wavelength1Enter.getText().toString()) - slope * x_first;
                } catch (NumberFormatException e) {
                    Log.e(TAG, "wavelength", e);
                    return;
                }
                save(Double.toString(xoff), FILE_XOFFSET);
                save(Double.toString(slope), FILE_SLOPE);
                Calibration.this.finish();
            }
        });

        View.OnTouchListener otl = new View.OnTouchListener() {
            Matrix inverse = new Matrix();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (SpectrumCall) {
                    // *** To get the Matrix of the image field, then invert it. ***
                    showSpectrum.getImageMatrix().invert(inverse);
// **********************************************************************************************
                    // *** Get the touch event coordinates, rounded down to whole pixels. ***

                    pointX = (Math.floor(event.getX()));  // x-coordinate of the touch
                    pointY = (Math.floor(event.getY()));  // y-coordinate of the touch

// **********************************************************************************************
                    // *** Store the x-coordinate as the selected peak ***
                    if (selectfirstPeak.isChecked()) {
                        firstPeak.setText(Double.toString(pointX));
                        x_first = pointX;
                    }
                    if (selectsecondPeak.isChecked()) {
                        secondPeak.setText(Double.toString(pointX));
                        x_second = pointX;
                    }
                    // Returning false leaves the event to the view's own handling.
                    touchHandled = false;
                } else {
                    touchHandled = true;
                }
                return touchHandled;
            }
        };

// **** Setting the previously defined listener otl (onTouchListener) to the view showSpectrum
        showSpectrum.setOnTouchListener(otl);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code 2 carries the path of the spectrum photo
        if (resultCode == 2) {
            try {
                imageLoc = data.getStringExtra("PATH"); // we get the spectrum (show on an image view when button "photo" is pressed.)
                ff = new File(imageLoc);
                GetImageName = ff.getName();


                // ************************** GET BITMAP
                bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageLoc));
                // W and heightG must be read before bitmap2 is replaced by the cut strip.
                float W = (bitmap2.getWidth());
                float H_gal = 0.F;
                float W_gal = 0.F;

                /**** These variables are used to cut the photo to a strip with the full width
                 * and a relative height, starting at a relative position from the top.
                 */
                H_gal = 0.49F;                 // start of the strip at "H_gal * picture height" (from the top)
                W_gal = 1.F;                    // take the whole photo = 1
                int middleGal = Math.round(H_gal * bitmap2.getHeight()); // get the "half"
                float heightG = W_gal * bitmap2.getHeight();     //get the full height of the photo

                float fraction_shum = Math.round(0.02F * bitmap2.getHeight());

                // cut a strip of 2% of the photo height starting at the middle
                bitmap2 = Bitmap.createBitmap(bitmap2, 0, middleGal, bitmap2.getWidth(), (int) fraction_shum);


                // *** Scale the strip to the width of the spectrum view;
                // the height follows the proportions of the original photo *****************
                int dstWidth = spectrum_breite;
                // This uses the full photo height, not the strip height, so the strip is stretched
                // vertically. Example: a 4000 x 3000 photo and a 1000 px view give 3000 / 4000 *
                // 1000 = 750 rows.
                int dstHeight = (int) (heightG / W * dstWidth);
// *** Resize the bitmap2: ***
                bitmap2 = Bitmap.createScaledBitmap(bitmap2, dstWidth, dstHeight, false);

                // ************************** Display
                showSpectrum.setImageBitmap(bitmap2);
                // Set only after the strip is on screen, so peak selection works on the displayed
                // image.
                SpectrumCall = true;


                Log.e(TAG, "receive imageLoc");

            } catch (IOException e) {
                Log.e(TAG, "setBitmap()", e);
            }

        }

    }

    /**
     * MODE_PRIVATE replaces any earlier content of the file in the app's private files directory.
     */
    private void save(String s, String filename) {
        try (FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
             OutputStreamWriter osw = new OutputStreamWriter(fos)) {
            osw.write(s);
            Log.e(TAG, "File exist under: " + filename);
        } catch (IOException ex) {
            Log.e(TAG, "save()", ex);

        }
    }

}
