/*
 * Lists spreadsheet titles; search results replace the shown items through setFilter, and the list
 * passed to the constructor is never touched.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pras.SpreadSheet;

import java.util.ArrayList;

/**
 * The account's spreadsheets by title; setFilter shows the ones that match the search.
 */
public class SpreadSheetsAdapter extends ArrayAdapter<SpreadSheet> {

    public SpreadSheetsAdapter(Context context, ArrayList<SpreadSheet> spreadSheets) {
        // Copied because ArrayAdapter keeps and mutates the list it is given; without the copy,
        // clear() in setFilter would empty the caller's list.
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>(spreadSheets));
    }

    public void setFilter(ArrayList<SpreadSheet> spreadSheets) {
        clear();
        addAll(spreadSheets);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // Replaces the toString text that ArrayAdapter put in the row.
        row.setText(getItem(position).getTitle());
        return row;
    }
}
