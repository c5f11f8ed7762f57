/*
 * Lists playlists numbered from one, each with an expiry line, and marks the row whose index was
 * given at construction as now playing. The constructor reads the app info and the chosen language
 * position from SharedPreferenceHelper to get the word set used for every label, so both must
 * already be stored. Focus and click report the playlist and its position to one callback, with
 * false for focus and true for click. setPlaylistModels swaps the list and redraws all rows.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.usa.megatv.R;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.WordModel;

public class PlaylistRecyclerAdapter extends RecyclerView.Adapter<PlaylistRecyclerAdapter.PlaylistHolder> {

    /**
     * Index of the row shown as now playing. It is assigned only in the constructor.
     */
    int selected_pos = 0;
    /**
     * Each bind overwrites this with the expiry text for its own row just before using it.
     */
    String expired_date = "";
    /**
     * Turns an expiry time into year-month-day digits.
     */
    SimpleDateFormat expired_format = new SimpleDateFormat("yyyy-MM-dd");
    Context context;
    List<AppInfoModel.UrlModel> playlistModels;
    Function3<AppInfoModel.UrlModel, Integer, Boolean, Unit> clickFunctionListener;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    WordModel wordModel;

    public PlaylistRecyclerAdapter(Context context,List<AppInfoModel.UrlModel> playlistModels, int selected_pos, String expired, Function3<AppInfoModel.UrlModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.playlistModels = playlistModels;
        this.clickFunctionListener = clickFunctionListener;
        this.context = context;
        this.expired_date = expired;
        this.selected_pos = selected_pos;
        this.sharedPreferenceHelper = new SharedPreferenceHelper(context);
        this.appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // The stored language position indexes the language list. That entry's word set supplies
        // the expired-on, unlimited and now-playing texts.
        this.wordModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();
    }

    @NonNull
    @Override
    public PlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlaylistHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist, parent, false));
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull PlaylistHolder holder, int position) {

        AppInfoModel.UrlModel model = playlistModels.get(position);

        holder.txt_name.setText(model.getName());
        // Numbering is one-based, so position 0 shows "1".
        holder.txt_num.setText(String.valueOf(position + 1));
        // This is replaced below once the row's loaded state is checked.
        holder.txt_expired.setText("" + wordModel.getExpired_on());

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){

                // Focus reports with flag false and shades the row light gray. Blur makes the
                // background transparent again.
                clickFunctionListener.invoke(playlistModels.get(position), position, false);
                holder.itemView.setBackgroundResource(R.color.light_gray);
            } else {

                holder.itemView.setBackgroundResource(R.color.transparent);
            }
        });

        long exp = playlistModels.get(position).getExpired_date();

        // An expiry of 0 shows the unlimited word. Any other value is read as milliseconds since
        // the epoch and formatted as year-month-day.
        if (exp == 0){
            this.expired_date = "" + wordModel.getUnlimited();
        } else {
            this.expired_date = expired_format.format(new Date(exp));
        }


        // Only a loaded playlist shows its date after the expired-on word. The others show the
        // word alone.
        if (playlistModels.get(position).isIs_loaded()){
            holder.txt_expired.setText(wordModel.getExpired_on() + " " + expired_date);
        } else {
            holder.txt_expired.setText("" + wordModel.getExpired_on());
        }

        // Only the row at selected_pos shows the now-playing text and icon. Every other row hides
        // both with GONE.
        if (selected_pos == position){
            holder.txt_playing.setText("" + wordModel.getNow_playing());
            holder.image_playing.setVisibility(View.VISIBLE);
            holder.txt_playing.setVisibility(View.VISIBLE);
        } else {
            holder.txt_playing.setVisibility(View.GONE);
            holder.image_playing.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v -> {

            clickFunctionListener.invoke(playlistModels.get(position), position, true);
        });

    }

    /**
     * Keeps the caller's list reference and redraws every row. The now-playing row stays at
     * selected_pos.
     */
    public void setPlaylistModels(List<AppInfoModel.UrlModel> playlistModels,int position){
        this.playlistModels = playlistModels;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return playlistModels == null ? 0 : playlistModels.size();
    }

    public class PlaylistHolder extends RecyclerView.ViewHolder {

        TextView txt_name, txt_num, txt_expired, txt_playing;
        ImageView image_playing;

        public PlaylistHolder(@NonNull View playlistView) {
            super(playlistView);

            txt_name = playlistView.findViewById(R.id.txt_name);
            txt_num = playlistView.findViewById(R.id.txt_num);
            txt_expired = playlistView.findViewById(R.id.txt_expired);
            txt_playing = playlistView.findViewById(R.id.txt_playing);
            image_playing = playlistView.findViewById(R.id.image_playing);
        }
    }
}
