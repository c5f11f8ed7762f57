/*
 * Shows setting menu rows, each with an icon, a name and a right-hand subtitle panel. Focus and
 * click both report to one three-argument callback: the menu item, its position, and false for
 * focus or true for click. Row styling is set in two places: at bind time from selected_pos, and
 * again whenever a row gains or loses focus. selectItem moves selected_pos and rebinds only the
 * two affected rows.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.usa.megatv.R;
import tv.usa.megatv.apps.SettingMenu;

public class SettingRecyclerNewAdapter extends RecyclerView.Adapter<SettingRecyclerNewAdapter.SettingHolder> {

    List<SettingMenu> settingMenuList;
    /**
     * The Boolean argument tells the receiver whether the event was a click (true) or a focus
     * change (false).
     */
    Function3<SettingMenu, Integer, Boolean,Unit> clickFunctionListener;
    Context context;
    /**
     * This field is public, but assigning it directly does not redraw anything. Only selectItem or
     * a data reset rebinds rows to show the new selection.
     */
    public int selected_pos = 0;

    public SettingRecyclerNewAdapter(Context context,List<SettingMenu> settingMenuList, Function3<SettingMenu, Integer,  Boolean,Unit> clickFunctionListener) {
        this.settingMenuList = settingMenuList;
        this.clickFunctionListener = clickFunctionListener;
        this.context = context;
    }

    @NonNull
    @Override
    public SettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SettingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_new, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SettingHolder holder, int position) {
        holder.txt_name.setText(settingMenuList.get(position).getName());
        holder.image_icon.setImageResource(settingMenuList.get(position).getImage());
        holder.txt_right.setText(settingMenuList.get(position).getSub_name());

        // Focus styling matches the selected styling below. The row turns white_20, the name
        // becomes size_8 bold and the right panel is fully opaque. Losing focus always restores
        // the transparent, size_7sp, half-alpha look, even on the selected_pos row, until that row
        // is bound again.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(settingMenuList.get(position), position,false);
                holder.itemView.setBackgroundResource(R.color.white_20);
                // getDimension returns pixels already scaled for the screen, so the size is
                // applied with COMPLEX_UNIT_PX to avoid scaling it a second time.
                holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_8));
                holder.txt_name.setTypeface(Typeface.DEFAULT_BOLD);
                holder.ly_right.setBackgroundResource(R.color.white_20);
                holder.ly_right.setAlpha(1);
            } else {
                holder.itemView.setBackgroundResource(R.color.transparent);
                holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_7sp));
                holder.txt_name.setTypeface(Typeface.DEFAULT);
                holder.ly_right.setBackgroundResource(R.color.transparent);
                holder.ly_right.setAlpha(0.5f);
            }
        });
        // Bind-time styling depends only on selected_pos, not on focus. Both branches set every
        // property so a recycled holder cannot keep the previous row's look.
        if (selected_pos == position) {
            holder.itemView.setBackgroundResource(R.color.white_20);
            holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_8));

            holder.txt_name.setTypeface(Typeface.DEFAULT_BOLD);
            holder.ly_right.setBackgroundResource(R.color.white_20);
            holder.ly_right.setAlpha(1);

        } else {
            holder.itemView.setBackgroundResource(R.color.transparent);
            holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_7sp));
            holder.txt_name.setTypeface(Typeface.DEFAULT);
            holder.ly_right.setBackgroundResource(R.color.transparent);
            holder.ly_right.setAlpha(0.5f);
        }
        // Clicks report true, so the receiver can tell them apart from the focus events above,
        // which report false for the same row.
        holder.itemView.setOnClickListener(view -> {
            clickFunctionListener.invoke(settingMenuList.get(position), position,true);
        });
    }

    @Override
    public int getItemCount() {
        return settingMenuList == null ? 0 : settingMenuList.size();
    }


    public void selectItem(int i) {
        // The old position is saved before overwriting so that both the old and the new row are
        // refreshed.
        int previous_pos = selected_pos;
        selected_pos = i;
        this.notifyItemChanged(previous_pos);
        this.notifyItemChanged(selected_pos);
    }

    public void setSettingMenuList(List<SettingMenu> settingMenuList) {
        this.settingMenuList = settingMenuList;
        // The whole list is replaced, so every row is rebound and every listener gets fresh
        // positions.
        this.notifyDataSetChanged();
    }

    public class SettingHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        ImageView image_icon;
        TextView txt_right;
        ConstraintLayout ly_right;
        public SettingHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            ly_right = itemView.findViewById(R.id.ly_right);
            image_icon = itemView.findViewById(R.id.image_icon);
            txt_right = itemView.findViewById(R.id.txt_right);
        }
    }
}
