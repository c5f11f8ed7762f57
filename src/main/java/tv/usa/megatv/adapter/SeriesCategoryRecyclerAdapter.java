/*
 * Lists series categories by name, shows a lock icon on locked ones, and reports focus and click
 * to one callback. The callback receives the category, its position, 0, and a flag that is false
 * for focus and true for click. Focus adds a light background that blur always removes. A click
 * records the new selected_pos and rebinds the old and new rows. setKey and setSeriesPosition
 * store values given from outside and each rebinds one row.
 */
package tv.usa.megatv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import tv.usa.megatv.R;
import tv.usa.megatv.models.CategoryModel;

public class SeriesCategoryRecyclerAdapter extends RecyclerView.Adapter<SeriesCategoryRecyclerAdapter.SeriesCategoryHolder> {

    String key = "";
    int series_position = 0;
    int selected_category = -1;
    int selected_pos = 0;
    int old_pos = -1;
    Context context;
    List<CategoryModel> series_categories;
    Function4<CategoryModel, Integer, Integer, Boolean, Unit> clickFunctionListener;

    public SeriesCategoryRecyclerAdapter(Context context, List<CategoryModel> series_categories,
                                         Function4<CategoryModel, Integer, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.series_categories = series_categories;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public SeriesCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeriesCategoryHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_movie_category, parent, false));
    }

    @SuppressLint({"NotifyDataSetChanged", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(@NonNull SeriesCategoryHolder holder, int position) {

        // Both branches set the lock icon, because a recycled holder may still show the icon from
        // a locked row.
        if (series_categories.get(position).isIs_lock()){

            holder.image_lock.setVisibility(View.VISIBLE);
        } else {

            holder.image_lock.setVisibility(View.GONE);
        }

        holder.txt_name.setText(series_categories.get(position).getName());

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){

                holder.itemView.setBackgroundResource(R.color.white_20);
                clickFunctionListener.invoke(series_categories.get(position), position, 0,false);
            } else {

                // Unlike the season list, blur clears the background on every row, including the
                // last clicked one.
                holder.itemView.setBackgroundResource(R.color.transparent);
            }
        });

        holder.itemView.setOnClickListener(v -> {

            // selected_pos starts at 0, so the first click rebinds row 0 as old_pos. Each
            // notifyItemChanged re-runs onBindViewHolder for that row.
            old_pos = selected_pos;
            selected_pos = position;
            notifyItemChanged(old_pos);
            notifyItemChanged(selected_pos);
            clickFunctionListener.invoke(series_categories.get(position), position, 0, true);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return series_categories == null ? 0 : series_categories.size();
    }

    /**
     * Stores the key and rebinds only row 0.
     */
    public void setKey(String key){

        this.key = key;
        notifyItemChanged(0);
    }

    /**
     * Stores child as series_position and parent as selected_category, then rebinds only the
     * parent row.
     */
    public void setSeriesPosition(int parent, int child){

        this.series_position = child;
        this.selected_category = parent;
        notifyItemChanged(parent);
    }

    public class SeriesCategoryHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        ImageView image_lock;

        public SeriesCategoryHolder(@NonNull View itemView) {
            super(itemView);

            txt_name = itemView.findViewById(R.id.txt_name);
            image_lock = itemView.findViewById(R.id.image_lock);
        }
    }
}
