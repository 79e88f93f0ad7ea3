/*
 * ArrayAdapter of history entries, with accessors for one row's text, title and date by position;
 * rows display the clip text through ClipboardItem.toString. A position out of range fails in
 * getItem's list lookup.
 */
package net.galnerix.clipboard_manager.history;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;

import java.util.List;

public class ClipboardAdapter extends ArrayAdapter<ClipboardItem> {

    public ClipboardAdapter(Context context, int resource, List<ClipboardItem> items) {
        super(context, resource, items);
    }

    public String getText(int position) {
        return getItem(position).clip;
    }

    public String getTitle(int position) {
        return getItem(position).title;
    }

    // The date in the device's date and time format
    public String getFormattedDate(int position) {
        long date = getItem(position).date;
        return DateFormat.getDateFormat(getContext()).format(date) + " "
                + DateFormat.getTimeFormat(getContext()).format(date);
    }
}
