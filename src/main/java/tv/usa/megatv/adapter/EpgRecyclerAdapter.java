/*
 * Lists programme guide entries, each either a date header or a programme with its time span,
 * title and catch-up icon. Start and end texts are parsed as "yyyy-MM-dd HH:mm:ss", shifted by
 * XtreamPlayerAPP.SERVER_OFFSET and formatted again. Headers use "yyyy-MM-dd" and programmes use
 * the pattern passed in. Focus enlarges and bolds a row's text. A click hands the entry and its
 * position to the callback, headers included.
 */
package tv.usa.megatv.adapter;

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
import kotlin.jvm.functions.Function2;

import tv.usa.megatv.R;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.models.CatchUpEpg;
import tv.usa.megatv.utils.Utils;

public class EpgRecyclerAdapter extends RecyclerView.Adapter<EpgRecyclerAdapter.EpgHolder> {

    List<CatchUpEpg> epgList;
    Function2<CatchUpEpg, Integer, Unit> clickFunctionListener;
    /**
     * Date pattern for the programme time span, passed to Utils.getDateFromMillisecond for both
     * ends.
     */
    String format;

    public EpgRecyclerAdapter(List<CatchUpEpg> epgList, String format, Function2<CatchUpEpg, Integer, Unit> clickFunctionListener) {
        this.epgList = epgList;
        this.clickFunctionListener = clickFunctionListener;
        this.format = format;
    }

    @NonNull
    @Override
    public EpgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EpgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg, parent, false));
    }

    /**
     * Replaces the whole list and rebinds every row; the adapter keeps the given list itself.
     */
    public void setEpgList(List<CatchUpEpg> epgList) {
        this.epgList = epgList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull EpgHolder holder, int position) {
        CatchUpEpg catchUpEpg = epgList.get(position);

        // An id of Integer.MAX_VALUE marks a row that only shows the date
        if (catchUpEpg.getEpg_id() == Integer.MAX_VALUE) {
            // INVISIBLE rather than GONE keeps the layout space of the time text and the icon in
            // header rows.
            holder.txt_time.setVisibility(View.INVISIBLE);
            holder.image_catch.setVisibility(View.INVISIBLE);
            // The start text is parsed as "yyyy-MM-dd HH:mm:ss", shifted by SERVER_OFFSET
            // milliseconds, then reformatted. Only the day is kept, so the offset can move a late
            // start onto the next day.
            String date = Utils.getDateFromMillisecond("yyyy-MM-dd", Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", catchUpEpg.getStart()).getTime() + XtreamPlayerAPP.SERVER_OFFSET);

            holder.txt_program.setText(date);
        } else {


            // Shown again here because the holder may last have bound a header, which hid it.
            holder.txt_time.setVisibility(View.VISIBLE);
            String startTime = Utils.getDateFromMillisecond(format, Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", catchUpEpg.getStart()).getTime() + XtreamPlayerAPP.SERVER_OFFSET);
            startTime += " - ";

            String endTime = Utils.getDateFromMillisecond(format, Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", catchUpEpg.getEnd()).getTime() + XtreamPlayerAPP.SERVER_OFFSET);
            // For example, with format "HH:mm", a zero offset and a programme running from 20:00
            // to 21:00, the time text becomes "20:00 - 21:00".
            startTime = startTime + endTime;
            holder.txt_time.setText(startTime);
            // The title goes through Utils.decode64String before display; headers show the date in
            // this view instead.
            String title = Utils.decode64String(catchUpEpg.getTitle());
            holder.txt_program.setText(title);

            // Only a has_archive value of exactly 1 shows the catch-up icon. Any other value
            // removes it with GONE, unlike headers, which keep its space.
            if (catchUpEpg.getHas_archive() == 1)
                holder.image_catch.setVisibility(View.VISIBLE);
            else
                holder.image_catch.setVisibility(View.GONE);
        }
        // Focus raises both texts from 13sp to 15sp in bold over a light grey background. Losing
        // focus restores 13sp, regular weight and a transparent background.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                holder.itemView.setBackgroundResource(R.color.light_gray_0);
                holder.txt_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.txt_program.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.txt_time.setTypeface(Typeface.DEFAULT_BOLD);
                holder.txt_program.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.itemView.setBackgroundResource(R.color.transparent);
                holder.txt_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                holder.txt_program.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                holder.txt_time.setTypeface(Typeface.DEFAULT);
                holder.txt_program.setTypeface(Typeface.DEFAULT);

            }

        });
        // The entry and the position are captured when the row is bound.
        holder.itemView.setOnClickListener(view -> clickFunctionListener.invoke(catchUpEpg, position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return epgList == null ? 0 : epgList.size();
    }

    public class EpgHolder extends RecyclerView.ViewHolder {
        TextView txt_time, txt_program;
        ImageView image_catch;

        public EpgHolder(@NonNull View itemView) {
            super(itemView);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_program = itemView.findViewById(R.id.txt_program);
            image_catch = itemView.findViewById(R.id.image_catch);
        }
    }
}
