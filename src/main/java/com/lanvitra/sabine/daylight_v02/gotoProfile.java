/*
 * Shows a profile form and keeps every answer in its own small private file named from the class
 * name plus a suffix. onCreate binds the views, sets labels and fills three spinners from string
 * resources, then restores each input from its file through load. The OK button writes every input
 * back through save and closes the screen. The data-sharing flag goes through the status field: it
 * starts true, is replaced by the stored value if present, and only then is applied to the
 * checkbox.
 */
package com.lanvitra.sabine.daylight_v02;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class gotoProfile extends AppCompatActivity {

    /**
     * TAG is both the log tag and the prefix of every file name, so renaming the class changes all
     * file names and values saved earlier would no longer be found.
     */
    private static final String TAG = gotoProfile.class.getSimpleName();
    /**
     * Holds the text of alter_eingabe, stored under the suffix _name.
     */
    private final static String FILE_ALTER = TAG + "_name.txt";
    private final static String FILE_BERUF = TAG + "_beruf.txt";
    private final static String FILE_SHARING = TAG + "_datasharing.txt";
    private final static String FILE_STUDYREF = TAG + "_studyref.txt";
    private final static String FILE_GENDER = TAG + "_gender.txt";
    private final static String FILE_LANGUAGE = TAG + "_language.txt";
    /**
     * Covar files 1, 3 to 11 and 16 hold SeekBar progress as decimal text; 12 and 15 hold spinner
     * positions; 13 and 14 hold raw text; 17 holds "true" or "false".
     */
    private final static String FILE_COVAR1 = TAG + "_covar1.txt";
    private final static String FILE_COVAR3 = TAG + "_covar3.txt";
    private final static String FILE_COVAR4 = TAG + "_covar4.txt";
    private final static String FILE_COVAR5 = TAG + "_covar5.txt";
    private final static String FILE_COVAR6 = TAG + "_covar6.txt";
    private final static String FILE_COVAR7 = TAG + "_covar7.txt";
    private final static String FILE_COVAR8 = TAG + "_covar8.txt";
    private final static String FILE_COVAR9 = TAG + "_covar9.txt";
    private final static String FILE_COVAR10 = TAG + "_covar10.txt";
    private final static String FILE_COVAR11 = TAG + "_covar11.txt";
    private final static String FILE_COVAR12 = TAG + "_covar12.txt";
    private final static String FILE_COVAR13 = TAG + "_covar13.txt";
    private final static String FILE_COVAR14 = TAG + "_covar14.txt";
    private final static String FILE_COVAR15 = TAG + "_covar15.txt";
    private final static String FILE_COVAR16 = TAG + "_covar16.txt";
    private final static String FILE_COVAR17 = TAG + "_covar17.txt";
    /**
     * Weight and height are stored as typed text and are never parsed, so any input, including
     * empty, round-trips unchanged.
     */
    private final static String FILE_GEWICHT = TAG + "_gewicht.txt";
    private final static String FILE_GROESSE = TAG + "_groesse.txt";


    private TextView gewicht;
    private TextView groesse;
    private TextView alter;
    private TextView StudyRef_view;
    private TextView beruf;
    private TextView gender;
    private TextView maritalstatus;
    private TextView language;
    private TextView nrchildren;
    private TextView householdsize;
    private TextView vitD3;
    private TextView employmentstatus;
    private Button OKbutton;
    private EditText alter_eingabe;
    private EditText StudyRef_eingabe;
    private EditText beruf_eingabe;
    private Spinner gender_eingabe;
    private Spinner maritalstatus_eingabe;
    private EditText language_eingabe;
    private EditText nrchildren_eingabe;
    private EditText householdsize_eingabe;
    private CheckBox vitD3_eingabe;
    private Spinner employmentstatus_eingabe;
    private EditText gewicht_eingabe;
    private EditText groesse_eingabe;
    private CheckBox agreeSharing_switch;
    private SeekBar seeker1;
    private SeekBar seeker3;
    private SeekBar seeker4;
    private SeekBar seeker5;
    private SeekBar seeker6;
    private SeekBar seeker7;
    private SeekBar seeker8;
    private SeekBar seeker9;
    private SeekBar seeker10;
    private SeekBar seeker11;
    private SeekBar seeker16;



    /**
     * Default for the sharing checkbox when no sharing file exists, so a first start shows it
     * checked.
     */
    private boolean status = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, otherwise they return null and the later
        // setText calls fail.
        setContentView(R.layout.activity_goto_profile);

        OKbutton = (Button) findViewById(R.id.buttonOK);
        alter = (TextView) findViewById(R.id.textView_alter);
        alter_eingabe = (EditText) findViewById(R.id.editText_alter);

        gender = (TextView) findViewById(R.id.textView_gender);
        gender_eingabe = (Spinner) findViewById(R.id.spinner1gender);

        beruf = (TextView) findViewById(R.id.textView_beruf);
        beruf_eingabe = (EditText) findViewById(R.id.editText_beruf);

        agreeSharing_switch = (CheckBox) findViewById(R.id.switch1);

        StudyRef_view = (TextView) findViewById(R.id.textView_studyRef);
        StudyRef_eingabe = (EditText) findViewById(R.id.editText_studyRef);

        maritalstatus = (TextView) findViewById(R.id.textView_maritalstatus);
        maritalstatus_eingabe = (Spinner) findViewById(R.id.spinner1maritalstatus);

        nrchildren = (TextView) findViewById(R.id.textView_childrenNr);
        nrchildren_eingabe = (EditText) findViewById(R.id.editText_childrenNr);

        householdsize = (TextView) findViewById(R.id.textView_householdsize);
        householdsize_eingabe = (EditText) findViewById(R.id.editText_householdsize);

        vitD3 = (TextView) findViewById(R.id.textView_vitD3);
        vitD3_eingabe = (CheckBox) findViewById(R.id.checkbox_vitD3);

        employmentstatus = (TextView) findViewById(R.id.textView_employmentstatus);
        employmentstatus_eingabe = (Spinner) findViewById(R.id.spinner1employmentstatus);

        language = (TextView) findViewById(R.id.textView_language);
        language_eingabe = (EditText) findViewById(R.id.editText_language);

        gewicht = (TextView) findViewById(R.id.textView_gewicht);
        gewicht_eingabe = (EditText) findViewById(R.id.editText_gewicht);

        groesse = (TextView) findViewById(R.id.textView_groesse);
        groesse_eingabe = (EditText) findViewById(R.id.editText_groesse);


        seeker1 = (SeekBar) findViewById(R.id.seekBarcovar1);
        seeker3 = (SeekBar) findViewById(R.id.seekBarcovar3);
        seeker4 = (SeekBar) findViewById(R.id.seekBarcovar4);
        seeker5 = (SeekBar) findViewById(R.id.seekBarcovar5);
        seeker6 = (SeekBar) findViewById(R.id.seekBarcovar6);
        seeker7 = (SeekBar) findViewById(R.id.seekBarcovar7);
        seeker8 = (SeekBar) findViewById(R.id.seekBarcovar8);
        seeker9 = (SeekBar) findViewById(R.id.seekBarcovar9);
        seeker10 = (SeekBar) findViewById(R.id.seekBarcovar10);
        seeker11 = (SeekBar) findViewById(R.id.seekBarcovar11);
        seeker16 = (SeekBar) findViewById(R.id.seekBarcovar16);


        // Labels are set from string resources in code, so the layout's own label text is replaced
        // on every start.
        OKbutton.setText(R.string.OK_string);
        groesse.setText(R.string.Groesse_string);
        gewicht.setText(R.string.Gewicht_string);
        alter.setText(R.string.Alter_string);
        beruf.setText(R.string.Beruf_string);
        gender.setText(R.string.gender_string);
        householdsize.setText(R.string.household_string);
        vitD3.setText(R.string.vitD3_string);
        nrchildren.setText(R.string.nrchildren_string);

        // Spinner drop down elements
        String[] gender_arraySpinner = new String[]{
                getResources().getString(R.string.gender1), getResources().getString(R.string.gender2), getResources().getString(R.string.gender3)
        };
        // Spinner positions 0 to 2 map to gender1 to gender3 in this order; the saved value is the
        // position, so reordering these resources changes what stored answers mean.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, gender_arraySpinner);
        gender_eingabe.setAdapter(adapter);

        maritalstatus.setText(R.string.maritalstatus_string);
        String[] maritalstatus_arraySpinner = new String[]{
                getResources().getString(R.string.maritstat1), getResources().getString(R.string.maritstat2), getResources().getString(R.string.maritstat3),
                getResources().getString(R.string.maritstat4), getResources().getString(R.string.maritstat5)
        };
        // Five entries, so stored marital positions are 0 to 4; the adapter must be set before the
        // saved position is restored further down.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, maritalstatus_arraySpinner);
        maritalstatus_eingabe.setAdapter(adapter2);

        employmentstatus.setText(R.string.employmentstatus_string);
        String[] employmentstatus_arraySpinner = new String[]{
                getResources().getString(R.string.employstat1), getResources().getString(R.string.employstat2), getResources().getString(R.string.employstat3),
                getResources().getString(R.string.employstat4)
        };
        // Four entries, so stored employment positions are 0 to 3.
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, employmentstatus_arraySpinner);
        employmentstatus_eingabe.setAdapter(adapter3);

        language.setText(R.string.nativeLanguage_string);
        StudyRef_view.setText(R.string.StudyRef_string);


        File filenameFile = new File(FILE_ALTER);
        File berufFile = new File(FILE_BERUF);
        final File datasharingFile = new File(FILE_SHARING);

        // Each file is opened first so that a missing file is logged and its field left unchanged
        try (FileInputStream fis = openFileInput(FILE_ALTER)) {
            // load opens the file a second time and returns its whole content; an empty file gives
            // an empty field.
            alter_eingabe.setText(load(FILE_ALTER));
        } catch (IOException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_LANGUAGE)) {
            language_eingabe.setText(load(FILE_LANGUAGE));
        } catch (IOException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_BERUF)) {
            beruf_eingabe.setText(load(FILE_BERUF));
        } catch (IOException e) {
            Log.e(TAG, "load()", e);
        }
        try (FileInputStream fis = openFileInput(FILE_SHARING)) {
            // Boolean.valueOf yields true only for "true" in any letter case; an empty or other
            // value makes status false, which unchecks the box.
            status = Boolean.valueOf(load(FILE_SHARING));
        } catch (IOException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_STUDYREF)) {
            StudyRef_eingabe.setText(load(FILE_STUDYREF));
        } catch (IOException e) {
            Log.e(TAG, "load()", e);
        }


        try (FileInputStream fis = openFileInput(FILE_COVAR1)) {
            // Progress was saved as decimal text such as "42"; empty or non-numeric content throws
            // NumberFormatException, which is caught so the bar keeps its layout default and the
            // remaining fields still load.
            seeker1.setProgress(Integer.parseInt(load(FILE_COVAR1)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR3)) {
            seeker3.setProgress(Integer.parseInt(load(FILE_COVAR3)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR4)) {
            seeker4.setProgress(Integer.parseInt(load(FILE_COVAR4)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR5)) {
            seeker5.setProgress(Integer.parseInt(load(FILE_COVAR5)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR6)) {
            seeker6.setProgress(Integer.parseInt(load(FILE_COVAR6)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR7)) {
            seeker7.setProgress(Integer.parseInt(load(FILE_COVAR7)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR8)) {
            seeker8.setProgress(Integer.parseInt(load(FILE_COVAR8)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR9)) {
            seeker9.setProgress(Integer.parseInt(load(FILE_COVAR9)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR10)) {
            seeker10.setProgress(Integer.parseInt(load(FILE_COVAR10)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR11)) {
            seeker11.setProgress(Integer.parseInt(load(FILE_COVAR11)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_GENDER)) {
            // The stored position selects the entry in the adapter set above, e.g. "2" selects the
            // gender3 entry; this only works because setAdapter ran earlier.
            gender_eingabe.setSelection(Integer.parseInt(load(FILE_GENDER)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR12)) {
            maritalstatus_eingabe.setSelection(Integer.parseInt(load(FILE_COVAR12)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR13)) {
            // Stored and restored as plain text, so no number parsing and no NumberFormatException
            // case is needed here.
            nrchildren_eingabe.setText(load(FILE_COVAR13));
        } catch (IOException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR14)) {
            householdsize_eingabe.setText(load(FILE_COVAR14));
        } catch (IOException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR15)) {
            employmentstatus_eingabe.setSelection(Integer.parseInt(load(FILE_COVAR15)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR16)) {
            seeker16.setProgress(Integer.parseInt(load(FILE_COVAR16)));
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_COVAR17)) {
            // parseBoolean never throws: "true" in any letter case checks the box and anything
            // else, including empty text, leaves it unchecked.
            vitD3_eingabe.setChecked(Boolean.parseBoolean(load(FILE_COVAR17)));
        } catch (IOException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_GEWICHT)) {
            gewicht_eingabe.setText(load(FILE_GEWICHT));
        } catch (IOException e) {
            Log.e(TAG, "load()", e);
        }

        try (FileInputStream fis = openFileInput(FILE_GROESSE)) {
            // Last field restored; each block is independent, so one missing or bad file never
            // stops the others from loading.
            groesse_eingabe.setText(load(FILE_GROESSE));
        } catch (IOException e) {
            Log.e(TAG, "load()", e);
        }



        // Applied after all loading so the stored flag, when present, overrides the default of
        // true.
        agreeSharing_switch.setChecked(status);

        // Only this listener saves; leaving the screen any other way discards edits made since it
        // opened.
        OKbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save(alter_eingabe.getText().toString(), FILE_ALTER);
                save(language_eingabe.getText().toString(), FILE_LANGUAGE);
                save(beruf_eingabe.getText().toString(), FILE_BERUF);
                // Boolean.toString writes "true" or "false", the exact text that Boolean.valueOf
                // reads back in onCreate.
                save(Boolean.toString(agreeSharing_switch.isChecked()), FILE_SHARING);
                save(StudyRef_eingabe.getText().toString(), FILE_STUDYREF);

                // The position index, not the label, is saved, so stored answers do not depend on
                // the display language but do depend on the adapter's order.
                save(Integer.toString(gender_eingabe.getSelectedItemPosition()), FILE_GENDER);

                save(Integer.toString(seeker1.getProgress()), FILE_COVAR1);
                save(Integer.toString(seeker3.getProgress()), FILE_COVAR3);
                save(Integer.toString(seeker4.getProgress()), FILE_COVAR4);
                save(Integer.toString(seeker5.getProgress()), FILE_COVAR5);
                save(Integer.toString(seeker6.getProgress()), FILE_COVAR6);
                save(Integer.toString(seeker7.getProgress()), FILE_COVAR7);
                save(Integer.toString(seeker8.getProgress()), FILE_COVAR8);
                save(Integer.toString(seeker9.getProgress()), FILE_COVAR9);
                save(Integer.toString(seeker10.getProgress()), FILE_COVAR10);
                save(Integer.toString(seeker11.getProgress()), FILE_COVAR11);

                // Marital status goes to covar12 and is read back with setSelection, so it must
                // stay an integer position.
                save(Integer.toString(maritalstatus_eingabe.getSelectedItemPosition()), FILE_COVAR12);

                // Children count and household size are saved as raw text, matching the plain
                // setText restore in onCreate.
                save(nrchildren_eingabe.getText().toString(), FILE_COVAR13);
                save(householdsize_eingabe.getText().toString(), FILE_COVAR14);

                save(Integer.toString(employmentstatus_eingabe.getSelectedItemPosition()), FILE_COVAR15);
                save(Integer.toString(seeker16.getProgress()), FILE_COVAR16);
                save(Boolean.toString(vitD3_eingabe.isChecked()), FILE_COVAR17);
                save(gewicht_eingabe.getText().toString(), FILE_GEWICHT);
                save(groesse_eingabe.getText().toString(), FILE_GROESSE);

                // Runs after every save has returned, since each save is synchronous on the UI
                // thread; a failed save is only logged and the screen still closes.
                finish();
            }
        });

    }


    /**
     * Reads the whole file line by line and joins the lines with single newlines, dropping a
     * trailing newline; e.g. content "12\n" gives "12" and "a\nb\n" gives "a\nb". The reader uses
     * the platform default charset, which must match the writer in save.
     */
    private String load(String filename) {
        StringBuilder stringBuilder = new StringBuilder();
        try (FileInputStream fis = openFileInput(filename)) {
            try (InputStreamReader isr = new InputStreamReader(fis);
                 BufferedReader reader = new BufferedReader(isr)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Puts the separator only between lines, so a one-line file returns its text
                    // without any newline.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append('\n');
                    }
                    stringBuilder.append(line);

                }
            }
        } catch (IOException e) {
            // On any read failure the text gathered so far is returned, which is empty if the file
            // could not be opened; onCreate already skips missing files before calling here.
            Log.e(TAG, "load()", e);
        }
        return stringBuilder.toString();
    }

    /**
     * Writes text to the named private file with no trailing newline; MODE_PRIVATE replaces any
     * earlier content instead of appending. Closing the writer at the end of the
     * try-with-resources flushes the data, so the file is complete when this returns.
     */
    private void save(String text, String filename) {

        try (FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
             OutputStreamWriter osw = new OutputStreamWriter(fos)) {
            osw.write(text);
            // Logged at error level on every successful write, with the file name only.
            Log.e(TAG, "File exist under: " + filename);
        } catch (IOException e) {
            // A failed write is only logged; the caller goes on to the next field, so one failure
            // can leave a mix of new and old values on disk.
            Log.e(TAG, "save()", e);
        }

    }
}
