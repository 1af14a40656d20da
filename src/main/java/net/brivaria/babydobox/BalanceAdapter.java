/*
 * Binds a list of BalanceDataModel records to balance_history_item rows. onCreateViewHolder
 * inflates a row and MyViewHolder looks up its five text views once, so onBindViewHolder only
 * copies the record at the given position into them. getItemCount reads the list's size on every
 * call.
 */
package net.brivaria.babydobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows the wallet history rows. Holds the caller's list itself, so rows the screen adds appear
 * after notifyDataSetChanged.
 */
public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.MyViewHolder> {

    private ArrayList<BalanceDataModel> balanceList;
    private Context ctx;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_operation, tv_value, tv_referral_number, tv_description, tv_date;

        public MyViewHolder(View view) {
            super(view);
            tv_operation = view.findViewById(R.id.tv_balance_operation);
            tv_value = view.findViewById(R.id.tv_balance_value);
            tv_referral_number = view.findViewById(R.id.tv_balance_referral_number);
            tv_description = view.findViewById(R.id.tv_balance_description);
            tv_date = view.findViewById(R.id.tv_balance_date);
        }
    }

    public BalanceAdapter(Context ctx, ArrayList<BalanceDataModel> list) {
        this.ctx = ctx;
        this.balanceList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached (false), because
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.balance_history_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The position is always below balanceList.size(), since that is what getItemCount
        // reports.
        final BalanceDataModel record = balanceList.get(position);

        holder.tv_operation.setText(record.getOperation());
        // Shows the value followed by a space and the currency string, so "5" becomes "5 " plus
        // the label.
        AppHelper.setTextWithCurrency(ctx, holder.tv_value, record.getValue());
        // Every text is set on each bind, empty ones too, because holders are recycled.
        holder.tv_referral_number.setText(AppHelper.isEmptyString(record.getReferral_number()) ? "" : record.getReferral_number());
        holder.tv_description.setText(AppHelper.isEmptyString(record.getDescription()) ? "" : record.getDescription());
        // The date is shown as the server sent it, with no parsing or formatting.
        holder.tv_date.setText(record.getCreated_at());
    }

    @Override
    public int getItemCount() {
        return balanceList.size();
    }
}
