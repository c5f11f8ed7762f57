/*
 * Shows recently watched channels as tiles with an icon and a name; entries flagged by
 * realmGet$isEmpty act as placeholder tiles. Only non-empty tiles react to focus and clicks.
 * setBackground switches a tile between its focused and unfocused look and, on focus, reports the
 * entry with false. A click reports the entry with true. Placeholder tiles keep the unfocused
 * background set at bind time.
 */
package tv.usa.megatv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.usa.megatv.R;
import tv.usa.megatv.models.RecentWatchModel;

public class HomeChannelRecyclerAdapter extends RecyclerView.Adapter<HomeChannelRecyclerAdapter.HomeChannelHolder> {


    List<RecentWatchModel> recentChannels;
    Context context;
    Function3<RecentWatchModel, Integer, Boolean, Unit> clickListenerFunction;

    public HomeChannelRecyclerAdapter(Context context, List<RecentWatchModel> recentChannels, Function3<RecentWatchModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.recentChannels = recentChannels;
        this.clickListenerFunction = clickListenerFunction;
        this.context = context;

    }

    @NonNull
    @Override
    public HomeChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HomeChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HomeChannelHolder holder, int position) {

        RecentWatchModel item = recentChannels.get(position);
        // A non-empty stream_icon is loaded whatever the flag says. Without one, only non-empty
        // entries get the launcher icon, and placeholders load nothing.
        if (item.getStream_icon() != null && !item.getStream_icon().isEmpty())
            Glide.with(context).load(item.getStream_icon()).into(holder.image_channel);
        else if (!item.realmGet$isEmpty())
            Glide.with(context).load(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher).into(holder.image_channel);

        holder.txt_name.setText(recentChannels.get(position).getName());
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // Focus changes never restyle placeholders.
            if (!item.realmGet$isEmpty()) {
                setBackground(holder, position, hasFocus);
            }
        });

        // Also styles the row for its current focus at bind time. If a recycled view is already
        // focused, this invokes the listener with false; an empty entry is styled as unfocused.
        setBackground(holder, position, holder.itemView.isFocused() && !item.realmGet$isEmpty());

        // Clicks on placeholders are ignored.
        holder.itemView.setOnClickListener(view -> {
            if (!item.realmGet$isEmpty())
                clickListenerFunction.invoke(item, position, true);
        });

    }

    /**
     * Shared by the focus listener and by bind. It applies the focused or unfocused look and, on
     * focus, reports the entry to the callback with false.
     */
    private void setBackground(HomeChannelHolder holder, int position, boolean hasFocus) {

        // The listener holds the position from bind time, and the list may have shrunk since then,
        // so a position past the end returns without doing anything.
        if (position >= getItemCount())
            return;

        RecentWatchModel item = recentChannels.get(position);
        if (hasFocus) {
            clickListenerFunction.invoke(item, position, false);

            // Focused tiles get the round_black_white background and mark the name as selected.
            // Unfocused tiles go back to round_black_bg and clear the selection.
            holder.itemView.setBackgroundResource(R.drawable.round_black_white);
            holder.txt_name.setSelected(true);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.round_black_bg);
            holder.txt_name.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return recentChannels == null ? 0 : recentChannels.size();
    }

    public class HomeChannelHolder extends RecyclerView.ViewHolder {
        ImageView image_channel;
        TextView txt_name;

        public HomeChannelHolder(@NonNull View itemView) {
            super(itemView);
            image_channel = itemView.findViewById(R.id.image_channel);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }
}
