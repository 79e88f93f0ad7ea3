/*
 * Records each new primary clip into the history database and keeps a low-importance foreground
 * notification that shows the latest clip. The clipboard listener is registered in onCreate and
 * removed in onDestroy. After each insert the history is trimmed by the size and expiry settings
 * and the notification is rebuilt. The static recordNextClip flag lets the list fragment skip
 * exactly one clipboard change.
 */
package net.galnerix.clipboard_manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

public class ServiceClipboard extends Service implements ClipboardManager.OnPrimaryClipChangedListener {
    // Cleared by ClipboardListFragment before it copies a clip that is already in the history
    static boolean recordNextClip = true;

    private ClipboardManager manager;
    private ClipboardDatabase clipboardDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        clipboardDatabase = ClipboardDatabase.getInstance(this);
        manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        manager.addPrimaryClipChangedListener(this);
        // The channel must exist before showLastClip posts a notification on it.
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                "history", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        showLastClip();
    }

    @Override
    public void onPrimaryClipChanged() {
        // The skipped change resets the flag, so only that one change goes unrecorded.
        if (!recordNextClip) {
            recordNextClip = true;
            return;
        }
        ClipData clip = manager.getPrimaryClip();
        // Clearing the clipboard fires this callback with no clip; it is ignored, so the last
        // recorded clip stays.
        if (clip == null) {
            return;
        }
        SQLiteDatabase db = clipboardDatabase.getWritableDatabase();
        clipboardDatabase.insertClip(db, clip.getItemAt(0).coerceToText(this).toString(), "");
        clipboardDatabase.trimHistory(db, this);
        showLastClip();
    }

    private void showLastClip() {
        Notification notification = new Notification.Builder(this, "history")
                .setSmallIcon(android.R.drawable.ic_menu_agenda)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(clipboardDatabase.getLastClip(clipboardDatabase.getReadableDatabase()))
                .build();
        // Reusing id 1 replaces the same notification on every refresh.
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        manager.removePrimaryClipChangedListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
