/*
 * Shows FoodPackage cards in a RecyclerView and reports taps to an OnFoodPackageClickListener.
 * Each bind picks the Arabic or English title and description according to AppHelper.isAr, and
 * hides the description only when both language versions are empty. It loads the photo through
 * Glide, or a fallback image when there is none. The card area and both buttons forward the same
 * record, and taps are dropped while no listener has been set.
 */
package net.brivaria.babydobox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

public class OtherFoodPackagesAdapter extends RecyclerView.Adapter<OtherFoodPackagesAdapter.MyViewHolder> {

    private Context mContext;
    private List<FoodPackage> list;


    private String screen_context;
    private String notification;

    String languageToLoad;
    Locale locale;
    Configuration config ;

    String device_id;
    String user_id;

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";

    SharedPreferences sharedPrefs;

    private OnFoodPackageClickListener listener;

    /**
     * May be called before or after binding, since the click handlers read listener at tap time
     * rather than at bind time.
     */
    public void setListener(OnFoodPackageClickListener listener){
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cv_food_package;
        LinearLayout ll_food_package;
        ImageView iv_img;
        TextView tv_food_package,tv_description;
        Button btn_action,btn_action2;

        public MyViewHolder(View view) {
            super(view);
            cv_food_package =  view.findViewById(R.id.cv_food_package);
            iv_img =  view.findViewById(R.id.iv_img);
            ll_food_package =  view.findViewById(R.id.ll_food_package);
            tv_food_package =  view.findViewById(R.id.tv_food_package);
            tv_description =  view.findViewById(R.id.tv_description);
            btn_action =  view.findViewById(R.id.btn_action);
            btn_action2 =  view.findViewById(R.id.btn_action2);
        }
    }

    public OtherFoodPackagesAdapter(Context mContext, List<FoodPackage> list, String screen_context) {
        this.mContext = mContext;
        this.list = list;
        this.screen_context = screen_context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.other_food_package_card, parent, false);


        // Reopened for every new row holder, from the same preferences file name that
        // NotificationsFragment reads.
        sharedPrefs = mContext.getSharedPreferences(
                "net.brivaria.babydobox", Context.MODE_PRIVATE);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position indexes the caller's list directly, so that list must not shrink without a
        // notify call.
        final FoodPackage record = list.get(position);

        if(AppHelper.isAr(mContext)){
            holder.tv_food_package.setText(record.getTitleAr());
        }else{
            holder.tv_food_package.setText(record.getTitleEn());
        }

        // The description stays visible when either language has text. A record with only English
        // details therefore shows an empty line in Arabic mode.
        if(AppHelper.isEmptyString(record.getDetailsAr()) && AppHelper.isEmptyString(record.getDetailsEn())){
            holder.tv_description.setVisibility(View.GONE);
        }else{
            if(AppHelper.isAr(mContext)){
                holder.tv_description.setText(record.getDetailsAr());
            }else{
                holder.tv_description.setText(record.getDetailsEn());
            }
            // Holders are recycled, so visibility must be reset here after an earlier row may have
            // set GONE.
            holder.tv_description.setVisibility(View.VISIBLE);
        }




        // The fallback is loaded rather than skipped, which replaces the previous row's picture in
        // a recycled ImageView.
        if(!AppHelper.isEmptyString(record.getPhoto())){
            Glide.with(mContext).load(record.getPhoto()).into(holder.iv_img);
        }else {
            Glide.with(mContext).load(R.drawable.signin_img).into(holder.iv_img);
        }

        // Handlers are set on every bind, so each captures the record for the current position,
        // not the one a recycled holder showed before.
        holder.ll_food_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.OnFoodPackageClick(record);
                }
            }
        });

        holder.btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.OnFoodPackageClick(record);
                }
            }
        });

        holder.btn_action2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.OnFoodPackageClick(record);
                }
            }
        });


    }


    public void switchScreen(FoodPackage record){


        // mContext must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity) mContext;
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }




    @Override
    public int getItemCount() {
        return list.size();
    }
}
