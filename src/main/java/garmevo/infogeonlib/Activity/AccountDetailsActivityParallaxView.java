/*
 * Builds an account screen from the database. The toolbar title is the name that the guid maps to.
 * The pin icon toggles a type "2" pin row for the account's id. A two-line list shows each profile
 * field with its value. The account id is found by scanning the id-to-guid map for the guid the
 * intent carries, and the pin state is read from the database again on each tap rather than kept
 * in a field.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.R;

/**
 * One account, by the "guid" extra: its name as the title and its profile fields with their
 * values, from the database; the pin icon pins or unpins it for the Home tab.
 */
public class AccountDetailsActivityParallaxView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);
        String guid = getIntent().getStringExtra("guid");
        GarvezoDatabaseHandler garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle(garvezoDatabaseHandler.getAllAccountsGuidsNames().get(guid));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Account pins (type "2") are keyed by the account id, as the Home tab reads them.
        String accountId = "";
        // Scans every id-to-guid entry. If several ids map to the guid, the last one wins; if none
        // does, the id stays empty.
        for (Map.Entry<String, String> account : garvezoDatabaseHandler.getAllAccountsIDsGuids().entrySet()) {
            if (account.getValue().equals(guid)) accountId = account.getKey();
        }
        final String pinId = accountId;
        final ImageView pin_icon = findViewById(R.id.pin_button);
        pin_icon.setImageResource(garvezoDatabaseHandler.getContentPinInfo("2").get(pinId) != null ? R.drawable.ic_pin_blue_icon : R.drawable.ic_unpin_grey_icon);
        // Each tap re-reads the pin table instead of trusting the icon, then deletes or inserts
        // the pin and swaps the icon to match.
        pin_icon.setOnClickListener(v -> {
            if (garvezoDatabaseHandler.getContentPinInfo("2").get(pinId) != null) {
                garvezoDatabaseHandler.deleteMyPinsData(pinId, "2");
                pin_icon.setImageResource(R.drawable.ic_unpin_grey_icon);
            } else {
                garvezoDatabaseHandler.insertMyPinsData(pinId, "2");
                pin_icon.setImageResource(R.drawable.ic_pin_blue_icon);
            }
        });
        // The map keeps the field order the database returns. Each field becomes a row map whose
        // "field" and "value" keys feed text1 and text2 of the two-line layout.
        LinkedHashMap<String, String> values = garvezoDatabaseHandler.getAccountProfileFieldValues(guid);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String field : values.keySet()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("field", field);
            row.put("value", values.get(field));
            rows.add(row);
        }
        ListView listView = findViewById(R.id.account_fields_listView);
        // With no profile fields, the empty view shows instead of the list.
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"field", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
