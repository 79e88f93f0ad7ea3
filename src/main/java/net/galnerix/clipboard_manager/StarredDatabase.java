/*
 * Singleton SQLite helper for starred clips, holding one table of id, date, text and title.
 * getInstance builds the single instance on the application context, so the static field keeps no
 * Activity alive.
 */
package net.galnerix.clipboard_manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class StarredDatabase extends SQLiteOpenHelper {
    private static StarredDatabase instance;

    private StarredDatabase(Context context) {
        super(context, "starredDB", null, 1);
    }

    static StarredDatabase getInstance(Context context) {
        if (StarredDatabase.instance == null) {
            instance = new StarredDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table starredTable (_id integer primary key autoincrement," +
                "date INTEGER," +
                "clip text," +
                "title text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    void insertClip(SQLiteDatabase db, String clip, String clipTitle) {
        // Removing rows with the same text first keeps each text only once; starring a twice lists
        // a once, and the re-inserted row gets a higher _id, so it sorts as newest.
        db.delete("starredTable", "clip=?", new String[]{clip});
        ContentValues row = new ContentValues();
        row.put("clip", clip);
        row.put("title", clipTitle);
        row.put("date", System.currentTimeMillis());
        db.insert("starredTable", null, row);
    }
}
