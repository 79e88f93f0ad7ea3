/*
 * Shows the saved clipboard history as a list, reading rows straight from the clipboardTable of
 * the shared ClipboardDatabase held in MainActivity's static field, newest row first. Every action
 * that changes the table (clear all, delete, re-copy, star) ends with reloadItems so the adapter
 * matches the database again. Tapping a row puts its text back on the system clipboard and stores
 * it again so it gets a fresh date. A long press opens a context menu whose search entries are
 * shown, hidden or renamed from SharedPreferences, and whose other entries open DetailActivity,
 * add to the starred store or delete the row. One Snackbar, built in onCreateView, is reused for
 * every message, so onCreateView must run before any handler that sets its text.
 */
package net.galnerix.clipboard_manager;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import net.galnerix.clipboard_manager.history.ClipboardAdapter;
import net.galnerix.clipboard_manager.history.ClipboardItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Objects;

public class ClipboardListFragment extends Fragment {

    /**
     * Created in onCreateView over an empty list and refilled by reloadItems; the menu handlers
     * read clip text, title and date back from it by index.
     */
    ClipboardAdapter adapter;

    /**
     * Built once with empty text; each handler sets its own message before calling k() on it.
     */
    Snackbar snackbar;
    SharedPreferences preferences;

    /**
     * Reloads the list from the database each time N() runs, so rows changed elsewhere are picked
     * up.
     */
    @Override
    public void N() {
        super.N();
        reloadItems();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.clipboardfragment, menu);
    }

    @Override
    public boolean b(MenuItem item) {
        // Only the clear action is handled here; every other item, and this one too, falls through
        // to the superclass call at the end.
        if (item.getItemId() == R.id.action_clear) {
            // Build an AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(j());
            builder.setTitle(a(R.string.dialog_clear_title));
            // setCancelable(false) means only the two buttons close the dialog.
            builder.setCancelable(false)
                    .setPositiveButton(a(R.string.dialog_clear_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Clear all clips
                            ClipboardDatabase clipboardDatabase;
                            clipboardDatabase = MainActivity.clipboardDatabase;
                            SQLiteDatabase db = clipboardDatabase.getWritableDatabase();
                            // clearAll deletes every row of clipboardTable with no condition, so
                            // the reload that follows leaves the list empty.
                            clipboardDatabase.clearAll(db);
                            reloadItems();
                            // Show snackbar after successful clear
                            snackbar.setText(a(R.string.toast_clear_label));
                            snackbar.k();
                        }
                    })
                    .setNegativeButton(a(R.string.dialog_clear_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
        // Returns the superclass result even after the clear dialog is shown.
        return super.b(item);
    }

    /**
     * Rebuilds the adapter from scratch: it is cleared first so rows are never added twice, then
     * filled from a query over every row with no ordering.
     */
    void reloadItems() {
        adapter.clear();
        ClipboardDatabase clipboardDatabase = MainActivity.clipboardDatabase;
        SQLiteDatabase db = clipboardDatabase.getWritableDatabase();
        Cursor cursor = db.query("clipboardTable", null, null, null, null, null, null);
        // The cursor is walked from its last row back to the first; since insertClip deletes a
        // matching row and inserts a new one at the end, the row copied most recently is usually
        // shown at the top.
        if (cursor.moveToLast()) {
            //1. Find column index of the items we want to add
            int stringColId = cursor.getColumnIndex("clip");
            int dateColId = cursor.getColumnIndex("date");
            int titleColId = cursor.getColumnIndex("title");
            int extra01ColId = cursor.getColumnIndex("extra01");
            int extra02ColId = cursor.getColumnIndex("extra02");
            int extra03ColId = cursor.getColumnIndex("extra03");
            //2. Add records to our list
            do {
                String clip = cursor.getString(stringColId);
                //2.1. Don't add "" clip to list view, because we will get a white line
                if (!clip.equalsIgnoreCase("")) {
                    ClipboardItem item = new ClipboardItem(
                            cursor.getLong(dateColId)
                            , cursor.getString(stringColId)
                            , cursor.getString(titleColId)
                            , cursor.getString(extra01ColId)
                            , cursor.getString(extra02ColId)
                            , cursor.getLong(extra03ColId)
                    );
                    adapter.add(item);
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        // Needed after the adds so the ListView redraws with the new data.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void c(Bundle bundle) {
        super.c(bundle);
        // f(true) runs after the superclass call on creation.
        f(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = Objects.requireNonNull(d()).getMenuInflater();
        inflater.inflate(R.menu.context_list, menu);

        // Hide action to search in Google if user has set in settings
        boolean googleSearchIsEnabled = preferences.getBoolean(
                d().getString(R.string.pref_searchInGoogle_key),
                true);
        // The Google search entry is shown by default (preference default true) and removed only
        // when the user turns it off.
        if (googleSearchIsEnabled == false) {
            menu.removeItem(R.id.menu_searchGoogle_key);
        }

        // Get custom search name (or set default name).
        String customName = preferences.getString(
                d().getString(R.string.pref_searchInCustomName_key),
                a(R.string.pref_searchInCustomName_defaultName));
        // An empty saved name falls back to the default name, so the menu title is never just the
        // bare prefix.
        if (customName.equalsIgnoreCase("")) {
            customName = a(R.string.pref_searchInCustomName_defaultName);
            customName = a(R.string.menu_searchIn_label) + customName;
        } else {
            customName = a(R.string.menu_searchIn_label) + preferences.getString(
                    d().getString(R.string.pref_searchInCustomName_key),
                    a(R.string.pref_searchInCustomName_defaultName));
        }
        MenuItem miSearchCustom = menu.findItem(R.id.menu_searchCustom_key);
        miSearchCustom.setTitle(customName);

        // Hide action to search in custom URL if user has set in settings
        boolean customSearchIsEnabled = preferences.getBoolean(
                d().getString(R.string.pref_searchInCustom_key),
                false);
        // Unlike the Google entry, the custom search entry defaults to hidden (preference default
        // false); it is renamed first and then removed if disabled.
        if (customSearchIsEnabled == false) {
            menu.removeItem(R.id.menu_searchCustom_key);
        }
    }

    @Override
    public boolean a(MenuItem item) {
        String clip;
        String clipDate;
        String clipTitle;
        // The menu info comes from the long-pressed ListView row; its id is cast to int and used
        // as the adapter index below.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.menu_searchCustom_key:
                clip = adapter.getText((int) info.id);
                String request = preferences.getString(
                        a(R.string.pref_searchInCustomURL_key),
                        a(R.string.pref_searchInCustomURL_defaultRequest));
                // URLEncoder turns the clip into a query-safe form, for example "a b&c" becomes
                // "a+b%26c".
                try {
                    // If replace pattern is present in custom url
                    if (request.contains(a(R.string.pref_searchInCustomURL_replacePattern))) {
                        // Replace the string in url with copied text
                        request = request.replace(
                                a(R.string.pref_searchInCustomURL_replacePattern),
                                URLEncoder.encode(clip, "utf-8"));
                    } else {
                        // Append the request with copied text at the end
                        request = request + URLEncoder.encode(clip, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    snackbar.setText(a(R.string.toast_searchError_label));
                    snackbar.k();
                }
                // Only a string matching Patterns.WEB_URL is opened; anything else sets the search
                // error text instead of starting an activity.
                boolean validURL = android.util.Patterns.WEB_URL.matcher(request).matches();
                if (validURL) {
                    boolean inWebView = preferences.getBoolean(
                            Objects.requireNonNull(d()).getString(R.string.pref_searchInWebview_key),
                            false);
                    // The in-app viewer gets the URL through EXTRA_TEXT; otherwise ACTION_VIEW
                    // hands it to whatever app handles that URI.
                    if (inWebView) {
                        Intent i = new Intent(d(), MyWebView.class);
                        i.putExtra(Intent.EXTRA_TEXT, request);
                        startActivity(i);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(request)));
                    }
                } else {
                    snackbar.setText(a(R.string.toast_searchError_label));
                    snackbar.k();
                }
                return true;
            case R.id.menu_searchGoogle_key:

                clip = adapter.getText((int) info.id);
                // Search address consists composed of two parts:
                // action and copied text
                String request_part1 = a(R.string.pref_searchInCustomURL_defaultRequest);
                // request starts as the bare prefix so it still holds a value for the URL check
                // below if encoding throws.
                request = request_part1;
                try {
                    // Append the request with copied text at the end
                    String request_part2 = URLEncoder.encode(clip, "utf-8");
                    request = request_part1 + request_part2;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    snackbar.setText(a(R.string.toast_searchError_label));
                    snackbar.k();
                }
                validURL = android.util.Patterns.WEB_URL.matcher(request).matches();
                if (validURL) {
                    boolean inWebView = preferences.getBoolean(
                            Objects.requireNonNull(d()).getString(R.string.pref_searchInWebview_key),
                            false);
                    if (inWebView) {
                        Intent i = new Intent(d(), MyWebView.class);
                        i.putExtra(Intent.EXTRA_TEXT, request);
                        startActivity(i);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(request)));
                    }
                } else {
                    snackbar.setText(a(R.string.toast_searchError_label));
                    snackbar.k();
                }
                return true;
            // Detail and edit open the same DetailActivity with the same extras and differ only in
            // the "editable" string, "no" here and "yes" below.
            case R.id.menu_detail_key:
                clip = adapter.getText((int) info.id);
                clipTitle = adapter.getTitle((int) info.id);
                clipDate = adapter.getFormattedDate((int) info.id);
                Intent intent = new Intent(d(), DetailActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, clip);
                intent.putExtra("title", clipTitle);
                intent.putExtra("date", clipDate);
                intent.putExtra("editable", "no");
                intent.putExtra("starred", "no");
                startActivity(intent);
                return true;
            case R.id.menu_edit_key:
                clip = adapter.getText((int) info.id);
                clipTitle = adapter.getTitle((int) info.id);
                clipDate = adapter.getFormattedDate((int) info.id);
                Intent intent2 = new Intent(d(), DetailActivity.class);
                intent2.putExtra(Intent.EXTRA_TEXT, clip);
                intent2.putExtra("title", clipTitle);
                intent2.putExtra("date", clipDate);
                intent2.putExtra("editable", "yes");
                intent2.putExtra("starred", "no");
                startActivity(intent2);
                return true;
            case R.id.menu_addStarred_key:
                clip = adapter.getText((int) info.id);
                clipTitle = adapter.getTitle((int) info.id);
                // Writes through StarredMainActivity's static starredDatabase, a different store
                // from clipboardTable, so the clip stays in the history list as well.
                StarredDatabase starredDatabase = StarredMainActivity.starredDatabase;
                SQLiteDatabase s = starredDatabase.getWritableDatabase();
                starredDatabase.insertClip(s, clip, clipTitle);
                reloadItems();
                snackbar.setText(a(R.string.toast_starred_label));
                snackbar.k();
                return true;
            case R.id.menu_delete_key:
                clip = adapter.getText((int) info.id);
                ClipboardDatabase clipboardDatabase = MainActivity.clipboardDatabase;
                SQLiteDatabase db = clipboardDatabase.getWritableDatabase();
                // deleteClip matches on the clip text itself, so every row holding exactly this
                // text is removed, not only the pressed row.
                clipboardDatabase.deleteClip(db, clip);
                snackbar.setText(a(R.string.toast_deleted_label));
                snackbar.k();
                // The list is reloaded after the message is set, so indexes taken from the adapter
                // before this point no longer apply.
                reloadItems();
                return true;
            default:
                return super.a(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preferences are read here and used by the menu handlers and the click listener,
        // which rely on this having run first.
        preferences = PreferenceManager.getDefaultSharedPreferences(d());
        ArrayList<ClipboardItem> list = new ArrayList<>();
        adapter = new ClipboardAdapter(d(), R.layout.list_item_clipboard, list);
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        ListView listView = v.findViewById(R.id.listview_clipboard);
        a(listView);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        // With the default divider removed, the 8 pixel height leaves an empty gap between rows.
        listView.setDividerHeight(8);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Flag read by ServiceClipboard; cleared before copying an existing clip
                ServiceClipboard.recordNextClip = false;
                String clip = adapter.getText(position);
                String title = adapter.getTitle(position);
                // Copy to ClipBoard
                ClipboardManager manager = (ClipboardManager) Objects.requireNonNull(d()).getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is stored with an empty label and only its text.
                manager.setPrimaryClip(ClipData.newPlainText("", clip));
                // Update the updated text's date and reload:
                ClipboardDatabase clipboardDatabase;
                clipboardDatabase = MainActivity.clipboardDatabase;
                SQLiteDatabase db = clipboardDatabase.getWritableDatabase();
                // insertClip deletes the row with the same text and inserts a new one with the
                // current time, so the copied item moves to the top after the reload.
                clipboardDatabase.insertClip(db, clip, title);
                reloadItems();
                // Exit the app if user has set Copy & Exit option
                boolean exitAfterCopy = preferences.getBoolean(
                        d().getString(R.string.pref_closeAfterCopy_key),
                        false);
                if (exitAfterCopy) {
                    // finish() runs after the database write and reload, so the clip is saved
                    // before leaving.
                    d().finish();
                }
            }
        });
        // The adapter is filled before the Snackbar is built; reloadItems does not use the
        // Snackbar, so this order works.
        reloadItems();
        listView.invalidateViews();
        // LENGTH_SHORT is fixed here for every later message, since handlers only change the text.
        snackbar = Snackbar.make(Objects.requireNonNull(d()).findViewById(R.id.mainLayout), "", Snackbar.LENGTH_SHORT);
        snackbar.f().setBackgroundColor(ContextCompat
                .getColor(d(), R.color.navigationBarColor));
        // Color snackbar background in dark theme
        boolean dark_theme = preferences.getBoolean(d().getString(R.string.pref_dark_theme_key), false);
        // In dark theme the background is painted a second time with the dark colour, replacing
        // the one set just above.
        if (dark_theme) {
            snackbar.f().setBackgroundColor(ContextCompat
                    .getColor(d(), R.color.color_dark_navigationBarColor));
        }
        return v;
    }
}
