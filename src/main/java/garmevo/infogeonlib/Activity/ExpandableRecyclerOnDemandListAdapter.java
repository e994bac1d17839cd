/*
 * Shows on-demand forms and their submissions as one flat RecyclerView list, with each header
 * followed by its children. Expanding and collapsing move child items out of the shared data list
 * into the header's invisibleChildren and back. The list passed in is therefore changed in place,
 * and getItemCount follows it. Header rows use the two-line platform layout and child rows the
 * one-line layout.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Forms (header rows, type 0) with their submissions (child rows, type 1). A header whose
 * invisibleChildren is set is collapsed; tapping its count line shows or hides them. Tapping a
 * header's title opens the form, tapping a submission opens ReportDetailsActivity.
 */
public class ExpandableRecyclerOnDemandListAdapter extends RecyclerView.Adapter<ExpandableRecyclerOnDemandListAdapter.ViewHolder> {
    private final Context context;
    private final List<Item> data;

    public ExpandableRecyclerOnDemandListAdapter(Context context, List<Item> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 gets the one-line layout, which has no text2, so that holder field
        // stays null; binding a type-1 row touches only text1.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                viewType == 0 ? android.R.layout.simple_list_item_2 : android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Item item = data.get(position);
        final WebformReportBean report = item.report;
        if (item.type == 1) {
            // The four leading spaces indent a submission under its form.
            holder.text1.setText("    " + GarvezoUtil.getDateAndTime(report.getSubmittedTime()));
            holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, ReportDetailsActivity.class)
                    .putExtra("sid", String.valueOf(report.getSid()))
                    .putExtra("nid", String.valueOf(report.getNid()))
                    .putExtra("type", "0")
                    .putExtra("name", report.getReportName())));
            return;
        }
        holder.text1.setText(report.getReportName());
        // ▴ means the children are shown (invisibleChildren is null), and ▾ means they are
        // collapsed. For example, three submissions while expanded read "3 submitted ▴".
        holder.text2.setText(report.getNoReports() + " submitted" + (item.invisibleChildren == null ? " ▴" : " ▾"));
        holder.text1.setOnClickListener(v -> context.startActivity(OnDemandFromActivity.formIntent(context,
                new GarvezoDatabaseHandler(context).getReportListFromNid(String.valueOf(report.getNid())).get(0), "0")));
        holder.text2.setOnClickListener(v -> {
            // The position is looked up at tap time with indexOf, not taken from the bind, because
            // earlier collapses or expansions may have shifted this header.
            int at = data.indexOf(item);
            if (item.invisibleChildren == null) {
                item.invisibleChildren = new ArrayList<>();
                // Collapsing moves every consecutive type-1 item right after the header, stopping
                // at the next header or the end. For example, a header at 2 with children at 3 to
                // 5 moves those three, and the next header shifts to 3.
                while (at + 1 < data.size() && data.get(at + 1).type == 1) {
                    item.invisibleChildren.add(data.remove(at + 1));
                }
            } else {
                // Expanding reinserts the saved children right after the header in their old
                // order, then clears the reference so the header counts as expanded again.
                data.addAll(at + 1, item.invisibleChildren);
                item.invisibleChildren = null;
            }
            // Every row is rebound because several positions shift at once.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text1, text2;

        ViewHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(android.R.id.text1);
            text2 = itemView.findViewById(android.R.id.text2);
        }
    }

    /**
     * A row of the flat list: type 0 is a form header and type 1 a submission. invisibleChildren
     * is used only on headers and is null while the header is expanded.
     */
    public static class Item {
        public int type;
        public WebformReportBean report;
        public List<Item> invisibleChildren;

        public Item(int type, WebformReportBean report) {
            this.type = type;
            this.report = report;
        }
    }
}
