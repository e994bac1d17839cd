/*
 * Shows three lead counts (total, new, and those with actions due today) and opens a detail screen
 * when one of the three rows is tapped. onCreateView inflates the layout and works out today's
 * window in Unix seconds. It then wires the click listeners, reads the three counts from
 * GarvezoDatabaseHandler on a worker thread, and posts them to a main-looper Handler that sets the
 * text views. The same window feeds both the today count and the extras sent to
 * LeadsActionForTheDayActivity, so the number shown and the list opened cover the same seconds.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LeadsFragment extends Fragment {

    TextView action_today_count, total_lead_count, new_lead_count;
    LinearLayout newLeadLL, actionTodayLL, totalLeadsLL;
    /**
     * Written by the worker thread in onCreateView and read by the runnable it posts to refresh,
     * so they hold the result of the most recent query.
     */
    int totalleadCount, newLeadCount, actionTodayCount;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    String content = "",  form="";
    private SharedPreferences sharedPreferences;
    /**
     * Bound to the main looper so that runnables posted from the worker thread run where views may
     * be changed.
     */
    Handler refresh = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.leads_fragment,
                container, false);

        // Formats the current time as a day-only string, so parsing it back drops the time of day
        // and leaves local midnight in the default time zone.
        String todayDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        final Long startTime = strDateToUnixTimestamp(todayDate);
        // Last second before the next midnight: a start of 1700000000 gives an end of 1700086399.
        final Long endTime = startTime + 86400L - 1L;

        totalLeadsLL = view.findViewById(R.id.totalLeadsLL);
        newLeadLL = view.findViewById(R.id.newLeadLL);
        actionTodayLL = view.findViewById(R.id.actionTodayLL);

        total_lead_count = view.findViewById(R.id.total_lead_count);
        new_lead_count = view.findViewById(R.id.new_lead_count);
        action_today_count = view.findViewById(R.id.action_today_count);

        garvezoDatabaseHandler = new GarvezoDatabaseHandler(getActivity());

        sharedPreferences = getActivity().getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        // Read from the same "garvezo" preferences file that LoginActivity writes its session
        // values to.
        content = sharedPreferences.getString("content", "");
        form =sharedPreferences.getString("reporting", "");

        totalLeadsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MoreLeadsActivity.class);
                intent.putExtra("filter","totalleads");
                startActivity(intent);
            }
        });
         newLeadLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MoreLeadsActivity.class);
                intent.putExtra("filter","newleads");
                startActivity(intent);
            }
        });
        actionTodayLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LeadsActionForTheDayActivity.class);
                // Sends the same bounds used for actionTodayCount, so the opened list matches the
                // number shown on the row.
                intent.putExtra("startTime",startTime);
                intent.putExtra("endTime",endTime);
                startActivity(intent);
            }
        });


        // The database reads run off the main thread, and the results come back through refresh
        // because the text views may only be set on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //background code here
                totalleadCount = garvezoDatabaseHandler.getAllLeadsCount();
                newLeadCount = garvezoDatabaseHandler.getNewLeadsCount();
                actionTodayCount = garvezoDatabaseHandler.getCountActionsForTheDay(startTime, endTime);

                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        //UI code goes here
                        total_lead_count.setText(String.valueOf(totalleadCount));
                        new_lead_count.setText( String.valueOf(newLeadCount));
                        action_today_count.setText(String.valueOf(actionTodayCount));
                    }
                });

            }
        });
        thread.start();

        return view;
    }

    /**
     * Parses a day string and returns its local-midnight instant in whole seconds, dividing the
     * millisecond value by 1000. Under the "yy" pattern SimpleDateFormat takes a year of more than
     * two digits literally, so the four-digit year produced in onCreateView is kept as written.
     */
    private static long strDateToUnixTimestamp(String startTimeStr) {
        DateFormat sdf = new SimpleDateFormat("dd/MM/yy");
        Date date = null;

        try {
            date = sdf.parse(startTimeStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (date.getTime())/1000;
    }
}
