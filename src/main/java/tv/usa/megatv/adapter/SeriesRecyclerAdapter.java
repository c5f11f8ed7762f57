/*
 * Binds series to poster tiles that show a name and an image loaded by Glide. Focus and click are
 * reported to one callback with the series, its bind-time position and a flag. The adapter shares
 * the item_movie_child layout with the movie list but fills only the name, poster and shadow
 * views. setSeriesModels swaps in a new list and redraws every row.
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
import tv.usa.megatv.models.SeriesModel;

public class SeriesRecyclerAdapter extends RecyclerView.Adapter<SeriesRecyclerAdapter.SeriesHolder> {

    Context context;
    List<SeriesModel> modelList;
    Function3<SeriesModel, Integer, Boolean, Unit> clickFunctionListener;

    public SeriesRecyclerAdapter(Context context, List<SeriesModel> modelList,
                                 Function3<SeriesModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.clickFunctionListener = clickFunctionListener;
        this.modelList = modelList;
    }

    @NonNull
    @Override
    public SeriesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeriesHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_movie_child, parent, false));
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull SeriesHolder holder, int position) {

        SeriesModel model = this.modelList.get(position);

        holder.txt_name.setText(model.getName());

        // A null or empty icon URL skips the network load and shows default_bg directly. A URL
        // that fails also ends on default_bg through error(), and the placeholder covers the time
        // the load takes.
        if (model.getStream_icon() != null && !model.getStream_icon().isEmpty()){
            Glide.with(context).load(model.getStream_icon()).placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg).into(holder.image_movie);
        } else {
            Glide.with(context).load(R.drawable.default_bg).error(R.drawable.default_bg)
                    .into(holder.image_movie);
        }

        // On focus, the callback receives false and the tile loses its margin and gains a border
        // and shadow. On blur, the top margin returns, using size_10sp, which is already in
        // pixels. A click sends true.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){

                // The position passed is the one captured when this row was bound.
                clickFunctionListener.invoke(model, position, false);

                holder.txt_name.setVisibility(View.VISIBLE);
                holder.image_movie.setBackgroundResource(R.drawable.round_corner_white);
                holder.image_shadow.setVisibility(View.VISIBLE);
                setMargins(holder.itemView, 0,0,0,0);

            } else {

                holder.image_movie.setBackgroundResource(R.color.transparent);
                holder.image_shadow.setVisibility(View.GONE);
                // Blur clears the name's selected state and leaves its visibility as focus set it.
                holder.txt_name.setSelected(false);
                setMargins(holder.itemView, 0,(int) context.getResources().getDimension(R.dimen.size_10sp),0,0);
            }
        });

        holder.itemView.setOnClickListener(v -> clickFunctionListener.invoke(model, position, true));
    }

    /**
     * Margins are changed only when the layout params support them. requestLayout applies the
     * change, and other params are left as they are.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return modelList == null ? 0 : modelList.size();
    }

    /**
     * Keeps the caller's list reference, not a copy, and redraws every row through
     * notifyDataSetChanged.
     */
    public void setSeriesModels(List<SeriesModel> modelList){
        this.modelList = modelList;
        notifyDataSetChanged();
    }

    public class SeriesHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        ImageView image_movie, image_shadow;

        public SeriesHolder(@NonNull View itemView) {
            super(itemView);

            // Views are looked up once per inflated item and cached here, so binds do not search
            // the view tree again.
            txt_name = itemView.findViewById(R.id.txt_name);
            image_movie = itemView.findViewById(R.id.image_movie);
            image_shadow = itemView.findViewById(R.id.image_shadow);
        }
    }
}
