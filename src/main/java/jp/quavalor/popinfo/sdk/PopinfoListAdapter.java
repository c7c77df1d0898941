/*
 * Builds message list rows from a cursor: newView inflates a row, and bindView fills it from the
 * TITLE, SENT_TIME, ICON and READ columns using base class helpers and PopinfoUtils.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseListAdapter;

/**
 * Rows of the message list (layout popinfo_list_row): title, time, icon, read or unread style.
 */
public class PopinfoListAdapter extends PopinfoBaseListAdapter {

    public PopinfoListAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated without being attached; the list view adds it itself.
        return LayoutInflater.from(context).inflate(R.layout.popinfo_list_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = view.findViewById(R.id.popinfo_list_title);
        TextView time = view.findViewById(R.id.popinfo_list_time);
        ImageView icon = view.findViewById(R.id.icon);

        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
        // the query must include all four columns.
        title.setText(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
        time.setText(getFriendlyTime(context, cursor.getLong(cursor.getColumnIndexOrThrow(SENT_TIME))));
        PopinfoUtils.setIcon(context, icon, cursor.getString(cursor.getColumnIndexOrThrow(ICON)));
        setPopinfoListStyle(context, view, title, cursor.getLong(cursor.getColumnIndexOrThrow(READ)));
    }
}
