/*
 * Shows the stored messages through a cursor adapter. A fresh cursor from
 * PopinfoUtils.getPopinfoMessageCursor is swapped in whenever the screen resumes, finishes
 * initializing or is told messages changed. A row click opens the message by its row id.
 */
package jp.quavalor.popinfo.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseList;

/**
 * The SDK's message list screen (layout popinfo_list): the stored messages, newest first, synced
 * when the screen opens and when a push arrives; a row opens its message.
 */
public class PopinfoList extends PopinfoBaseList {
    private PopinfoListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popinfo_list);
        ListView listView = findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        // This is the first cursor; onResume, which follows onCreate, replaces it with a new
        // query.
        adapter = new PopinfoListAdapter(this, PopinfoUtils.getPopinfoMessageCursor(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cursor adapter takes this id from the row's _id column, so it is the
                // message's row id.
                PopinfoUiUtils.showMessageView(PopinfoList.this, id);
            }
        });
        optimizeWindowForApi35();
    }

    @Override
    public void onInitialized(boolean result) {
        refresh();
    }

    @Override
    public void onMessageUpdated() {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // changeCursor closes the cursor it replaces, so swapping in null closes the last one
            // before the screen goes away.
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    private void refresh() {
        if (adapter != null) {
            adapter.changeCursor(PopinfoUtils.getPopinfoMessageCursor(this));
        }
    }
}
