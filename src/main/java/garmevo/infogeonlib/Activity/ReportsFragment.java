/*
 * Shows counts of forms, accounts and outbox items read through GarvezoDatabaseHandler, and opens
 * the matching screen when a panel is tapped. The counts are read in onResume, so they refresh
 * each time the fragment returns to the foreground; the content preference is read only once, when
 * the view is created.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.R;

public class ReportsFragment extends Fragment {

    LinearLayout accountsLL, outboxLL, formsLL;
    TextView form_count, account_count, outbox_count;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    int formCount, accountCount, outboxCount;
    private SharedPreferences sharedPreferences;
    String content = "";
    Handler refresh = new Handler(Looper.getMainLooper());

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reports_fragment, container, false);
        accountsLL = (LinearLayout) view.findViewById(R.id.accountsLL);
        outboxLL = (LinearLayout) view.findViewById(R.id.outboxLL);
        formsLL = (LinearLayout) view.findViewById(R.id.formsLL);

        form_count = (TextView) view.findViewById(R.id.form_count);
        account_count = (TextView) view.findViewById(R.id.account_count);
        outbox_count = (TextView) view.findViewById(R.id.outbox_count);

        garvezoDatabaseHandler = new GarvezoDatabaseHandler(getActivity());

        sharedPreferences = getActivity().getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        // The preference is read once per view creation, so a later change to it takes effect only
        // after the view is rebuilt.
        content = sharedPreferences.getString("content", "");

        formsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomePageActivity.class);
                // content chooses the bottom tab that HomePageActivity opens on: "0" sends
                // bottom_pos 1 and "1" sends 2, while an empty or any other value sends no
                // bottom_pos extra.
                if (content.equals("0")) {
                    intent.putExtra("bottom_pos", 1);
                } else if (content.equals("1")) {
                    intent.putExtra("bottom_pos", 2);
                } else if (content.equals("")) {

                }
                startActivity(intent);
            }
        });

        accountsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountsNewActivity.class);
                startActivity(intent);
            }
        });

        outboxLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OutBoxListActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counts are queried again on every resume, so coming back from the forms, accounts or
        // outbox screens shows current numbers; onCreateView has already set up the handler and
        // the views used here.
        formCount = garvezoDatabaseHandler.getReportListCount("0", "", "","");
        accountCount = garvezoDatabaseHandler.getAllAccountsDataCount();
        outboxCount = garvezoDatabaseHandler.getOutboxDataCount();

        form_count.setText(String.valueOf(formCount));
        account_count.setText(String.valueOf(accountCount));
        outbox_count.setText(String.valueOf(outboxCount));
    }
}
