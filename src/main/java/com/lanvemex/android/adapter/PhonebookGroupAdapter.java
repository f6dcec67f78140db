package com.lanvemex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvemex.android.R;
import com.lanvemex.android.dtos.PhonebookGroupDto;

import java.util.ArrayList;

/**
 * Lists phonebook groups with their name and member count.
 */
public class PhonebookGroupAdapter extends
        RecyclerView.Adapter<PhonebookGroupAdapter.ViewHolder>  {
    private ArrayList<PhonebookGroupDto> groupList;
    Context context;
    // Define listener member variable
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;


    public PhonebookGroupAdapter(ArrayList<PhonebookGroupDto> groupList, Context context) {
        this.groupList = groupList;
        this.context = context;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.phonebook_group_item, parent, false);

        // Return a new holder instance
        return new ViewHolder(itemLayoutView,this);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Get the data model based on position

        viewHolder.name.setText(groupList.get(position).getGroupName());
        // getGroupCount is passed straight to setText.
        viewHolder.number.setText(groupList.get(position).getGroupCount());
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return groupList.size();
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener){
        mOnItemLongClickListener = onItemLongClickListener;
    }

    // We handle the row-clicks here
    private void onItemHolderClick(ViewHolder itemHolder) {
        if(mOnItemClickListener!=null){
            // The parent AdapterView is always passed as null, so listeners must rely only on the
            // view, position and id.
            mOnItemClickListener.onItemClick(null,itemHolder.itemView,itemHolder.getPosition(),itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(ViewHolder itemHolder){
        if(mOnItemLongClickListener!=null){
            mOnItemLongClickListener.onItemLongClick(null,itemHolder.itemView,itemHolder.getPosition(),itemHolder.getItemId());
        }
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        TextView name;
        TextView number;

        private PhonebookGroupAdapter mAdapter;
        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemLayoutView, PhonebookGroupAdapter adapter) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemLayoutView);
            // The adapter reference must be set before any click can reach onClick.
            mAdapter = adapter;
            itemLayoutView.setOnClickListener(this);
            itemLayoutView.setOnLongClickListener(this);
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            name = (TextView) itemLayoutView.findViewById(android.R.id.text1);
            number = (TextView) itemLayoutView.findViewById(android.R.id.text2);
            // The count colour is set once per holder because no bind changes it.
            number.setTextColor(context.getResources().getColor(R.color.black_light));
            name.setTypeface(tf);
            number.setTypeface(tf);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);

        }

        @Override
        public boolean onLongClick(View v) {
            mAdapter.onItemHolderLongClick(this);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
