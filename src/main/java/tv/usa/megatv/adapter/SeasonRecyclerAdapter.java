/*
 * Lists a series' seasons by name and keeps one selected row bold on a light background. Focus
 * highlights a row and reports it with false. A click moves the selection, rebinds the old and new
 * rows, and reports with true. The callback's third argument is always 0 here. selected_pos starts
 * at 0, so the first season appears selected before any click.
 */
package tv.usa.megatv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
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
import tv.usa.megatv.models.SeasonModel;

public class SeasonRecyclerAdapter extends RecyclerView.Adapter<SeasonRecyclerAdapter.SeasonHolder> {

    /**
     * old_pos holds the previous selection only while a click rebinds that row.
     */
    int selected_pos = 0, old_pos = -1;
    Context context;
    List<SeasonModel> modelList;
    Function4<SeasonModel, Integer, Integer, Boolean, Unit> clickFunctionListener;
    String series_name;

    public SeasonRecyclerAdapter(Context context, List<SeasonModel> modelList, String series_name,
                                 Function4<SeasonModel, Integer, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.modelList = modelList;
        this.clickFunctionListener = clickFunctionListener;
        this.series_name = series_name;
    }

    @NonNull
    @Override
    public SeasonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeasonHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_movie_category, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull SeasonHolder holder, int position) {

        // The shared category layout has a lock icon, which seasons never show.
        holder.image_lock.setVisibility(View.GONE);
        holder.txt_name.setText(modelList.get(position).getName());

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus){
                holder.itemView.setBackgroundResource(R.color.white_20);
                clickFunctionListener.invoke(modelList.get(position), position, 0, false);
            } else {

                // On blur the selected row keeps its highlight, so it stays marked after focus
                // moves on.
                if (selected_pos != position)
                    holder.itemView.setBackgroundResource(R.color.transparent);
            }
        });

        holder.itemView.setOnClickListener(v -> {

            // Example: with row 0 selected, clicking row 2 rebinds rows 0 and 2, so row 0 turns
            // plain and row 2 turns bold. Clicking the row that is already selected rebinds it
            // twice.
            old_pos = selected_pos;
            selected_pos = position;
            notifyItemChanged(old_pos);
            notifyItemChanged(selected_pos);
            clickFunctionListener.invoke(modelList.get(position), position, 0, true);

        });

        // Bold text and background come from selected_pos at bind time, so the rebinds in the
        // click handler are what move them.
        if (selected_pos == position){

            holder.txt_name.setTypeface(Typeface.DEFAULT_BOLD);
            holder.itemView.setBackgroundResource(R.color.white_20);
        } else {

            holder.txt_name.setTypeface(Typeface.DEFAULT);
            holder.itemView.setBackgroundResource(R.color.transparent);
        }

    }

    @Override
    public int getItemCount() {
        return modelList == null ? 0 : modelList.size();
    }

    public class SeasonHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        ImageView image_lock;

        public SeasonHolder(@NonNull View itemView) {
            super(itemView);

            txt_name = itemView.findViewById(R.id.txt_name);
            image_lock = itemView.findViewById(R.id.image_lock);
        }
    }
}
