/*
 * Shows leads in a RecyclerView. onCreateViewHolder inflates a leads_single_layout row and
 * ViewHolder keeps its three TextViews. onBindViewHolder fills those views from the LeadsBean at
 * that position and sets the row's tap, which opens LeadDetailsActivity through the stored
 * context. The list is held by reference and getItemCount reads its size, so a change to the list
 * shows only after the owner notifies the adapter or installs a new one.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One row per lead: name, e-mail/mobile and expected closing date. A tap opens the lead's details.
 */
public class LeadsAdapter extends RecyclerView.Adapter<LeadsAdapter.ViewHolder> {

    private List<LeadsBean> leadsList;
    private Context context;

    public LeadsAdapter(List<LeadsBean> leadsList, Context context) {
        this.leadsList = leadsList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leads_single_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LeadsBean leadsBean = leadsList.get(position);
        holder.leadName.setText(leadsBean.getLeadName());
        String contact = leadsBean.getLeadEmail();
        if (!leadsBean.getLeadMobile().equals("")) {
            contact = contact.equals("") ? leadsBean.getLeadMobile() : contact + ", " + leadsBean.getLeadMobile();
        }
        holder.leadContact.setText(contact);
        String edc = leadsBean.getLeadEdc();
        // The expected closing date is stored as Unix seconds in a string, and "", "0" and the
        // text "null" all show NA. Any other value is multiplied by 1000 because Date takes
        // milliseconds, and it is printed in the default time zone and locale. A non-numeric value
        // throws NumberFormatException.
        if (edc.equals("") || edc.equals("0") || edc.equals("null")) {
            holder.leadDate.setText("NA");
        } else {
            holder.leadDate.setText(new SimpleDateFormat("dd MMM, yyyy").format(new Date(Long.parseLong(edc) * 1000)));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the lead's guid is passed, as extra "leadId"; the details screen must look
                // up the rest itself.
                Intent intent = new Intent(context, LeadDetailsActivity.class);
                intent.putExtra("leadId", leadsBean.getLead_guid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return leadsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView leadName, leadContact, leadDate;

        ViewHolder(View itemView) {
            super(itemView);
            leadName = itemView.findViewById(R.id.leadName);
            leadContact = itemView.findViewById(R.id.leadContact);
            leadDate = itemView.findViewById(R.id.leadDate);
        }
    }
}
