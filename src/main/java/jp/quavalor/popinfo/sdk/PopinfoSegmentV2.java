/*
 * Edits the segment form. loadForm fetches it with AsyncManager.getSegmentForm and fills the
 * segments list, which the adapter reads directly. A row opens PopinfoSegmentSelect with that
 * segment as JSON, and onActivityResult writes the picked values back into the list by key.
 * sendSegments turns the list into a map, saves it in a background task, then closes the screen on
 * success or offers a retry.
 */
package jp.quavalor.popinfo.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.back.SwitchClickListener;
import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseSegment;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.ActivityDialogLauncher;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoSegmentModel;
import jp.quavalor.popinfo.sdk.manager.ActivityLauncher;
import jp.quavalor.popinfo.sdk.manager.AsyncManager;

/**
 * The segment settings screen (layout popinfo_segment_v2): the segment form's groups with their
 * selected values; a group opens PopinfoSegmentSelect to pick its values. The back button and
 * cancel close the screen without saving, send saves every group on the server. A form that
 * cannot be loaded shows dialog 13; a failed save offers to send again.
 */
public class PopinfoSegmentV2 extends PopinfoBaseSegment {
    /**
     * This is the request code for PopinfoSegmentSelect; results that arrive with any other code
     * are ignored.
     */
    public static final int REQUEST_SELECT = 1;

    /**
     * SegmentAdapter holds this same list, so changes made here show up after
     * notifyDataSetChanged.
     */
    private final ArrayList<PopinfoSegmentModel.Segment> segments = new ArrayList<>();
    private SegmentAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popinfo_segment_v2);
        findViewById(R.id.popinfo_user_segment_button_back).setOnClickListener(new PopinfoSegmentV2ClickListener(this, 0));
        findViewById(R.id.popinfo_user_segment_cancel_button).setOnClickListener(new PopinfoSegmentV2ClickListener(this, 1));
        findViewById(R.id.popinfo_user_segment_send_button).setOnClickListener(new PopinfoSegmentV2ClickListener(this, 2));

        adapter = new SegmentAdapter();
        ListView listView = findViewById(R.id.popinfo_user_segment_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes segments directly, because the adapter shows that list in
                // order.
                openSelect(segments.get(position));
            }
        });
        loadForm();
    }

    /** The back button: closes the screen without saving. */
    public static void onFirstButtonClick(PopinfoSegmentV2 screen, View view) {
        // No result is set, so the caller sees RESULT_CANCELED, the activity's default.
        screen.finish();
    }

    /** Cancel: drops the changes and closes the screen. */
    public static void onSecondButtonClick(PopinfoSegmentV2 screen, View view) {
        screen.setResult(RESULT_CANCELED);
        screen.finish();
    }

    /** Send: saves the segments on the server. */
    public static void onThirdButtonClick(PopinfoSegmentV2 screen, View view) {
        screen.sendSegments();
    }

    /**
     * The buttons of the dialog shown when saving failed: the positive one sends again, the other
     * keeps the screen as it is.
     */
    public static void onUpdateFailedDialogClick(PopinfoSegmentV2 screen, DialogInterface dialog, int which) {
        // Any other which value, such as BUTTON_NEGATIVE, only closes the dialog and leaves the
        // edits in place.
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            screen.sendSegments();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, such as the select screen's back button, returns RESULT_CANCELED and
        // changes nothing.
        if (requestCode != REQUEST_SELECT || resultCode != RESULT_OK || data == null) {
            return;
        }
        String key = data.getStringExtra(PopinfoSegmentSelect.EXTRA_KEY);
        String[] values = data.getStringArrayExtra(PopinfoSegmentSelect.EXTRA_SELECT);
        for (int i = 0; i < segments.size(); i++) {
            PopinfoSegmentModel.Segment segment = segments.get(i);
            // Every segment with a matching key is updated, and a key that matches nothing changes
            // nothing. The result of withSelect replaces the entry in the same slot.
            if (segment.key.equals(key)) {
                // A missing values array counts as no values picked.
                segments.set(i, segment.withSelect(values == null ? new ArrayList<String>() : Arrays.asList(values)));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void loadForm() {
        setDialog(ActivityDialogLauncher.showDialog(this, ActivityDialogLauncher.CONNECTING));
        AsyncManager.getSegmentForm(this, new PopinfoAsyncCallback<String>() {
            @Override
            public void onResponse(String page) {
                // The response can arrive after the screen closed; in that case it is dropped
                // without touching dialogs or views.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                dismissDialog();
                PopinfoSegmentModel form = ActivityLauncher.parseSegmentForm(PopinfoSegmentV2.this, page);
                // Only a form that cannot be parsed shows the error; an empty form leaves an empty
                // list.
                if (form == null) {
                    showSegmentErrorDialog();
                    return;
                }
                // The list is cleared first so that a second load replaces the entries instead of
                // appending to them.
                segments.clear();
                segments.addAll(form.getSegments());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void openSelect(PopinfoSegmentModel.Segment segment) {
        Intent intent = new Intent(this, PopinfoSegmentSelect.class);
        try {
            // A segment that cannot be turned into JSON is logged, and its picker is not opened.
            intent.putExtra(PopinfoSegmentSelect.EXTRA_SEGMENT, segment.toJson().toString());
        } catch (JSONException e) {
            PLog.e(e);
            return;
        }
        startActivityForResult(intent, REQUEST_SELECT);
    }

    private void sendSegments() {
        // When the map is empty, nothing is sent and the screen closes without setting a result.
        final HashMap<String, String[]> selection = new PopinfoSegmentModel(segments).toSelectionMap();
        if (selection.isEmpty()) {
            finish();
            return;
        }
        setDialog(ActivityDialogLauncher.showDialog(this, ActivityDialogLauncher.SAVING));
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... ignored) {
                // Runs off the main thread and returns the save outcome that onPostExecute checks.
                return ActivityLauncher.setSegments(PopinfoSegmentV2.this, selection);
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                dismissDialog();
                if (saved) {
                    // RESULT_OK tells the opener that the segments were saved.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showUpdateFailedDialog();
                }
            }
        }.execute();
    }

    private void showUpdateFailedDialog() {
        SwitchClickListener listener = new SwitchClickListener(1, this);
        new AlertDialog.Builder(this)
                .setTitle(PopinfoCommonUtils.getStringResource(this, "popinfo_user_segment_update_failed_dialog_title"))
                .setMessage(PopinfoCommonUtils.getStringResource(this, "popinfo_user_segment_update_failed_dialog_message"))
                .setPositiveButton(PopinfoCommonUtils.getStringResource(this, "popinfo_user_segment_button_send"), listener)
                .setNegativeButton(PopinfoCommonUtils.getStringResource(this, "popinfo_user_segment_button_cancel"), listener)
                .show();
    }

    /**
     * A row per segment: its title, and the labels of its selected values or
     * popinfo_user_segment_un_selected.
     */
    private final class SegmentAdapter extends ArrayAdapter<PopinfoSegmentModel.Segment> {
        SegmentAdapter() {
            // Passing segments makes the adapter show this very list; text1 is the view that
            // ArrayAdapter fills with each item's toString.
            super(PopinfoSegmentV2.this, android.R.layout.simple_list_item_2, android.R.id.text1, segments);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView reuses or inflates the two-line row and writes the item's toString
            // into text1, which the title then overwrites.
            View row = super.getView(position, convertView, parent);
            PopinfoSegmentModel.Segment segment = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(segment.title);
            // The labels are joined with the ideographic comma 、, and a null result falls back to
            // the un_selected string resource.
            String labels = segment.getSelectedLabels("、");
            ((TextView) row.findViewById(android.R.id.text2)).setText(labels != null ? labels
                    : PopinfoCommonUtils.getStringResource(getContext(), "popinfo_user_segment_un_selected"));
            return row;
        }
    }
}
