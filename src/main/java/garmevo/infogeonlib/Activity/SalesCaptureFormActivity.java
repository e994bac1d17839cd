/*
 * Adds code lines below the inherited form fields and feeds them into the form's check, save and
 * draft steps. addExtraFields makes the container, an add button and a first line; each line is a
 * code button plus an EditText for every key the intent turns on. onActivityResult writes the
 * picked code into the button's tag, and checkExtraFields needs a code on every line and text in
 * every mandatory input. putExtraFields writes one JSON object per line into code_data, and
 * restoreDraft rebuilds the lines from it.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import garmevo.infogeonlib.Util.GarvezoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sales-capture form: the web form plus code lines. Each line's code is picked in
 * SalesCodeSearchActivity (extra "pos" = the line), with the volume, revenue, discount, comment
 * and barcode inputs that the extras turn on; the lines are sent as code_data.
 */
public class SalesCaptureFormActivity extends OnDemandFromActivity {

    /**
     * The order here fixes the order of the inputs within a line.
     */
    private static final String[] KEYS = {"volume", "revenue", "discount", "comment", "barcode"};
    /**
     * Holds one vertical LinearLayout per code line; child 0 of each line is the code button and
     * the rest are EditTexts tagged with their key.
     */
    private LinearLayout codesLayout;

    @Override
    void addExtraFields() {
        codesLayout = new LinearLayout(this);
        codesLayout.setOrientation(LinearLayout.VERTICAL);
        fieldsLayout.addView(codesLayout);
        Button add = new Button(this);
        add.setText("Add a code");
        add.setOnClickListener(v -> addCodeLine());
        fieldsLayout.addView(add);
        // A new form starts with one empty line.
        addCodeLine();
    }

    private boolean enabled(String key) {
        Intent intent = getIntent();
        // Volume and discount are turned on by any non-zero float extra, the other keys only by an
        // int extra equal to 1.
        if (key.equals("volume") || key.equals("discount")) {
            return intent.getFloatExtra(key, 0) != 0;
        }
        return intent.getIntExtra(key, 0) == 1;
    }

    /** A line is the code button followed by one input per enabled key, tagged with the key. */
    private LinearLayout addCodeLine() {
        final LinearLayout line = new LinearLayout(this);
        line.setOrientation(LinearLayout.VERTICAL);
        Button code = new Button(this);
        code.setText("Pick a code");
        // The line's index is looked up at tap time and comes back as "pos" in the result.
        code.setOnClickListener(v -> startActivityForResult(new Intent(this, SalesCodeSearchActivity.class)
                .putExtra("pos", codesLayout.indexOfChild(line)), CODE));
        line.addView(code);
        for (String key : KEYS) {
            if (enabled(key)) {
                EditText input = new EditText(this);
                // A key whose _mandatory extra is "1" gets a star, e.g. "Revenue *".
                input.setHint(key.substring(0, 1).toUpperCase() + key.substring(1)
                        + ("1".equals(getIntent().getStringExtra(key + "_mandatory")) ? " *" : ""));
                input.setTag(key);
                line.addView(input);
            }
        }
        codesLayout.addView(line);
        return line;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE && resultCode == RESULT_OK) {
            // The tag holding the chosen valueId is what marks a line as picked; it stays null
            // until a code is chosen.
            Button code = (Button) ((LinearLayout) codesLayout.getChildAt(data.getIntExtra("pos", 0))).getChildAt(0);
            code.setTag(data.getStringExtra("valueId"));
            code.setText(data.getStringExtra("valueId"));
        }
    }

    @Override
    boolean checkExtraFields() {
        for (int k = 0; k < codesLayout.getChildCount(); k++) {
            LinearLayout line = (LinearLayout) codesLayout.getChildAt(k);
            if (line.getChildAt(0).getTag() == null) {
                GarvezoUtil.showToast(this, "Please pick a code");
                return false;
            }
            for (int j = 1; j < line.getChildCount(); j++) {
                EditText input = (EditText) line.getChildAt(j);
                // Only inputs whose key has _mandatory "1" must be filled, and spaces alone count
                // as blank.
                if ("1".equals(getIntent().getStringExtra(input.getTag() + "_mandatory")) && input.getText().toString().trim().isEmpty()) {
                    GarvezoUtil.showToast(this, "Please fill in " + input.getTag());
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    void putExtraFields(JSONObject json) throws JSONException {
        JSONArray codes = new JSONArray();
        for (int k = 0; k < codesLayout.getChildCount(); k++) {
            LinearLayout line = (LinearLayout) codesLayout.getChildAt(k);
            // The code comes from the button's tag; with org.json, a null tag leaves the code key
            // out.
            JSONObject code = new JSONObject().put("code", line.getChildAt(0).getTag());
            for (int j = 1; j < line.getChildCount(); j++) {
                // Each input is saved under its key, with surrounding spaces trimmed.
                code.put((String) line.getChildAt(j).getTag(), ((EditText) line.getChildAt(j)).getText().toString().trim());
            }
            codes.put(code);
        }
        json.put("code_data", codes);
    }

    @Override
    void restoreDraft(JSONObject draft) throws JSONException {
        super.restoreDraft(draft);
        // A draft without code_data makes getJSONArray throw a JSONException to the caller.
        JSONArray codes = draft.getJSONArray("code_data");
        // Clears the first line that addExtraFields made before the saved lines are rebuilt.
        codesLayout.removeAllViews();
        for (int k = 0; k < codes.length(); k++) {
            // Inputs follow the current intent's keys, and optString gives "" for any key the
            // draft lacks.
            LinearLayout line = addCodeLine();
            JSONObject code = codes.getJSONObject(k);
            if (code.has("code")) {
                line.getChildAt(0).setTag(code.getString("code"));
                ((Button) line.getChildAt(0)).setText(code.getString("code"));
            }
            for (int j = 1; j < line.getChildCount(); j++) {
                ((EditText) line.getChildAt(j)).setText(code.optString((String) line.getChildAt(j).getTag()));
            }
        }
    }
}
