/*
 * Lists CategoryModel names with a lock icon on locked categories. A focused row gets a lighter
 * background and reports to the callback with false, and a click reports with true; the third
 * callback argument is always 0 here. A click also records the clicked row in selected_pos and the
 * previous one in old_pos, then rebinds both rows.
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

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import tv.usa.megatv.R;
import tv.usa.megatv.models.CategoryModel;

public class MovieCategoryRecyclerAdapter extends RecyclerView.Adapter<MovieCategoryRecyclerAdapter.MovieCategoryHolder> {
    List<CategoryModel> vod_categories;
   Context context;
  Function4<CategoryModel, Integer,Integer, Boolean, Unit> clickFunctionListener;
    /**
     * Starts at 0, so the first click rebinds row 0 as the old selection even if row 0 was never
     * clicked.
     */
    int selected_pos=0;
    int old_pos=-1;

    public MovieCategoryRecyclerAdapter(Context context, List<CategoryModel> vod_categories, Function4<CategoryModel, Integer, Integer, Boolean, Unit> clickFunctionListener) {
        this.context=context;
        this.vod_categories = vod_categories;
        this.clickFunctionListener=clickFunctionListener;
    }

    @NonNull
    @Override
    public MovieCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MovieCategoryHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_movie_category,parent,false));


    }

    @Override
    public void onBindViewHolder(@NonNull MovieCategoryHolder holder, final int position) {

        holder.txt_name.setText(vod_categories.get(position).getName());

        // GONE removes the icon's space, so names of unlocked categories take the full width.
        if (vod_categories.get(position).isIs_lock())
            holder.image_lock.setVisibility(View.VISIBLE);
        else
            holder.image_lock.setVisibility(View.GONE);

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus){

                holder.itemView.setBackgroundResource(R.color.white_20);

                // The lookup uses the position captured at bind time, so the list must not shrink
                // without the adapter being notified.
                clickFunctionListener.invoke(vod_categories.get(position), position,0,false);
            }else {
                holder.itemView.setBackgroundResource(R.color.transparent);

            }
        });



        holder.itemView.setOnClickListener(view -> {

            // The old selection is saved before selected_pos is overwritten; otherwise both
            // notifications would go to the row just clicked.
            final int temp=selected_pos;
            selected_pos=position;
            old_pos=temp;
            notifyItemChanged(old_pos);
            notifyItemChanged(selected_pos);

            clickFunctionListener.invoke(vod_categories.get(position),position,0,true);


        });

    }



    @Override
    public int getItemCount() {
        return vod_categories==null?0:vod_categories.size();
    }

    public class MovieCategoryHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        ImageView image_lock;

        public MovieCategoryHolder(@NonNull View itemView) {
            super(itemView);
            txt_name=itemView.findViewById(R.id.txt_name);
            image_lock=itemView.findViewById(R.id.image_lock);
        }
    }
}
