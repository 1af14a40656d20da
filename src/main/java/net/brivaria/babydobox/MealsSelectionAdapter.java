/*
 * Binds the items of one meal slot, given by meal_index, into rows with title, category, badges,
 * nutrients and photo, and lets the user pick one item per slot. A tap hides the previous tick for
 * the same meal id through static maps shared by all adapter instances, then marks the new item.
 * It writes the choice into static arrays of MealsSelection and, on a first-time choice, scrolls
 * the outer NestedScrollView to the next slot. When MealsSelection.isMealSelected is "1", binding
 * replays a saved choice by clicking the matching row and can collapse the other rows.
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
import java.util.HashMap;
import java.util.List;

public class MealsSelectionAdapter extends RecyclerView.Adapter<MealsSelectionAdapter.MyViewHolder> {

    private Context ctx;
    private List<MealCategoryItems> data_list;
    private AdapterListener listener;
    /**
     * Index of this adapter's slot. It addresses saved_item_idexes, arr_selected_meals and
     * arr_saved_selected_meals in MealsSelection, and child meal_index + 1 of ll_meals_container
     * is the scroll target after a first choice.
     */
    private int meal_index;
    /**
     * Static maps keyed by meal id, shared by every adapter and kept across instances. They hold
     * the tick view, category label and border last marked for each meal, so a tap in any row can
     * reset the previous one.
     */
    static HashMap<String, ImageView> hashMap_iv_selected = new HashMap<>();
    /**
     * This class only reads this map; the tap handler resets the label's colours when the map has
     * an entry for the meal.
     */
    static HashMap<String, TextView> hashMap_cat_selected = new HashMap<>();
    /**
     * Set to curCatBorder on each tap. When a category label exists for the meal, the border
     * stored here is painted white.
     */
    static HashMap<String, View> hashMap_border_selected = new HashMap<>();
    private NestedScrollView sv_root;
    private LinearLayout ll_meals_container;
    /**
     * Each bind appends to ll_roots and set_iv_selected and nothing here removes entries, so a
     * rebound holder is listed more than once.
     */
    ArrayList<LinearLayout> ll_roots = new ArrayList<>();
    /**
     * curCatBorder and mode are set only by the eight-argument constructor; the six-argument one
     * leaves both null.
     */
    private View curCatBorder;
    private String mode;
    ArrayList<ImageView> set_iv_selected = new ArrayList<>();

    public MealsSelectionAdapter(Context ctx, ArrayList<MealCategoryItems> data_list, int meal_index, AdapterListener listener, NestedScrollView sv_root, LinearLayout ll_meals_container) {
        this.ctx = ctx;
        this.data_list = data_list;
        this.meal_index = meal_index;
        this.listener = listener;
        this.sv_root = sv_root;
        this.ll_meals_container = ll_meals_container;
    }

    public MealsSelectionAdapter(Context ctx, ArrayList<MealCategoryItems> data_list, int meal_index, AdapterListener listener, NestedScrollView sv_root, LinearLayout ll_meals_container, View curCatBorder,String mode) {
        this.ctx = ctx;
        this.data_list = data_list;
        this.meal_index = meal_index;
        this.listener = listener;
        this.sv_root = sv_root;
        this.ll_meals_container = ll_meals_container;
        this.curCatBorder = curCatBorder;
        this.mode = mode;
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
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final MealCategoryItems record = data_list.get(position);
         // Per-bind selection record: slot 0 meal id, slot 1 category id, slot 2 item id, slot 3
         // copied from saved state during replay. Each bind makes a new array, and a tap stores
         // this array itself in arr_selected_meals.
         final Object[] selected_meal = new Object[4];
        String image_url = "https://food.example/media/items/" + record.getPhoto();
        set_iv_selected.add(holder.iv_selected);
        // Visibility is reset from is_selected on every bind because holders are recycled. A
        // selected row also registers its tick, so a tap on another row of the same meal can hide
        // it.
        holder.iv_selected.setVisibility(record.is_selected ? View.VISIBLE : View.GONE);
        if (record.is_selected) {
            hashMap_iv_selected.put(record.getMeal_id(), holder.iv_selected);
        }
        if (AppHelper.isAr(ctx)) {
            holder.tv_category.setText(record.category_title_ar);
            holder.tv_title.setText(record.getTitleAr());
        } else {
            holder.tv_category.setText(record.category_title_en);
            holder.tv_title.setText(record.getTitleEn());
        }
        String calories = record.getCalories();
        String carb = record.getCarb();
        String fat = record.getFat();
        String protien = record.getProtien();
        // A badge shows only when its flag equals "1" and any other value hides it; the drawable
        // is the Arabic or English variant chosen by AppHelper.isAr.
        if (record.is_new.equals("1")) {
            if (AppHelper.isAr(ctx)) {
                holder.iv_new.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_new_ar));
            } else {
                holder.iv_new.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_new));
            }
            holder.iv_new.setVisibility(View.VISIBLE);
        } else {
            holder.iv_new.setVisibility(View.GONE);

        }
        if (record.is_best_seller.equals("1")) {
            if (AppHelper.isAr(ctx)) {
                holder.iv_best_sell.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_best_sell_ar));
            } else {
                holder.iv_best_sell.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_best_sell));
            }
            holder.iv_best_sell.setVisibility(View.VISIBLE);
        } else {
            holder.iv_best_sell.setVisibility(View.GONE);

        }
        if (record.is_high_protien.equals("1")) {
            if (AppHelper.isAr(ctx)) {
                holder.iv_high_protien.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_high_protien_ar));
            } else {
                holder.iv_high_protien.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_high_protien));
            }
            holder.iv_high_protien.setVisibility(View.VISIBLE);
        } else {
            holder.iv_high_protien.setVisibility(View.GONE);

        }
        // Each nutrient shows "--" when AppHelper.isEmptyString reports it empty; otherwise its
        // text is shown as is.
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
        // Rows become selectable only when mode is empty and AppHelper.CheckDates returns false
        // for the current date against the minimum boundary; otherwise this bind attaches no
        // listener.
        if(AppHelper.isEmptyString(mode)) {
            if (!AppHelper.CheckDates(MealsSelection.curSelectedDate, MealsSelection.minDateBoundary)) {
                holder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selected_meal[0] = record.getMeal_id();
                        selected_meal[1] = record.getCategory_id();
                        selected_meal[2] = record.getId();
                        // Clears the old choice first: hides the tick registered for this meal id,
                        // then sets the old category label back to black on light gray and its
                        // border to white.
                        if (hashMap_iv_selected.containsKey(record.getMeal_id())) {
                            hashMap_iv_selected.get(record.getMeal_id()).setVisibility(View.GONE);
                        }
                        if (hashMap_cat_selected.containsKey(record.getMeal_id())) {

                            hashMap_cat_selected.get(record.getMeal_id()).setTextColor(ctx.getResources().getColor(R.color.black));
                            hashMap_cat_selected.get(record.getMeal_id()).setBackgroundColor(ctx.getResources().getColor(R.color
                                    .lightgray));
                            hashMap_border_selected.get(record.getMeal_id()).setBackgroundColor(ctx.getResources().getColor(R.color
                                    .white));
                        }

                        holder.iv_selected.setVisibility(View.VISIBLE);
                        hashMap_iv_selected.put(record.getMeal_id(), holder.iv_selected);
                        hashMap_border_selected.put(record.getMeal_id(), curCatBorder);
                        // Unmarks every item of this slot before marking the tapped one, so at
                        // most one item per slot has is_selected set on the next bind.
                        for (MealCategoryItems item : data_list) {
                            item.is_selected = false;
                        }
                        record.is_selected = true;
                        // The saved id is updated only when the array exists and reaches
                        // meal_index.
                        if (MealsSelection.saved_item_idexes != null && MealsSelection.saved_item_idexes.length > meal_index) {
                            MealsSelection.saved_item_idexes[meal_index] = record.getId();
                        }
                        MealsSelection.arr_selected_meals[meal_index] = selected_meal;
                        // scroll down to the next meal while choosing for the first time
                        if (ll_meals_container.getChildCount() > meal_index + 1 && MealsSelection.isMealSelected != null && MealsSelection.isMealSelected.equalsIgnoreCase("0")) {
                            View child = ll_meals_container.getChildAt(meal_index + 1);
                            // The target is the next slot's offset in the scroll content: the top
                            // of the child's grandparent plus the child's own top. For example,
                            // 120 + 480 scrolls to y = 600.
                            int top = ((View) child.getParent().getParent()).getTop() + child.getTop();
                            sv_root.smoothScrollTo(0, top);
                        }

                        // Passes the position captured when this row was bound, not the holder's
                        // current adapter position.
                        listener.onItemSelected(position, data_list.get(position));
                    }
                });
            }
        }
        if (MealsSelection.isMealSelected != null && MealsSelection.isMealSelected.equalsIgnoreCase("1")) {
            // Replay: the row whose id equals the saved id for this slot is restored to full size
            // and clicked in code, which runs whatever listener ll_root holds at that moment. On
            // dates where CheckDates returns true, the row is then made unclickable.
            if (MealsSelection.saved_item_idexes.length > meal_index && record.getId().equalsIgnoreCase(MealsSelection.saved_item_idexes[meal_index])) {
                toggleMenuItemVisibility(holder.itemView, 1);
                // Slot 3 is filled before the click: the click points
                // arr_selected_meals[meal_index] at this bind's array and posts the day with it.
                selected_meal[3] = MealsSelection.arr_saved_selected_meals[meal_index][3];
                holder.ll_root.performClick();
                holder.iv_selected.setVisibility(View.VISIBLE);
                if (AppHelper.CheckDates(MealsSelection.curSelectedDate, MealsSelection.minDateBoundary)) {
                    holder.ll_root.setClickable(false);
                } else {
                    holder.ll_root.setClickable(true);
                }
            } else {
                // Other rows lose their tick. When CheckDates returns true they collapse to zero
                // size, so only the saved item stays visible; otherwise they show at full size.
                holder.iv_selected.setVisibility(View.GONE);
                if(AppHelper.CheckDates(MealsSelection.curSelectedDate, MealsSelection.minDateBoundary)){
                    toggleMenuItemVisibility(holder.itemView, 0);
                }else{
                    toggleMenuItemVisibility(holder.itemView, 1);

                }
            }
        }
        ll_roots.add(holder.ll_root);
    }

    /**
     * Hides a row without removing it from the adapter. A shown value of 0 sets the view's layout
     * params to 0 by 0, and any other value restores full width and content height. The params
     * exist because onCreateViewHolder inflates with the parent.
     */
    public void toggleMenuItemVisibility(View view, int shown) {
        if (shown == 0) {
            //set height 0 of your linear or relative layout.
            ViewGroup.LayoutParams param = view.getLayoutParams();
            param.height = 0;
            param.width = 0;
            view.setLayoutParams(param);
        } else {
            //set visible
            ViewGroup.LayoutParams param = view.getLayoutParams();
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;

            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(param);
        }
    }

    @Override
    public int getItemCount() {
        return data_list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_root;
        private final ImageView iv;
        private final ImageView iv_selected;
        private final ImageView iv_new;
        private final ImageView iv_best_sell;
        private final ImageView iv_high_protien;
        private final TextView tv_title;
        final TextView tv_calories_val;
        final TextView tv_category;
        final TextView tv_carb_val;
        final TextView tv_fat_val;
        final TextView tv_protien_val;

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
            tv_category = view.findViewById(R.id.tv_category);
            // The whole item view gets a listener that does nothing, which makes it clickable;
            // selection is handled on ll_root in onBindViewHolder.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
