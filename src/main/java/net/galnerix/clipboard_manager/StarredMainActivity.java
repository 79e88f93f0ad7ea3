/*
 * Lists the text of every starred clip, newest first by descending _id, in the same list layout as
 * the history. It reads starredDatabase, the static field that MainActivity.onCreate sets, so that
 * activity must have been created first. Rows are copied once, so the list does not follow later
 * changes.
 */
package net.galnerix.clipboard_manager;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class StarredMainActivity extends Activity {
    static StarredDatabase starredDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item_clipboard);
        // Newest first
        Cursor cursor = starredDatabase.getReadableDatabase().query("starredTable", new String[]{"clip"},
                null, null, null, null, "_id desc");
        while (cursor.moveToNext()) {
            adapter.add(cursor.getString(0));
        }
        cursor.close();
        ListView listView = findViewById(R.id.listview_clipboard);
        listView.setAdapter(adapter);
    }
}
