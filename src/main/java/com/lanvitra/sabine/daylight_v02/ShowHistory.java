/*
 * Fills each row of a history list from a database cursor: the date and time of the stored
 * timestamp, the intensity text, a summary of three affect and emotion values, a strip cut from
 * the stored photo, and a brightness curve drawn along that strip. CursorAdapter calls newView to
 * inflate a row and bindView to fill it. On every call, bindView rereads the calibration numbers
 * from small text files in the app's files directory through load. The photo is rotated,
 * stretched, cut down to a narrow vertical band and resized; the same resized strip fills the
 * image and feeds the graph, one point per pixel row.
 */
package com.lanvitra.sabine.daylight_v02;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowHistory extends CursorAdapter {
    private static final String TAG = ShowHistory.class.getSimpleName();

    /**
     * Both formatters use the default locale with the MEDIUM style and are shared by every row of
     * every instance.
     */
    private static final DateFormat DF_DATE = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
    private static final DateFormat DF_TIME = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM);

    /**
     * Each of the three file names is the simple name of the Calibration class plus a suffix, and
     * is looked up in the app's private files directory.
     */
    private static final String TAGcalibration = Calibration.class.getSimpleName();
    private static final String FILE_XOFFSET = TAGcalibration + "_xoffset.txt";
    private static final String FILE_SLOPE = TAGcalibration + "_slope.txt";
    private static final String FILE_SPECBREITE = TAGcalibration + "_specBreite.txt";

    /**
     * One Date is shared by all bindView calls, and each call sets its time before formatting.
     */
    private final Date date = new Date();
    private LayoutInflater inflator;

    /**
     * The adapter starts without a cursor and with flags 0, so it shows nothing until a cursor is
     * handed to it through the CursorAdapter API.
     */
    ShowHistory(Context context) {
        super(context, null, 0);
        inflator = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // get the indexes of the required entries
        int ciTimeMillis = cursor.getColumnIndex("timeMillis");
        int ciIntensity = cursor.getColumnIndex("intensity");

        int bitmapdata = cursor.getColumnIndex("photo");

        int cinegA = cursor.getColumnIndex("negAffect");
        int ciposA = cursor.getColumnIndex("posAffect");
        int cinegE = cursor.getColumnIndex("negEmotion");
        int ciposE = cursor.getColumnIndex("posEmotion");

        // get layout elements
        ImageView image = (ImageView) view.findViewById(R.id.icon);

        TextView textview1 = (TextView) view.findViewById(R.id.text1);
        TextView textview2a = (TextView) view.findViewById(R.id.text2a);
        TextView textview2b = (TextView) view.findViewById(R.id.text2b);
        TextView textview3 = (TextView) view.findViewById(R.id.text3);
        TextView textview4 = (TextView) view.findViewById(R.id.text4);
        TextView textview5 = (TextView) view.findViewById(R.id.text5);
        TextView textview6 = (TextView) view.findViewById(R.id.text6);

        GraphView graph = (GraphView) view.findViewById(R.id.graphHist);

        // read current cursor's data
        long timeMillis = cursor.getLong(ciTimeMillis);
        String intens = cursor.getString(ciIntensity);

        String negA = cursor.getString(cinegA);
        String posA = cursor.getString(ciposA);
        String negE = cursor.getString(cinegE);
        String posE = cursor.getString(ciposE);

        //load Thetas of calibration: xoffset und slope und Spektrenbreite:
        double xoffset = 3;
        double slope = 0.14;
        // When a calibration file is missing, the defaults above stay, so with neither file the x
        // value of row pos is pos*0.14+3. The path checked here is the directory that
        // openFileInput in load reads from.
        if (new File(context.getFilesDir() + "/" + FILE_XOFFSET).exists()){
            xoffset = Double.parseDouble(load(FILE_XOFFSET,context));
        }else {
            Log.e(TAG,"File does not exist: " +context.getFilesDir() + "/" + FILE_XOFFSET);
        }
        if (new File(context.getFilesDir() + "/" + FILE_SLOPE).exists()){
            slope = Double.parseDouble(load(FILE_SLOPE,context));
        }else {
            Log.e(TAG,"File does not exist: " +context.getFilesDir() + "/" + FILE_SLOPE);
        }

        byte[] bitmapblop = cursor.getBlob(bitmapdata);

        // fill text views
        date.setTime(timeMillis);
        textview1.setText(DF_DATE.format(date));
        textview2b.setText(DF_TIME.format(date));
        textview4.setText(intens);
        textview2a.setText(R.string.Time_string);
        textview3.setText(R.string.Intens_string);
        textview5.setText(R.string.Wellb_string);
        // The summary shows negA, posA and negE, each after its label string, with a line break
        // between them.
        String res_summ = context.getResources().getString(R.string.wellb_result2)+negA+"\n"+
                context.getResources().getString(R.string.wellb_result3)+posA+"\n"+
                context.getResources().getString(R.string.wellb_result4)+negE;

        textview6.setText(res_summ);

        //load De-serialize
        Bitmap bitmap2 = BitmapFactory.decodeByteArray(bitmapblop, 0, bitmapblop.length);
        Matrix matrix = new Matrix();
        // postRotate(90) turns the image a quarter turn clockwise, so width and height swap in the
        // bitmap created next.
        matrix.postRotate(90);
        bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0,bitmap2.getWidth(),bitmap2.getHeight(),matrix,true);
        // Only the height is tripled and filtering is off, so each row is repeated three times;
        // e.g. 480x640 becomes 480x1920.
        bitmap2 = Bitmap.createScaledBitmap(bitmap2, bitmap2.getWidth(), (bitmap2.getHeight()*3), false); // 3-fache von aufnahme
        // Keeps a vertical band that starts at 49% of the width and is 2% wide. E.g. width 480
        // gives left 235 and a band 10 px wide.
        int left = Math.round(0.49f*bitmap2.getWidth());
        int bandWidth = Math.round(0.02f*bitmap2.getWidth());
        // Width and height are taken before the crop, so the aspect ratio used for w1 is that of
        // the whole rotated, stretched image and not that of the band.
        float fullWidth = bitmap2.getWidth();
        float fullHeight = bitmap2.getHeight();

        bitmap2 = Bitmap.createBitmap(bitmap2,left,0,bandWidth,bitmap2.getHeight());

        int spectrum_breite = 300;
        if (new File(context.getFilesDir() + "/" + FILE_SPECBREITE).exists()){
            spectrum_breite  = Integer.parseInt(load(FILE_SPECBREITE,context));
            Log.e(TAG,"Spectrum_breite does exist and was loaded: " +context.getFilesDir() + "/" + FILE_SPECBREITE);
        }else {
            Log.e(TAG,"File does not exist: " +context.getFilesDir() + "/" + FILE_SPECBREITE);
        }
        // w1 keeps the whole image's aspect ratio at a height of spectrum_breite. E.g. 480x1920
        // with the default 300 gives (480/1920)*300 = 75, so the band becomes 75x300 and the graph
        // gets 300 points.
        int w1 = (int) ((fullWidth/fullHeight)*spectrum_breite);
        bitmap2 = Bitmap.createScaledBitmap(bitmap2, w1, spectrum_breite, false);
        image.setImageBitmap(bitmap2);

        // ---------------------Graph Density------------------
        DataPoint[] values = new DataPoint[bitmap2.getHeight()];
        // One data point per row of the scaled strip. Each point averages the columns within 40
        // of the middle that the strip has, all 81 of them once it is at least 81 px wide.
        for (int pos = 0;pos<=bitmap2.getHeight()-1; pos++) {
            double pixlsum = 0;
            int pp = 0;
            // For a 75 px strip the middle is 37 and the range runs from max(0,-3) = 0 to
            // min(74,77) = 74, so pp ends at 75 and every column is averaged.
            for (int posi = Math.max(0, bitmap2.getWidth()/2-40); posi <= Math.min(bitmap2.getWidth()-1, bitmap2.getWidth()/2+40); posi++) {
                int temp = bitmap2.getPixel(posi, pos);
                // The red, green and blue weights 0.3, 0.59 and 0.11 sum to 1, so each pixel gives
                // a grey level from 0 to 255.
                pixlsum += 0.3 * Color.red(temp) + 0.59 * Color.green(temp) + 0.11 * Color.blue(temp);
                pp++;
            }
            pixlsum/=pp;
            // x maps the row index linearly through the calibration values; with the defaults, row
            // 100 lands at 100*0.14+3 = 17. y is the mean grey level of the row.
            DataPoint v = new DataPoint(pos*slope+xoffset, pixlsum);
            values[pos] = v;
        }
        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(values);
        series.setColor(Color.BLACK);
        // A recycled row still holds the curve of the entry it showed before.
        graph.removeAllSeries();
        graph.addSeries(series);
        graph.getGridLabelRenderer().setVerticalLabelsVisible(false);
        // The x axis is fixed to 300-800 whatever range the calibration gives, with six labels and
        // no y labels.
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(300);
        graph.getViewport().setMaxX(800);
        graph.getGridLabelRenderer().setNumHorizontalLabels(6);



    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // With a null parent, the root's layout attributes from history_entry do not become layout
        // params here. bindView fills the view for each row, including rows the list recycles.
        return inflator.inflate(R.layout.history_entry, null);
    }

    /**
     * Returns the file's lines joined by \n with no trailing break, e.g. a file holding "0.14\n"
     * reads back as "0.14". On an IOException the error is logged and the text read until then is
     * returned.
     */
    private String load(String filename, Context context) {
        StringBuilder sb = new StringBuilder();
        String str;
        try (FileInputStream fis = context.openFileInput(filename);
             InputStreamReader isr = new InputStreamReader(fis);
             BufferedReader br = new BufferedReader(isr)) {
            while ((str = br.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(str);
            }
        } catch (IOException ioe) {
            Log.e(TAG, "load()", ioe);
        }
        return sb.toString();
    }
}
