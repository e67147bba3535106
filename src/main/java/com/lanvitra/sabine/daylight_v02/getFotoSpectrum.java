package com.lanvitra.sabine.daylight_v02;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;

/**
 * Has the device's camera app take the spectrum photo into a file of this app. On success the
 * caller gets result code 2 with the file's file:// URI under "PATH"; otherwise RESULT_CANCELED.
 */
public class getFotoSpectrum extends AppCompatActivity {

    private static final String TAG = getFotoSpectrum.class.getSimpleName();

    /**
     * Matches the FileProvider in the manifest; its paths (res/xml/file_paths.xml) cover the
     * spectra folder of the app files.
     */
    private static final String AUTHORITY = "com.lanvitra.sabine.daylight_v02.fileprovider";
    private static final int REQUEST_TAKE_PHOTO = 1;

    File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File folder = new File(getFilesDir(), "spectra");
        folder.mkdirs();
        photo = new File(folder, "spectrum_" + System.currentTimeMillis() + ".jpg");

        // A file:// URI cannot be handed to another app, so the camera app gets a content URI.
        Uri photoUri = FileProvider.getUriForFile(this, AUTHORITY, photo);
        Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        takePhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePhoto, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            Intent myintent = new Intent();
            myintent.putExtra("PATH", Uri.fromFile(photo).toString());
            setResult(2, myintent);
            Log.d(TAG, "photo: " + photo);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
