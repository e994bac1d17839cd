package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.POJO.ReportListBean;

import java.util.List;

/** Rows of forms by title; a tap opens the form (a customer form asks for the account first). */
public class FormsAdapter extends RecyclerView.Adapter<FormsAdapter.ViewHolder> {
    private final List<ReportListBean> formsList;
    private final Context context;

    public FormsAdapter(List<ReportListBean> formsList, Context context) {
        this.formsList = formsList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ReportListBean form = formsList.get(position);
        holder.title.setText(form.getTitle());
        holder.itemView.setOnClickListener(v -> context.startActivity(OnDemandFromActivity.formIntent(context, form, "0")));
    }

    @Override
    public int getItemCount() {
        return formsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
        }
    }
}
