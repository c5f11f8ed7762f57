/*
 * Shows a list of MovieModel items as poster tiles with a name, loading each poster with Glide and
 * falling back to the launcher icon when there is no icon URL. Focus and click on a tile both go
 * to the one Function3 callback given at construction, with the item and its adapter position:
 * focus passes false and click passes true. A focused tile loses its top margin, gets a white
 * rounded background and shows its shadow view, and losing focus reverses all three. The list is
 * kept by reference, so a caller that changes it must notify the adapter itself.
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
import tv.usa.megatv.models.MovieModel;

public class HomeMovieRecyclerAdapter extends RecyclerView.Adapter<HomeMovieRecyclerAdapter.HomeMovieHolder> {
    List<MovieModel> movieModelList;
    Context context;
    Function3<MovieModel,Integer,Boolean, Unit> clickListenerFunction;

    public HomeMovieRecyclerAdapter(Context context, List<MovieModel> movieModelList, Function3<MovieModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.movieModelList = movieModelList;
        this.clickListenerFunction=clickListenerFunction;
        this.context=context;
    }


    @NonNull
    @Override
    public HomeMovieHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HomeMovieHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_movie, parent, false));


    }

    @Override
    public void onBindViewHolder(@NonNull HomeMovieHolder holder, final int position) {

        final MovieModel movieModel=movieModelList.get(position);


        holder.txt_name.setText(movieModel.getName());


        // A null icon and an empty icon both fall back to the launcher icon; error and placeholder
        // use the same resource, so the tile always shows an image.
        if (movieModel.getStream_icon()!=null && !movieModel.getStream_icon().isEmpty()){
            Glide.with(context).load(movieModel.getStream_icon()).into(holder.image_movie);
        }else {
            Glide.with(context).load(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher).into(holder.image_movie);
        }

        // The focus listener is replaced on every bind, so a recycled holder reports the item and
        // position it is bound to now, not the ones from before.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            setBackground(holder,position,hasFocus);
        });
        // Applies the current focus state straight away, because a recycled holder still has the
        // margins and shadow of its last item; if the tile is already focused, this also fires the
        // focus callback again.
        setBackground(holder,position,holder.itemView.isFocused());

        holder.itemView.setOnClickListener(view -> {

            // true marks a real click, as opposed to the false that setBackground sends on focus.
            clickListenerFunction.invoke(movieModel,position,true);

        });

    }

    /**
     * On focus this also reports the item to the callback with false. The bounds check covers a
     * captured position that became stale after the list shrank: the method then returns without
     * changing the views.
     */
    private void setBackground(@NonNull HomeMovieHolder holder,int position,boolean hasFocus) {
        if (position>=getItemCount()){
            return;
        }
        final MovieModel movieModel=movieModelList.get(position);
        if (hasFocus){


            clickListenerFunction.invoke(movieModel, position,false);
            setMargins(holder.itemView,0,0,0,0);
            holder.image_movie.setBackgroundResource(R.drawable.round_corner_white);
            holder.image_shadow.setVisibility(View.VISIBLE);
        }else {

            // Unfocused tiles are pushed down by the size_10sp dimension, so the focused tile,
            // with a zero margin, sits higher than the tiles next to it.
            setMargins(holder.itemView,0,(int) context.getResources().getDimension(R.dimen.size_10sp),0,0);

            holder.image_movie.setBackgroundResource(R.color.transparent);
            holder.image_shadow.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        return movieModelList == null ? 0 : movieModelList.size();
    }

    public class HomeMovieHolder extends RecyclerView.ViewHolder {

        ImageView image_movie;
        TextView txt_name;
        View image_shadow;

        public HomeMovieHolder(@NonNull View itemView) {
            super(itemView);
            image_movie=itemView.findViewById(R.id.image_movie);
            image_shadow=itemView.findViewById(R.id.image_shadow);
            txt_name=itemView.findViewById(R.id.txt_name);


        }
    }
    /**
     * Only views whose layout params support margins are changed, and other views are left as they
     * are; requestLayout is needed for the new margins to take effect.
     */
    private  void setMargins (View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
