/*
 * Loads one lead bean by its guid and fills the three fields from it. On save it writes the edited
 * bean back with upload status "0" and a fresh update time. saveLead then builds a JSON object
 * from the bean and puts it in place of any queued pending row for the same guid. The screen
 * closes whether or not that step succeeds.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.Constant.ResponseParameter;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Edits the lead given by the "lead_guid" extra: name, e-mail and mobile. Saving stores the lead
 * and queues its JSON (the lead pull's keys) in lead_pending, one row per lead, for
 * ConnectionPushDataToSever to upload.
 */
public class AddNewLead extends AppCompatActivity {

    EditText leadNameEt, leadEmailEt, leadMobileEt;
    /**
     * The bean loaded in onCreate. saveLead edits this same object, so the values the screen does
     * not show (product, program, deal stage, cid, mid) keep their loaded values.
     */
    LeadsBean leadsBean;
    GarvezoDatabaseHandler garvezoDatabaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_lead);
        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Edit lead");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        leadsBean = garvezoDatabaseHandler.getLeadBasedOnId(getIntent().getStringExtra("lead_guid"));
        leadNameEt = findViewById(R.id.leadNameEt);
        leadEmailEt = findViewById(R.id.leadEmailEt);
        leadMobileEt = findViewById(R.id.leadMobileEt);
        leadNameEt.setText(leadsBean.getLeadName());
        leadEmailEt.setText(leadsBean.getLeadEmail());
        leadMobileEt.setText(leadsBean.getLeadMobile());

        findViewById(R.id.saveLead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; e-mail and mobile may be left empty.
                if (leadNameEt.getText().toString().trim().isEmpty()) {
                    GarvezoUtil.showToast(AddNewLead.this, "Please enter the lead name.");
                } else {
                    saveLead();
                }
            }
        });
    }

    private void saveLead() {
        // Values are trimmed before they are stored and before they go into the JSON.
        leadsBean.setLeadName(leadNameEt.getText().toString().trim());
        leadsBean.setLeadEmail(leadEmailEt.getText().toString().trim());
        leadsBean.setLeadMobile(leadMobileEt.getText().toString().trim());
        leadsBean.setLead_updated(GarvezoUtil.getUnixTime());
        // "0" marks the lead row as not yet uploaded, as it does on the pending row below.
        leadsBean.setUpload_status("0");
        ArrayList<LeadsBean> leads = new ArrayList<>();
        leads.add(leadsBean);
        // The lead is written through insertLeadsData with a one-element list, so the database row
        // changes before the queue step runs, even if that step later fails.
        garvezoDatabaseHandler.insertLeadsData(leads);
        try {
            JSONObject json = new JSONObject();
            // Keys come from ResponseParameter, one per bean value, including the update time set
            // above.
            json.put(ResponseParameter.LEAD_GUID, leadsBean.getLead_guid());
            json.put(ResponseParameter.LEAD_CID, leadsBean.getCid());
            json.put(ResponseParameter.LEAD_MID, leadsBean.getMid());
            json.put(ResponseParameter.LEAD_NAME, leadsBean.getLeadName());
            json.put(ResponseParameter.LEAD_EMAIL_ID, leadsBean.getLeadEmail());
            json.put(ResponseParameter.LEAD_MOBILE, leadsBean.getLeadMobile());
            json.put(ResponseParameter.LEAD_PRODUCT, leadsBean.getLeadProduct());
            json.put(ResponseParameter.LEAD_PROGRAM, leadsBean.getLeadProgram());
            json.put(ResponseParameter.LEAD_SATGE, leadsBean.getLeadDealStage());
            json.put(ResponseParameter.LEAD_UPDATED, leadsBean.getLead_updated());
            AccountPendingBean leadPendingBean = new AccountPendingBean();
            leadPendingBean.setAcc_name(leadsBean.getLeadName());
            leadPendingBean.setJson(json.toString());
            leadPendingBean.setTime(GarvezoUtil.getUnixTime());
            leadPendingBean.setUpload_status("0");
            leadPendingBean.setGuid(leadsBean.getLead_guid());
            // An earlier edit not yet uploaded is replaced by this one.
            garvezoDatabaseHandler.deletePendingAccountDataByGuid(leadsBean.getLead_guid());
            garvezoDatabaseHandler.insertPendingLeadData(leadPendingBean);
        } catch (Exception e) {
            // A failure here is only printed. The lead row written above stays, while the queue
            // may be left with no row for this guid.
            e.printStackTrace();
        }
        // Runs after both the try and the catch, so the screen closes even when queuing failed.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled; only home acts, by going back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
