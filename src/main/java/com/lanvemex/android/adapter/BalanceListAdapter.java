/*
 * Shows account balances in a RecyclerView, one row per BalanceDto, with a route label and a
 * formatted amount followed by its type. Rows are inflated from balance_list_item, and each holder
 * finds both text views and applies a font loaded from assets. The adapter keeps the list
 * reference it was given, not a copy, and reads it by position on every bind.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvemex.android.R;
import com.lanvemex.android.dtos.BalanceDto;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BalanceListAdapter extends
        RecyclerView.Adapter<BalanceListAdapter.ViewHolder> {
    private ArrayList<BalanceDto> balanceList;
    Context context;

    public BalanceListAdapter(ArrayList<BalanceDto> balanceList, Context context) {
        this.balanceList = balanceList;
        this.context = context;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.balance_list_item, parent, false);

        return new ViewHolder(itemLayoutView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Get the data model based on position
        DecimalFormat df = new DecimalFormat();
        // Grouping is on and at most two decimals are kept, so a balance of "12345.678" shows as
        // 12,345.68 with the default locale's separators.
        df.setGroupingUsed(true);
        df.setMaximumIntegerDigits(Integer.MAX_VALUE);
        df.setMaximumFractionDigits(2);
        // This is the fallback label for any route code the switch does not match, so route "7"
        // shows as "Route 7".
        String route = "Route "+balanceList.get(position).getRoute();
        // A switch on a String throws NullPointerException if getRoute() returns null.
        switch(balanceList.get(position).getRoute()){
            case "1": route="Promotional";
                break;
            case "4": route="Transactional";
                break;
            case "106": route="SendOTP";
                break;
        }
        viewHolder.tvRoute.setText(route);
        // Double.valueOf throws NumberFormatException if the balance string is not numeric, so the
        // balance must be a plain number.
        viewHolder.tvBalance.setText(df.format(Double.valueOf(balanceList.get(position).getBalance()))+" "+balanceList.get(position).getType());
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return balanceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBalance;
        TextView tvRoute;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            // The font is loaded from assets again for each holder created.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            tvBalance = (TextView) itemLayoutView.findViewById(R.id.balance_text);
            tvRoute = (TextView) itemLayoutView.findViewById(R.id.route_name);
            tvBalance.setTypeface(tf);
            tvRoute.setTypeface(tf);
        }
    }
}
