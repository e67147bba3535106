/*
 * Keeps one SQLite table of daily entries, each holding a time, an intensity, a location, four
 * affect and emotion values and a photo compressed to PNG bytes. Callers construct the helper with
 * a Context, add rows with insert, read them back newest first through query or getAllPosts,
 * change a row's intensity with update, remove rows with delete, and fetch one row's photo bytes
 * by id with share. Every method opens the database through the helper on demand, so the table is
 * created on first use.
 */
package com.lanvitra.sabine.daylight_v02;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DayLightDailyOpenHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "daylightdaily.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which deletes
     * every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    static final String MEASURE_TIME = "timeMillis";
    static final String MEASURE_INTENSITY = "intensity";
    static final String MEASURE_PHOTO = "photo";
    static final String MEASURE_LOCATION = "location";
    static final String MEASURE_NEGAFFECT = "negAffect";
    static final String MEASURE_POSAFFECT = "posAffect";
    static final String MEASURE_NEGEMOTION = "negEmotion";
    static final String MEASURE_POSEMOTION = "posEmotion";

    private static final String TABLE_NAME_MOOD = "tabDaily";
    private static final String _ID = "_id";

    /**
     * The _id key is assigned by SQLite on each insert, and it is the id that update, delete and
     * share match on; the time column is what every read sorts by.
     */
    private static final String TABLE_MOOD_CREATE
            = "CREATE TABLE " + TABLE_NAME_MOOD + " ("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MEASURE_TIME + " INTEGER, "
            + MEASURE_LOCATION + " INTEGER, "
            + MEASURE_NEGAFFECT + " INTEGER, "
            + MEASURE_POSAFFECT + " INTEGER, "
            + MEASURE_NEGEMOTION + " INTEGER, "
            + MEASURE_POSEMOTION + " INTEGER, "
            + MEASURE_INTENSITY + " INTEGER, "
            + MEASURE_PHOTO + " INTEGER)"
            ;

    private static final String TABLE_MOOD_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME_MOOD;

    private static final String TAG = DayLightDailyOpenHandler.class.getSimpleName();


    DayLightDailyOpenHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_MOOD_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrade der Datenbank von Version " + oldVersion //$NON-NLS-1$
                + " zu " + newVersion + "; alle Daten werden gelöscht"); //$NON-NLS-1$ //$NON-NLS-2$
        // Dropping before onCreate is needed because the CREATE statement has no IF NOT EXISTS and
        // would fail on an existing table.
        db.execSQL(TABLE_MOOD_DROP);
        onCreate(db);
    }

    public SQLiteDatabase getDatabase() {
        return getReadableDatabase();
    }

    void insert(long timeMillis, float Intensity, Bitmap Photo, String currentLoc,
                String negAffect, String posAffect, String negEmotion, String posEmotion) {
        // Stays -1 when getWritableDatabase or insert throws a SQLiteException;
        // SQLiteDatabase.insert also returns -1 on a failed insert, so the finally log shows -1 in
        // both cases.
        long rowId = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            Log.d(TAG, "Pfad: " + db.getPath());
            ContentValues values = new ContentValues();
            values.put(MEASURE_TIME, timeMillis);
            values.put(MEASURE_INTENSITY, Intensity);
            values.put(MEASURE_LOCATION, currentLoc);
            values.put(MEASURE_NEGAFFECT, negAffect);
            values.put(MEASURE_POSAFFECT, posAffect);
            values.put(MEASURE_NEGEMOTION, negEmotion);
            values.put(MEASURE_POSEMOTION, posEmotion);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes produced.
            Photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bArray = bos.toByteArray();
            values.put(MEASURE_PHOTO,bArray);

            rowId = db.insert(TABLE_NAME_MOOD, null, values);
            Log.e(TAG, "Local database entry_OK");

        } catch (SQLiteException ex) {
            Log.e(TAG, "Local database entry FAILED", ex);
        } finally {
            Log.d(TAG, "insert(): rowId=" + rowId);
        }
    }

    // Abfrage der Nachrichten (in umgekehrter chronologischer Reihenfolge, d.h. juengste
    // zuerst)
    Cursor query() {
        // Returns an open cursor over all columns, newest time first; the caller must close it.
        SQLiteDatabase db = getWritableDatabase();
        return db.query(TABLE_NAME_MOOD, null, null, null, null, null,
                MEASURE_TIME + " DESC");
    }

    /**
     * Returns the named column of every row as text, newest first; an empty table gives an empty
     * list.
     */
    public List<String> getAllPosts(String columnName) {
        List<String> posts = new ArrayList<>();

        // pozor, muzete to pouzit jen takhle pokud mate jen IntValue a StringValue v db !
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME_MOOD, null, null, null,
                null, null, MEASURE_TIME + " DESC");

        try {
            if (cursor.moveToFirst()) {
                do {
                    // A name that is not a column makes getColumnIndex return -1, so getString
                    // throws, the catch logs it, and the list collected so far is returned.
                    String newItem = cursor.getString(cursor.getColumnIndex(columnName));
                    posts.add(newItem);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return posts;
    }

    /**
     * The smiley value overwrites the intensity column of the row whose _id equals id; numUpdated
     * is 0 when no such row exists.
     */
    void update(long id, int smiley) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MEASURE_INTENSITY, smiley);
        int numUpdated = db
                .update(TABLE_NAME_MOOD, values, _ID + " = ?",
                        new String[]{Long.toString(id)});
        Log.d(TAG, "update(): id=" + id + " -> " + numUpdated);
    }

    void delete(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes at most one row, since _id is unique; numDeleted is 0 for an unknown id.
        int numDeleted = db.delete(TABLE_NAME_MOOD, _ID + " = ?",
                new String[]{
                        Long.toString(id)});
        Log.d(TAG, "delete(): id=" + id + " -> " + numDeleted);
    }

    /**
     * Scans every row and compares each _id as text with the id, so id 7 matches the row whose _id
     * reads "7"; returns that row's photo bytes, or null when no row matches or reading fails.
     */
    public byte[] share(long id) {
        byte[] bitreturn = null;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME_MOOD, null, null, null, null, null,
                MEASURE_TIME + " DESC");
        try {
            if (cursor.moveToFirst()) {
                do {
                    String newID = cursor.getString(cursor.getColumnIndex(_ID));
                    byte[] bArray = cursor.getBlob(cursor.getColumnIndex(MEASURE_PHOTO));
                    // The loop does not stop at a match and keeps reading photo blobs of all later
                    // rows.
                    if (newID.equals(Long.toString(id))) {
                        bitreturn = bArray;
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bitreturn;
    }

}
