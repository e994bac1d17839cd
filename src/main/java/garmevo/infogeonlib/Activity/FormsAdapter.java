package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.POJO.ReportListBean;

import java.util.List;

public class FormsAdapter extends RecyclerView.Adapter<FormsAdapter.ViewHolder> {
    // TODO(forms)

    public FormsAdapter(List<ReportListBean> formsList, Context context) {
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
}
