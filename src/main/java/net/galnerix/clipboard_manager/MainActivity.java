/*
 * Main screen: picks the theme from a preference and stores the history and starred database
 * singletons in static fields that DetailActivity and StarredMainActivity read. It then shows the
 * history list fragment and starts the recording service. Its options menu opens the starred list
 * or the settings.
 */
package net.galnerix.clipboard_manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends Activity {
    static ClipboardDatabase clipboardDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that it applies to the
        // window and the inflated views; with no saved preference the light theme is used.
        boolean dark_theme = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_dark_theme_key), false);
        setTheme(dark_theme ? android.R.style.Theme_Material : android.R.style.Theme_Material_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        clipboardDatabase = ClipboardDatabase.getInstance(this);
        StarredMainActivity.starredDatabase = StarredDatabase.getInstance(this);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.mainLayout, new ClipboardListFragment()).commit();
        }
        startService(new Intent(this, ServiceClipboard.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_starred) {
            startActivity(new Intent(this, StarredMainActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
