/*
 * Shows a list of rated food items as rating_card rows in a RecyclerView and forwards row clicks
 * to a listener given at construction. onCreateViewHolder inflates a row and wires its click
 * handler once. onBindViewHolder fills that row's nutrition values, localized title, Glide image
 * and tinted rating bar from the item at that position. The adapter keeps the caller's list by
 * reference and reads it on every bind, click and count. openSetRatingScreen copies an item's
 * fields into a Bundle and stacks a RateFood fragment over content_container.
 */
package net.brivaria.babydobox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.MyViewHolder> {
    private RatingAdapter.OnRatingItemClickListener mOnItemClickListener;
    View v;
    private List<RatingDataModel> ratingList;
    private Context ctx;
    String json_url;
    ProgressDialog pd;
    String device_id = "";
    private static final String TAG = "DEBUGAPI";
    private static String user_id;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    SharedPreferences sharedPrefs;


    @Override
    public RatingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rating_card, parent, false);
        final RatingAdapter.MyViewHolder viewHolder = new RatingAdapter.MyViewHolder(itemView);
        // The handler is set once per holder, not on every bind. It reads the position when the
        // click happens, so it still reports the right item after rows move.
        viewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewHolder.getAdapterPosition();
                // NO_POSITION is returned while the row is being removed or the data changed
                // before a new layout pass, so such clicks are dropped. Otherwise the listener
                // passed to the constructor must be non-null.
                if (pos == RecyclerView.NO_POSITION)
                    return;
                mOnItemClickListener.onItemClick(v, pos, ratingList.get(pos));
            }
        });
        return viewHolder;
    }

    public interface OnRatingItemClickListener {
        void onItemClick(View view, int position, RatingDataModel obj);
    }

    /**
     * The list is stored by reference, so changes the caller makes to it show up here only after
     * the adapter is notified.
     */
    public RatingAdapter(Context ctx, List<RatingDataModel> ratingList, RatingAdapter.OnRatingItemClickListener mOnItemClickListener) {
        this.ctx = ctx;
        this.ratingList =ratingList;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row needs no
     * findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_meal_item_title,tv_calories_val,tv_protien_val,tv_fat_val,tv_carb_val;
        ImageView iv_pic;
        LinearLayout ll_root;
        RatingBar rb_rating;
        public MyViewHolder(View view) {
            super(view);
            tv_meal_item_title = (TextView) view.findViewById(R.id.tv_meal_item_title);
            tv_protien_val = (TextView) view.findViewById(R.id.tv_protien_val);
            tv_fat_val = (TextView) view.findViewById(R.id.tv_fat_val);
            tv_carb_val = (TextView) view.findViewById(R.id.tv_carb_val);
            tv_calories_val = (TextView) view.findViewById(R.id.tv_calories_val);
            ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            rb_rating = (RatingBar) view.findViewById(R.id.rb_rating);
            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        }
    }

    private void setRatingStarColor(Drawable drawable, @ColorInt int color)
    {
        // From API 21 the drawable is tinted. Older versions use a SRC_IN color filter, which
        // keeps the star's alpha shape and replaces its color.
        if (Build.VERSION.SDK_INT >= 21) {
            DrawableCompat.setTint(drawable, color);
        }
        else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onBindViewHolder(final RatingAdapter.MyViewHolder holder, int position) {
        final RatingDataModel item = ratingList.get(position);
        // An empty value shows "--", the layout's default, so a recycled holder does not keep its
        // old text.
        holder.tv_calories_val.setText(AppHelper.isEmptyString(item.getCalories()) ? "--" : item.getCalories());
        holder.tv_carb_val.setText(AppHelper.isEmptyString(item.getCarb()) ? "--" : item.getCarb());
        holder.tv_fat_val.setText(AppHelper.isEmptyString(item.getFat()) ? "--" : item.getFat());
        holder.tv_protien_val.setText(AppHelper.isEmptyString(item.getProtien()) ? "--" : item.getProtien());
        // When AppHelper.isAr(ctx) holds, the Ar title is shown; otherwise the En title is shown.
        if(AppHelper.isAr(ctx))
            holder.tv_meal_item_title.setText(item.getTitleAr());
        else
            holder.tv_meal_item_title.setText(item.getTitleEn());

        // The prefix and the file name are joined directly, so "items/" and "a.jpg" give
        // "items/a.jpg".
        String image = item.getPrefix_photo_item()+item.getPhoto();
        if(!AppHelper.isEmptyString(item.getPhoto())){

            Glide.with(ctx).load(image).into(holder.iv_pic);
        } else {
            // Clearing cancels any pending load and removes the picture of the item this holder
            // showed before.
            Glide.with(ctx).clear(holder.iv_pic);
        }
        // The rating string must parse as a float. For example, "3.5" fills three and a half
        // stars, while null throws and non-numeric text throws NumberFormatException.
        holder.rb_rating.setRating(Float.parseFloat(item.getRating()));

        // The cast requires the bar's progress drawable to be a LayerDrawable. Layers 0, 1 and 2
        // are the background, secondary progress and progress.
        LayerDrawable stars = (LayerDrawable) holder.rb_rating.getProgressDrawable();

        setRatingStarColor(stars.getDrawable(2),ContextCompat.getColor(ctx, R.color.colorPrimary));
        setRatingStarColor(stars.getDrawable(1),ContextCompat.getColor(ctx, R.color.colorPrimary));
        // Filled and partly filled stars take colorPrimary, and empty stars take the background
        // color.
        setRatingStarColor(stars.getDrawable(0),ContextCompat.getColor(ctx, R.color.background));
    }

    private void openSetRatingScreen(RatingDataModel item,int position){
        // ctx must be an AppCompatActivity, or this cast throws ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) ctx;
        FragmentManager fragmentManager =activity.getSupportFragmentManager();
        RateFood fragment = new RateFood();

        Bundle DetailsData = new Bundle();
        DetailsData.putString("id",item.getId());
        DetailsData.putString("titleAr", item.getTitleAr());
        DetailsData.putString("titleEn", item.getTitleEn());
        DetailsData.putString("protien", item.getProtien());
        DetailsData.putString("fat", item.getFat());
        DetailsData.putString("carb", item.getCarb());
        DetailsData.putString("calories", item.getCalories());
        DetailsData.putString("prefix_photo_item", item.getPrefix_photo_item());
        DetailsData.putString("photo", item.getPhoto());
        DetailsData.putString("detailsAr", item.getDetailsAr());
        DetailsData.putString("detailsEn", item.getDetailsEn());
        DetailsData.putString("category_id", item.getCategory_id());
        DetailsData.putString("active", item.getActive());
        DetailsData.putString("rating",item.getRating());
        // The list position is passed under the key "item_count".
        DetailsData.putInt("item_count",position);
        fragment.setArguments(DetailsData);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(
                android.R.anim.slide_in_left,  // enter
                android.R.anim.slide_out_right,  // exit
                android.R.anim.slide_in_left,   // popEnter
                android.R.anim.slide_out_right  // popExit
        );
        // add keeps the list beneath the new fragment. addToBackStack lets Back remove the
        // fragment with the popEnter and popExit slides.
        transaction.add(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list each time, so it tracks changes once the adapter
        // is notified.
        return ratingList.size();
    }
}
