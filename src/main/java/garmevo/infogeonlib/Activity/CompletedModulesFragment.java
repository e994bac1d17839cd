/*
 * Loads the modules matching the completed flag, which is true here, into a RecyclerView built in
 * code. modulesList holds everything loaded and filteredList holds the rows on screen. The adapter
 * reads only filteredList, and showHello rebuilds it and notifies the adapter.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The "Completed" page of the module list: each completed module with its channel and completion
 * date. A tap opens the module. showHello keeps the modules whose name or tags hold every word of
 * the search text.
 */
public class CompletedModulesFragment extends Fragment {

    /**
     * Passed to the database query and used to pick each row's date line. It is true in this
     * class, so rows show the completion date.
     */
    boolean completed = true;
    ArrayList<ModulesDataBean> modulesList = new ArrayList<>();
    /**
     * Backing list of the adapter. It is cleared and refilled in place, never reassigned, so the
     * adapter keeps reading the same object.
     */
    ArrayList<ModulesDataBean> filteredList = new ArrayList<>();
    RecyclerView recyclerview;

    public static Fragment newInstance() {
        return new CompletedModulesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerview = new RecyclerView(getActivity());
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview.addItemDecoration(new DividerItemDecoration(5));
        // The full list is reloaded each time the view is created, and the filter starts cleared
        // so every loaded module shows.
        modulesList = new GarvezoDatabaseHandler(getActivity()).getAllCompletedModulesList(completed);
        filteredList.clear();
        filteredList.addAll(modulesList);
        recyclerview.setAdapter(new ModuleListAdapter());
        return recyclerview;
    }

    public void showHello(String filterText) {
        // The text is lowercased, trimmed and split on single spaces. Empty text gives one empty
        // word, which every name contains, so all modules show.
        String[] words = filterText.toLowerCase().trim().split(" ");
        filteredList.clear();
        for (ModulesDataBean module : modulesList) {
            boolean matched = true;
            for (String word : words) {
                // A word counts if it appears in the name or in the tags. Example: "sales q3"
                // keeps a module named "Q3 Review" tagged "sales".
                if (!module.getModule_name().toLowerCase().contains(word) && !module.getModule_tags().toLowerCase().contains(word)) {
                    matched = false;
                    break;
                }
            }
            if (matched) {
                filteredList.add(module);
            }
        }
        // A filter may arrive before the view exists. The filtered list is still rebuilt, but it
        // is replaced by the full list when the view is created.
        if (recyclerview != null) {
            recyclerview.getAdapter().notifyDataSetChanged();
        }
    }

    class ModuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_list_single_layout, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ModulesDataBean module = filteredList.get(position);
            // The date line shows the completion date when completed is true; otherwise it shows
            // the creation date, labelled as assigned.
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.channelName)).setText(module.getModule_name());
            ((TextView) row.findViewById(R.id.channelDesc)).setText(module.getChannelName());
            ((TextView) row.findViewById(R.id.channelModules)).setText(completed
                    ? "Date: " + GarvezoUtil.getDate(module.getCompleted_date())
                    : "Date Assigned: " + GarvezoUtil.getDate(module.getCreated_date()));
            Glide.with(row.getContext()).load(module.getModule_image()).placeholder(R.drawable.channels_default_image)
                    .into((ImageView) row.findViewById(R.id.accountImage));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The module screen gets the module id plus its name, description and creation
                    // date as extras.
                    Intent intent = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
                    intent.putExtra("mid", module.getMid());
                    intent.putExtra("doc_name", module.getModule_name());
                    intent.putExtra("doc_desc", module.getModule_desc());
                    intent.putExtra("created_on", module.getCreated_date());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }
    }
}
