/*
 * Caches the views of one calendar_cell item so CalendarAdapter can restyle them on each bind, and
 * turns a tap anywhere on the item into an OnItemListener call.
 */
package net.brivaria.babydobox;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public class CalendarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public CardView cv_root;
    public final TextView dayOfMonth;
    public TextView tv_day_name;
    public ImageView iv_status, iv_close;
    public FrameLayout fl_border;
    private final CalendarAdapter.OnItemListener onItemListener;

    public CalendarViewHolder(@NonNull View itemView, CalendarAdapter.OnItemListener onItemListener)
    {
        super(itemView);
        cv_root = itemView.findViewById(R.id.cv_root);
        dayOfMonth = itemView.findViewById(R.id.cellDayText);
        tv_day_name = itemView.findViewById(R.id.tv_day_name);
        iv_status = itemView.findViewById(R.id.iv_status);
        iv_close = itemView.findViewById(R.id.iv_close);
        fl_border = itemView.findViewById(R.id.fl_border);
        this.onItemListener = onItemListener;
        // The whole item view is the tap target, with this holder as its listener.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition() is read at tap time, so it gives the item's current position; it is
        // RecyclerView.NO_POSITION (-1) while the item is being removed.
        onItemListener.onItemClick(getAdapterPosition(),(String) dayOfMonth.getText(), view);
    }
}
