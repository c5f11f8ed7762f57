/*
 * Backs a single-choice list of tracks in which row 0 stands apart and each later row n maps to
 * trackInfos[n - 1]. Binding sets each RadioButton's label, checks only the row equal to
 * selectedTrack, and disables rows whose track info is missing or unsupported. Focusing a row
 * reports its position to the callback with both flags false. Clicking a row moves the selection
 * through toggleChecked and then reports the position with both flags true.
 */
package tv.usa.megatv.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.usa.megatv.R;
import tv.usa.megatv.models.TrackInfo;

public class AudioTrackSubtitleRecyclerAdapter extends RecyclerView.Adapter<AudioTrackSubtitleRecyclerAdapter.TrackViewHolder> {
    List<String> track_names;
    Function3<Integer, Boolean, Boolean, Unit> clickFunctionListener;
    TrackInfo[] trackInfos;
    /**
     * Position of the checked row in track_names, so it already counts the leading row 0; each
     * click replaces it.
     */
    private int selectedTrack;

    public AudioTrackSubtitleRecyclerAdapter(List<String> track_names, TrackInfo[] trackInfos, int selectedTrack, Function3<Integer, Boolean, Boolean, Unit> clickFunctionListener) {
        this.track_names = track_names;
        this.selectedTrack = selectedTrack;
        this.trackInfos = trackInfos;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public TrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track_subtitle, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrackViewHolder holder, int position) {

        holder.btn_check.setText(track_names.get(position));
        // Row n (after row 0, "Auto") shows trackInfos[n - 1], greyed out and disabled, row and
        // button, when missing or unsupported. Every other row is enabled again, since holders are
        // reused.
        if (position != 0 && trackInfos != null && position <= trackInfos.length
                && (trackInfos[position - 1] == null || !trackInfos[position - 1].isSupported)) {
            holder.btn_check.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#7F7F7F")));
            holder.btn_check.setEnabled(false);
            holder.itemView.setEnabled(false);
        } else {
            holder.btn_check.setButtonTintList(ColorStateList.valueOf(Color.BLACK));
            holder.btn_check.setEnabled(true);
            holder.itemView.setEnabled(true);
        }
        // Exactly one row is checked while selectedTrack is in range; a value outside 0 to
        // getItemCount() - 1 leaves every row unchecked.
        if (selectedTrack != position) {
            holder.btn_check.setChecked(false);
        } else {
            holder.btn_check.setChecked(true);
        }


        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                this.clickFunctionListener.invoke(position, false, false);
                holder.itemView.setBackgroundColor(Color.parseColor("#E6F4FC"));
            } else {
                holder.itemView.setBackgroundResource(R.color.transparent);
            }
        });

        // The selection changes before the callback runs, so the callback sees the adapter already
        // pointing at the clicked row.
        holder.itemView.setOnClickListener(view -> {
            toggleChecked(position);
            this.clickFunctionListener.invoke(position, true, true);
        });

    }

    /**
     * The previously checked row is not tracked, so every row is rebound to uncheck it. For
     * example, going from 2 to 4 rebinds all rows, and only row 4 binds as checked.
     */
    public void toggleChecked(int position) {
        this.selectedTrack = position;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // The row count comes from the names alone; a null or shorter trackInfos is tolerated by
        // the bound check in onBindViewHolder, which leaves such rows enabled.
        return track_names.size();
    }

    public class TrackViewHolder extends RecyclerView.ViewHolder {
        RadioButton btn_check;

        public TrackViewHolder(@NonNull View itemView) {
            super(itemView);
            btn_check = itemView.findViewById(R.id.btn_check);

        }
    }
}
