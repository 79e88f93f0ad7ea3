/*
 * Robolectric tests that drive the app from MainActivity and check what the user would see. Before
 * each test both databases are emptied and the service's skip flag is reset, since all of them are
 * held in static fields. Helpers seed history rows, write preferences, copy clips through the real
 * clipboard, pick context menu items on the first row and read the snackbar text. Tests assert
 * list order, clipboard contents, started intents, notification text and messages.
 */
package net.galnerix.clipboard_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipboardManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
    /**
     * Kept so tests can pause and resume the activity, which makes the list reload from the
     * database.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ClipboardListFragment fragment;
    private ListView listView;

    @Before
    public void clearHistory() {
        ClipboardDatabase database = ClipboardDatabase.getInstance(app);
        database.clearAll(database.getWritableDatabase());
        StarredDatabase.getInstance(app).getWritableDatabase().delete("starredTable", null, null);
        ServiceClipboard.recordNextClip = true;
    }

    /**
     * Inserts the clips in order, so the last one is newest and listed first. It then creates,
     * starts and resumes MainActivity and finds the fragment added under mainLayout.
     */
    private void start(String... clips) {
        ClipboardDatabase database = ClipboardDatabase.getInstance(app);
        for (String clip : clips) {
            database.insertClip(database.getWritableDatabase(), clip, "title " + clip);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (ClipboardListFragment) activity.getFragmentManager().findFragmentById(R.id.mainLayout);
        listView = activity.findViewById(R.id.listview_clipboard);
    }

    /**
     * Commits synchronously so the very next action reads the new value. A Boolean becomes a
     * boolean preference and anything else is cast to String, so other types would throw
     * ClassCastException.
     */
    private void set(int key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(app.getString(key), (Boolean) value).commit();
        } else {
            editor.putString(app.getString(key), (String) value).commit();
        }
    }

    /**
     * Each copy goes through the system clipboard, so it is recorded only if the service is
     * running; the list is then reloaded and its rows read as text. With no arguments it just
     * reads the current list.
     */
    private List<String> shown(String... copies) {
        for (String copy : copies) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", copy));
        }
        fragment.reloadItems();
        List<String> clips = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++) {
            clips.add(listView.getItemAtPosition(i).toString());
        }
        return clips;
    }

    private String snackbar() {
        TextView view = (TextView) fragment.snackbar.f();
        // The message view is detached when hidden or never shown, so null means no snackbar is
        // visible.
        return view.getParent() == null ? null : view.getText().toString();
    }

    // Chooses an item of the first clip's context menu
    private Intent choose(int id) {
        // Routed as a context menu selection to the fragment; position 0 in the menu info targets
        // the first, newest row. The returned intent is null if the choice started no activity.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private ContextMenu contextMenu() {
        // A fresh menu is built on each call, so preference changes made between calls show up.
        ContextMenu menu = new ContextMenuBuilder(activity);
        listView.createContextMenu(menu);
        return menu;
    }

    private ServiceClipboard startService() {
        return Robolectric.buildService(ServiceClipboard.class).create().get();
    }

    @Test
    public void startListsHistoryNewestFirstWithoutEmptyClips() {
        // The empty middle clip is not listed, b, inserted last, comes first, and MainActivity has
        // started the recording service.
        start("a", "", "b");
        assertEquals(Arrays.asList("b", "a"), shown());
        assertEquals(ServiceClipboard.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tappingClipCopiesItBackAndClosesWhenSet() {
        start("a", "b");
        // Position 1 is a, below the newer b; tapping copies it and moves it to the top.
        listView.performItemClick(null, 1, 1);
        assertEquals("a", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals(Arrays.asList("a", "b"), shown());
        assertFalse(activity.isFinishing());

        set(R.string.pref_closeAfterCopy_key, true);
        listView.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearAsksThenEmptiesHistory() {
        start("a");
        // Cancel first, which must keep a (checked at the top of the second pass), then confirm;
        // idling the main looper runs the work the click posted.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertEquals(Arrays.asList("a"), shown());
            shadowOf(activity).clickMenuItem(R.id.action_clear);
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, listView.getCount());
        assertEquals("History cleared", snackbar());
    }

    @Test
    public void deleteRemovesClip() {
        start("a", "b");
        // The first row is b, the newest, so only a remains.
        choose(R.id.menu_delete_key);
        assertEquals(Arrays.asList("a"), shown());
        assertEquals("Clip deleted", snackbar());
    }

    @Test
    public void serviceRecordsCopiesAndShowsLastClip() {
        start();
        ServiceClipboard service = startService();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // With an empty history the notification shows a fixed text from getLastClip.
        assertEquals("  (ᵔᴥᵔ)  ", notification.extras.getString(Notification.EXTRA_TEXT));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "x"));
        // Clearing yields a null clip, which the service skips, so x stays the last clip.
        clipboard.clearPrimaryClip();
        controller.pause().resume();
        assertEquals("x", listView.getItemAtPosition(0).toString());
        notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("x", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tappedClipIsNotRecordedAgain() {
        start("a", "b");
        startService();
        // Tapping a copies it again; the service must skip that change, so a keeps its title and
        // is not duplicated, and the flag is back to true afterwards.
        listView.performItemClick(null, 1, 1);
        assertEquals("title a", fragment.adapter.getTitle(0));
        assertTrue(ServiceClipboard.recordNextClip);
        assertEquals(Arrays.asList("c", "a", "b"), shown("c"));
    }

    @Test
    public void historyIsTrimmedBySettings() {
        start("old");
        // Every date becomes 0, so the old row counts as expired under any expiry setting.
        ClipboardDatabase.getInstance(app).getWritableDatabase().execSQL("update clipboardTable set date=0");
        startService();
        set(R.string.pref_history_expire_key, "1");
        set(R.string.pref_history_key, "many");
        // Under history size many nothing is removed, not even the expired row.
        assertEquals(Arrays.asList("1", "old"), shown("1"));
        set(R.string.pref_history_key, "50");
        // With size 50 the expiry applies: old goes, while the fresh 1 stays.
        assertEquals(Arrays.asList("2", "1"), shown("2"));
        shown("3", "4");
        set(R.string.pref_history_key, "3");
        // The list is 4, 3, 2, 1; copying 3 again moves it to the top without a duplicate, then
        // size 3 drops the oldest, 1.
        assertEquals(Arrays.asList("3", "4", "2"), shown("3"));
    }

    @Test
    public void searchInGoogleOpensBrowserOrWebView() {
        start("a b");
        Intent intent = choose(R.id.menu_searchGoogle_key);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // By default a browser view intent is started, with the space encoded as a plus in the
        // query.
        assertEquals("https://www.google.com/search?q=a+b", intent.getDataString());

        set(R.string.pref_searchInWebview_key, true);
        intent = choose(R.id.menu_searchGoogle_key);
        // With the webview preference on, the intent opens MyWebView, whose content view holds the
        // WebView as its only child.
        MyWebView webView = Robolectric.buildActivity(MyWebView.class, intent).setup().get();
        WebView view = (WebView) webView.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals("https://www.google.com/search?q=a+b", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void searchInCustomUrlPlacesClipOrRefusesInvalidUrl() {
        start("a b");
        set(R.string.pref_searchInCustomURL_key, "https://example.com/?q=%s&l=en");
        // The %s in the custom URL is replaced by the encoded clip.
        assertEquals("https://example.com/?q=a+b&l=en", choose(R.id.menu_searchCustom_key).getDataString());
        set(R.string.pref_searchInCustomURL_key, "https://example.com/find/");
        // Without %s, the encoded clip is appended to the end.
        assertEquals("https://example.com/find/a+b", choose(R.id.menu_searchCustom_key).getDataString());
        set(R.string.pref_searchInCustomURL_key, "no url ");
        // An invalid URL starts nothing and shows an error instead.
        assertNull(choose(R.id.menu_searchCustom_key));
        assertEquals("Not a valid search URL", snackbar());
    }

    @Test
    public void contextMenuFollowsSettings() {
        start("a");
        assertNotNull(contextMenu().findItem(R.id.menu_searchGoogle_key));
        assertNull(contextMenu().findItem(R.id.menu_searchCustom_key));

        set(R.string.pref_searchInGoogle_key, false);
        set(R.string.pref_searchInCustom_key, true);
        set(R.string.pref_searchInCustomName_key, "");
        assertNull(contextMenu().findItem(R.id.menu_searchGoogle_key));
        // An empty custom name falls back to a generic label.
        assertEquals("Search in custom search", contextMenu().findItem(R.id.menu_searchCustom_key).getTitle());
        set(R.string.pref_searchInCustomName_key, "Wiki");
        assertEquals("Search in Wiki", contextMenu().findItem(R.id.menu_searchCustom_key).getTitle());
    }

    @Test
    public void settingsListEveryPreference() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        for (int key : new int[]{R.string.pref_history_key, R.string.pref_history_expire_key,
                R.string.pref_searchInGoogle_key, R.string.pref_searchInCustom_key,
                R.string.pref_searchInCustomName_key, R.string.pref_searchInCustomURL_key,
                R.string.pref_searchInWebview_key, R.string.pref_closeAfterCopy_key, R.string.pref_dark_theme_key}) {
            // Every key the code reads must have a preference on the screen.
            assertNotNull(settings.getPreferenceScreen().findPreference(app.getString(key)));
        }
    }

    @Test
    public void detailsShowClipReadOnly() {
        start("a");
        // Formatted before opening the details, so the equality below shows that the same
        // formatted date is passed on.
        String date = fragment.adapter.getFormattedDate(0);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, choose(R.id.menu_detail_key)).setup().get();
        TextView text = detail.findViewById(R.id.detail_text);
        assertEquals("a", text.getText().toString());
        assertFalse(text.isEnabled());
        assertEquals("title a", detail.<TextView>findViewById(R.id.detail_title).getText().toString());
        assertEquals(date, detail.<TextView>findViewById(R.id.detail_date).getText());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_save).getVisibility());
    }

    @Test
    public void editIsSavedIntoHistory() {
        start("a", "b");
        // The edit entry opens the newest clip, b, as editable.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, choose(R.id.menu_edit_key)).setup().get();
        detail.<TextView>findViewById(R.id.detail_text).setText("b2");
        detail.findViewById(R.id.detail_save).performClick();
        assertTrue(detail.isFinishing());
        controller.pause().resume();
        assertEquals(Arrays.asList("b2", "a"), shown());
    }

    @Test
    public void starredClipIsListedOnce() {
        start("a");
        choose(R.id.menu_addStarred_key);
        choose(R.id.menu_addStarred_key);
        assertEquals("Clip starred", snackbar());
        shadowOf(activity).clickMenuItem(R.id.action_starred);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(StarredMainActivity.class, intent).setup().get()
                .findViewById(R.id.listview_clipboard);
        assertEquals(1, list.getCount());
        assertEquals("a", list.getItemAtPosition(0));
    }
}
