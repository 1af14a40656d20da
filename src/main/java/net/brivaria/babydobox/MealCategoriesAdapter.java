/*
 * Renders meal categories as selectable tabs in a RecyclerView, showing each title in the current
 * language. Every bound title and bottom border is remembered in two parallel lists. A tap reports
 * the item to the caller's OnItemClickListener, resets every remembered tab to gray on white, and
 * then highlights the tapped one. On bind, a tab is highlighted when its id matches the category
 * id given at construction, or when it sits at position 0 and no id was given. A category whose
 * selected flag is "1" is clicked programmatically during bind.
 */
package net.brivaria.babydobox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MealCategoriesAdapter extends RecyclerView.Adapter<MealCategoriesAdapter.MyViewHolder> {

    private List<MealCategories> mealCategories;
    private OnItemClickListener mOnItemClickListener;
    ProgressDialog pd;
    private Context ctx;
    SharedPreferences sharedPrefs;
    String device_id = "";
    String user_id = "";
    private String json_url;
    String selected_cat_id;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    private String context;
    /**
     * Both lists get one entry per bind, added together, so index i refers to the same holder in
     * each; a rebound holder is added again.
     */
    ArrayList<TextView> titles = new ArrayList<>();
    ArrayList<View> v_bottom_borders = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(View v, int position, MealCategories mealCategory);
    }

    /**
     * cat_id marks the tab highlighted on bind; the list is kept by reference and backs
     * getItemCount.
     */
    public MealCategoriesAdapter(Context context, List<MealCategories> mealCategories, String cat_id, OnItemClickListener mOnItemClickListener) {
        this.ctx = context;
        this.mealCategories = mealCategories;
        this.selected_cat_id = cat_id;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.meal_category_item, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(v);
        // The preferences and the ids are re-read each time a view holder is created.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox",
                Context.MODE_PRIVATE);
        device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);
        user_id = sharedPrefs.getString(USER_ID, null);
        viewHolder.tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // The position is read at click time, so it matches the item the holder currently
                // shows. The listener runs before the colours change.
                mOnItemClickListener.onItemClick(vv, viewHolder.getAdapterPosition(), mealCategories.get(viewHolder.getAdapterPosition()));
                // Reset every tab, then highlight the clicked one
                for (int i = 0; i < titles.size(); i++) {
                    titles.get(i).setTextColor(ctx.getResources().getColor(R.color.gray4));
                    titles.get(i).setBackgroundColor(ctx.getResources().getColor(R.color.white));
                    v_bottom_borders.get(i).setBackgroundColor(ctx.getResources().getColor(R.color.white));
                }
                viewHolder.tv_title.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                viewHolder.tv_title.setBackgroundColor(ctx.getResources().getColor(R.color.lightest));
                viewHolder.v_bottom_border.setBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MealCategories mealCategory = mealCategories.get(position);
        if (AppHelper.isAr(ctx)) {
            holder.tv_title.setText(mealCategory.getTitleAr());
        } else {
            holder.tv_title.setText(mealCategory.getTitleEn());
        }
        titles.add(holder.tv_title);
        v_bottom_borders.add(holder.v_bottom_border);
        // Every bind starts from the plain style because a recycled holder may still carry an
        // earlier highlight.
        holder.tv_title.setTextColor(ctx.getResources().getColor(R.color.gray4));
        holder.tv_title.setBackgroundColor(ctx.getResources().getColor(R.color.white));
        holder.v_bottom_border.setBackgroundColor(ctx.getResources().getColor(R.color.white));
        // && binds tighter than ||. The item whose id equals selected_cat_id is highlighted, or
        // position 0 when selected_cat_id is empty.
        if (mealCategory.getId().equalsIgnoreCase(selected_cat_id) || position == 0 && AppHelper.isEmptyString(selected_cat_id)) {
            // When selected_cat_id is non-empty but matches no id, no tab gets this highlight on
            // bind.
            holder.tv_title.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            holder.v_bottom_border.setBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));
            holder.tv_title.setBackgroundColor(ctx.getResources().getColor(R.color.lightest));
        }
        // getSelected must not be null here. performClick runs the click listener above, which
        // calls the caller's listener and re-highlights across only the tabs bound so far.
        if (mealCategory.getSelected().equalsIgnoreCase("1")) {
            holder.tv_title.performClick();
        }
    }

    @Override
    public int getItemCount() {
        return mealCategories.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        View v_bottom_border;

        /**
         * The item layout must contain tv_title and v_bottom_border; both are found once per
         * holder and reused on every bind.
         */
        public MyViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            v_bottom_border = (View) view.findViewById(R.id.v_bottom_border);
        }

    }
}
