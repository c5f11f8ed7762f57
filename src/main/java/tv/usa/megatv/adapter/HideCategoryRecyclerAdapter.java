/*
 * Shows category names with checkboxes backed by a boolean array, one entry per name. A box is
 * drawn checked when its entry is false and unchecked when it is true. Focus reports the row and
 * its current entry with false. A click flips the entry, rebinds the row and reports the new entry
 * with true.
 */
package tv.usa.megatv.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.usa.megatv.R;

public class HideCategoryRecyclerAdapter extends RecyclerView.Adapter<HideCategoryRecyclerAdapter.CategoryViewHolder> {
    String[] category_data;
    Function3<Integer, Boolean, Boolean, Unit> clickFunctionListener;
    /**
     * The caller's own array, flipped in place by toggleChecked, so the caller sees every change
     * without a callback. It must be at least as long as category_data.
     */
    boolean[] checks;

    public HideCategoryRecyclerAdapter(String[] category_data, boolean[] checks, Function3<Integer, Boolean, Boolean, Unit> clickFunctionListener) {
        this.category_data = category_data;
        this.clickFunctionListener = clickFunctionListener;
        this.checks = checks;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hide_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.txt_category.setText(category_data[position]);
        // The mapping is inverted: checks[2] == true binds row 2 as unchecked.
        if (checks[position]) {
            holder.btn_check.setChecked(false);
        } else {
            holder.btn_check.setChecked(true);
        }


        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                this.clickFunctionListener.invoke(position, checks[position], false);
                holder.itemView.setBackgroundColor(Color.parseColor("#E6F4FC"));
            } else {
                holder.itemView.setBackgroundResource(R.color.transparent);
            }
        });

        holder.itemView.setOnClickListener(view -> {
            // The entry is flipped first, so the callback receives the new value: an entry of
            // false becomes true and is reported as true.
            toggleChecked(position);
            this.clickFunctionListener.invoke(position, checks[position], true);
        });

    }

    public void toggleChecked(int position) {
        checks[position] = !checks[position];
        // Only this row rebinds, because no other row's entry has changed.
        notifyItemChanged(position);
    }


    @Override
    public int getItemCount() {
        // The row count comes from the names alone.
        return category_data.length;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView txt_category;
        CheckBox btn_check;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_category = itemView.findViewById(R.id.txt_category);
            btn_check = itemView.findViewById(R.id.btn_check);

        }
    }
}
