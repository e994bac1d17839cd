/*
 * Fills a two-line list from an FAQ list fetched in an AsyncTask with the stored cookie and token.
 * The adapter wraps faqList itself, so adding the parsed beans and notifying redraws the rows. A
 * tap passes the chosen bean's question, answer and doc to the detail screen. A failed fetch shows
 * a toast and leaves the list empty.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.POJO.FAQBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The FAQ list, pulled whole from the server each time the screen opens; a tap opens the answer
 * (ConverseDetailActivity) with its question, answer HTML and attachments.
 */
public class ConverseActivity extends AppCompatActivity {

    ListView faqListView;
    List<FAQBean> faqList = new ArrayList<>();
    ArrayAdapter<FAQBean> adapter;
    /**
     * Static, so they are shared by every instance and set again by each onCreate from the stored
     * cookie and token.
     */
    private static String cookie, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converse);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("FAQs");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        HashMap<String, String> cookieToken = GarvezoUtil.getCookieToken(this);
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");
        faqListView = (ListView) findViewById(R.id.faqListView);
        adapter = new ArrayAdapter<FAQBean>(this, android.R.layout.simple_list_item_2, android.R.id.text1, faqList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 from the bean's toString; the lines below replace it
                // with the question and put the title in text2.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(faqList.get(position).getQuestion());
                ((TextView) view.findViewById(android.R.id.text2)).setText(faqList.get(position).getTitle());
                return view;
            }
        };
        faqListView.setAdapter(adapter);
        faqListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets only text extras taken from the bean, not the bean
                // itself.
                FAQBean faq = faqList.get(position);
                Intent intent = new Intent(ConverseActivity.this, ConverseDetailActivity.class);
                intent.putExtra("question", faq.getQuestion());
                intent.putExtra("answer", faq.getAnswer());
                intent.putExtra("doc", faq.getDoc());
                startActivity(intent);
            }
        });
        getFAQList();
    }

    private void getFAQList() {
        new AsyncTask<Void, Void, List<FAQBean>>() {
            @Override
            protected List<FAQBean> doInBackground(Void... params) {
                // Runs on a background thread. The result code is read afterwards from
                // WebServiceUtil's static responseMessageCode.
                String response = WebServiceUtil.callWebServiceFAQList(cookie, token, "0");
                // Any code other than "200" returns null, which onPostExecute treats as a failure.
                if (WebServiceUtil.responseMessageCode.equals("200")) {
                    return JSONUtil.parseJSONFAQList(response);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<FAQBean> result) {
                if (result == null) {
                    GarvezoUtil.showCustomToast(ConverseActivity.this, "Unable to load FAQs. Please try again later.", "Load Issue");
                } else {
                    // Appended to the list the adapter already holds, then notified so the rows
                    // redraw.
                    faqList.addAll(result);
                    adapter.notifyDataSetChanged();
                }
                // The empty view is attached only once the fetch ends, so it does not show while
                // loading. After a failure it shows along with the toast.
                faqListView.setEmptyView(findViewById(android.R.id.empty));
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
