/*
 * Binds meal items into the same row layout as MealsSelectionAdapter but shows only the title by
 * language, the four nutrient values and the photo. Nutrients fall back to "--", and Glide loads
 * the photo from a fixed media URL. It keeps no selection state and touches neither the badges nor
 * the tick, so those views keep the visibility the layout inflates them with. Every tap on a row
 * goes straight to the listener.
 */
package net.brivaria.babydobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MealsSelectionDemoAdapter extends RecyclerView.Adapter<MealsSelectionDemoAdapter.MyViewHolder> {

    private Context ctx;
    private List<MealCategoryItems> data_list;
    private AdapterListener listener;
    private int meal_index;
    private NestedScrollView sv_root;
    private LinearLayout ll_meals_container;
    ArrayList<LinearLayout> ll_roots = new ArrayList<>();
    private String context;
    /**
     * Grows by one entry on each bind, and nothing in this class removes entries.
     */
    ArrayList<ImageView> set_iv_selected = new ArrayList<>();

    public MealsSelectionDemoAdapter(Context ctx, ArrayList<MealCategoryItems> data_list, int meal_index, AdapterListener listener, NestedScrollView sv_root, LinearLayout ll_meals_container) {
        this.ctx = ctx;
        this.data_list = data_list;
        this.meal_index = meal_index;
        this.listener = listener;
        this.sv_root = sv_root;
        this.ll_meals_container = ll_meals_container;
    }


    public interface AdapterListener {
        void onItemSelected(int pos, MealCategoryItems record);
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meal_recyclerview_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final MealCategoryItems record = data_list.get(position);
        // The photo name is appended to the fixed media URL as is, and Glide loads the result into
        // iv.
        String image_url = "https://food.example/media/items/" + record.getPhoto();
        set_iv_selected.add(holder.iv_selected);
        // Title language follows AppHelper.isAr; unlike MealsSelectionAdapter, no category title
        // is set.
        if (AppHelper.isAr(ctx)) {
            holder.tv_title.setText(record.getTitleAr());
        } else {
            holder.tv_title.setText(record.getTitleEn());
        }
        String calories = record.getCalories();
        String carb = record.getCarb();
        String fat = record.getFat();
        String protien = record.getProtien();
        // Values that AppHelper.isEmptyString reports empty show as "--".
        if (AppHelper.isEmptyString(calories)) {
            holder.tv_calories_val.setText("--");
        } else {
            holder.tv_calories_val.setText(calories);

        }
        if (AppHelper.isEmptyString(carb)) {
            holder.tv_carb_val.setText("--");
        } else {
            holder.tv_carb_val.setText(carb);

        }
        if (AppHelper.isEmptyString(fat)) {
            holder.tv_fat_val.setText("--");
        } else {
            holder.tv_fat_val.setText(fat);

        }
        if (AppHelper.isEmptyString(protien)) {
            holder.tv_protien_val.setText("--");
        } else {
            holder.tv_protien_val.setText(protien);

        }
        Glide.with(ctx)
                .load(image_url)
                .into(holder.iv);
    }

    @Override
    public int getItemCount() {
        return data_list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_session;
        public LinearLayout ll_root;
        private final ImageView iv;
        private final ImageView iv_selected;
        private final ImageView iv_new;
        private final ImageView iv_best_sell;
        private final ImageView iv_high_protien;
        private final TextView tv_title;
        final TextView tv_calories_val;
        final TextView tv_carb_val;
        final TextView tv_fat_val;
        final TextView tv_protien_val;

        /**
         * Looks up each child view once per created holder, not on every bind.
         */
        public MyViewHolder(View view) {
            super(view);
            ll_root = view.findViewById(R.id.ll_root);
            iv = view.findViewById(R.id.iv_pic);
            iv_selected = view.findViewById(R.id.iv_selected);
            iv_new = view.findViewById(R.id.iv_new);
            iv_best_sell = view.findViewById(R.id.iv_best_sell);
            iv_high_protien = view.findViewById(R.id.iv_high_protien);
            tv_title = view.findViewById(R.id.tv_title);
            tv_calories_val = view.findViewById(R.id.tv_calories_val);
            tv_carb_val = view.findViewById(R.id.tv_carb_val);
            tv_fat_val = view.findViewById(R.id.tv_fat_val);
            tv_protien_val = view.findViewById(R.id.tv_protien_val);
            // Taps are handled on the whole item view, not on ll_root, and no mode or date check
            // limits them. The position is read with getAdapterPosition at tap time, so the
            // listener gets the item now at that row even if the list shifted after binding.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemSelected(getAdapterPosition(), data_list.get(getAdapterPosition()));
                }
            });
        }
    }
}
