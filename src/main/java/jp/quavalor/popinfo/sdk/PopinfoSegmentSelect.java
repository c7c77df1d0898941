package jp.quavalor.popinfo.sdk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseSegmentSelect;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.ActivityDialogLauncher;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.data.PopinfoSegmentModel;
import jp.quavalor.popinfo.sdk.manager.ActivityLauncher;
import jp.quavalor.popinfo.sdk.manager.AsyncManager;

/**
 * Picks the values of one segment (layout popinfo_segment_select): its options as a single or
 * multiple choice list. Opened by PopinfoSegmentV2 with the segment as EXTRA_SEGMENT, send hands
 * the picked values back to it. Opened as the segment settings screen (no EXTRA_SEGMENT), it
 * loads the segment form and edits the segment EXTRA_KEY_ID names, else the form's first one, and
 * send saves the values on the server. The back button closes the screen without a change.
 */
public class PopinfoSegmentSelect extends PopinfoBaseSegmentSelect {
    /** The segment to edit, as PopinfoSegmentModel.Segment JSON. */
    public static final String EXTRA_SEGMENT = "segment";
    /** The key id of the segment to edit when the form is loaded here. */
    public static final String EXTRA_KEY_ID = "key_id";
    /** Result: the segment's group. */
    public static final String EXTRA_KEY = "key";
    /** Result: the picked values. */
    public static final String EXTRA_SELECT = "select";

    private PopinfoSegmentModel.Segment segment;
    /** True when this screen loaded the form itself and saves on send. */
    private boolean standalone;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popinfo_segment_select);
        findViewById(R.id.popinfo_user_segment_select_button_back).setOnClickListener(new PopinfoSegmentSelectClickListener(this, 0));
        findViewById(R.id.popinfo_user_segment_select_button_send).setOnClickListener(new PopinfoSegmentSelectClickListener(this, 1));
        listView = findViewById(R.id.popinfo_segment_select_list_view);

        String json = getIntent().getStringExtra(EXTRA_SEGMENT);
        if (json != null) {
            try {
                showSegment(PopinfoSegmentModel.Segment.fromJson(new JSONObject(json)));
                return;
            } catch (JSONException e) {
                PLog.e(e);
            }
        }
        standalone = true;
        int keyId = getIntent().getIntExtra(EXTRA_KEY_ID, 0);
        segment = new PopinfoSegmentModel.Segment(keyId, "", "", false,
                Collections.<PopinfoSegmentModel.Option>emptyList(), Collections.<String>emptyList());
        loadForm(keyId);
    }

    @Override
    public PopinfoSegmentModel.Segment getSegment() {
        return segment;
    }

    /** The back button: closes the screen without a change. */
    public static void onFirstButtonClick(PopinfoSegmentSelect screen, View view) {
        screen.setResult(RESULT_CANCELED);
        screen.finish();
    }

    /** Send: hands the picked values back, or saves them when the screen loaded the form itself. */
    public static void onSecondButtonClick(PopinfoSegmentSelect screen, View view) {
        screen.send();
    }

    private ArrayList<String> getCheckedValues() {
        ArrayList<String> values = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < segment.options.size(); i++) {
            if (checked != null && checked.get(i)) {
                values.add(segment.options.get(i).value);
            }
        }
        return values;
    }

    private void loadForm(final int keyId) {
        setDialog(ActivityDialogLauncher.showDialog(this, ActivityDialogLauncher.CONNECTING));
        AsyncManager.getSegmentForm(this, new PopinfoAsyncCallback<String>() {
            @Override
            public void onResponse(String page) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                dismissDialog();
                PopinfoSegmentModel form = ActivityLauncher.parseSegmentForm(PopinfoSegmentSelect.this, page);
                if (form == null || form.getSegments().isEmpty()) {
                    ActivityDialogLauncher.showDialog(PopinfoSegmentSelect.this, ActivityDialogLauncher.SEGMENT_ERROR);
                    return;
                }
                PopinfoSegmentModel.Segment found = form.getSegmentByKeyId(keyId);
                showSegment(found != null ? found : form.getSegments().get(0));
            }
        });
    }

    private void showSegment(PopinfoSegmentModel.Segment shown) {
        segment = shown;
        ((TextView) findViewById(R.id.popinfo_user_segment_header_title)).setText(shown.title);
        ArrayList<String> labels = new ArrayList<>();
        for (PopinfoSegmentModel.Option option : shown.options) {
            labels.add(option.label);
        }
        listView.setChoiceMode(shown.multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, shown.multiple
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, labels));
        for (int i = 0; i < shown.options.size(); i++) {
            listView.setItemChecked(i, shown.isSelected(shown.options.get(i).value));
        }
    }

    private void send() {
        final ArrayList<String> values = getCheckedValues();
        if (!standalone) {
            Intent data = new Intent();
            data.putExtra(EXTRA_KEY, segment.key);
            data.putExtra(EXTRA_SELECT, values.toArray(new String[0]));
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        if (segment.key.isEmpty()) {
            finish();
            return;
        }
        final String key = segment.key;
        setDialog(ActivityDialogLauncher.showDialog(this, ActivityDialogLauncher.SAVING));
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... ignored) {
                return ActivityLauncher.setSegments(PopinfoSegmentSelect.this, key, values.toArray(new String[0]));
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                dismissDialog();
                if (saved) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ActivityDialogLauncher.show(PopinfoSegmentSelect.this, ActivityDialogLauncher.RETRY);
                }
            }
        }.execute();
    }
}
