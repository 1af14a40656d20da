/*
 * Feeds a RecyclerView with food package cards. onCreateViewHolder inflates a card sized to a
 * third of the parent's width, MyViewHolder looks up its child views once, and onBindViewHolder
 * fills them from the FoodPackage at that position. Each card shows up to two duration and price
 * slots, a title and a description in the language chosen by AppHelper.isAr, and an image loaded
 * with Glide. The two colours given to the constructor tint every bound card, and a tap on a card
 * is passed to the listener given to setListener, if one is set.
 */
package net.brivaria.babydobox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

public class FoodPackagesAdapter extends RecyclerView.Adapter<FoodPackagesAdapter.MyViewHolder> {

    /**
     * Stored as passed to the constructor, without a copy; getItemCount reads its size on each
     * call.
     */
    private List<FoodPackage> list;
    private Context mContext;
    /**
     * Null until setListener is called, and a tap is ignored while it is null.
     */
    private OnFoodPackageClickListener listener;
    String languageToLoad,device_id,user_id;
    Locale locale;
    Configuration config;
    /**
     * Colour int that becomes the background of each card's info section.
     */
    private int infoCardColor;
    /**
     * Colour int used as the text colour of both currency labels, both duration labels and both
     * duration values.
     */
    private int secondCardColor;
    SharedPreferences sharedPrefs;
    private String screen_context,notification;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";

    /**
     * Both colours are colour ints, not resource ids, because they go straight to
     * setBackgroundColor and setTextColor.
     */
    public FoodPackagesAdapter(Context mContext, List<FoodPackage> list, String screen_context, int infoCardColor, int secondCardColor) {
        this.mContext = mContext;
        this.list = list;
        this.screen_context = screen_context;
        this.infoCardColor = infoCardColor;
        this.secondCardColor = secondCardColor;
    }

    /**
     * Keeps the card's child views so that each bind reuses them instead of searching the view
     * tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView cv_food_package;
        ImageView iv_img;
        LinearLayout ll_info_card,ll_food_package;
        TextView tv_food_package,tv_description ;
        FrameLayout fl_price_1,fl_price_2;
        TextView tv_price_1,tv_price_2,tv_price_after_discount_1,tv_price_after_discount_2,tv_duration_1,tv_duration_2;
        TextView tv_lbl_duration_1,tv_lbl_duration_2,tv_currency_1,tv_currency_2;

        public MyViewHolder(View view) {
            super(view);
            cv_food_package = (CardView) view.findViewById(R.id.cv_food_package);
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            ll_info_card = (LinearLayout) view.findViewById(R.id.ll_info_card);
            ll_food_package = (LinearLayout) view.findViewById(R.id.ll_food_package);
            tv_food_package = (TextView) view.findViewById(R.id.tv_food_package);
            tv_description = (TextView) view.findViewById(R.id.tv_description);
            fl_price_1 = (FrameLayout) view.findViewById(R.id.fl_price_1);
            fl_price_2 = (FrameLayout) view.findViewById(R.id.fl_price_2);
            tv_duration_1 = (TextView) view.findViewById(R.id.tv_duration_1);
            tv_duration_2 = (TextView) view.findViewById(R.id.tv_duration_2);
            tv_lbl_duration_1 = (TextView) view.findViewById(R.id.tv_lbl_duration_1);
            tv_lbl_duration_2 = (TextView) view.findViewById(R.id.tv_lbl_duration_2);
            tv_price_1 = (TextView) view.findViewById(R.id.tv_price_1);
            tv_price_2 = (TextView) view.findViewById(R.id.tv_price_2);
            tv_price_after_discount_1 = (TextView) view.findViewById(R.id.tv_price_after_discount_1);
            tv_price_after_discount_2 = (TextView) view.findViewById(R.id.tv_price_after_discount_2);
            tv_currency_1 = (TextView) view.findViewById(R.id.tv_currency_1);
            tv_currency_2 = (TextView) view.findViewById(R.id.tv_currency_2);
        }
    }

    /**
     * The click handler reads this field at tap time, so a listener set after cards were bound
     * still receives their taps.
     */
    public void setListener(OnFoodPackageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.food_package_card, parent, false);
        // The width is set before the holder is returned, using integer division: a parent 1000 px
        // wide gives 1000 / 3 - 8 = 325 px per card.
        itemView.getLayoutParams().width = parent.getWidth() / 3 - 8;
        sharedPrefs = mContext.getSharedPreferences("net.brivaria.babydobox", mContext.MODE_PRIVATE);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final FoodPackage record = list.get(position);
        // The colours are set again on every bind because a recycled holder can come from any
        // position.
        holder.ll_info_card.setBackgroundColor(infoCardColor);
        holder.tv_currency_1.setTextColor(secondCardColor);
        holder.tv_currency_2.setTextColor(secondCardColor);
        holder.tv_lbl_duration_1.setTextColor(secondCardColor);
        holder.tv_lbl_duration_2.setTextColor(secondCardColor);
        holder.tv_duration_1.setTextColor(secondCardColor);
        holder.tv_duration_2.setTextColor(secondCardColor);

        // With no durations, slot 1 is cleared so it does not keep the text and visibility from the
        // item this holder showed before.
        if(record.package_durations.size() > 0) {
            // The full price goes through AppHelper.setTextWithCurrency, while the discounted
            // price and the day count are set as raw strings.
            AppHelper.setTextWithCurrency(mContext, holder.tv_price_1, record.package_durations.get(0).price);
            holder.tv_price_after_discount_1.setText(record.package_durations.get(0).price_after_discount);
            holder.tv_duration_1.setText(record.package_durations.get(0).count_day);
            // The price frame is hidden when the two strings match, ignoring case: "100" and "100"
            // hide it, but "100" and "100.0" differ as strings and keep it visible. A null price
            // throws here, while a null discounted price only compares as unequal.
            if(record.package_durations.get(0).price.equalsIgnoreCase(record.package_durations.get(0).price_after_discount))
                holder.fl_price_1.setVisibility(View.GONE);
            else
                holder.fl_price_1.setVisibility(View.VISIBLE);
        } else {
            holder.tv_price_1.setText("");
            holder.tv_price_after_discount_1.setText("");
            holder.tv_duration_1.setText("");
            holder.fl_price_1.setVisibility(View.GONE);
        }
        // Slot 2 is filled only when there are at least two durations. Otherwise it is cleared.
        if(record.package_durations.size() > 1) {
            // packages 51 and 52 show their third duration in the second slot
            if((record.id.equalsIgnoreCase("51") || record.id.equalsIgnoreCase("52")) && record.package_durations.size() > 2){
                // For ids "51" or "52" with durations [7, 14, 30] days, slot 2 shows the 30-day
                // entry, and the 14-day entry does not appear on the card.
                AppHelper.setTextWithCurrency(mContext, holder.tv_price_2, record.package_durations.get(2).price);
                holder.tv_price_after_discount_2.setText(record.package_durations.get(2).price_after_discount);
                holder.tv_duration_2.setText(record.package_durations.get(2).count_day);
                if (record.package_durations.get(2).price.equalsIgnoreCase(record.package_durations.get(2).price_after_discount))
                    holder.fl_price_2.setVisibility(View.GONE);
                else
                    holder.fl_price_2.setVisibility(View.VISIBLE);
            }
            else {
                // This is the default case. Ids 51 and 52 also come here when they have exactly
                // two durations, since the branch above needs more than two.
                AppHelper.setTextWithCurrency(mContext, holder.tv_price_2, record.package_durations.get(1).price);
                holder.tv_price_after_discount_2.setText(record.package_durations.get(1).price_after_discount);
                holder.tv_duration_2.setText(record.package_durations.get(1).count_day);
                if (record.package_durations.get(1).price.equalsIgnoreCase(record.package_durations.get(1).price_after_discount))
                    holder.fl_price_2.setVisibility(View.GONE);
                else
                    holder.fl_price_2.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tv_price_2.setText("");
            holder.tv_price_after_discount_2.setText("");
            holder.tv_duration_2.setText("");
            holder.fl_price_2.setVisibility(View.GONE);
        }

        // Only the language is chosen here. If the title in the chosen language is empty, the
        // other language's title is not used instead.
        if(AppHelper.isAr(mContext))
            holder.tv_food_package.setText(record.getTitleAr());
        else
            holder.tv_food_package.setText(record.getTitleEn());



        // The description is blanked only when both languages are empty. If only the chosen
        // language is empty, its value is still set as it stands.
        if(AppHelper.isEmptyString(record.getDetailsAr()) && AppHelper.isEmptyString(record.getDetailsEn())) {
            holder.tv_description.setText("");
        } else {
            if(AppHelper.isAr(mContext))
                holder.tv_description.setText(record.getDetailsAr());
            else
                holder.tv_description.setText(record.getDetailsEn());
        }
        // A load is started on every bind so a recycled holder does not keep the previous item's
        // image. A package with no photo gets the signin_img drawable.
        if(!AppHelper.isEmptyString(record.getPhoto())) {
            Glide.with(mContext).load(record.getPhoto()).into(holder.iv_img);
        } else
            Glide.with(mContext).load(R.drawable.signin_img).into(holder.iv_img);

        // A new click listener is attached on every bind so that the captured record matches the
        // item this holder now shows.
        holder.ll_food_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.OnFoodPackageClick(record);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read live, so changes to the shared list appear once the RecyclerView is
        // notified of them.
        return list.size();
    }
}
