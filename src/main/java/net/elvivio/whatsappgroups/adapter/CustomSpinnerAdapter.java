/*
 * Shows a list of strings, each with a checkbox, for choosing one category or one country, and
 * keeps the choice in the "your_prefs" shared preferences. Every bind reads the saved index for
 * the adapter's type, so which row is checked follows what was last stored there. A click saves
 * the row's position under the type's key and under "checked_item". It then redraws all rows so
 * only the new choice shows checked. The getters let the screen read the latest choice.
 */
package net.elvivio.whatsappgroups.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.elvivio.whatsappgroups.R;

public class CustomSpinnerAdapter extends RecyclerView.Adapter<CustomSpinnerAdapter.VH> {

    /**
     * A type of 0 lists categories and 1 lists countries. Any other type keeps its choice only in
     * this adapter, and a click stores only "checked_item".
     */
    private static final int CATEGOTIES = 0;
    private static final int COUNTRIES = 1;
    /**
     * Country index last chosen or loaded; stays -1 while nothing is saved or clicked.
     */
    private int selectCountry = -1;
    private int selectedCategory = -1;
    /**
     * Index of the checked row. With nothing saved it takes -3 from preferences, so no row matches
     * and getSelectedPosition returns -3 rather than -1.
     */
    private int selectedPosition = -1;
    private Context context;
    private int type;
    private List<String> list;

    class VH extends RecyclerView.ViewHolder {
        private TextView item;
        private CheckBox selectedItem;

        VH(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.checkedTextView);
            selectedItem = itemView.findViewById(R.id.selectedItem);
        }
    }

    public CustomSpinnerAdapter(Context context, List<String> list, int type) {
        this.context = context;
        this.type = type;
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.custom_spinner_item, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // -3 marks that no selection has been stored yet
        if (getType() == CATEGOTIES) {
            int checkedCategory = sharedPreferences.getInt("checked_category",-3);
            if (checkedCategory != -3){
                selectedCategory = checkedCategory;
            }
            selectedPosition = checkedCategory;
        } else if (getType() == COUNTRIES) {
            int selectedCountry = sharedPreferences.getInt("checked_country", -3);
            if (selectedCountry != -3){
                selectCountry = selectedCountry;
            }
            selectedPosition = selectedCountry;
        }

        holder.item.setText(list.get(position));
        // Only the row whose position equals selectedPosition is checked; for example, a saved
        // value of 2 checks the third row.
        holder.selectedItem.setChecked(selectedPosition == position );

        holder.itemView.setOnClickListener(v -> {
            if (getType() == COUNTRIES) {
                // The holder's current position is used because the bound position can be stale
                // after the list shifts.
                selectCountry = holder.getAdapterPosition();
                setSelectCountry(selectCountry);
                // commit writes synchronously, so the rebind that follows the redraw reads the new
                // value from preferences.
                editor.putInt("checked_country", selectCountry).commit();
            } else if (getType() == CATEGOTIES) {
                selectedCategory = holder.getAdapterPosition();
                setSelectedCategory(selectedCategory);
                editor.putInt("checked_category", selectedCategory).commit();
            }

            selectedPosition = holder.getAdapterPosition();
            editor.putInt("checked_item", selectedPosition).commit();
            // Every row is rebound so the previously checked box clears.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getSelectCountry() {
        return selectCountry;
    }

    public int getSelectedCategory() {
        return selectedCategory;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getType() {
        return type;
    }

    private void setSelectCountry(int selectCountry) {
        this.selectCountry = selectCountry;
        notifyDataSetChanged();
    }

    private void setSelectedCategory(int selectedCategory) {
        this.selectedCategory = selectedCategory;
        notifyDataSetChanged();
    }
}
