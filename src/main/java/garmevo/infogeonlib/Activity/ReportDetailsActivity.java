/*
 * Shows the answers stored for one submission as two-line rows of field name and answer. The title
 * comes from the name extra or, failing that, from the first report listed for nid. The submission
 * is found by scanning every submitted report for a matching sid. Field names come from nid's
 * webform fields, and consecutive answers for the same field are joined into one row. A tap opens
 * ReportFieldsSubmissionActivity with that field's id and the submission's customer and submitted
 * time.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One submitted report (extras sid, nid, type, name): each answered field with its answer. A tap
 * on a field opens that field's answers over time in ReportFieldsSubmissionActivity.
 */
public class ReportDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final GarvezoDatabaseHandler garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        final String sid = getIntent().getStringExtra("sid");
        final String nid = getIntent().getStringExtra("nid");
        String name = getIntent().getStringExtra("name");
        // When no name extra is given, getReportListFromNid must return at least one entry.
        setTitle(name != null ? name : garvezoDatabaseHandler.getReportListFromNid(nid).get(0).getTitle());

        WebformReportBean submission = null;
        // Every submitted report is scanned; if several match sid the last one wins, and no match
        // leaves submission null.
        for (WebformReportBean report : garvezoDatabaseHandler.getSubmittedReportList("", "", "", "")) {
            if (String.valueOf(report.getSid()).equals(sid)) submission = report;
        }
        // Maps each field id to its display name, used to label the answer rows.
        HashMap<Integer, String> names = new HashMap<>();
        for (WebformBean field : garvezoDatabaseHandler.getWebformFields(nid)) {
            names.put(field.getFieldId(), field.getFieldName());
        }
        // the rows of a field with several answers are adjacent; they show as one line
        final List<HashMap<String, String>> rows = new ArrayList<>();
        for (WebformReportDataBean answer : garvezoDatabaseHandler.getSubmittedReportDetails(sid, "")) {
            String fieldId = String.valueOf(answer.getFieldId());
            // For answers in the order field 5 "a", field 5 "b", field 7 "c" this yields the rows
            // "a, b" and "c"; a field that reappears after another field starts a new row.
            HashMap<String, String> last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
            if (last != null && last.get("id").equals(fieldId)) {
                last.put("value", last.get("value") + ", " + answer.getFieldValue());
            } else {
                HashMap<String, String> row = new HashMap<>();
                row.put("id", fieldId);
                // A field missing from the webform fields gets a null name.
                row.put("name", names.get(answer.getFieldId()));
                row.put("value", answer.getFieldValue());
                rows.add(row);
            }
        }
        // A final copy so the click lambda can capture it.
        final WebformReportBean report = submission;
        ListView list = findViewById(R.id.form_list);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The sid extra passed on carries the tapped row's field id, not the submission id; report
        // supplies the customer id and the from date.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, ReportFieldsSubmissionActivity.class)
                .putExtra("sid", rows.get(position).get("id"))
                .putExtra("nid", nid)
                .putExtra("name", rows.get(position).get("name"))
                .putExtra("customer_id", report.getCustGuid())
                .putExtra("from_date", report.getSubmittedTime())));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
