/*
 * Holds a device's segment groups and their selections, built from the form JSON and turned back
 * into JSON or a key-to-values map. fromJson builds one Segment per array entry through
 * Segment.fromJson, and toJson writes the same field names back, so a model survives a round trip.
 * Segments keep their array order, and every lookup scans them in that order and takes the first
 * match.
 */
package jp.quavalor.popinfo.sdk.data;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The segments of a device: the segment form's groups, each with its options and the values
 * selected in it. The form's JSON is {"segments":[segment...]}, a segment
 * {"key_id":1,"key":"gender","title":"...","multiple":false,"options":[{"value":"..","label":".."}],
 * "select":["..."]}.
 */
public class PopinfoSegmentModel {
    private final ArrayList<Segment> segments;

    public PopinfoSegmentModel(List<Segment> segments) {
        // Copies the list given, so later changes to the caller's list do not reach this model.
        this.segments = new ArrayList<>(segments);
    }

    public List<Segment> getSegments() {
        // Returns the held list itself, so adding or removing through it changes this model.
        return segments;
    }

    /**
     * The segment with the key id, or null.
     */
    public Segment getSegmentByKeyId(int keyId) {
        for (Segment segment : segments) {
            // Segments parsed without key_id all get 0, so looking up 0 returns the first of them.
            if (segment.keyId == keyId) {
                return segment;
            }
        }
        return null;
    }

    /**
     * The selection of every segment, group to values.
     */
    public HashMap<String, String[]> toSelectionMap() {
        HashMap<String, String[]> map = new HashMap<>();
        for (Segment segment : segments) {
            // Two segments with the same key share one map entry, and the later one's values
            // overwrite the earlier.
            map.put(segment.key, segment.select.toArray(new String[0]));
        }
        return map;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Segment segment : segments) {
            array.put(segment.toJson());
        }
        return new JSONObject().put("segments", array);
    }

    public static PopinfoSegmentModel fromJson(JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when "segments" is missing, so a form without it fails
        // as a whole instead of giving an empty model.
        JSONArray array = json.getJSONArray("segments");
        ArrayList<Segment> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(Segment.fromJson(array.getJSONObject(i)));
        }
        return new PopinfoSegmentModel(list);
    }

    /**
     * One group of the form.
     */
    public static class Segment {
        public final int keyId;
        public final String key;
        public final String title;
        public final boolean multiple;
        public final List<Option> options;
        /** The selected values. */
        public final ArrayList<String> select;

        public Segment(int keyId, String key, String title, boolean multiple, List<Option> options,
                       Collection<String> select) {
            this.keyId = keyId;
            this.key = key;
            this.title = title;
            this.multiple = multiple;
            // Both lists are copied here, which is also why withSelect can pass the shared options
            // list on.
            this.options = new ArrayList<>(options);
            this.select = new ArrayList<>(select);
        }

        public boolean isSelected(String value) {
            return select.contains(value);
        }

        public boolean hasOption(String value) {
            for (Option option : options) {
                // option.value is called on each option, so value may be null here and simply
                // matches nothing.
                if (option.value.equals(value)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The option's label, or the value itself when the form does not list it.
         */
        public String labelOf(String value) {
            for (Option option : options) {
                if (option.value.equals(value)) {
                    return option.label;
                }
            }
            // For select ["m","x"] with only "m" listed as "Male", labelOf("x") gives "x".
            return value;
        }

        /**
         * The labels of the selected values joined by the separator, or null when none is selected.
         */
        public String getSelectedLabels(String separator) {
            if (select.isEmpty()) {
                return null;
            }
            ArrayList<String> labels = new ArrayList<>();
            for (String value : select) {
                labels.add(labelOf(value));
            }
            return TextUtils.join(separator, labels);
        }

        /**
         * The same segment with another selection.
         */
        public Segment withSelect(Collection<String> values) {
            // Builds a new Segment instead of changing this one, so the old selection stays as it
            // was.
            return new Segment(keyId, key, title, multiple, options, values);
        }

        public JSONObject toJson() throws JSONException {
            JSONArray optionArray = new JSONArray();
            for (Option option : options) {
                optionArray.put(new JSONObject().put("value", option.value).put("label", option.label));
            }
            return new JSONObject()
                    .put("key_id", keyId)
                    .put("key", key)
                    .put("title", title)
                    .put("multiple", multiple)
                    .put("options", optionArray)
                    .put("select", new JSONArray(select));
        }

        public static Segment fromJson(JSONObject json) throws JSONException {
            // Only key is required; a missing options or select array gives an empty list, and a
            // missing title falls back to key.
            String key = json.getString("key");
            ArrayList<Option> options = new ArrayList<>();
            JSONArray optionArray = json.optJSONArray("options");
            if (optionArray != null) {
                for (int i = 0; i < optionArray.length(); i++) {
                    JSONObject option = optionArray.getJSONObject(i);
                    String value = option.getString("value");
                    // An option without a label shows its value, so {"value":"a"} becomes
                    // Option("a","a").
                    options.add(new Option(value, option.optString("label", value)));
                }
            }
            ArrayList<String> select = new ArrayList<>();
            JSONArray selectArray = json.optJSONArray("select");
            if (selectArray != null) {
                for (int i = 0; i < selectArray.length(); i++) {
                    select.add(selectArray.getString(i));
                }
            }
            // key_id defaults to 0 and multiple to false when the JSON leaves them out.
            return new Segment(json.optInt("key_id", 0), key, json.optString("title", key),
                    json.optBoolean("multiple", false), options, select);
        }
    }

    /**
     * One choice of a segment.
     */
    public static class Option {
        public final String value;
        public final String label;

        public Option(String value, String label) {
            this.value = value;
            this.label = label;
        }
    }
}
