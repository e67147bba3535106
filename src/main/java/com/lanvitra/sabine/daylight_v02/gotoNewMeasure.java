/*
 * Runs one daylight measurement screen. The user takes a spectrum photo, an intensity reading and
 * a three-item wellbeing rating, each in its own child activity, and can also fetch a location
 * before pressing OK. Child results arrive in onActivityResult and are kept in fields, and the OK
 * handler checks those fields before it does anything else. On OK the measurement is inserted into
 * the local DayLightDailyOpenHandler store, and profile and calibration values are read from small
 * private text files. When sharing is enabled, an AsyncTask encodes the photo as Base64 and posts
 * it with every field as a URL-encoded form, then shows the server reply as a toast; the activity
 * finishes right after it starts the task.
 */
package com.lanvitra.sabine.daylight_v02;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the whole measurement state in instance fields, so the click handlers, onActivityResult
 * and the background upload task all read and write the same values.
 */
public class gotoNewMeasure extends AppCompatActivity {
    byte[] bArray;

    //TAG for Log
    private static final String TAG = gotoNewMeasure.class.getSimpleName();

    /**
     * Profile file names are a simple class name plus a suffix; for example gotoProfile plus
     * _gender.txt gives gotoProfile_gender.txt, so renaming gotoProfile changes which files this
     * screen reads.
     */
    private static final String TAGprofile = gotoProfile.class.getSimpleName();
    private static final String FILE_ALTER = TAGprofile+"_name.txt";
    private static final String FILE_LANGUAGE = TAGprofile+"_language.txt";
    private static final String FILE_BERUF = TAGprofile+"_beruf.txt";
    private static final String FILE_SHARING = TAGprofile+"_datasharing.txt";
    private static final String FILE_STUDYREF = TAGprofile+"_studyref.txt";
    /**
     * Calibration file names are built the same way from Calibration's simple name, for example
     * Calibration_slope.txt.
     */
    private static final String TAGcalibration = Calibration.class.getSimpleName();
    private static final String FILE_CENTER = TAGcalibration+"_center.txt";
    private static final String FILE_XOFFSET = TAGcalibration+"_xoffset.txt";
    private static final String FILE_SLOPE = TAGcalibration+"_slope.txt";

    private static final String FILE_GENDER = TAGprofile+"_gender.txt";
    private static final String FILE_COVAR1 = TAGprofile+"_covar1.txt";
    private static final String FILE_COVAR3 = TAGprofile+"_covar3.txt";
    private static final String FILE_COVAR4 = TAGprofile+"_covar4.txt";
    private static final String FILE_COVAR5 = TAGprofile+"_covar5.txt";
    private static final String FILE_COVAR6 = TAGprofile+"_covar6.txt";
    private static final String FILE_COVAR7 = TAGprofile+"_covar7.txt";
    private static final String FILE_COVAR8 = TAGprofile+"_covar8.txt";
    private static final String FILE_COVAR9 = TAGprofile+"_covar9.txt";
    private static final String FILE_COVAR10 = TAGprofile+"_covar10.txt";
    private static final String FILE_COVAR11 = TAGprofile+"_covar11.txt";
    private static final String FILE_COVAR12 = TAGprofile+"_covar12.txt";
    private static final String FILE_COVAR13 = TAGprofile+"_covar13.txt";
    private static final String FILE_COVAR14 = TAGprofile+"_covar14.txt";
    private static final String FILE_COVAR15 = TAGprofile+"_covar15.txt";
    private static final String FILE_COVAR16 = TAGprofile+"_covar16.txt";
    private static final String FILE_COVAR17 = TAGprofile+"_covar17.txt";
    private static final String FILE_GEWICHT = TAGprofile+"_gewicht.txt";
    private static final String FILE_GROESSE = TAGprofile+"_groesse.txt";
    /**
     * Uses this class's own TAG, giving gotoNewMeasure_uniqueID.txt, the file that keeps the user
     * ID the same across launches.
     */
    private static final String FILE_uniqueID = TAG+"_uniqueID.txt";

    private TextView txtviewIntro1;
    private TextView txtviewIntro2;
    private TextView txtviewIntro3;
    private TextView txtviewIntro4;
    private TextView txtviewIntro5;
    private TextView txtviewIntro6;
    private TextView txtviewIntro7;
    private TextView txtviewIntro8;
    private EditText edit_duration1;
    private EditText edit_duration2;
    private Spinner spinner_frequ;
    private SeekBar seeker_vision;
    private SeekBar seeker_cost;
    private Button Spectrum;
    private Button Intensity;
    private Button Location;
    private Button WellbeingB;
    private Button OKbutton;
    private ImageView spectrumresult;
    private TextView wellbeingresult;
    private TextView intensityresult;
    private TextView locationresult;
    /**
     * Created fresh on each valid OK press and closed straight after its single insert.
     */
    private DayLightDailyOpenHandler openHandler;
    File ff;
    /**
     * A 2x2 placeholder until a photo result replaces it; the OK guard needs a width above 5, so
     * the placeholder alone never passes.
     */
    Bitmap bitmap2 = Bitmap.createBitmap(2,2, Bitmap.Config.ARGB_8888);
    String intensity = "";
    /**
     * Starts at 0.1 and only changes when an intensity result parses to more than 0.1.
     */
    Float intensity_float = 0.1f;
    /**
     * Stays empty unless the Location button is pressed; it becomes "access denied" when
     * permission is missing at the time of the press.
     */
    String currentLoc = "";

    private String URL_new_measure = "https://daylight-study.example/MySQLadmin/new_predict.php";
    /**
     * Target of the form POST sent by AddNewSpectrum.
     */
    private String ServerUploadPath = "https://daylight-study.example/MySQLadmin/img_upload_to_server.php" ;
    private String text, negative_affect="", positive_affect="", negative_emotion="", positive_emotion="";
    /**
     * vision, cost and freqname are filled from the seek bars and the spinner only at OK time,
     * just before the upload.
     */
    private String valenz ="", arousal ="", dominanz ="", vision ="";private String cost ="";private String freqname ="";

    /**
     * A new random value for each activity instance; the OK handler replaces it with the stored ID
     * once the ID file exists.
     */
    String uniqueID = UUID.randomUUID().toString();
    String CalibXoffset="", CalibSlope="";
    /**
     * ImageName, ImageData and ImageIdentifier hold form field keys, not values; GetImageName
     * keeps "no_image_taken" until a photo result supplies a file name.
     */
    String imageLoc = "", GetImageName = "no_image_taken", ImageName = "image_name", ImageData = "image_data", ImageIdentifier = "image_identifier", img_ID = "xx";
    /**
     * Width in pixels of the spectrum ImageView, captured when the Spectrum button is pressed and
     * later used as the target width for scaling.
     */
    int spectrum_breite;
    boolean check = true;
    /**
     * Data-sharing flag; true by default, so the upload runs when no sharing file exists.
     */
    boolean status = true;
    /**
     * StudyRef keeps "none" when the study reference file is missing; nativeLanguage is set at OK
     * time.
     */
    String StudyRef="none", nativeLanguage="";

    /**
     * Within this class only question1 to question3 are assigned, from the wellbeing result; all
     * sixty values are sent, so the others go out as they stand.
     */
    String question1 = "";
    String question2 = "";
    String question3 = "";
    String question4 = "";
    String question5 = "";
    String question6 = "";
    String question7 = "";
    String question8 = "";
    String question9 = "";
    String question10 = "";
    String question11 = "";
    String question12 = "";
    String question13 = "";
    String question14 = "";
    String question15 = "";
    String question16 = "";
    String question17 = "";
    String question18 = "";
    String question19 = "";
    String question20 = "";
    String question21 = "";
    String question22 = "";
    String question23 = "";
    String question24 = "";
    String question25 = "";
    String question26 = "";
    String question27 = "";
    String question28 = "";
    String question29 = "";
    String question30 = "";
    String question31 = "";
    String question32 = "";
    String question33 = "";
    String question34 = "";
    String question35 = "";
    String question36 = "";
    String question37 = "";
    String question38 = "";
    String question39 = "";
    String question40 = "";
    String question41 = "";
    String question42 = "";
    String question43 = "";
    String question44 = "";
    String question45 = "";
    String question46 = "";
    String question47 = "";
    String question48 = "";
    String question49 = "";
    String question50 = "";
    String question51 = "";
    String question52 = "";
    String question53 = "";
    String question54 = "";
    String question55 = "";
    String question56 = "";
    String question57 = "";
    String question58 = "";
    String question59 = "";
    String question60 = "";

    /**
     * Covariates are filled at OK time, either as the raw file text or as a label mapped from a
     * numeric code; each stays empty when its file is missing.
     */
    String covariate1 = "";
    String gender = "";
    String covariate3 = "";
    String covariate4 = "";
    String covariate5 = "";
    String covariate6 = "";
    String covariate7 = "";
    String covariate8 = "";
    String covariate9 = "";
    String covariate10 = "";
    String covariate11 = "";
    String covariate12 = "";
    String covariate13 = "";
    String covariate14 = "";
    String covariate15 = "";
    String covariate16 = "";
    String covariate17 = "";

    /**
     * Raw text from the height and weight profile files, or empty when a file is missing.
     */
    String groesse = "";
    String gewicht = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.activity_goto_new_measure);

        //justify the intro texts where supported
        txtviewIntro1 = (TextView) findViewById(R.id.viewintroMeasure1);
        txtviewIntro2 = (TextView) findViewById(R.id.viewintroMeasure2a);
        txtviewIntro3 = (TextView) findViewById(R.id.textvision1);
        txtviewIntro4 = (TextView) findViewById(R.id.textcost);
        txtviewIntro5 = (TextView) findViewById(R.id.textfrequency);
        txtviewIntro6 = (TextView) findViewById(R.id.viewintroMeasure2);
        txtviewIntro7 = (TextView) findViewById(R.id.viewintroMeasure3);
        txtviewIntro8 = (TextView) findViewById(R.id.viewintroMeasure4);

        // setJustificationMode exists only from API 26, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            txtviewIntro1.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            txtviewIntro2.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            txtviewIntro3.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            txtviewIntro4.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            txtviewIntro5.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            txtviewIntro6.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            txtviewIntro7.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            txtviewIntro8.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        Spectrum = (Button) findViewById(R.id.buttonNewSpectrum);
        Intensity = (Button) findViewById(R.id.buttonNewIntensity);
        Location = (Button) findViewById(R.id.buttonNewLocation);
        WellbeingB = (Button) findViewById(R.id.buttonNewWellbeing);
        OKbutton = (Button) findViewById(R.id.buttonOK);
        spectrumresult = (ImageView) findViewById(R.id.imageView2);
        intensityresult = (TextView) findViewById(R.id.textIntensity);
        wellbeingresult = (TextView) findViewById(R.id.textWellbeing);
        locationresult = (TextView) findViewById(R.id.textLocation);
        spinner_frequ = (Spinner) findViewById(R.id.spinner1frequency);
        seeker_cost = (SeekBar) findViewById(R.id.seekcost);
        seeker_vision = (SeekBar) findViewById(R.id.seekvision1);

        Spectrum.setText(R.string.Spectrum_string);
        Intensity.setText(R.string.Intenstiy_string);
        Location.setText(R.string.Location_string);
        WellbeingB.setText(R.string.Wellbeing_string);
        OKbutton.setText(R.string.OK_string);

        // The order of this array sets the spinner positions 0 to 5 that the OK handler maps to
        // fixed English labels.
        String [] items = {getResources().getString(R.string.spinner_where1),getResources().getString(R.string.spinner_where2),
                getResources().getString(R.string.spinner_where3),getResources().getString(R.string.spinner_where4),
                getResources().getString(R.string.spinner_where5),getResources().getString(R.string.spinner_where6)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);

        spinner_frequ.setAdapter(adapter);

        //define the onclick listeners, take picture, calculate intensity, answer wellbeing questions, get location and send results to server
        Spectrum
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent myIntent = new Intent();
                        myIntent.setComponent(new ComponentName(gotoNewMeasure.this, getFotoSpectrum.class));
                        // Each child is started with a request code, but onActivityResult selects
                        // its branch by the result code the child returns.
                        startActivityForResult(myIntent,2);
                        // Measured at click time, after layout, so the width is known once the
                        // photo result comes back.
                        spectrum_breite = spectrumresult.getMeasuredWidth();
                    }
                });
        Intensity
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent myIntent = new Intent();
                        myIntent.setComponent(new ComponentName(gotoNewMeasure.this, getIntensity.class));
                        startActivityForResult(myIntent,3);
                    }
                });
        WellbeingB
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent myIntent = new Intent();
                        myIntent.setComponent(new ComponentName(gotoNewMeasure.this, Wellbeing.class));
                        startActivityForResult(myIntent,5);
                    }
                });
        Location
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On API 23 and later, a missing permission triggers the system prompt
                            // and marks the location as "access denied".
                            if(checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) !=PackageManager.PERMISSION_GRANTED){
                                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},PERMISSIONS_REQUEST_LOCATION);
                                currentLoc = "access denied";
                            }
                            // Checked again right away; the prompt answers later, so on the first
                            // request this check fails and the location text stays unchanged until
                            // the next tap.
                            if(checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
                                WebHandler location = new WebHandler(gotoNewMeasure.this);
                                currentLoc = location.getLocation();
                                locationresult.setText(currentLoc);
                            }
                        }
                        else{
                            // Below API 23 the permission is granted at install, so the location
                            // is fetched directly.
                            WebHandler location = new WebHandler(gotoNewMeasure.this);
                            currentLoc = location.getLocation();
                            locationresult.setText(currentLoc);
                        }
                    }
                });
        OKbutton
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both a photo (width above 5) and a wellbeing result (non-empty valenz)
                        // are required; otherwise only a toast is shown and nothing is saved or
                        // sent.
                        if (bitmap2.getWidth()> 5 && !valenz.equals(""))
                        {
                            openHandler = new DayLightDailyOpenHandler(gotoNewMeasure.this);
                            // The local record takes the current epoch milliseconds, the
                            // intensity, the scaled bitmap, the location and the three wellbeing
                            // values.
                            openHandler.insert(System.currentTimeMillis(), intensity_float, bitmap2, currentLoc, valenz, arousal, dominanz, positive_emotion);
                            openHandler.close();

                            //upload captured image with questionnaire data from the profile files to server
                            // The first OK press on a device stores this instance's random UUID.
                            // Later presses replace uniqueID with the stored value, so userID
                            // stays the same across measurements.
                            final File file0 = new File(getFilesDir() + "/" + FILE_uniqueID);
                            if (file0.exists()) {
                                // load returns the file text joined by newlines, so a stored
                                // single-line UUID comes back unchanged.
                                uniqueID = load(FILE_uniqueID);
                            }
                            else {
                                save(uniqueID,FILE_uniqueID);
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_uniqueID);
                            }
                            // Combines the photo file name with the user ID; for example IMG_1.jpg
                            // and abc gives IMG_1.jpg-abc.
                            img_ID = GetImageName+"-"+uniqueID;
                            // Age defaults to "0" and profession to "n.a" when their profile files
                            // are missing.
                            String userAge1="0";
                            final File file = new File(getFilesDir() + "/" + FILE_ALTER);
                            if (file.exists()) {
                                userAge1 = load(FILE_ALTER);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_ALTER);
                            }
                            String userProfession1="n.a";

                            final File file001 = new File(getFilesDir() + "/" + FILE_LANGUAGE);
                            if (file001.exists()) {
                                nativeLanguage = load(FILE_LANGUAGE);
                            }
                            else {
                                // Falls back to "none" so the language field is never sent empty.
                                nativeLanguage = "none";
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_LANGUAGE);
                            }
                            final File file2 = new File(getFilesDir() + "/" + FILE_BERUF);
                            if (file2.exists()) {
                                userProfession1 = load(FILE_BERUF);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_BERUF);
                            }
                            final File file3 = new File(getFilesDir() + "/" + FILE_SHARING);
                            if (file3.exists()) {
                                // Boolean.valueOf is true only for "true" in any letter case, so
                                // any other content turns sharing off.
                                status = Boolean.valueOf(load(FILE_SHARING));
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_SHARING);
                            }
                            final File file4 = new File(getFilesDir() + "/" + FILE_STUDYREF);
                            if (file4.exists()) {
                                StudyRef = load(FILE_STUDYREF);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_STUDYREF);
                            }
                            final File file5 = new File(getFilesDir() + "/" + FILE_XOFFSET);
                            if (file5.exists()) {
                                // Calibration values are passed on as raw text; each stays empty
                                // when its file is missing.
                                CalibXoffset = load(FILE_XOFFSET);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_XOFFSET);
                            }
                            final File file6 = new File(getFilesDir() + "/" + FILE_SLOPE);
                            if (file6.exists()) {
                                CalibSlope = load(FILE_SLOPE);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_SLOPE);
                            }
                            //Load All Covariates
                            final File f12 = new File(getFilesDir() + "/" + FILE_GENDER);
                            if (f12.exists()) {
                                // The file holds a numeric code: 0, 1 and 2 map to male, female
                                // and other, and any other number leaves gender as it was.
                                if (Integer.parseInt(load(FILE_GENDER))==0)
                                    gender = "male";
                                if (Integer.parseInt(load(FILE_GENDER))==1)
                                    gender = "female";
                                if (Integer.parseInt(load(FILE_GENDER))==2)
                                    gender = "other";
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_GENDER);
                            }
                            final File f13 = new File(getFilesDir() + "/" + FILE_COVAR1);
                            if (f13.exists()) {
                                covariate1 = load(FILE_COVAR1);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR1);
                            }
                            final File f14 = new File(getFilesDir() + "/" + FILE_COVAR3);
                            if (f14.exists()) {
                                covariate3 = load(FILE_COVAR3);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR3);
                            }
                            final File f15 = new File(getFilesDir() + "/" + FILE_COVAR4);
                            if (f15.exists()) {
                                covariate4 = load(FILE_COVAR4);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR4);
                            }
                            final File f16 = new File(getFilesDir() + "/" + FILE_COVAR5);
                            if (f16.exists()) {
                                covariate5 = load(FILE_COVAR5);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR5);
                            }
                            final File f17 = new File(getFilesDir() + "/" + FILE_COVAR6);
                            if (f17.exists()) {
                                covariate6 = load(FILE_COVAR6);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR6);
                            }
                            final File f18 = new File(getFilesDir() + "/" + FILE_COVAR7);
                            if (f18.exists()) {
                                covariate7 = load(FILE_COVAR7);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR7);
                            }
                            final File f19 = new File(getFilesDir() + "/" + FILE_COVAR8);
                            if (f19.exists()) {
                                covariate8 = load(FILE_COVAR8);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR8);
                            }
                            final File f110 = new File(getFilesDir() + "/" + FILE_COVAR9);
                            if (f110.exists()) {
                                covariate9 = load(FILE_COVAR9);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR9);
                            }
                            final File f111 = new File(getFilesDir() + "/" + FILE_COVAR10);
                            if (f111.exists()) {
                                covariate10 = load(FILE_COVAR10);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR10);
                            }
                            final File f112 = new File(getFilesDir() + "/" + FILE_COVAR11);
                            if (f112.exists()) {
                                covariate11 = load(FILE_COVAR11);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR11);
                            }
                            final File f113 = new File(getFilesDir() + "/" + FILE_COVAR12);
                            if (f113.exists()) {
                                // Codes 0 to 4 map to relationship labels; any other number leaves
                                // covariate12 unchanged.
                                if (Integer.parseInt(load(FILE_COVAR12))==0)
                                    covariate12 = "single";
                                if (Integer.parseInt(load(FILE_COVAR12))==1)
                                    covariate12 = "in a relationship";
                                if (Integer.parseInt(load(FILE_COVAR12))==2)
                                    covariate12 = "married";
                                if (Integer.parseInt(load(FILE_COVAR12))==3)
                                    covariate12 = "divorced";
                                if (Integer.parseInt(load(FILE_COVAR12))==4)
                                    covariate12 = "living separately";
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR12);
                            }
                            final File f114 = new File(getFilesDir() + "/" + FILE_COVAR13);
                            if (f114.exists()) {
                                covariate13 = load(FILE_COVAR13);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR13);
                            }
                            final File f115 = new File(getFilesDir() + "/" + FILE_COVAR14);
                            if (f115.exists()) {
                                covariate14 = load(FILE_COVAR14);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR14);
                            }
                            final File f116 = new File(getFilesDir() + "/" + FILE_COVAR15);
                            if (f116.exists()) {
                                // Codes 0 to 3 map to employment labels; any other number leaves
                                // covariate15 unchanged.
                                if (Integer.parseInt(load(FILE_COVAR15))==0)
                                    covariate15 = "self-employed";
                                if (Integer.parseInt(load(FILE_COVAR15))==1)
                                    covariate15 = "employee";
                                if (Integer.parseInt(load(FILE_COVAR15))==2)
                                    covariate15= "apprentice";
                                if (Integer.parseInt(load(FILE_COVAR15))==3)
                                    covariate15 = "unemployed";
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR15);
                            }
                            final File f117 = new File(getFilesDir() + "/" + FILE_COVAR16);
                            if (f117.exists()) {
                                covariate16 = load(FILE_COVAR16);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR16);
                            }
                            final File f118 = new File(getFilesDir() + "/" + FILE_COVAR17);
                            if (f118.exists()) {
                                covariate17 = load(FILE_COVAR17);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_COVAR17);
                            }
                            final File f119 = new File(getFilesDir() + "/" + FILE_GEWICHT);
                            if (f119.exists()) {
                                gewicht = load(FILE_GEWICHT);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_GEWICHT);
                            }
                            final File f120 = new File(getFilesDir() + "/" + FILE_GROESSE);
                            if (f120.exists()) {
                                groesse = load(FILE_GROESSE);
                            }
                            else {
                                Log.e(TAG, "File does not exist: " + getFilesDir() + "/" + FILE_GROESSE);
                            }

                            // Positions 0 to 5 are the six spinner entries, spinner_where1 to 6.
                            int index_frequ = spinner_frequ.getSelectedItemPosition();
                            // A position outside 0 to 5 leaves freqname at its previous value.
                            if (index_frequ == 0)
                                freqname = "at home";
                            if (index_frequ == 1)
                                freqname = "at work";
                            if (index_frequ == 2)
                                freqname = "in class";
                            if (index_frequ == 3)
                                freqname = "doing exercise";
                            if (index_frequ == 4)
                                freqname = "doing therapy";
                            if (index_frequ == 5)
                                freqname = "somewhere else";

                            // Seek bar progress is sent as decimal text; for example progress 7
                            // becomes "7".
                            cost = Integer.toString(seeker_cost.getProgress());
                            vision = Integer.toString(seeker_vision.getProgress());

                            // Upload runs only while sharing is on; the local insert above has
                            // already happened either way.
                            if (status == true) {
                                AddNewSpectrum addnewspectrum = new AddNewSpectrum(gotoNewMeasure.this);
                                // The order of these arguments fixes str[0] to str[7] in
                                // doInBackground, so both places must change together.
                                addnewspectrum.execute(userAge1, userProfession1, StudyRef, CalibXoffset, CalibSlope, vision, cost, freqname);
                                Log.e(TAG, "AddNewSpectrum finished");
                            } else
                                Toast.makeText(gotoNewMeasure.this, getResources().getString(R.string.warn_no_sharing), Toast.LENGTH_SHORT).show();

                            // Closes the screen at once; the upload keeps running in the
                            // background task and its toast still uses this activity as context.
                            finish();
                        }
                        else
                            Toast.makeText(gotoNewMeasure.this, getResources().getString(R.string.warn_not_saved), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Request code passed to requestPermissions for the location prompt.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 123;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 carries the photo path; the bitmap is loaded, scaled to the view width and
        // shown.
        if(resultCode == 2){
            try {
                // The child returns a path string, which is used both as a File for its name and
                // as a Uri for loading.
                imageLoc = data.getStringExtra("PATH");
                ff = new File(imageLoc);
                GetImageName = ff.getName();

                bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageLoc));
                float w1 = bitmap2.getWidth();
                float h1 = bitmap2.getHeight();
                int w2 = spectrum_breite;
                // Keeps the aspect ratio; for example a 4000x3000 photo with spectrum_breite 800
                // gives h2 = 0.75 * 800 = 600.
                int h2 = (int)((h1/w1)*w2);
                Bitmap b2 = Bitmap.createScaledBitmap(bitmap2, w2, h2, false);
                bitmap2 = b2;

                Matrix matrix = new Matrix();

                matrix.postRotate(90);

                // the rotated copy is created but the unrotated bitmap is kept
                Bitmap rotatedBitmap = Bitmap.createBitmap(b2 , 0, 0, b2.getWidth(), b2.getHeight(), matrix, true);

                // bitmap2 now holds the scaled image, which the OK guard checks and the upload
                // compresses.
                spectrumresult.setImageBitmap(bitmap2);
                Log.e(TAG, "receive imageLoc");
            } catch (IOException e) {
                Log.e(TAG, "setBitmap()", e);
            }
        }
        // Result code 3 carries the intensity as text, shown as is.
        if(resultCode == 3){
            intensity = data.getStringExtra("INTENSITY");
            intensityresult.setText(intensity);
            // Values at or below 0.1 are shown but not stored; for example "0.05" keeps the
            // previous value, while "250" sets 250.
            if(Float.parseFloat(intensity)>0.1)
                intensity_float = Float.parseFloat(intensity);
        }

        // Result code 5 carries the three wellbeing answers, stored both as question1 to question3
        // and as valenz, arousal and dominanz.
        if(resultCode == 5){
            question1 = data.getStringExtra("question1");
            question2 = data.getStringExtra("question2");
            question3 = data.getStringExtra("question3");

            wellbeingresult.setText(R.string.wellbeingOK_string);

            valenz = data.getStringExtra("question1");
            arousal = data.getStringExtra("question2");
            dominanz = data.getStringExtra("question3");

            // Replaces the OK text set above with the three values, each on its own line.
            wellbeingresult.setText(getResources().getString(R.string.wellb_result1) + getResources().getString(R.string.wellb_result2) + valenz + "\n" + getResources().getString(R.string.wellb_result3) + arousal + "\n" + getResources().getString(R.string.wellb_result4) + dominanz);
        }
    }

    /**
     * Builds the upload form from the fields and from the eight strings passed to execute, then
     * posts it off the main thread.
     */
    private class AddNewSpectrum extends AsyncTask<String,Void,String>
    {
        Context ctx;
        AddNewSpectrum(Context ctx){
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String string1) {


            super.onPostExecute(string1);

            // Shows whatever the server returned; an empty reply shows an empty toast.
            Toast.makeText(ctx,string1,Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... str) {
            ByteArrayOutputStream byteArrayOutputStreamObject ;
            byteArrayOutputStreamObject = new ByteArrayOutputStream();
            // JPEG at quality 100 of the scaled bitmap, not the original photo file.
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStreamObject);
            byte[] byteArrayVar = byteArrayOutputStreamObject.toByteArray();
            // Base64.DEFAULT inserts line breaks, which the form encoder then escapes along with
            // the other characters.
            String ConvertImage = Base64.encodeToString(byteArrayVar, Base64.DEFAULT);
            ImageProcessClass imageProcessClass = new ImageProcessClass();
            HashMap<String,String> HashMapParams = new HashMap<String,String>();
            // Keys come from the ImageName, ImageData and ImageIdentifier fields.
            HashMapParams.put(ImageName, GetImageName);
            HashMapParams.put(ImageData, ConvertImage);
            HashMapParams.put(ImageIdentifier, img_ID);
            // All sixty question keys are always sent, whether or not they were answered.
            HashMapParams.put("question1",question1);
            HashMapParams.put("question2",question2);
            HashMapParams.put("question3",question3);
            HashMapParams.put("question4",question4);
            HashMapParams.put("question5",question5);
            HashMapParams.put("question6",question6);
            HashMapParams.put("question7",question7);
            HashMapParams.put("question8",question8);
            HashMapParams.put("question9",question9);
            HashMapParams.put("question10",question10);
            HashMapParams.put("question11",question11);
            HashMapParams.put("question12",question12);
            HashMapParams.put("question13",question13);
            HashMapParams.put("question14",question14);
            HashMapParams.put("question15",question15);
            HashMapParams.put("question16",question16);
            HashMapParams.put("question17",question17);
            HashMapParams.put("question18",question18);
            HashMapParams.put("question19",question19);
            HashMapParams.put("question20",question20);
            HashMapParams.put("question21",question21);
            HashMapParams.put("question22",question22);
            HashMapParams.put("question23",question23);
            HashMapParams.put("question24",question24);
            HashMapParams.put("question25",question25);
            HashMapParams.put("question26",question26);
            HashMapParams.put("question27",question27);
            HashMapParams.put("question28",question28);
            HashMapParams.put("question29",question29);
            HashMapParams.put("question30",question30);
            HashMapParams.put("question31",question31);
            HashMapParams.put("question32",question32);
            HashMapParams.put("question33",question33);
            HashMapParams.put("question34",question34);
            HashMapParams.put("question35",question35);
            HashMapParams.put("question36",question36);
            HashMapParams.put("question37",question37);
            HashMapParams.put("question38",question38);
            HashMapParams.put("question39",question39);
            HashMapParams.put("question40",question40);
            HashMapParams.put("question41",question41);
            HashMapParams.put("question42",question42);
            HashMapParams.put("question43",question43);
            HashMapParams.put("question44",question44);
            HashMapParams.put("question45",question45);
            HashMapParams.put("question46",question46);
            HashMapParams.put("question47",question47);
            HashMapParams.put("question48",question48);
            HashMapParams.put("question49",question49);
            HashMapParams.put("question50",question50);
            HashMapParams.put("question51",question51);
            HashMapParams.put("question52",question52);
            HashMapParams.put("question53",question53);
            HashMapParams.put("question54",question54);
            HashMapParams.put("question55",question55);
            HashMapParams.put("question56",question56);
            HashMapParams.put("question57",question57);
            HashMapParams.put("question58",question58);
            HashMapParams.put("question59",question59);
            HashMapParams.put("question60",question60);
            HashMapParams.put("covariate1",covariate1);
            HashMapParams.put("gender",gender);
            HashMapParams.put("nativeLanguage",nativeLanguage);
            // Taken from the app's string resources, so it follows the locale resources the device
            // picks.
            String userLanguage = getResources().getString(R.string.user_language);
            HashMapParams.put("userLanguage",userLanguage);
            HashMapParams.put("covariate3",covariate3);
            HashMapParams.put("covariate4",covariate4);
            HashMapParams.put("covariate5",covariate5);
            HashMapParams.put("covariate6",covariate6);
            HashMapParams.put("covariate7",covariate7);
            HashMapParams.put("covariate8",covariate8);
            HashMapParams.put("covariate9",covariate9);
            HashMapParams.put("covariate10",covariate10);
            HashMapParams.put("covariate11",covariate11);
            HashMapParams.put("covariate12",covariate12);
            HashMapParams.put("covariate13",covariate13);
            HashMapParams.put("covariate14",covariate14);
            HashMapParams.put("covariate15",covariate15);
            HashMapParams.put("covariate16",covariate16);
            HashMapParams.put("covariate17",covariate17);
            HashMapParams.put("gewicht",gewicht);
            HashMapParams.put("groesse",groesse);
            HashMapParams.put("vision", vision);
            HashMapParams.put("cost", cost);
            // By this point uniqueID holds the stored ID, since the OK handler loaded or saved it
            // first.
            HashMapParams.put("userID",uniqueID);
            HashMapParams.put("measureTime",String.valueOf(System.currentTimeMillis()));
            // measureTime is epoch milliseconds, while measureDate is Date.toString in the
            // device's default time zone.
            HashMapParams.put("measureDate",String.valueOf(new Date(System.currentTimeMillis())));
            HashMapParams.put("measureIntensity",String.valueOf(intensity_float));
            // str[0] to str[4] are age, profession, study reference, calibration offset and
            // calibration slope, in the order passed to execute.
            HashMapParams.put("userAge",str[0]);
            HashMapParams.put("userProfession",str[1]);
            HashMapParams.put("studyREF",str[2]);
            HashMapParams.put("calibrationXoffset",str[3]);
            HashMapParams.put("calibrationSlope",str[4]);
            HashMapParams.put("userLocation",currentLoc);
            // duration1 and duration2 carry the vision and cost seek bar values, and frequency
            // carries the spinner label.
            HashMapParams.put("duration1",str[5]);
            HashMapParams.put("duration2",str[6]);
            HashMapParams.put("frequency",str[7]);

            // Blocks this background thread until the reply arrives, an error occurs or a timeout
            // passes.
            String FinalData = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

            return FinalData;
        }
    }
    // Posts url-encoded form data and returns the server response
    protected class ImageProcessClass {

        /**
         * Sends one POST with the map as a form body and returns the reply body, or an empty
         * string on any error or non-200 status.
         */
        public String ImageHttpRequest(String requestURL,HashMap<String, String> PData) {

            StringBuilder stringBuilder = new StringBuilder();

            try {

                URL url;
                HttpURLConnection httpURLConnectionObject ;
                OutputStream OutPutStream;
                BufferedWriter bufferedWriterObject ;
                BufferedReader bufferedReaderObject ;
                int RC ;

                url = new URL(requestURL);

                httpURLConnectionObject = (HttpURLConnection) url.openConnection();

                // Read and connect timeouts are each 19000 ms.
                httpURLConnectionObject.setReadTimeout(19000);

                httpURLConnectionObject.setConnectTimeout(19000);

                httpURLConnectionObject.setRequestMethod("POST");

                httpURLConnectionObject.setDoInput(true);

                httpURLConnectionObject.setDoOutput(true);

                OutPutStream = httpURLConnectionObject.getOutputStream();

                bufferedWriterObject = new BufferedWriter(

                        new OutputStreamWriter(OutPutStream, "UTF-8"));

                // The whole form, including the Base64 image, is written as one UTF-8 string.
                bufferedWriterObject.write(bufferedWriterDataFN(PData));

                bufferedWriterObject.flush();

                bufferedWriterObject.close();

                OutPutStream.close();

                // Reading the response code completes the request after the body has been sent.
                RC = httpURLConnectionObject.getResponseCode();

                // Only a 200 reply is read; any other status returns the empty builder.
                if (RC == HttpURLConnection.HTTP_OK) {

                    bufferedReaderObject = new BufferedReader(new InputStreamReader(httpURLConnectionObject.getInputStream()));

                    stringBuilder = new StringBuilder();

                    String RC2;

                    // Reply lines are joined without separators, so a reply of "a" and "b" on two
                    // lines becomes "ab".
                    while ((RC2 = bufferedReaderObject.readLine()) != null){

                        stringBuilder.append(RC2);
                    }
                }

            } catch (Exception e) {
                // Any exception, including an encoding or network failure, is only printed, and
                // the method returns what the builder holds, usually empty.
                e.printStackTrace();
            }

            return stringBuilder.toString();
        }

        /**
         * Encodes each key and value with URLEncoder in UTF-8; the pair order follows HashMap
         * iteration, not insertion.
         */
        private String bufferedWriterDataFN(HashMap<String, String> HashMapParams) throws UnsupportedEncodingException {

            StringBuilder stringBuilderObject;

            stringBuilderObject = new StringBuilder();

            for (Map.Entry<String, String> KEY : HashMapParams.entrySet()) {

                // Each pair is prefixed with "&", so the body starts with "&", for example
                // "&a=1&b=2".
                stringBuilderObject.append("&");

                stringBuilderObject.append(URLEncoder.encode(KEY.getKey(), "UTF-8"));

                stringBuilderObject.append("=");

                stringBuilderObject.append(URLEncoder.encode(KEY.getValue(), "UTF-8"));
            }

            return stringBuilderObject.toString();
        }

    }

    /**
     * Reads a private app file as text and returns it with its lines joined by newlines.
     */
    private String load(String filename) {
        StringBuilder sb = new StringBuilder();
        try (FileInputStream fis = openFileInput(filename);
             InputStreamReader isr =
                     new InputStreamReader(fis);
             BufferedReader br =
                     new BufferedReader(isr)) {

            String s;
            while ((s = br.readLine()) != null) {
                // Adds a newline only between lines, so a file holding "34" plus a newline returns
                // "34".
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(s);
            }
        }
        catch (IOException t) {
            // A missing or unreadable file is logged, and the text read so far is returned, which
            // is "" when nothing was read.
            Log.e(TAG, "load()", t);
        }
        return sb.toString();
    }

    /**
     * Writes text to a private app file.
     */
    private void save(String data, String filename) {
        // MODE_PRIVATE replaces any existing content rather than appending to it.
        try (FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
             OutputStreamWriter osw =
                     new OutputStreamWriter(fos)) {
            osw.write(data);
            // Logged at error level even though the write succeeded.
            Log.e(TAG, "File exist under: " + filename);
        }
        catch (IOException t) {
            Log.e(TAG, "save()", t);
        }
    }
}
