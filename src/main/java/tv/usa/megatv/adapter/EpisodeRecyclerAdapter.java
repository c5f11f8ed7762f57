/*
 * Shows a season's episodes as tiles with artwork, a title and a mark for episodes that have a
 * saved entry in shared preferences. Each bind reloads the saved entries and builds a lookup key
 * for the episode. The key is series, season and title when the M3U flag is set, and the title
 * alone otherwise. The mark shows when a saved name matches the key. Focus raises the tile and
 * reports the episode with false, a click reports it with true, and setEpisodeModels swaps in
 * another season together with the names used for the key.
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
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.EpisodeModel;
import tv.usa.megatv.models.PositionModel;

public class EpisodeRecyclerAdapter extends RecyclerView.Adapter<EpisodeRecyclerAdapter.EpisodeHolder> {


    List<EpisodeModel> modelList;
    Function3<EpisodeModel, Integer, Boolean, Unit> clickFunctionListener;
    Context context;
    String image_url;
    String season_name;
    String series_name;
    /**
     * Saved position entries, read again from shared preferences on every bind, so the marks
     * follow the stored state whenever rows rebind.
     */
    List<PositionModel> positionModels;
    /**
     * Key of the episode being bound; each bind overwrites it and reads it only within that bind.
     */
    String position_title;
    SharedPreferenceHelper sharedPreferenceHelper;

    public EpisodeRecyclerAdapter(Context context, List<EpisodeModel> episodeModels, String series_name, String season_name, String image_url, Function3<EpisodeModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.image_url = image_url;
        this.clickFunctionListener = clickFunctionListener;
        this.sharedPreferenceHelper = new SharedPreferenceHelper(context);
        this.modelList = episodeModels;
        this.season_name = season_name;
        this.series_name = series_name;
    }

    @NonNull
    @Override
    public EpisodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EpisodeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeHolder holder, int position) {
        EpisodeModel episodeModel = modelList.get(position);
        positionModels = this.sharedPreferenceHelper.getSharedPreferenceEpisodePositionModels();

        holder.txt_name.setText(episodeModel.getTitle());
        // Episode artwork is used only when it is present and non-empty. Otherwise the series
        // image from the constructor is loaded, with an error fallback but no placeholder.
        if (episodeModel.getEpisodeInfoModel() != null && episodeModel.getEpisodeInfoModel().getMovie_image() != null && !episodeModel.getEpisodeInfoModel().getMovie_image().isEmpty()) {
            Glide.with(context).load(episodeModel.getEpisodeInfoModel().getMovie_image()).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(holder.image_movie);

        } else {
            Glide.with(context).load(image_url).error(R.drawable.default_bg).into(holder.image_movie);
        }


        // In M3U mode the three parts are joined with no separator: series "Show", season "S1" and
        // title "E2" give "ShowS1E2". Otherwise only the title is compared, so equal titles in
        // different seasons share one mark.
        if (this.sharedPreferenceHelper.getSharedPreferenceISM3U())
            this.position_title = this.series_name + this.season_name + episodeModel.getTitle();
        else
            this.position_title = episodeModel.getTitle();

        // Names are matched ignoring case, and the scan stops at the first match; an episode without
        // a match keeps the mark hidden.
        holder.image_check.setVisibility(View.GONE);
        for (PositionModel positionModel : positionModels) {
            if (positionModel.getName().equalsIgnoreCase(position_title)) {
                holder.image_check.setVisibility(View.VISIBLE);
                break;
            }
        }

        // A focused tile drops its top margin and shows the shadow. An unfocused tile gets a top
        // margin of size_10sp, which is already in pixels.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // Focus reports the episode with false before the tile is restyled.
                clickFunctionListener.invoke(episodeModel, position, false);
                holder.txt_name.setSelected(true);
                holder.image_movie.setBackgroundResource(R.drawable.round_corner_white);
                holder.image_shadow.setVisibility(View.VISIBLE);
                this.setMargins(holder.itemView, 0, 0, 0, 0);
            } else {
                holder.image_movie.setBackgroundResource(R.color.transparent);
                holder.txt_name.setSelected(false);
                holder.image_shadow.setVisibility(View.GONE);
                setMargins(holder.itemView, 0, (int) context.getResources().getDimension(R.dimen.size_10sp), 0, 0);

            }
        });

        holder.itemView.setOnClickListener(view -> clickFunctionListener.invoke(episodeModel, position, true));

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return modelList == null ? 0 : modelList.size();
    }

    public class EpisodeHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        ImageView image_movie, image_check, image_shadow;

        public EpisodeHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            image_movie = itemView.findViewById(R.id.image_movie);
            image_check = itemView.findViewById(R.id.image_view);
            image_shadow = itemView.findViewById(R.id.image_shadow);
        }
    }

    /**
     * Replaces the episodes and the series and season names together, so the M3U keys of the
     * rebound rows use the new names.
     */
    public void setEpisodeModels(List<EpisodeModel> episodeModels, String series_name, String season_name) {
        this.modelList = episodeModels;
        this.series_name = series_name;
        this.season_name = season_name;
        notifyDataSetChanged();
    }


    /**
     * Changes the margins only when the view's layout params support margins; any other params
     * leave the view as it is. requestLayout makes the new margins take effect on the next layout
     * pass.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
