/*
 * Lists the stored balances in a spinner, labelling each one by its route; the closed spinner and
 * its drop-down both go through label.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvemex.android.dtos.BalanceDto;

import java.util.ArrayList;

/**
 * The routes of the stored balances, for choosing the route of a balance request.
 */
public class RouteSpinnerAdapter extends ArrayAdapter<BalanceDto> {

    public RouteSpinnerAdapter(Context context, ArrayList<BalanceDto> balances) {
        // The same dropdown-item layout serves both views. ArrayAdapter would print
        // BalanceDto.toString(), and label then replaces that text.
        super(context, android.R.layout.simple_spinner_dropdown_item, balances);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    private View label(TextView row, int position) {
        String route = getItem(position).getRoute();
        // Three routes get names and any other shows its number: route "106" shows "SendOTP",
        // route "7" shows "Route 7".
        row.setText(route.equals("1") ? "Promotional" : route.equals("4") ? "Transactional"
                : route.equals("106") ? "SendOTP" : "Route " + route);
        return row;
    }
}
