/*
 * Lists modules in a RecyclerView, each row showing an image, module name, channel name and a
 * completion bar. The bar is a partial view sized as a share of a full-width track view.
 * onCreateViewHolder inflates a row and resets the shared track size. onBindViewHolder fills the
 * row, posts a sizing step that runs after layout, and sets a tap handler that opens
 * ModuleDocumentsDetailsActivity with the module's fields. The track size is kept in adapter
 * fields, so one measurement serves later rows until another row is created.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

public class ModulesAdapter extends RecyclerView.Adapter<ModulesAdapter.MyViewHolder> {
    /**
     * Holds the caller's list reference itself, so getItemCount and binding see later changes to
     * that list; the constructor replaces the empty initializer.
     */
    private List<Modules> modulesList = new ArrayList<>();
    Context context;
    /**
     * Pixel size of a full bar track, shared by all rows; a height of zero means it has not been
     * measured yet.
     */
    int height,width;

    public ModulesAdapter(List<Modules> modulesList, Context context) {
        this.modulesList = modulesList;
        this.context = context;
    }
    @Override
    public ModulesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cleared so the posted sizing measures the row's own bar track. These
        // fields are shared by every row.
        height = 0;
        width = 0;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.modules_list, parent, false);
        return new ModulesAdapter.MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {
        // Final so the click listener and the posted sizing step can read this row's module.
        final Modules modules = modulesList.get(i);
        // Shows the default channel image until the load finishes, then cross-fades;
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
        Glide.with(context).load(modules.getModule_image()).placeholder(R.drawable.channels_default_image).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL).into(myViewHolder.module_image);
        myViewHolder.module_percent_completed.setText(modules.getPercent_completed()+"% Done");
        myViewHolder.module_name.setText(modules.getModule_name());
        myViewHolder.channel_name.setText(modules.getChannel_name());
        myViewHolder.parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ModuleDocumentsDetailsActivity.class);
                i.putExtra("mid",modules.getMid());
                i.putExtra("doc_name",modules.getModule_name());
                i.putExtra("doc_desc",modules.getMod_desc());
                i.putExtra("created_on",modules.getMod_created_on());
                context.startActivity(i);
            }
        });
        // Size the progress bar once the row has been laid out
        myViewHolder.modulePartialView.post(new Runnable() {
            @Override
            public void run() {
                // Takes the row's full bar size when it is not yet known. Once
                // height is nonzero, every later row reuses these values.
                if(height == 0){
                    width = myViewHolder.moduleFullView.getMeasuredWidth();
                    height =myViewHolder.moduleFullView.getMeasuredHeight();
                }
                // Multiplying before dividing keeps integer precision: a 400 px track at 33 gives
                // 400*33/100 = 132, while 33/100 first would give 0. The percent text must parse
                // as an int, or parseInt throws NumberFormatException.
                int ww = width * Integer.parseInt(modules.getPercent_completed())/100;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ww,
                        height);

                // set LayoutParams on the partial progress view
                myViewHolder.modulePartialView.setLayoutParams(layoutParams);
            }
        });
       // Only the final row hides its outline; the else branch is needed because a recycled holder
       // may have been the last row before.
       if(i == modulesList.size()-1){
          myViewHolder.outlineView.setVisibility(View.GONE);
       } else {
          myViewHolder.outlineView.setVisibility(View.VISIBLE);
       }
    }

    @Override
    public int getItemCount() {
        return modulesList.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets their
     * contents.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView module_percent_view;
        ImageView module_image;
        TextView module_name;
        TextView channel_name;
        TextView module_percent_completed;
        LinearLayout parent_layout;
        View moduleFullView,modulePartialView,outlineView;

        public MyViewHolder(View view) {
            super(view);
            module_image = view.findViewById(R.id.module_image);
            module_name = view.findViewById(R.id.module_name);
            channel_name = view.findViewById(R.id.channel_name);
            module_percent_completed = view.findViewById(R.id.percent_completed);
            moduleFullView= view.findViewById(R.id.module_full_View);
            modulePartialView = view.findViewById(R.id.module_partial_View);
            parent_layout = view.findViewById(R.id.parent_layout);
            outlineView = view.findViewById(R.id.outlineView);
        }
    }

}
