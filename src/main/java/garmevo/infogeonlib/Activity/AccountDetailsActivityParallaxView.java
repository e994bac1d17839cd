package garmevo.infogeonlib.Activity;

import android.os.Bundle;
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
 * values, from the database.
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
        LinkedHashMap<String, String> values = garvezoDatabaseHandler.getAccountProfileFieldValues(guid);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String field : values.keySet()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("field", field);
            row.put("value", values.get(field));
            rows.add(row);
        }
        ListView listView = findViewById(R.id.account_fields_listView);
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
