/*
 * Shows a caller-owned list of contacts in a ListView and tracks a multi-row selection by
 * position. toggleSelection and removeSelection change the selection and redraw, and getView
 * paints each row from its contact and from the selection.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvemex.android.dtos.PhonebookDto;

import java.util.ArrayList;

/**
 * Rows of a group's contacts, name over number; selected rows are highlighted.
 */
public class ContactListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so a caller that changes the list must call
     * notifyDataSetChanged to redraw it.
     */
    private final ArrayList<PhonebookDto> contacts;
    private final Context context;
    /**
     * Keys are row positions, not contacts, so after the list is reordered or shrunk the highlight
     * stays on the same positions.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();

    public ContactListAdapter(ArrayList<PhonebookDto> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    /**
     * Toggling a row twice leaves it unselected: the first call puts true, the second deletes the
     * key.
     */
    public void toggleSelection(int position) {
        if (selected.get(position)) {
            selected.delete(position);
        } else {
            selected.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // Replacing the array has the same effect as clearing it: afterwards no row is selected.
        selected = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public PhonebookDto getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(contacts.get(position).getContactName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText("+" + contacts.get(position).getContactNumber());
        // Set on every call because a recycled convertView keeps the colour of the row it last
        // showed.
        convertView.setBackgroundColor(selected.get(position) ? Color.LTGRAY : Color.TRANSPARENT);
        return convertView;
    }
}
