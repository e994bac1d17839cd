/*
 * Builds a data-entry screen for one web form from its stored fields and options, then saves the
 * answers as a submission or as a draft. onCreate reads the intent extras, loads the options
 * before the fields so that select inputs can use them, adds one row per field, and restores any
 * draft. The maps fields, inputs and rows, keyed by field id, hold the shared state that values,
 * shown, answers, submit and restoreDraft read. Subclasses plug in through the empty hooks
 * addExtraFields, checkExtraFields, putExtraFields and onFieldChanged. Photo, video and voice
 * captures store a file path or name in their button's tag.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fills in web form nid from its fields in the database (webform_fields, webform_field_options)
 * and saves the answers as a submission waiting in the outbox (webform_report status "0" with its
 * webform_report_data rows, which the upload services send) or as a draft. The branching and
 * sales-capture forms extend it.
 */
public class OnDemandFromActivity extends AppCompatActivity {

    /**
     * PHOTO is the request code for both photo and video capture, and onActivityResult checks only
     * this code.
     */
    static final int PHOTO = 1, CODE = 2;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    ReportListBean report;
    /**
     * pendingPath and pendingField carry the capture in progress from pick to onActivityResult or
     * to the second voice tap; latitude and longitude stay empty until readLocation finds a fix.
     */
    String nid, rid, rdid, title, gps, dueDate, custGuid, latitude = "", longitude = "", pendingPath;
    /**
     * draftId is -1 for a new form; otherwise it is the draft row that saveDraft overwrites and
     * submit deletes.
     */
    long draftId;
    int pendingField;
    LinearLayout fieldsLayout;
    MediaRecorder recorder;
    Button recordingButton;
    /**
     * A LinkedHashMap keeps the fields in database order, so submit checks and saves them in the
     * order they appear on screen.
     */
    final LinkedHashMap<Integer, WebformBean> fields = new LinkedHashMap<>();
    /**
     * field id → (option key → label), with the options in insertion order; the key is what the
     * inputs store and the label is what the report data saves.
     */
    final HashMap<Integer, LinkedHashMap<String, String>> options = new HashMap<>();
    /**
     * The input view per field: an EditText, a RadioGroup or LinearLayout of CompoundButtons, or a
     * Button whose tag holds the picked value.
     */
    final HashMap<Integer, View> inputs = new HashMap<>();
    /**
     * The whole row (label plus input) per field; shown checks its visibility, which branching
     * subclasses change.
     */
    final HashMap<Integer, View> rows = new HashMap<>();

    /**
     * The screen that fills in form bean, with the extras Home's openFormFromNid passes. A customer
     * form with no account ("0") goes to AccountSelectActivity first.
     */
    public static Intent formIntent(Context context, ReportListBean bean, String custGuid) {
        // A customer form opened without an account (custGuid "0") goes to account selection,
        // carrying only nid.
        if (bean.getIs_customer_form().equals("1") && custGuid.equals("0")) {
            return new Intent(context, AccountSelectActivity.class).putExtra("nid", String.valueOf(bean.getNid()));
        }
        // Any code other than "0" goes to a sales-capture screen; it gets the branching variant
        // only when the code is "1" and the rules mention branching.
        boolean branching = bean.getRules().contains("branching");
        Class<?> screen = bean.getCode().equals("0") ? (branching ? OnDemandFromBranchActivity.class : OnDemandFromActivity.class)
                : (bean.getCode().equals("1") && branching ? SalesCaptureBranchFormActivity.class : SalesCaptureFormActivity.class);
        return new Intent(context, screen)
                .putExtra("nid", String.valueOf(bean.getNid()))
                .putExtra("rid", String.valueOf(bean.getRid()))
                .putExtra("rdid", bean.getRdid())
                .putExtra("title", bean.getTitle())
                .putExtra("gps", bean.getGps())
                // a periodic window is due at its own due date, an on-demand form now
                .putExtra("duedate", bean.getType().equals("1") ? bean.getDueDate() : GarvezoUtil.getUnixTime())
                .putExtra("cust_guid", custGuid)
                .putExtra("code", Integer.parseInt(bean.getCode()))
                .putExtra("volume", Float.parseFloat(bean.getVolume()))
                .putExtra("revenue", Integer.parseInt(bean.getRevenue()))
                .putExtra("comment", Integer.parseInt(bean.getComment()))
                .putExtra("discount", Float.parseFloat(bean.getDiscount()))
                .putExtra("barcode", Integer.parseInt(bean.getBarcode()))
                .putExtra("occurrence_type", 1)
                .putExtra("account_name", "")
                .putExtra("gps_mandatory", bean.getGpsMandatory())
                .putExtra("revenue_mandatory", bean.getRevenueMandatory())
                .putExtra("discount_mandatory", bean.getDiscountMandatory())
                .putExtra("comment_mandatory", bean.getCommentMandatory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        Intent intent = getIntent();
        nid = intent.getStringExtra("nid");
        rid = intent.getStringExtra("rid");
        rdid = intent.getStringExtra("rdid");
        title = intent.getStringExtra("title");
        gps = intent.getStringExtra("gps");
        dueDate = intent.getStringExtra("duedate");
        custGuid = intent.getStringExtra("cust_guid");
        draftId = intent.getLongExtra("draft_id", -1);
        // Takes the first row of the nid's report list; report supplies the type that submit and
        // the Responses panel use.
        report = garvezoDatabaseHandler.getReportListFromNid(nid).get(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(intent.getStringExtra("account_name"));
        fieldsLayout = findViewById(R.id.form_fields);
        // The Responses panel is open while its fragment is there, also on a recreated screen.
        if (getSupportFragmentManager().findFragmentById(R.id.form_responses) != null) {
            findViewById(R.id.form_responses).setVisibility(View.VISIBLE);
        }

        // Options are grouped by field before any field is added, because addField reads this map
        // to build select inputs.
        for (WebformKeyValueBean option : garvezoDatabaseHandler.getWebformFieldOptions(nid)) {
            if (options.get(option.getFieldId()) == null) {
                options.put(option.getFieldId(), new LinkedHashMap<String, String>());
            }
            options.get(option.getFieldId()).put(option.getKey(), option.getValue());
        }
        List<String> permissions = new ArrayList<>();
        if ("1".equals(gps)) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Each photo or video field adds CAMERA and each voice field adds RECORD_AUDIO, so a
        // permission can appear more than once in the list.
        for (WebformBean field : garvezoDatabaseHandler.getWebformFields(nid)) {
            addField(field);
            String type = field.getFieldType().toLowerCase(Locale.US);
            if (type.equals("photo") || type.equals("video")) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (type.equals("voice")) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        // Subclass inputs are added after the web form's fields, so they appear below them on
        // screen.
        addExtraFields();
        try {
            // The draft is restored only once every input exists, since restoreDraft writes into
            // the inputs map.
            if (intent.getStringExtra("draft") != null) {
                restoreDraft(new JSONObject(intent.getStringExtra("draft")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the restore so that the branching subclasses show or hide rows to match the
        // restored answers.
        onFieldChanged();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // When any permission is missing, the whole list is requested in one call and the
                // loop stops.
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 0);
                break;
            }
        }

        findViewById(R.id.form_submit).setOnClickListener(v -> submit());
        findViewById(R.id.form_draft).setOnClickListener(v -> saveDraft());
    }

    /** One row per field: its name (with * when mandatory) above the input its type asks for. */
    private void addField(final WebformBean field) {
        int id = field.getFieldId();
        String type = field.getFieldType().toLowerCase(Locale.US);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(0, 16, 0, 16);
        TextView label = new TextView(this);
        label.setText(field.getFieldName() + (field.getIsMandatory() == 1 ? " *" : ""));
        row.addView(label);
        View input;
        // A select field without stored options falls through to a plain EditText.
        if (type.equals("select") && options.get(id) != null) {
            // A multiple select becomes a LinearLayout of CheckBoxes, which allows several
            // choices; a single select becomes a RadioGroup, which keeps only one RadioButton
            // checked.
            ViewGroup group = field.getIsMultipleSelect() ? new LinearLayout(this) : new RadioGroup(this);
            ((LinearLayout) group).setOrientation(LinearLayout.VERTICAL);
            for (Map.Entry<String, String> option : options.get(id).entrySet()) {
                CompoundButton button = field.getIsMultipleSelect() ? new CheckBox(this) : new RadioButton(this);
                button.setText(option.getValue());
                button.setTag(option.getKey());
                group.addView(button);
                // The default is checked before the listener is attached, so setting it does not
                // call onFieldChanged.
                button.setChecked(option.getKey().equals(field.getDefaultValue()));
                button.setOnCheckedChangeListener((b, checked) -> onFieldChanged());
            }
            input = group;
        } else if (type.equals("date") || type.equals("time") || type.equals("photo") || type.equals("video")
                || type.equals("voice")) {
            final Button button = new Button(this);
            // Voice buttons read "Record", photo and video "Capture", and date and time "Pick";
            // setValue later replaces the text with the chosen file name or value.
            button.setText(type.equals("voice") ? "Record" : type.equals("photo") || type.equals("video") ? "Capture" : "Pick");
            button.setOnClickListener(v -> pick(field, button));
            input = button;
        } else {
            EditText text = new EditText(this);
            if (type.equals("number")) {
                text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            text.setText(field.getDefaultValue());
            input = text;
        }
        row.addView(input);
        fieldsLayout.addView(row);
        fields.put(id, field);
        inputs.put(id, input);
        rows.put(id, row);
    }

    /** Date, time, photo, video and voice inputs keep their value in the button's tag. */
    private void pick(WebformBean field, final Button button) {
        // Stored so that onActivityResult and recordVoice know which field the result belongs to.
        pendingField = field.getFieldId();
        String type = field.getFieldType().toLowerCase(Locale.US);
        Calendar now = Calendar.getInstance();
        if (type.equals("date")) {
            // The picker's month is zero-based, so m + 1 is written; day 5 with month index 2
            // gives "05-03-" followed by the four-digit year.
            new DatePickerDialog(this, (view, y, m, d) -> setValue(button, String.format(Locale.US, "%02d-%02d-%04d", d, m + 1, y)),
                    now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
        } else if (type.equals("time")) {
            new TimePickerDialog(this, (view, h, m) -> setValue(button, String.format(Locale.US, "%02d:%02d", h, m)),
                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
        } else if (type.equals("voice")) {
            recordVoice(button);
        } else {
            boolean photo = type.equals("photo");
            // The file name is nid_fieldId_unixTime with .jpg or .mp4, under the app's external
            // image directory.
            File file = new File(getExternalFilesDir(GarvezoUtil.IMAGE_DIRECTORY_NAME),
                    nid + "_" + pendingField + "_" + GarvezoUtil.getUnixTime() + (photo ? ".jpg" : ".mp4"));
            file.getParentFile().mkdirs();
            pendingPath = file.getPath();
            Intent capture = new Intent(photo ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
            // The camera app writes to this content URI from the app's FileProvider, and the grant
            // flag allows it to write there.
            capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", file));
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(capture, PHOTO);
        }
    }

    /** The first tap records to Voice/<nid>/<name>.mp3, the second stops; the value is the name. */
    private void recordVoice(Button button) {
        try {
            if (recorder == null) {
                // pendingPath here is only the base name without a directory or extension, and
                // that name becomes the field's value.
                pendingPath = "voice_" + nid + "_" + pendingField + "_" + GarvezoUtil.getUnixTime();
                // The file goes to Voice/<nid>/<name>.mp3 under the app's external files.
                File file = new File(getExternalFilesDir(GarvezoUtil.VOICE_DIRECTORY_NAME), nid + File.separator + pendingPath + ".mp3");
                file.getParentFile().mkdirs();
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(file.getPath());
                recorder.prepare();
                recorder.start();
                button.setText("Stop");
                // Kept so that the stopping tap writes the value to the button that started the
                // recording.
                recordingButton = button;
            } else {
                recorder.stop();
                recorder.release();
                recorder = null;
                // The value becomes the name only, because setValue shows File(name).getName(),
                // which equals the name.
                setValue(recordingButton, pendingPath);
            }
        } catch (Exception e) {
            // Any failure during setup or stop releases the recorder, so the next tap starts a new
            // recording.
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
            GarvezoUtil.showToast(this, "Could not record");
        }
    }

    private void setValue(Button button, String value) {
        // The tag carries the full value (for a photo or video, the whole path) and the text shows
        // only its last path segment.
        button.setTag(value);
        button.setText(new File(value).getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the button's earlier value unchanged.
        if (requestCode == PHOTO && resultCode == RESULT_OK) {
            setValue((Button) inputs.get(pendingField), pendingPath);
        }
    }

    /** The answers of a field: option keys for a select, else its text or picked value. */
    List<String> values(int fieldId) {
        List<String> values = new ArrayList<>();
        View input = inputs.get(fieldId);
        if (input instanceof EditText) {
            // Text is trimmed, so input made only of spaces counts as no answer.
            String text = ((EditText) input).getText().toString().trim();
            if (!text.isEmpty()) values.add(text);
        } else if (input instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) input;
            for (int k = 0; k < group.getChildCount(); k++) {
                // Each child is cast to CompoundButton, which holds because addField adds only
                // radio buttons or checkboxes to the group.
                if (((CompoundButton) group.getChildAt(k)).isChecked()) values.add((String) group.getChildAt(k).getTag());
            }
        } else if (input.getTag() != null) {
            values.add((String) input.getTag());
        }
        return values;
    }

    /**
     * A field counts as shown only when its row is VISIBLE; both GONE and INVISIBLE leave it out
     * of checks and saved answers.
     */
    boolean shown(int fieldId) {
        return rows.get(fieldId).getVisibility() == View.VISIBLE;
    }

    /** fieldId → value, or an array of values, for the shown fields that have answers. */
    private JSONObject answers() throws JSONException {
        JSONObject answers = new JSONObject();
        for (Integer id : fields.keySet()) {
            List<String> values = values(id);
            if (shown(id) && !values.isEmpty()) {
                // A single value is stored as a string and several as a JSONArray; for example
                // field 7 with checked keys a and b gives "7":["a","b"].
                answers.put(String.valueOf(id), values.size() == 1 ? values.get(0) : new JSONArray(values));
            }
        }
        return answers;
    }

    private void submit() {
        for (WebformBean field : fields.values()) {
            // Only shown fields are checked, so a mandatory field hidden by branching does not
            // block submitting; the first empty one stops the method with a toast.
            if (field.getIsMandatory() == 1 && shown(field.getFieldId()) && values(field.getFieldId()).isEmpty()) {
                GarvezoUtil.showToast(this, "Please fill in " + field.getFieldName());
                return;
            }
        }
        if (!checkExtraFields()) {
            return;
        }
        if ("1".equals(gps)) {
            // A location is read only when the form asks for GPS; with gps_mandatory set and no
            // fix, latitude stays empty and the submission is refused.
            readLocation();
        }
        if ("1".equals(getIntent().getStringExtra("gps_mandatory")) && latitude.isEmpty()) {
            GarvezoUtil.showToast(this, "Your location is needed: please turn on GPS");
            return;
        }
        try {
            HashMap<String, Float> optionPoints = garvezoDatabaseHandler.getFieldOptionPoints(nid);
            List<WebformReportDataBean> data = new ArrayList<>();
            JSONArray pointsData = new JSONArray();
            float total = 0;
            for (WebformBean field : fields.values()) {
                int id = field.getFieldId();
                if (!shown(id)) continue;
                for (String value : values(id)) {
                    // Points are looked up by fieldId_optionKey; field 12 with option "3" checked
                    // uses "12_3", and a text answer usually finds nothing.
                    Float points = optionPoints.get(id + "_" + value);
                    WebformReportDataBean row = new WebformReportDataBean();
                    row.setFieldId(id);
                    row.setFieldType(field.getFieldType());
                    // For a select, the saved value is the option's label; for anything else it is
                    // the raw answer.
                    row.setFieldValue(options.get(id) != null && options.get(id).get(value) != null ? options.get(id).get(value) : value);
                    row.setPoints(points == null ? "0" : points(points));
                    data.add(row);
                    if (points != null) {
                        // For example, option points of 2 and 1.5 give a total of 3.5, which
                        // points() writes as "3.5".
                        total += points;
                        pointsData.put(new JSONObject().put("cid", id).put("option_id", value).put("points", points));
                    }
                }
            }
            // The guid gives the submission its own id; due_date is the window's due date or the
            // time the form was opened.
            JSONObject json = new JSONObject().put("guid", GarvezoUtil.getGUID()).put("due_date", dueDate)
                    .put("cust_guid", custGuid).put("data", answers());
            if (pointsData.length() > 0) {
                json.put("points_data", pointsData);
            }
            putExtraFields(json);

            WebformReportBean submission = new WebformReportBean();
            submission.setNid(Integer.parseInt(nid));
            submission.setRid(Integer.parseInt(rid));
            submission.setRdid(rdid);
            submission.setType(report.getType());
            submission.setCustGuid(custGuid);
            // The stored JSON is wrapped one level deeper as {"data": {...}}, and the answers
            // object sits inside it under "data" again.
            submission.setFullJson(new JSONObject().put("data", json).toString());
            submission.setLatitude(latitude);
            submission.setLongitude(longitude);
            submission.setSubmittedTime(GarvezoUtil.getUnixTime());
            submission.setDueDateTime(dueDate);
            submission.setPoints(points(total));
            // The report row is inserted first because its returned id is the sid that each data
            // row is linked to.
            long sid = garvezoDatabaseHandler.insertWebformReport(submission);
            for (WebformReportDataBean row : data) {
                row.setSid((int) sid);
            }
            garvezoDatabaseHandler.insertWebformReportData(data);
            // The draft is deleted only after the submission is stored, so a failure before this
            // point keeps the draft.
            if (draftId != -1) {
                garvezoDatabaseHandler.deleteFormDraft(draftId);
            }
            if (GarvezoUtil.isOnline(this)) {
                // When online, the push service is started right away; when offline, the stored
                // report simply waits.
                startService(new Intent(this, ConnectionPushDataToSever.class));
                GarvezoUtil.showToast(this, "Submitted");
            } else {
                GarvezoUtil.showToast(this, "Saved in the Outbox: it is sent when you are online");
            }
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveDraft() {
        try {
            // A draft stores the shown answers plus the subclass extras but no location, points or
            // guid.
            JSONObject json = new JSONObject().put("data", answers());
            putExtraFields(json);
            // saveFormDraft receives -1 for a new draft and returns the row id, so the field holds
            // that id afterwards.
            draftId = garvezoDatabaseHandler.saveFormDraft(draftId, nid, custGuid, json.toString());
            GarvezoUtil.showToast(this, "Saved in Drafts");
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void restoreDraft(JSONObject draft) throws JSONException {
        JSONObject answers = draft.getJSONObject("data");
        for (Integer id : fields.keySet()) {
            // opt returns null for a field the draft does not contain, and that input keeps its
            // default.
            Object answer = answers.opt(String.valueOf(id));
            if (answer == null) continue;
            List<String> values = new ArrayList<>();
            if (answer instanceof JSONArray) {
                // A multiple answer is a JSONArray, and each element is read as a string so it can
                // match the button tags.
                for (int k = 0; k < ((JSONArray) answer).length(); k++) values.add(((JSONArray) answer).getString(k));
            } else {
                values.add(answer.toString());
            }
            View input = inputs.get(id);
            if (input instanceof EditText) {
                ((EditText) input).setText(values.get(0));
            } else if (input instanceof ViewGroup) {
                for (int k = 0; k < ((ViewGroup) input).getChildCount(); k++) {
                    CompoundButton button = (CompoundButton) ((ViewGroup) input).getChildAt(k);
                    // Every button is set, so defaults not present in the draft are cleared.
                    button.setChecked(values.contains((String) button.getTag()));
                }
            } else {
                // For a Button input, the first value becomes the tag, as if it had just been
                // picked.
                setValue((Button) input, values.get(0));
            }
        }
    }

    private void readLocation() {
        try {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Uses only last known fixes, the GPS one first and then the network one, without
            // waiting for a new update.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    static String points(float points) {
        // Whole numbers lose the ".0": 3.0 gives "3" and 2.5 gives "2.5".
        return points % 1 == 0 ? String.valueOf((int) points) : String.valueOf(points);
    }

    /** Called after the web form's fields are added; the sales-capture form adds its code lines. */
    void addExtraFields() {
    }

    /** The sales-capture form checks its code lines here. */
    boolean checkExtraFields() {
        return true;
    }

    /** The sales-capture form adds its code_data here. */
    void putExtraFields(JSONObject json) throws JSONException {
    }

    /** Called when a choice changes; the branching forms show and hide fields here. */
    void onFieldChanged() {
    }

    /** "Responses" shows this form's submissions. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only menu item added here; onOptionsItemSelected treats any item other than home as
        // this one.
        menu.add("Responses");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            findViewById(R.id.form_responses).setVisibility(View.VISIBLE);
            // replace puts the fragment in the panel, so choosing Responses again swaps in a new
            // fragment instead of adding another.
            getSupportFragmentManager().beginTransaction().replace(R.id.form_responses, new FormRespondsAllReportFragment(
                    Integer.parseInt(nid), Integer.parseInt(rid), title, custGuid, report.getType())).commit();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        View responses = findViewById(R.id.form_responses);
        // While the panel is open, Back closes it and removes its fragment, which also keeps
        // onCreate from reopening it after recreation.
        if (responses.getVisibility() == View.VISIBLE) {
            responses.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.form_responses)).commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (recorder != null) {
            // A recording still running when the screen closes is released without a stop, so no
            // value is written for it.
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
