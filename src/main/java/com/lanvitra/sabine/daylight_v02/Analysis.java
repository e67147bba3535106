/*
 * Plots stored daily records as line graphs and adds a gray horizontal reference line to each
 * graph, using a value fetched from a server. onCreate reads whole columns through
 * DayLightDailyOpenHandler and draws one blue series per column on graphs 1 to 4, with the row
 * position as x. If a network is connected, it then starts one requestServerData task for each of
 * the codes "11", "22", "33" and "44". Each task POSTs a column name through ImageProcessClass2
 * and returns "<code>:<value>". onPostExecute passes that pair to updateGraph on the UI thread.
 * updateGraph reads the lists that onCreate filled, so it depends on onCreate having run first.
 */
package com.lanvitra.sabine.daylight_v02;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.util.Log;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * requestServerData and ImageProcessClass2 are non-static inner classes, so they read
 * ServerUploadPath and FinalData and call updateGraph on this activity instance.
 */
public class Analysis extends AppCompatActivity {
    private static final String TAG = Analysis.class.getSimpleName();
    private TextView txtviewIntro;

    /**
     * Set only once, in onCreate, from the network state at that moment, and never checked again.
     * If a connection comes up later, the server requests are still not started.
     */
    private boolean networkAvailable;


    private GraphView graph1;
    private GraphView graph2;
    private GraphView graph3;
    private GraphView graph4;
    private GraphView graph5;


    /**
     * Every server request POSTs to this one endpoint. Each request body carries only a single
     * "column" parameter.
     */
    private String ServerUploadPath = "https://server.example/MySQLadmin/request_from_server.php" ;
    /**
     * Each background task overwrites this shared field before it builds its result string, so the
     * initial "20" is replaced as soon as a task finishes a request.
     */
    private String FinalData = "20";
    private String test = "djfkalsd";
    private Integer ServerMeanIntensity = 0;

    /* list for plotting*/
    List<String> list_intensity;
    /**
     * Each list holds one database column as strings, in the order getAllPosts returns them. The
     * graphs use the position i as x, so list_time is read but does not set the x axis.
     */
    List<String> list_time;
    List<String> list_negAffect;
    List<String> list_posAffect;
    List<String> list_negEmotion;
    List<String> list_posEmotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);

        // check network connection
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network. The null test comes
        // first so that isConnected is only called on a real object.
        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        if ((activeNetworkInfo != null) && (activeNetworkInfo.isConnected())){
            // a network connection is available
            networkAvailable = true;
        }
        else {
            // there is no network connection
            networkAvailable = false;
        }

        // initialize graph
        graph1 = (GraphView) findViewById(R.id.graphAnalysis1);
        // The titles come from string resources, so each graph's heading can be translated without
        // changing this code.
        graph1.setTitle( getResources().getString(R.string.graph1_txt));
        graph2 = (GraphView) findViewById(R.id.graphAnalysis2);
        graph2.setTitle( getResources().getString(R.string.graph2_txt));
        graph3 = (GraphView) findViewById(R.id.graphAnalysis3);
        graph3.setTitle( getResources().getString(R.string.graph3_txt));
        graph4 = (GraphView) findViewById(R.id.graphAnalysis4);
        graph4.setTitle( getResources().getString(R.string.graph4_txt));



        txtviewIntro = (TextView) findViewById(R.id.viewintroStatistics);

        // setJustificationMode exists only from Android O onward. On older devices the intro text
        // keeps its default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            txtviewIntro.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }



        // The handler is opened once for all five column reads and is closed right after them.
        DayLightDailyOpenHandler dbHandler = new DayLightDailyOpenHandler(this);

        // Each call returns one column as strings. The parse loops below need every entry to be
        // numeric text, because Double.parseDouble throws on anything else and that would stop
        // onCreate.
        list_intensity = dbHandler.getAllPosts("intensity");
        list_time = dbHandler.getAllPosts("timeMillis");
        list_negAffect = dbHandler.getAllPosts("negAffect");
        list_posAffect = dbHandler.getAllPosts("posAffect");
        list_negEmotion = dbHandler.getAllPosts("negEmotion");
        dbHandler.close();

        // The array has the same size as the list, so the loop fills every slot. For example,
        // intensity values ["4","7"] give the points (0,4) and (1,7). An empty list gives a series
        // with no points.
        DataPoint[] values1 = new DataPoint[list_intensity.size()];

        for (int i = 0; i<=list_intensity.size()-1;i++)
        {
            DataPoint v1 = new DataPoint(i,Double.parseDouble(list_intensity.get(i)));
            values1[i] = v1;

        }
        // Blue marks the locally stored values. The gray line that updateGraph adds later goes on
        // the same graph, so both can be compared against one scale.
        LineGraphSeries<DataPoint> series1 = new LineGraphSeries<DataPoint>(values1);
        series1.setColor(Color.BLUE);
        series1.setDrawDataPoints(false);
        series1.setThickness(5);
        graph1.addSeries(series1);
        // Both axes are drawn without labels, so each graph shows only the shape of its series.
        graph1.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graph1.getGridLabelRenderer().setVerticalLabelsVisible(false);

        // negAffect goes to graph2. Only this graph's y range is pinned later, when the code "22"
        // result arrives.
        DataPoint[] values1b = new DataPoint[list_negAffect.size()];

        for (int i = 0; i<=list_negAffect.size()-1;i++)
        {
            DataPoint v1 = new DataPoint(i,Double.parseDouble( list_negAffect.get(i)));
            values1b[i] = v1;

        }
        LineGraphSeries<DataPoint> series1b = new LineGraphSeries<DataPoint>(values1b);
        series1b.setColor(Color.BLUE);
        series1b.setDrawDataPoints(false);
        graph2.addSeries(series1b);
        series1b.setThickness(5);
        graph2.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graph2.getGridLabelRenderer().setVerticalLabelsVisible(false);

        // posAffect goes to graph3 and negEmotion goes to graph4. These are matched by the codes
        // "33" and "44" in updateGraph.
        DataPoint[] values1c = new DataPoint[list_posAffect.size()];

        for (int i = 0; i<=list_posAffect.size()-1;i++)
        {
            DataPoint v1 = new DataPoint(i,Double.parseDouble(list_posAffect.get(i)));
            values1c[i] = v1;

        }
        LineGraphSeries<DataPoint> series1c = new LineGraphSeries<DataPoint>(values1c);
        series1c.setColor(Color.BLUE);
        series1c.setDrawDataPoints(false);
        series1c.setThickness(5);
        graph3.addSeries(series1c);
        graph3.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graph3.getGridLabelRenderer().setVerticalLabelsVisible(false);

        DataPoint[] values1d = new DataPoint[list_negEmotion.size()];

        for (int i = 0; i<=list_negEmotion.size()-1;i++)
        {
            DataPoint v1 = new DataPoint(i,Double.parseDouble(list_negEmotion.get(i)));
            values1d[i] = v1;

        }
        LineGraphSeries<DataPoint> series1d = new LineGraphSeries<DataPoint>(values1d);
        series1d.setColor(Color.BLUE);
        series1d.setDrawDataPoints(false);
        series1d.setThickness(5);
        graph4.addSeries(series1d);
        graph4.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graph4.getGridLabelRenderer().setVerticalLabelsVisible(false);


        /*##############    call server to show feature distribution #######*/

        if (networkAvailable){
            // execute returns at once, so the log calls run before the requests complete. Each
            // task's result reaches updateGraph later, through onPostExecute.
            requestServerData getnewdata = new requestServerData(this);
            getnewdata.execute("11");
            Log.e(TAG,"requestServerData finished");
            requestServerData getnewdata2 = new requestServerData(this);
            getnewdata2.execute("22");
            Log.e(TAG,"requestServerData finished");
            requestServerData getnewdata3 = new requestServerData(this);
            getnewdata3.execute("33");
            Log.e(TAG,"requestServerData finished");
            requestServerData getnewdata4 = new requestServerData(this);
            getnewdata4.execute("44");
            Log.e(TAG,"requestServerData finished");
        }
    }

    private boolean callServer()
    {
        requestServerData getnewdata = new requestServerData(this);
        getnewdata.execute();
        return true;
    }

    /**
     * The last two characters of code choose the graph, and value is parsed once for each point.
     * The result is a flat gray line at that value. A value that is not numeric throws
     * NumberFormatException to the caller. For example, code "11" with value "2.5" and three
     * intensity rows adds (0,2.5), (1,2.5) and (2,2.5) to graph1.
     */
    protected void updateGraph(String code, String value)
    {

        if(code.endsWith("11")){
            // The point count comes from list_intensity for every code. So each gray line spans as
            // many x positions as there are intensity rows, even on graphs that plot other
            // columns.
            DataPoint[] values2 = new DataPoint[list_intensity.size()];

            for (int i = 0; i<=list_intensity.size()-1;i++)
            {
                DataPoint v2 = new DataPoint(i,Double.parseDouble(value));
                values2[i] = v2;

            }
            LineGraphSeries<DataPoint> series2 = new LineGraphSeries<DataPoint>(values2);

            series2.setColor(Color.GRAY);
            series2.setThickness(5);
            series2.setDrawDataPoints(false);
            graph1.addSeries(series2);

        }

        // The checks are separate if statements, not else-if, so a code could match more than one
        // suffix. Each shown code has only one matching suffix.
        if(code.endsWith("22")){
            DataPoint[] values2 = new DataPoint[list_intensity.size()];

            for (int i = 0; i<=list_intensity.size()-1;i++)
            {
                DataPoint v2 = new DataPoint(i,Double.parseDouble(value));
                values2[i] = v2;

            }
            LineGraphSeries<DataPoint> series3 = new LineGraphSeries<DataPoint>(values2);

            series3.setColor(Color.GRAY);
            series3.setThickness(5);
            series3.setDrawDataPoints(false);
            graph2.addSeries(series3);
            // For codes 22, 33 and 44 the y axis is fixed to 0..6. Graph1 keeps its automatic
            // bounds, so its gray line stays inside whatever range its data produces.
            graph2.getViewport().setMinY(0);
            graph2.getViewport().setMaxY(6);

        }

        if(code.endsWith("33")){
            DataPoint[] values2 = new DataPoint[list_intensity.size()];

            for (int i = 0; i<=list_intensity.size()-1;i++)
            {
                DataPoint v2 = new DataPoint(i,Double.parseDouble(value));
                values2[i] = v2;

            }
            LineGraphSeries<DataPoint> series4 = new LineGraphSeries<DataPoint>(values2);

            series4.setColor(Color.GRAY);
            series4.setThickness(5);
            series4.setDrawDataPoints(false);
            graph3.addSeries(series4);
            graph3.getViewport().setMinY(0);
            graph3.getViewport().setMaxY(6);


        }

        if(code.endsWith("44")){
            DataPoint[] values2 = new DataPoint[list_intensity.size()];

            for (int i = 0; i<=list_intensity.size()-1;i++)
            {
                DataPoint v2 = new DataPoint(i,Double.parseDouble(value));
                values2[i] = v2;

            }
            LineGraphSeries<DataPoint> series5 = new LineGraphSeries<DataPoint>(values2);

            series5.setColor(Color.GRAY);
            series5.setThickness(5);
            series5.setDrawDataPoints(false);
            graph4.addSeries(series5);
            graph4.getViewport().setMinY(0);
            graph4.getViewport().setMaxY(6);

        }
        if(code.endsWith("55")){
            DataPoint[] values2 = new DataPoint[list_intensity.size()];

            for (int i = 0; i<=list_intensity.size()-1;i++)
            {
                DataPoint v2 = new DataPoint(i,Double.parseDouble(value));
                values2[i] = v2;

            }
            LineGraphSeries<DataPoint> series6 = new LineGraphSeries<DataPoint>(values2);

            series6.setColor(Color.GRAY);
            series6.setThickness(5);
            series6.setDrawDataPoints(false);
            graph5.addSeries(series6);
            graph5.getViewport().setMinY(0);
            graph5.getViewport().setMaxY(6);

        }
    }


    /*###################################################################*/
    /* functions for network requests to the server */
    public class ImageProcessClass2{


        /**
         * Sends PData as a form-encoded POST body. Both the connect timeout and the read timeout
         * are 19000 ms. Returns the response lines joined with no separator. Any exception is
         * printed and not rethrown, and a status other than 200 returns "". A failed request
         * therefore looks the same as an empty reply.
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

                // openConnection does not connect yet. The settings below must be applied before
                // getOutputStream is called, because that call starts the request.
                httpURLConnectionObject = (HttpURLConnection) url.openConnection();

                httpURLConnectionObject.setReadTimeout(19000);

                httpURLConnectionObject.setConnectTimeout(19000);

                httpURLConnectionObject.setRequestMethod("POST");

                httpURLConnectionObject.setDoInput(true);

                // setDoOutput(true) allows a request body to be written. Together with the POST
                // method, the form data is sent in the body rather than in the URL.
                httpURLConnectionObject.setDoOutput(true);

                OutPutStream = httpURLConnectionObject.getOutputStream();

                bufferedWriterObject = new BufferedWriter(

                        new OutputStreamWriter(OutPutStream, "UTF-8"));

                bufferedWriterObject.write(bufferedWriterDataFN(PData));

                bufferedWriterObject.flush();

                // The writer must be flushed and closed before the response code is read.
                // Otherwise the server could receive an incomplete body.
                bufferedWriterObject.close();

                OutPutStream.close();

                // getResponseCode completes the exchange and returns the HTTP status. Only 200
                // leads on to reading the body.
                RC = httpURLConnectionObject.getResponseCode();

                if (RC == HttpURLConnection.HTTP_OK) {

                    bufferedReaderObject = new BufferedReader(new InputStreamReader(httpURLConnectionObject.getInputStream()));

                    // Line breaks are dropped when the lines are appended. For example, a reply of
                    // "3" followed by a newline becomes "3", which Double.parseDouble accepts.
                    stringBuilder = new StringBuilder();

                    String RC2;

                    while ((RC2 = bufferedReaderObject.readLine()) != null){

                        stringBuilder.append(RC2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stringBuilder.toString();
        }

        /**
         * Builds the form body by appending "&key=value" for each entry, with both parts
         * URL-encoded in UTF-8. For example, {column=intensity} gives "&column=intensity", with a
         * leading "&" before the first pair. With more than one entry, the order follows HashMap
         * iteration.
         */
        private String bufferedWriterDataFN(HashMap<String, String> HashMapParams) throws UnsupportedEncodingException {

            StringBuilder stringBuilderObject;

            stringBuilderObject = new StringBuilder();

            for (Map.Entry<String, String> KEY : HashMapParams.entrySet()) {

                stringBuilderObject.append("&");

                stringBuilderObject.append(URLEncoder.encode(KEY.getKey(), "UTF-8"));

                stringBuilderObject.append("=");

                stringBuilderObject.append(URLEncoder.encode(KEY.getValue(), "UTF-8"));
            }
            return stringBuilderObject.toString();
        }

    }
    /*#######################################################*/
    /* This asynchronous class requests data to the server  */
    private class requestServerData extends AsyncTask<String,Void,String>{
        Context ctx;

        requestServerData(Context ctx){
            this.ctx =ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // result has the form "<code>:<value>". A failed request leaves the value empty, and
            // a value that is not a number draws no gray line.
            String[] separated = result.split(":", 2);
            try {
                updateGraph(separated[0],separated[1]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "no study mean for code " + separated[0], e);
            }
        }

        /**
         * Runs on a background thread. The first parameter selects which column or columns to
         * request, and the result is the code, a colon and the value.
         */
        @Override
        protected String doInBackground(String... params) {
            String return_string = "";

            if(params[0]=="11"){
                ImageProcessClass2 imageProcessClass = new ImageProcessClass2();

                HashMap<String,String> HashMapParams = new HashMap<String,String>();

                // The intensity reply is passed on without being parsed here. Unlike codes 22 to
                // 44, any text the server sends reaches updateGraph exactly as received.
                HashMapParams.put("column", "intensity");

                FinalData = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                // The result is built from the shared FinalData field right after assigning it,
                // within the same task.
                return_string = "11:"+FinalData;
            }

            if(params[0]=="22"){
                ImageProcessClass2 imageProcessClass = new ImageProcessClass2();

                HashMap<String,String> HashMapParams = new HashMap<String,String>();

                // Codes 22, 33 and 44 differ only in the column name ("valenz", "arousal" or
                // "dominanz") and in the code prefix of the result.
                HashMapParams.put("column", "valenz");

                String FinalData1 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                // Parsing and reprinting normalizes the number, for example "3" becomes "3.0". A
                // failed request gives "", which, like any response that is not a plain number, is
                // passed on as it is.
                try {
                    FinalData = String.valueOf(Double.parseDouble(FinalData1));
                } catch (NumberFormatException e) {
                    FinalData = FinalData1;
                }

                return_string = "22:"+FinalData;
            }

            if(params[0]=="33"){
                ImageProcessClass2 imageProcessClass = new ImageProcessClass2();

                HashMap<String,String> HashMapParams = new HashMap<String,String>();

                HashMapParams.put("column", "arousal");

                String FinalData1 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                try {
                    FinalData = String.valueOf(Double.parseDouble(FinalData1));
                } catch (NumberFormatException e) {
                    FinalData = FinalData1;
                }

                return_string = "33:"+FinalData;
            }

            if(params[0]=="44"){
                ImageProcessClass2 imageProcessClass = new ImageProcessClass2();

                HashMap<String,String> HashMapParams = new HashMap<String,String>();

                HashMapParams.put("column", "dominanz");

                String FinalData1 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                try {
                    FinalData = String.valueOf(Double.parseDouble(FinalData1));
                } catch (NumberFormatException e) {
                    FinalData = FinalData1;
                }

                return_string = "44:"+FinalData;
            }

            // The 18 requests run one after another on this thread and reuse one map. Each put
            // replaces the previous "column" value, so every request carries exactly one column.
            if(params[0]=="55"){
                ImageProcessClass2 imageProcessClass = new ImageProcessClass2();

                HashMap<String,String> HashMapParams = new HashMap<String,String>();

                HashMapParams.put("column", "wellb_q22");
                String FinalData1 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q33");
                String FinalData2 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q12");
                String FinalData3 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q1");
                String FinalData4 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q37");
                String FinalData5 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q47");
                String FinalData6 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q41");
                String FinalData7 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q58");
                String FinalData8 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q39");
                String FinalData9 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q38");
                String FinalData10 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q57");
                String FinalData11 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q28");
                String FinalData12 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q6");
                String FinalData13 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q14");
                String FinalData14 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q25");
                String FinalData15 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q3");
                String FinalData16 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q59");
                String FinalData17 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                HashMapParams.put("column", "wellb_q52");
                String FinalData18 = imageProcessClass.ImageHttpRequest(ServerUploadPath, HashMapParams);

                // This is the plain mean of the 18 responses. For example, if every column returns
                // "3", the sum is 54 and 54/18 gives "3.0". Every one of the 18 responses must
                // parse, or the result is left empty.
                try {
                    FinalData = String.valueOf((Double.parseDouble(FinalData1)+ Double.parseDouble(FinalData2)
                            + Double.parseDouble(FinalData3)+ Double.parseDouble(FinalData4)+ Double.parseDouble(FinalData5)
                            + Double.parseDouble(FinalData6)+ Double.parseDouble(FinalData7)+ Double.parseDouble(FinalData8)
                            + Double.parseDouble(FinalData9)+ Double.parseDouble(FinalData10)+ Double.parseDouble(FinalData11)
                            + Double.parseDouble(FinalData12)+ Double.parseDouble(FinalData13)+ Double.parseDouble(FinalData14)
                            + Double.parseDouble(FinalData15)+ Double.parseDouble(FinalData16)+ Double.parseDouble(FinalData17)+ Double.parseDouble(FinalData18))/18);
                } catch (NumberFormatException e) {
                    FinalData = "";
                }

                // The code prefix is added even when FinalData was set to "" by a failed parse. In
                // that case updateGraph receives an empty value.
                return_string = "55:"+FinalData;
            }
            return return_string;
        }

    }



}
