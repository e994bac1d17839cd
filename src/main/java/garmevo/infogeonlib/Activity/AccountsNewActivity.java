/*
 * Shows accounts from a guid-to-name map loaded once in onCreate and filtered by the search box on
 * every text change. showAccounts rebuilds two parallel lists together, the adapter's names and
 * shownGuids. A tapped position therefore maps to the guid passed to the account details screen.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.R;

/**
 * The user's accounts by name. The search field keeps the accounts whose name holds every typed
 * word; a tap opens the account.
 */
public class AccountsNewActivity extends AppCompatActivity {
    LinkedHashMap<String, String> accounts;
    /**
     * Guids of the rows now shown, in the adapter's order. showAccounts keeps this list in step
     * with the adapter.
     */
    ArrayList<String> shownGuids = new ArrayList<>();
    ArrayAdapter<String> adapter;
    EditText inputSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_new);
        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Accounts");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // guid -> account name, sorted by name
        accounts = new GarvezoDatabaseHandler(this).getAllAccountsGuidsNames();
        inputSearch = findViewById(R.id.ed_account_search);
        ListView listView = findViewById(R.id.account_listView);
        listView.setEmptyView(findViewById(R.id.empty_view));
        // Starts empty; showAccounts fills it right after, and again on each search change.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        showAccounts();
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showAccounts();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(AccountsNewActivity.this, AccountDetailsActivityParallaxView.class);
                // The row index is read through shownGuids because, after filtering, it no longer
                // matches the position in the full account map.
                intent.putExtra("guid", shownGuids.get(i));
                startActivity(intent);
            }
        });
    }

    /**
     * Lists the accounts whose name contains every word of the search text (all when it is empty).
     */
    private void showAccounts() {
        // Example: "  North Bay " lowercases and trims to "north bay" and splits to ["north",
        // "bay"], so a name must contain both words. Empty text splits to [""], which every name
        // contains, so all accounts show. A double space yields an empty word, which also matches
        // any name.
        String[] words = inputSearch.getText().toString().toLowerCase().trim().split(" ");
        shownGuids.clear();
        adapter.clear();
        for (String guid : accounts.keySet()) {
            String name = accounts.get(guid);
            boolean match = true;
            for (String word : words) {
                // Matching is a case-insensitive substring test, and one missing word drops the
                // account.
                if (!name.toLowerCase().contains(word)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                shownGuids.add(guid);
                adapter.add(name);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
