/*
 * Two tiles open the module list, with the completed extra set to false or true. Their counts are
 * recomputed on each resume on a worker thread and written to the TextViews through a main-looper
 * Handler. A channel counts only if the channel-modules count map has an entry for it, and both
 * numbers are limited to those channels.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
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
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Content card of the Home tab's pager: the number of modules and of completed modules, each a
 * tile that opens ModuleAllListActivity (all modules, or the completed ones).
 */
public class ContentFragment extends Fragment {

    LinearLayout modulesLL, completedLL;
    TextView module_count, completed_count;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    /**
     * Written by the worker thread and read in the posted runnable that sets the texts.
     */
    int moduleCount, completedCount;
    /**
     * Bound to the main looper, so the runnables posted to it may touch views.
     */
    Handler refresh = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_fragment, container, false);
        modulesLL = (LinearLayout) view.findViewById(R.id.modulesLL);
        completedLL = (LinearLayout) view.findViewById(R.id.completedLL);
        module_count = (TextView) view.findViewById(R.id.module_count);
        completed_count = (TextView) view.findViewById(R.id.completed_count);

        garvezoDatabaseHandler = new GarvezoDatabaseHandler(getActivity());

        modulesLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModuleAllListActivity.class);
                intent.putExtra("completed", false);
                startActivity(intent);
            }
        });
        completedLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModuleAllListActivity.class);
                intent.putExtra("completed", true);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Counts the modules the two lists show: those of channels that hold modules. Reloaded on every
     * resume, so they are current after returning from a module.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The database reads run off the main thread, so resuming does not wait on them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<String, String> channelModules = garvezoDatabaseHandler.getChannelsModulesCount();
                ArrayList<String> channelIds = new ArrayList<>();
                for (ContentListDataBean channel : garvezoDatabaseHandler.getAllChannelList("", "")) {
                    // Only channels present in the count map are kept, and their ids bound both
                    // counts below.
                    if (channelModules.get(channel.getChid()) != null) {
                        channelIds.add(channel.getChid());
                    }
                }
                // The module count is the size of the active-module list for the kept channel ids.
                moduleCount = garvezoDatabaseHandler.getAllActvieModulesList("", channelIds).size();
                // Reset on each run, because the field still holds the previous resume's total.
                completedCount = 0;
                // Counts completed modules one by one, keeping those whose channel was kept.
                // Example: 5 completed modules with 2 of them in dropped channels give 3.
                for (ModulesDataBean module : garvezoDatabaseHandler.getAllCompletedModulesListByChid("")) {
                    if (channelIds.contains(module.getChid())) {
                        completedCount++;
                    }
                }
                // Views may only be changed on the main thread, so the texts are set in a runnable
                // posted to it.
                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        module_count.setText(String.valueOf(moduleCount));
                        completed_count.setText(String.valueOf(completedCount));
                    }
                });
            }
        }).start();
    }
}
