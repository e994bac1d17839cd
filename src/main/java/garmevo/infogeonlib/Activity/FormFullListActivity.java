/*
 * Shows every on-demand form from the local database in a RecyclerView through FormsAdapter, so
 * each row can be opened or pinned. An empty-state view appears when there are none.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.R;

import java.util.List;

/** Every on-demand form ("+N More" on the Home tab's forms card). */
public class FormFullListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_recycler);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Forms");
        // The list is loaded once in onCreate, so forms changed elsewhere appear only after the
        // screen is recreated.
        List<ReportListBean> forms = new GarvezoDatabaseHandler(this).getReportList("0", "", "", "");
        RecyclerView list = findViewById(R.id.form_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new FormsAdapter(forms, this));
        findViewById(android.R.id.empty).setVisibility(forms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
