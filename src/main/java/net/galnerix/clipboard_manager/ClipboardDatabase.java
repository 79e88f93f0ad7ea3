package net.galnerix.clipboard_manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

/**
 * SQLite helper for the clip history table; getInstance keeps one shared helper.
 */
class ClipboardDatabase extends SQLiteOpenHelper {
    private static ClipboardDatabase instance;

    private ClipboardDatabase(Context context) {
        super(context, "myDB", null, 1);
    }

    /**
     * Created on first call. Only the application context is kept, so the helper does not hold on
     * to the caller's context.
     */
    static ClipboardDatabase getInstance(Context context){
        if (ClipboardDatabase.instance == null) {
            instance = new ClipboardDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The query has no ORDER BY, and the last row returned is taken as the newest clip. An empty
     * table, an empty clip or a failed read all return the fixed placeholder instead of "".
     */
    String getLastClip(SQLiteDatabase db) {
        String text = "";

        Cursor cursor = db.query("clipboardTable", null, null, null,
                null, null, null);
        if (cursor.moveToLast()) {
            //1. Find the index of the column we want to add
            int textColumnId = cursor.getColumnIndex("clip");
            //2. Use the found column index to find the data (now we know it's TEXT)
            try {
                text = cursor.getString(textColumnId);
            } catch (Exception e) {
                e.printStackTrace();
                text = "";
            }
        }
        cursor.close();

        if (text.contentEquals("")) {
            text = "  (ᵔᴥᵔ)  ";
        }
        return text;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table clipboardTable (_id integer primary key autoincrement," +
                "date INTEGER," +
                "clip text," +
                "title text," +
                "extra01 text," +
                "extra02 text," +
                "extra03 INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    void insertClip(SQLiteDatabase db, String clip, String clipTitle) {
        // The clip text works as the key. Deleting first keeps each text only once, and the
        // re-inserted row moves to the end with a fresh date and the new title.
        deleteClip(db, clip);
        long date = System.currentTimeMillis(); // To unixtime (in milliseconds)
        ContentValues row = new ContentValues();
        row.put("clip", clip);
        row.put("title", clipTitle);
        row.put("date", date);
        row.put("extra01", "01");
        row.put("extra02", "02");
        // extra03 is an INTEGER column, so SQLite stores the text "03" as the number 3.
        row.put("extra03", "03");
        db.insert("clipboardTable", null, row);
    }

    void deleteClip(SQLiteDatabase db, String clip) {
        // Removes every row whose text matches exactly, not just one.
        db.delete("clipboardTable", "clip=?", new String[]{clip});
    }

    /**
     * Walks from the last row back to the first. Rows older than the expiry are removed, and so is
     * anything beyond the newest allowedSize rows. The cursor was read before any deletes, so
     * dbSize and the positions stay fixed during the loop.
     */
    void trimHistory(SQLiteDatabase db, Context context) {
        int dbSize = 0;
        long date = 0;
        long diff = 0;

        // 1. Read current size of the database
        Cursor cursor = db.query("clipboardTable", null, null, null,
                null, null, null);
        dbSize = cursor.getCount();

        // 2. Read the max allowed size from preferences:
        String size;
        String expireMinutes;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        expireMinutes = prefs.getString(context.getString(R.string.pref_history_expire_key), "0");
        size = prefs.getString(context.getString(R.string.pref_history_key), "50");
        // 3. Convert "size" to proper type
        long expireMs = 0;
        int allowedSize = 0;
        try {
            // Example: "5" minutes gives 5 * 1000 * 60 = 300000 ms. An expiry of 0 turns expiry
            // off.
            expireMs = Long.parseLong(expireMinutes) * 1000 * 60; // minutes to ms
            allowedSize = Integer.parseInt(size);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A bad value in either preference resets both: 50 rows and no expiry.
            allowedSize = 50;
            expireMs = 0;
        }

        // 4. Iterate over items and delete any that don't match criteria
        //   NB! "clip" column of database is used as key in deleteClip function!
        if (cursor.moveToLast()) {
            //1. Find column indexes
            int clipColId = cursor.getColumnIndex("clip");
            int dateColId = cursor.getColumnIndex("date");

            do {
                date = cursor.getLong(dateColId);
                long currentTime = System.currentTimeMillis();
                // Counts the rows after this one. Example: dbSize 60 and allowedSize 50 give diff
                // 50 at position 9, so positions 0 to 9 are deleted and 50 rows remain.
                diff = dbSize - 1 - cursor.getPosition();
                // If the record has expired, delete it
                if ((currentTime - date) > expireMs) {
                    if (expireMs != 0) {
                        deleteClip(db, cursor.getString(clipColId));
                    }
                }
                // If trim size only keep allowedSize last items
                if (diff >= allowedSize) {
                    if (allowedSize < dbSize) {
                        deleteClip(db, cursor.getString(clipColId));
                    }
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
    }

    void clearAll(SQLiteDatabase db) {
        db.delete("clipboardTable", null, null);
    }

}
