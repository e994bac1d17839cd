/*
 * Binds forms to rows with a title and a pin icon, and starts the form screen on a tap. Pin state
 * is read once in the constructor into formsPinInfo, a map keyed by the form's nid as a string.
 * Each toggle updates that map, the database and the icon together, so the map and the stored pins
 * stay in step while the adapter lives.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Rows of forms by title; a tap opens the form (a customer form asks for the account first), the
 * pin icon pins or unpins it for the Home tab (pin type "3", keyed by nid).
 */
public class FormsAdapter extends RecyclerView.Adapter<FormsAdapter.ViewHolder> {
    private final List<ReportListBean> formsList;
    private final Context context;
    private final GarvezoDatabaseHandler garvezoDatabaseHandler;
    private final LinkedHashMap<String, String> formsPinInfo;

    public FormsAdapter(List<ReportListBean> formsList, Context context) {
        this.formsList = formsList;
        this.context = context;
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(context);
        // Loaded only here, so pins changed by another screen are not seen until a new adapter is
        // made.
        formsPinInfo = garvezoDatabaseHandler.getContentPinInfo("3");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.forms_single_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ReportListBean form = formsList.get(position);
        holder.title.setText(form.getTitle());
        holder.itemView.setOnClickListener(v -> context.startActivity(OnDemandFromActivity.formIntent(context, form, "0")));
        final String nid = String.valueOf(form.getNid());
        // The icon is set on every bind, not only on toggle, because a recycled holder keeps the
        // previous row's image.
        holder.pinIcon.setImageResource(formsPinInfo.get(nid) != null ? R.drawable.ic_pin_blue_icon : R.drawable.ic_unpin_grey_icon);
        holder.pinIcon.setOnClickListener(v -> {
            if (formsPinInfo.get(nid) != null) {
                formsPinInfo.remove(nid);
                garvezoDatabaseHandler.deleteMyPinsData(nid, "3");
                // The listener is rebound on every bind, so the captured holder is the one
                // currently showing this form.
                holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            } else {
                // The stored value is the nid itself; only the presence of the key matters to the
                // checks above.
                formsPinInfo.put(nid, nid);
                garvezoDatabaseHandler.insertMyPinsData(nid, "3");
                holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            }
        });
    }

    @Override
    public int getItemCount() {
        return formsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView pinIcon;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            pinIcon = itemView.findViewById(R.id.channelPinIcon);
        }
    }
}
