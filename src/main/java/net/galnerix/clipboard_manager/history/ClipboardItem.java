/*
 * One history entry, held as six final fields set once by the constructor; the adapter reads date,
 * clip and title, and toString supplies the list row.
 */
package net.galnerix.clipboard_manager.history;

public class ClipboardItem {
    final long date;
    final String clip;
    final String title;
    final String extra01;
    final String extra02;
    final long extra03;

    public ClipboardItem(long date, String clip, String title, String extra01, String extra02, long extra03) {
        this.date = date;
        this.clip = clip;
        this.title = title;
        this.extra01 = extra01;
        this.extra02 = extra02;
        this.extra03 = extra03;
    }

    // The list shows the clip's text
    @Override
    public String toString() {
        return clip;
    }
}
