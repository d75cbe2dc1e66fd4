/*
 * Shows category names with matching icons taken from two resource arrays, one row per name, and
 * passes the position of a tapped row to the listener given to setListener. Names and icons are
 * paired purely by index, and the row count comes from the names array alone. A caller turns the
 * reported position back into a name through getItemAtPosition.
 */
package net.elvivio.whatsappgroups.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.elvivio.whatsappgroups.R;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.VH> {

    private String[] categories;
    /**
     * Read in the same order as categories, so entry i is the icon for name i.
     */
    private TypedArray icons;
    private CategoryListener mListener;

    public CategoryAdapter(Context context, int mode) {
        categories = context.getResources().getStringArray(R.array.categories);
        icons = context.getResources().obtainTypedArray(R.array.icons);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.txtCategoryName.setText(categories[position]);
        holder.imgCategoryIcon.setImageDrawable(icons.getDrawable(position));
    }

    public String getItemAtPosition(int position) {
        return categories[position];
    }

    @Override
    public int getItemCount() {
        // Only the names array sets the count, so the icons array needs at least as many entries.
        return categories.length;
    }

    public class VH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgCategoryIcon;
        private TextView txtCategoryName;

        VH(View view) {
            super(view);
            imgCategoryIcon = view.findViewById(R.id.imgCategoryImage);
            txtCategoryName = view.findViewById(R.id.txtCategoryName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's position at click time rather than when it was
            // bound.
            mListener.onClick(getAdapterPosition());
        }
    }

    public interface CategoryListener {
        void onClick(int pos);
    }

    public void setListener(CategoryListener listener) {
        mListener = listener;
    }
}
