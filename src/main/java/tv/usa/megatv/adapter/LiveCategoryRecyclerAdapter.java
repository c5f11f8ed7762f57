/*
 * Shows a list of CategoryModel rows, where row 0 is always labelled with the localized
 * recently-watched word and every other row uses the category name. The row icon depends on the
 * category id: the recent id gets an eye, the favourite id gets a heart, and any other id gets a
 * lock that is shown only when the category is locked. When a row gains focus it reports to the
 * callback with false, counts the channels in that category from storage, and shows the count in
 * bold, larger text on a lighter background; losing focus clears the count and restores the plain
 * style. A click reports with true. The word set for the chosen language is read once in the
 * constructor, so a language change needs a new adapter.
 */
package tv.usa.megatv.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.usa.megatv.R;
import tv.usa.megatv.apps.Constants;
import tv.usa.megatv.apps.GetRealmModels;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.RecentWatchModel;
import tv.usa.megatv.models.WordModel;

public class LiveCategoryRecyclerAdapter extends RecyclerView.Adapter<LiveCategoryRecyclerAdapter.LiveCategoryHolder> {
    List<CategoryModel> categoryModelList;
    Context context;
    AppInfoModel appInfoModel;

    SharedPreferenceHelper sharedPreferenceHelper;
    WordModel wordModel;

    Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener;

    public LiveCategoryRecyclerAdapter(Context context, List<CategoryModel> categoryModelList, Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.categoryModelList = categoryModelList;
        this.clickFunctionListener = clickFunctionListener;
        this.context = context;
        // The helper is kept because the focus listener reads the last playlist position from it
        // each time a row gains focus.
        sharedPreferenceHelper=new SharedPreferenceHelper(context);

        appInfoModel=sharedPreferenceHelper.getSharedPreferenceAppInfo();

        // The stored language position indexes the app info's language list, so it must be in
        // range or construction throws.
        wordModel=appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

    }


    @NonNull
    @Override
    public LiveCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LiveCategoryHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_live_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LiveCategoryHolder holder, final int position) {
        final CategoryModel categoryModel = categoryModelList.get(position);
        // Row 0 takes its label from the word set whatever its own name is, but its own id still
        // decides the icon below.
        if (position==0){
            holder.txt_name.setText(""+wordModel.getRecently_watched());
        }else {
            holder.txt_name.setText(categoryModel.getName());
        }

        // Each category must have a non-null id, because equalsIgnoreCase is called on it here for
        // every row.
        if (categoryModel.getId().equalsIgnoreCase(Constants.recent_id)) {
            holder.image_lock.setVisibility(View.VISIBLE);
            holder.image_lock.setImageResource(R.drawable.ic_eye);

        } else if (categoryModel.getId().equalsIgnoreCase(Constants.fav_id)) {
            holder.image_lock.setVisibility(View.VISIBLE);

            holder.image_lock.setImageResource(R.drawable.ic_fav);

        } else {
            // The lock image is set before the visibility is chosen, so a recycled holder that
            // showed the eye or the heart gets the lock back. INVISIBLE keeps the icon's space so
            // the names stay lined up.
            holder.image_lock.setImageResource(R.drawable.ic_lock);
            if (categoryModel.isIs_lock()) {
                holder.image_lock.setVisibility(View.VISIBLE);
            } else {
                holder.image_lock.setVisibility(View.INVISIBLE);
            }
        }
        // Resets the unfocused text size on every bind, because a recycled holder may still have
        // the larger focused size.
        holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_8));
        holder.txt_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_8));
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(categoryModel, position, false);
                int count =0;
                // Row 0 counts recent-watch entries for the current playlist, and every other row
                // counts the live channels stored for its category id. The count is queried again
                // every time the row gains focus.
                if (position == 0) {
                    // The stored last-playlist position indexes the urls list from app info, and
                    // that playlist's name filters the recent-watch list.
                    String playlist_name= sharedPreferenceHelper.getSharedPreferenceAppInfo().getUrls().get(sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition()).getName();
                    List<RecentWatchModel> recentWatchModelList=GetRealmModels.getAllRecentWatchList(context,playlist_name);

                    if (recentWatchModelList==null || recentWatchModelList.size()==0){
                        count =0;
                    }else {

                        // The count is capped at 40: with 55 recent entries the row shows 40, and
                        // with 12 it shows 12. A null or empty list gives 0.
                        count=recentWatchModelList.size()>40?40:recentWatchModelList.size();


                    }
                } else {
                    count = GetRealmModels.getLiveChannels(context, categoryModel.getId(), "").size();

                }
                holder.txt_num.setText(count +" "+ wordModel.getChannels());
                holder.txt_name.setBackgroundResource(R.color.white_20);
                holder.txt_num.setBackgroundResource(R.color.white_10);
                holder.txt_name.setTypeface(Typeface.DEFAULT_BOLD);
                holder.txt_num.setTypeface(Typeface.DEFAULT_BOLD);

                holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_10sp));
                holder.txt_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_10sp));
            } else {
                // Clearing the count on blur means only the focused row shows a channel count.
                holder.txt_num.setText("");
                holder.txt_name.setBackgroundResource(R.color.transparent);
                holder.txt_num.setBackgroundResource(R.color.transparent);
                holder.txt_num.setTypeface(Typeface.DEFAULT);
                holder.txt_name.setTypeface(Typeface.DEFAULT);
                holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_8));
                holder.txt_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_8));
            }
        });

        holder.itemView.setOnClickListener(view -> {

            // true marks a click, as opposed to the false sent on focus.
            clickFunctionListener.invoke(categoryModel, position, true);


        });

    }


    @Override
    public int getItemCount() {
        return categoryModelList == null ? 0 : categoryModelList.size();
    }

    public class LiveCategoryHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        TextView txt_num;

        ImageView image_lock;


        public LiveCategoryHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_num = itemView.findViewById(R.id.txt_num);

            image_lock = itemView.findViewById(R.id.image_lock);


        }
    }


}
