/*
 * Binds a caller-owned list of NotificationRecord items to notification_row cards. It shows title
 * and content in Arabic or English according to AppHelper.isAr, and the created_at text unchanged.
 * The list is held by reference, so the owner must call a notify method after changing it.
 */
package net.brivaria.babydobox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class NotificationAdapter  extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    ProgressDialog pd;
    private List<NotificationRecord> notificationRecordList;
    private Context ctx;
    View v;
    String json_url;
    SharedPreferences sharedPrefs;
    String device_id = "";
    private static final String TAG = "DEBUGAPI";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";

    private static String user_id;


    /**
     * Looks up the row's views once per inflated row, so each bind only sets text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_root;
        ImageView iv_avatar,iv_next;

        TextView tv_title,tv_subtitle,tv_date;
        public MyViewHolder(View view) {
            super(view);

            ll_root = view.findViewById(R.id.ll_root);
            iv_avatar = view.findViewById(R.id.iv_avatar);
            iv_next = view.findViewById(R.id.iv_next);

            tv_title = view.findViewById(R.id.tv_title);
            tv_subtitle = view.findViewById(R.id.tv_subtitle);
            tv_date = view.findViewById(R.id.tv_date);
        }
    }


    public NotificationAdapter(Context ctx, List<NotificationRecord> list) {
        this.ctx = ctx;
        this.notificationRecordList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final NotificationRecord record = notificationRecordList.get(position);

        // The language is checked on every bind, so rows follow the current locale when rebound.
        if(AppHelper.isAr(ctx)){
            holder.tv_title.setText(record.getTitleAr());
            holder.tv_subtitle.setText(record.getContentAr());
        }else{
            holder.tv_title.setText(record.getTitleEn());
            holder.tv_subtitle.setText(record.getContentEn());
        }
        // created_at is shown exactly as received, with no date formatting.
        holder.tv_date.setText(record.getCreated_at());
    }


    /**
     * Locale display names are given in the default locale's language, so both the English and the
     * Arabic spelling of the language name are tested.
     */
    public boolean isAr(){
        return ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية");
    }

    @Override
    public int getItemCount() {
        return notificationRecordList.size();
    }
}
