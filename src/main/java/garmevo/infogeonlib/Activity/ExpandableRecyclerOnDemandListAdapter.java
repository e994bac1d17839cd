package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.POJO.WebformReportBean;

import java.util.List;

public class ExpandableRecyclerOnDemandListAdapter extends RecyclerView.Adapter<ExpandableRecyclerOnDemandListAdapter.ViewHolder> {
    // TODO(forms)

    public ExpandableRecyclerOnDemandListAdapter(Context context, List<Item> data) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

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
