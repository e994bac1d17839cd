/*
 * Short-lived activity opened by a tapped notification: it reads the type, nid and bottom_pos
 * extras, decides which screen to open, starts it and finishes itself. Messages with an nid go to
 * the matching module details or report form when the local database has the record. Otherwise
 * they go to LauncherActivity on a tab picked from the stored "values" feature string. Messages
 * with only bottom_pos go straight to that tab, and a currentFirebaseId extra also opens
 * InstantAlertsActivity.
 */
package garvezo.garmevo.amazonaddes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.Activity.InstantAlertsActivity;
import garmevo.infogeonlib.Activity.LauncherActivity;
import garmevo.infogeonlib.Activity.ModuleDocumentsDetailsActivity;
import garmevo.infogeonlib.Activity.OnDemandFromActivity;
import garmevo.infogeonlib.Activity.OnDemandFromBranchActivity;
import garmevo.infogeonlib.Activity.SalesCaptureBranchFormActivity;
import garmevo.infogeonlib.Activity.SalesCaptureFormActivity;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivityLauncher extends AppCompatActivity {
    Intent receiverIntent, sendIntent;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    String feature_value_string = "";
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        // Feature string from the "values" preference. An empty or unlisted value matches no case
        // below, so the requested bottom_pos is kept.
        feature_value_string = sharedPreferences.getString("values", "");
        receiverIntent = getIntent();
        // Defaults to tab 0 when the extra is absent.
        int index = receiverIntent.getIntExtra("bottom_pos", 0);
        String feature_type = receiverIntent.getStringExtra("type");
        // Among the intents MyNotificationManager builds, only On Demand, Module and Document
        // carry nid. feature_type must be non-null here because equals is called on it.
        if (receiverIntent.hasExtra("nid")) {
            String nid = receiverIntent.getStringExtra("nid");
            if (feature_type.equals("Lead")) {
                int feature_index = -1;
                // The mapping has two steps: the feature string picks feature_index, then
                // feature_index picks the tab. Trace: "011" gives 2 and tab 2, and "001" gives 0
                // and tab 1. "010" gives 1, which has no case, so bottom_pos stays.
                switch (feature_value_string) {
                    case "000": {
                        feature_index = 7;
                        break;
                    }
                    case "001": {
                        feature_index = 0;
                        break;
                    }
                    case "010": {
                        feature_index = 1;
                        break;
                    }
                    case "011": {
                        feature_index = 2;
                        break;
                    }
                    case "100": {
                        feature_index = 3;
                        break;
                    }
                    case "101": {
                        feature_index = 4;
                        break;
                    }
                    case "110": {
                        feature_index = 5;
                        break;
                    }
                    case "111": {
                        feature_index = 6;
                        break;
                    }
                }
                // Other feature combinations keep the requested bottom position
                switch (feature_index) {
                    case 0: {
                        index = 1;
                        break;
                    }
                    case 2: {
                        index = 2;
                        break;
                    }
                    case 4: {
                        index = 2;
                        break;
                    }
                    case 5: {
                        index = 2;
                        break;
                    }
                    case 6: {
                        index = 3;
                        break;
                    }
                }
                // The Lead tab depends only on the feature string and the incoming bottom_pos; nid
                // is not passed on.
                sendIntent = new Intent(this, LauncherActivity.class);
                sendIntent.putExtra("bottom_pos", index);
                startActivity(sendIntent);
            }
            // A Lead type never matches these branches, so a Lead message opens only
            // LauncherActivity.
            if (feature_type.equals("Module") || feature_type.equals("Document")) {
                // Module and Document both look up nid as a module id. The first match supplies
                // the name, description and creation date, and an empty result falls back to the
                // tab from bottom_pos.
                ArrayList<ModulesDataBean> modulesDataBeans = garvezoDatabaseHandler.getAllModulesListByMid(nid);
                if (modulesDataBeans.size() > 0) {
                    final String super_cont_name = modulesDataBeans.get(0).getModule_name();
                    final String super_cont_desc = modulesDataBeans.get(0).getModule_desc();
                    final String created_date = modulesDataBeans.get(0).getCreated_date();
                    Intent intent = new Intent(this, ModuleDocumentsDetailsActivity.class);
                    intent.putExtra("mid", String.valueOf(nid));
                    intent.putExtra("doc_name", super_cont_name);
                    intent.putExtra("doc_desc", super_cont_desc);
                    intent.putExtra("created_on", created_date);
                    startActivity(intent);
                } else {
                    sendIntent = new Intent(this, LauncherActivity.class);
                    sendIntent.putExtra("bottom_pos", index);
                    startActivity(sendIntent);
                }
            } else if (feature_type.equals("On Demand")) {

                List<ReportListBean> adultTypesCards = garvezoDatabaseHandler.getReportListFromNid(nid);
                if (adultTypesCards.size() > 0) {
                    Intent intent;
                    ReportListBean indexCard = adultTypesCards.get(0);
                    // Form choice: code "0" opens an On Demand form and code "1" a Sales Capture
                    // form, with rules containing "branching" selecting the branch variant. Any
                    // other code also gets SalesCaptureFormActivity.
                    if (indexCard.getCode().equals("0") && indexCard.getRules().contains("branching")) {
                        intent = new Intent(this, OnDemandFromBranchActivity.class);
                    } else if (indexCard.getCode().equals("0")) {
                        intent = new Intent(this, OnDemandFromActivity.class);
                    } else if (indexCard.getCode().equals("1") && indexCard.getRules().contains("branching")) {
                        intent = new Intent(this, SalesCaptureBranchFormActivity.class);
                    } else {
                        intent =
                                new Intent(this, SalesCaptureFormActivity.class);
                    }
                    // Values are copied from the first matching report into extras.
                    intent.putExtra("nid", String.valueOf(indexCard.getNid()));
                    intent.putExtra("rid", String.valueOf(indexCard.getRid()));
                    intent.putExtra("rdid", String.valueOf(indexCard.getRdid()));
                    intent.putExtra("title", String.valueOf(indexCard.getTitle()));
                    intent.putExtra("gps", String.valueOf(indexCard.getGps()));
                    // The due date, cust_guid "0", occurrence_type 1 and an empty account name are
                    // set here rather than taken from the report.
                    intent.putExtra("duedate", GarvezoUtil.getUnixTime());
                    intent.putExtra("cust_guid", "0");
                    // code, volume, revenue, comment, discount and barcode are parsed from text,
                    // so each must hold a number. A non-numeric value throws NumberFormatException
                    // out of onCreate before the form starts.
                    intent.putExtra("code", Integer.parseInt(indexCard.getCode()));
                    intent.putExtra("volume", Float.parseFloat(indexCard.getVolume()));
                    intent.putExtra("revenue", Integer.parseInt(indexCard.getRevenue()));
                    intent.putExtra("comment", Integer.parseInt(indexCard.getComment()));
                    intent.putExtra("discount", Float.parseFloat(indexCard.getDiscount()));
                    intent.putExtra("occurrence_type", 1);
                    intent.putExtra("account_name", "");
                    intent.putExtra("barcode", Integer.parseInt(indexCard.getBarcode()));
                    intent.putExtra("gps_mandatory", indexCard.getGpsMandatory());
                    intent.putExtra("revenue_mandatory", indexCard.getRevenueMandatory());
                    intent.putExtra("discount_mandatory", indexCard.getDiscountMandatory());
                    intent.putExtra("comment_mandatory", indexCard.getCommentMandatory());
                    startActivity(intent);
                } else {
                    sendIntent = new Intent(this, LauncherActivity.class);
                    // Without a stored report, the tab comes from the feature string: "001", "100"
                    // and "101" give 0, "010" and "011" give 1, and "110" and "111" give 2. "000"
                    // or any other value keeps bottom_pos, which On Demand notifications set to 2.
                    switch (feature_value_string) {
                        case "001": {
                            index = 0;
                            break;
                        }
                        case "010": {
                            index = 1;
                            break;
                        }
                        case "011": {
                            index = 1;
                            break;
                        }
                        case "100": {
                            index = 0;
                            break;
                        }
                        case "101": {
                            index = 0;
                            break;
                        }
                        case "110": {
                            index = 2;
                            break;
                        }
                        case "111": {
                            index = 2;
                            break;
                        }
                    }
                    sendIntent.putExtra("bottom_pos", index);
                    startActivity(sendIntent);
                }
            }
        } else if (receiverIntent.hasExtra("bottom_pos")) {
            sendIntent = new Intent(this, LauncherActivity.class);
            sendIntent.putExtra("bottom_pos", index);
            startActivity(sendIntent);
        }
        // Checked independently of the branches above, so InstantAlertsActivity can be started in
        // addition to another screen.
        if (receiverIntent.hasExtra("currentFirebaseId")) {
            startActivity(new Intent(NavigationActivityLauncher.this, InstantAlertsActivity.class));
        }
        // Reached on every path, so this activity does not stay in the back stack after routing.
        // If no extra matched, nothing else is opened.
        finish();
    }

}
