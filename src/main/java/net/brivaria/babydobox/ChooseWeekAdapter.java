/*
 * Binds ChooseWeekDataModel rows from the list it was given into choose_week_row views, and opens
 * a Progress screen when a row is tapped. The list is held by reference, so the owner's changes
 * appear after notifyDataSetChanged. openDetailsScreen copies the record's fields, its position
 * and the row count into the Progress arguments. It also makes the owning fragment the target with
 * request code 100, the code ChooseWeek.onActivityResult checks before updating its list.
 */
package net.brivaria.babydobox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ChooseWeekAdapter extends RecyclerView.Adapter<ChooseWeekAdapter.MyViewHolder> {

    private Context ctx;
    /**
     * The owner's list itself, not a copy; binding and getItemCount read it live.
     */
    private List<ChooseWeekDataModel> list;
    /**
     * Set as the target fragment of each Progress screen opened, so its result returns there.
     */
    private Fragment fragment;

    View v;

    private static final String TAG = "DEBUGAPI";

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";

    String device_id = "";

    SharedPreferences sharedPrefs;
    String json_url;
    ProgressDialog pd;

    private static String user_id;

    /**
     * context must be an AppCompatActivity, since openDetailsScreen casts it to reach the support
     * fragment manager.
     */
    public ChooseWeekAdapter(Context context, List<ChooseWeekDataModel> list, Fragment fragment) {
        this.ctx = context;
        this.list = list;
        this.fragment = fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_week_row, parent, false);

        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        //get all object at current position
        final ChooseWeekDataModel record = list.get(position);

        // Arabic titles come from fixed strings for positions 0 to 4. Later rows show the server's
        // titleAr.
        if (AppHelper.isAr(ctx)){
            if (position == 0){
                holder.tv_title.setText(ctx.getResources().getString(R.string.week_1_progress));

            }else if (position == 1){
                holder.tv_title.setText(ctx.getResources().getString(R.string.week_2_progress));

            }else if (position == 2){
                holder.tv_title.setText(ctx.getResources().getString(R.string.week_3_progress));

            }else if (position == 3){
                holder.tv_title.setText(ctx.getResources().getString(R.string.week_4_progress));
            }else if (position == 4){
                holder.tv_title.setText(ctx.getResources().getString(R.string.week_5_progress));
            }else {
                holder.tv_title.setText(record.getTitleAr());
            }

        }else {
            holder.tv_title.setText(record.getTitleEn());
        }

        // average must be a numeric string or parseFloat throws; the value is shown through
        // AppHelper.round(…, 1) followed by a percent sign.
        holder.tv_average.setText(AppHelper.round(Float.parseFloat(record.getAverage()),1) + " %");

        //rotate icon if arabic
        AppHelper.flipIcon(ctx,holder.iv_next);

        //onclick function when any item of list is clicked
        holder.ll_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the one captured at bind time, and it is sent as updated_record to
                // pick the row to update on return.
                openDetailsScreen(record, position);
            }
        });
    }

    private void openDetailsScreen(ChooseWeekDataModel record, int position) {

        // Cast relies on the context passed to the constructor being an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) this.ctx;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        Fragment fragment = new Progress();

        //create a bundle object
        Bundle arguments = new Bundle();
        arguments.putString("id", record.getId());
        arguments.putString("user_id", record.getUser_id());
        arguments.putString("titleEn", record.getTitleEn());
        arguments.putString("titleAr", record.getTitleAr());
        arguments.putString("water", record.getWater());
        arguments.putString("commitment", record.getCommitment());
        arguments.putString("exercise", record.getExercise());
        arguments.putString("average", record.getAverage());
        arguments.putString("created_at", record.getCreated_at());
        // ChooseWeek uses this index into its list when the result comes back, so it must match
        // the row's place in that list.
        arguments.putInt("updated_record", position);
        arguments.putFloat("total_average", record.getTotal_average());
        // The row count and the overall average are passed along with the record.
        arguments.putInt("records_count", getItemCount());


        fragment.setArguments(arguments);

        //add the new fragment on top of the content container
        FragmentTransaction ft = null;

        ft = fragmentManager.beginTransaction();
        // Request code 100 matches the check in the target's onActivityResult; with any other
        // value the list would not update on return.
        fragment.setTargetFragment(this.fragment, 100);
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // add, not replace, keeps the list screen underneath, and the back stack entry named after
        // the Progress class lets back remove the new screen.
        ft.add(R.id.content_container, fragment).addToBackStack(fragment.getClass().getName()).commit();

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //ViewHolder class
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_next;
        LinearLayout ll_week;
        TextView tv_average,tv_title;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_next     = (ImageView)itemView.findViewById(R.id.iv_next);
            ll_week     = (LinearLayout)itemView.findViewById(R.id.ll_week);
            tv_average  = (TextView)itemView.findViewById(R.id.tv_average);
            tv_title    = (TextView)itemView.findViewById(R.id.tv_title);
        }

    }

}
