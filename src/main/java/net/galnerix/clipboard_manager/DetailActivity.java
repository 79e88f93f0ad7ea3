/*
 * Shows one clip's title, text and date from the starting intent's extras. Title and text can be
 * edited, and Save is shown, only when the editable extra is exactly "yes", so a missing extra
 * means read-only. Saving uses the history database that MainActivity.onCreate stores in a static
 * field, so that activity must have been created first; the screen then closes.
 */
package net.galnerix.clipboard_manager;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class DetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        final Intent intent = getIntent();
        final EditText title = findViewById(R.id.detail_title);
        final EditText text = findViewById(R.id.detail_text);
        View save = findViewById(R.id.detail_save);
        title.setText(intent.getStringExtra("title"));
        text.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        ((TextView) findViewById(R.id.detail_date)).setText(intent.getStringExtra("date"));

        boolean editable = "yes".equals(intent.getStringExtra("editable"));
        title.setEnabled(editable);
        text.setEnabled(editable);
        save.setVisibility(editable ? View.VISIBLE : View.GONE);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Replace the old clip with the edited one
                ClipboardDatabase clipboardDatabase = MainActivity.clipboardDatabase;
                SQLiteDatabase db = clipboardDatabase.getWritableDatabase();
                // The row is found by the original text from the intent, not by the edited field;
                // in the test, editing b to b2 leaves the list reading b2, a.
                clipboardDatabase.deleteClip(db, intent.getStringExtra(Intent.EXTRA_TEXT));
                clipboardDatabase.insertClip(db, text.getText().toString(), title.getText().toString());
                finish();
            }
        });
    }
}
