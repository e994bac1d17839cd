/*
 * Binds a list of Channels into horizontal cards for a RecyclerView: each card gets a Glide-loaded
 * image, labels for percent done and module count, and a click that opens ChannelDetailsActivity
 * with the channel's id, name and description. After each row is laid out, posted runnables give
 * only the first card a start margin and only the last card an end margin. They also size a
 * progress strip to the channel's percent of the full bar's measured width. That width and height
 * are measured once and cached in adapter fields shared by all rows.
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

import garmevo.infogeonlib.POJO.Channels;
import garmevo.infogeonlib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.MyViewHolder> {
    private List<Channels> channelsList = new ArrayList<>();
    Context context;
    /**
     * This holds the full progress bar's measured size, shared by every row; a height of 0 means
     * it is not yet measured.
     */
    int height = 0, width = 0;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView channel_image, channel_percent_view;
        TextView channel_percent, channel_name, channel_modules;
        View channelFullView, channelPartialView;
        LinearLayout parentLL, topLL;

        public MyViewHolder(View view) {
            super(view);
            channel_image = view.findViewById(R.id.channelImg);
            channel_percent = view.findViewById(R.id.channel_percent);
            channel_name = view.findViewById(R.id.channel_name);
            channel_modules = view.findViewById(R.id.channel_modules);
            channelFullView = view.findViewById(R.id.channelFullView);
            channelPartialView = view.findViewById(R.id.channelPartialView);
            parentLL = view.findViewById(R.id.parentLL);
            topLL = view.findViewById(R.id.topLL);
        }
    }


    public ChannelsAdapter(List<Channels> channelsList, Context context) {
        this.channelsList = channelsList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channels_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Channels channel = channelsList.get(position);

        // The placeholder shows while loading or on failure; DiskCacheStrategy.ALL caches both the
        // source and the decoded image on disk.
        Glide.with(context)
                .load(channel.getChannel_image())
                .placeholder(R.drawable.channels_default_image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.channel_image);
        holder.channel_percent.setText(channel.getChannel_percent() + "% Done");
        holder.channel_name.setText(channel.getChannel_name());
        holder.channel_modules.setText(channel.getChannel_modules() + " Modules");
        // Only the top part of the card is clickable.
        holder.topLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChannelDetailsActivity.class);
                intent.putExtra("chid", channel.getChid());
                intent.putExtra("channel_name", channel.getChannel_name());
                intent.putExtra("channel_desc", channel.getCh_desc());
                context.startActivity(intent);
            }
        });

        // This runs after the row is attached so that its parent is set; middle rows get no
        // margins, the last gets a 10 px end margin and the first a 10 px start margin. In a
        // one-item list position 0 is also last, so the end margin is set and then replaced,
        // leaving only the start margin.
        holder.parentLL.post(new Runnable() {
            @Override
            public void run() {

                if (position != 0 && position != channelsList.size() - 1) {
                    holder.parentLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                if (position == channelsList.size() - 1) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMarginEnd(10);
                    holder.parentLL.setLayoutParams(layoutParams);
                }
                if (position == 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMarginStart(10);
                    holder.parentLL.setLayoutParams(layoutParams);
                }

            }
        });

        holder.channelPartialView.post(new Runnable() {
            @Override
            public void run() {

                // The size is read once; if the first row is not yet measured and gives 0, the
                // next bound row tries again.
                if (height == 0) {
                    width = holder.channelFullView.getMeasuredWidth();
                    height = holder.channelFullView.getMeasuredHeight();
                }
                // progress bar width proportional to the completion percent
                int dynamicWidth = (width * Integer.parseInt(channel.getChannel_percent())) / 100;
                // For a 400 px bar and percent "25" the strip is 400 × 25 / 100 = 100 px wide; the
                // percent must be a whole-number string or parseInt throws.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dynamicWidth, height);
                holder.channelPartialView.setLayoutParams(layoutParams);
            }
        });


    }

    @Override
    public int getItemCount() {
        return channelsList.size();
    }

}
