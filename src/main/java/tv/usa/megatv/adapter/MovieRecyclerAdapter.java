/*
 * Binds each movie to a poster tile showing its name, a checked mark, a favorite mark and an image
 * loaded by Glide, and reports focus and click to one callback. The callback receives the movie,
 * its position at bind time and a flag that is false for focus and true for click. Every bind
 * reads the saved position list again from SharedPreferenceHelper, so the checked mark shows what
 * is stored when the row is drawn. setMovieModels swaps in a new list and redraws every row.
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

import com.bumptech.glide.Glide;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.usa.megatv.R;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.MovieModel;
import tv.usa.megatv.models.PositionModel;

public class MovieRecyclerAdapter extends RecyclerView.Adapter<MovieRecyclerAdapter.MovieHolder> {

    Context context;
    List<MovieModel> modelList;
    /**
     * Refilled on every bind. Its entries are matched by name against the movie to decide the
     * checked mark.
     */
    List<PositionModel> positionModels;
    Function3<MovieModel, Integer, Boolean, Unit> clickFunctionListener;
    SharedPreferenceHelper sharedPreferenceHelper;

    public MovieRecyclerAdapter(Context context, List<MovieModel> modelList, Function3<MovieModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.clickFunctionListener = clickFunctionListener;
        this.modelList = modelList;
        // The helper is created once here and reused by every bind.
        this.sharedPreferenceHelper = new SharedPreferenceHelper(context);
    }

    @NonNull
    @Override
    public MovieHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MovieHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_movie_child, parent, false));
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull MovieHolder holder, int position) {

        MovieModel model = this.modelList.get(position);

        // This is read on each bind rather than once, so a row rebound after the stored list
        // changes shows the new checked state.
        positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel();

        holder.txt_name.setText(model.getName());

        // Names are matched ignoring case. The first match shows the checked mark and ends the
        // scan; a movie without a match keeps it hidden.
        holder.image_checked.setVisibility(View.GONE);
        for (PositionModel positionModel : positionModels){

            if (positionModel.getName().equalsIgnoreCase(model.getName())){
                holder.image_checked.setVisibility(View.VISIBLE);
                break;
            }
        }

        // INVISIBLE, unlike GONE, keeps the favorite mark's space reserved, so the tile keeps the
        // same layout whether or not the movie is a favorite.
        if (model.isIs_favorite()){
            holder.image_fav.setVisibility(View.VISIBLE);
        } else {
            holder.image_fav.setVisibility(View.INVISIBLE);
        }


        // A null or empty icon URL skips the network load and shows default_bg directly. A URL
        // that fails to load also ends on default_bg through error().
        if (model.getStream_icon() != null && !model.getStream_icon().isEmpty()){
            Glide.with(context).load(model.getStream_icon()).placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg).into(holder.image_movie);
        } else {
            Glide.with(context).load(R.drawable.default_bg).error(R.drawable.default_bg)
                    .into(holder.image_movie);
        }

        // Focus removes all margins and adds a white rounded border and a shadow. Blur removes the
        // border and shadow and restores a top margin of size_10sp, so only the focused tile is
        // without that margin. The name's visibility is left as focus set it.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                // Flag false reports browsing focus, which the callback can tell apart from a
                // click. The position is the one captured at this bind.
                clickFunctionListener.invoke(model, position, false);
                holder.txt_name.setVisibility(View.VISIBLE);
                holder.txt_name.setSelected(true);
                holder.image_movie.setBackgroundResource(R.drawable.round_corner_white);
                holder.image_shadow.setVisibility(View.VISIBLE);
                setMargins(holder.itemView, 0,0,0,0);
            } else {
                holder.image_movie.setBackgroundResource(R.color.transparent);
                holder.image_shadow.setVisibility(View.GONE);
                holder.txt_name.setSelected(false);
                setMargins(holder.itemView, 0,(int) context.getResources().getDimension(R.dimen.size_10sp),0,0);
            }
        });

        // A click reports the same movie and bind-time position with flag true.
        holder.itemView.setOnClickListener(v -> clickFunctionListener.invoke(model, position, true));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return this.modelList == null ? 0 : modelList.size();
    }

    /**
     * Keeps the caller's list reference, not a copy, and redraws every row.
     */
    public void setMovieModels(List<MovieModel> modelList){
        this.modelList = modelList;
        notifyDataSetChanged();
    }

    public class MovieHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        ImageView image_movie, image_checked, image_fav, image_shadow;

        public MovieHolder(@NonNull View itemView) {
            super(itemView);

            txt_name = itemView.findViewById(R.id.txt_name);
            image_movie = itemView.findViewById(R.id.image_movie);
            // The checked mark is found under the id image_view.
            image_checked = itemView.findViewById(R.id.image_view);
            image_fav = itemView.findViewById(R.id.image_fav);
            image_shadow = itemView.findViewById(R.id.image_shadow);
        }
    }

    /**
     * Margins are changed only when the item's layout params support them. requestLayout makes the
     * change show. Other params are left alone.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
