package com.lanvemex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvemex.android.R;
import com.lanvemex.android.dtos.ClientListDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists client accounts with user name and company, first and last name, and the last login as
 * relative time.
 */
public class ClientListAdapter extends
        RecyclerView.Adapter<ClientListAdapter.ViewHolder>  {
    private ArrayList<ClientListDto> clientListDtos;
    Context context;
    // Define listener member variable
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;


    public ClientListAdapter(ArrayList<ClientListDto> clientListDtos, Context context) {
        this.clientListDtos = clientListDtos;
        this.context = context;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.client_list_item, parent, false);

        // Return a new holder instance
        return new ViewHolder(itemLayoutView, this);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Get the data model based on position
        viewHolder.user_name.setText(clientListDtos.get(position).getUserName() + " (" + clientListDtos.get(position).getCompany() + ")"
        );
        viewHolder.name.setText(clientListDtos.get(position).getFirstName());
        viewHolder.last_name.setText(clientListDtos.get(position).getLastName());
        String givenDateString = clientListDtos.get(position).getLastLogin();
        // A last-login value containing "logged" is shown as "New" instead of being parsed. A null
        // value throws here.
        if(!givenDateString.contains("logged")) {
            // The date is parsed in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date mDate = sdf.parse(givenDateString);
                long timeInMilliseconds = mDate.getTime();
                // Minimum resolution of one minute, so a login 30 seconds ago reads as "0 minutes
                // ago".
                viewHolder.lastLoginTime.setText(DateUtils.getRelativeTimeSpanString(timeInMilliseconds, System.currentTimeMillis(), 60 * 1000));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.lastLoginTime.setText("New");
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return clientListDtos.size();
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    // We handle the row-clicks here
    private void onItemHolderClick(ViewHolder itemHolder) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    /**
     * The client shown at the position, in the list the adapter shows now.
     */
    public ClientListDto getItem(int position) {
        return clientListDtos.get(position);
    }

    /**
     * The caller's list is kept by reference, so later changes to it show after the next notify.
     */
    public void setClientList(ArrayList<ClientListDto> clientList){
        clientListDtos = clientList;
        notifyDataSetChanged();
    }

    private void onItemHolderLongClick(ViewHolder itemHolder) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    /**
     * Copies into a new list, so later changes to the argument don't reach the adapter.
     */
    public void setFilter(ArrayList<ClientListDto> clients) {
        clientListDtos = new ArrayList<>();
        clientListDtos.addAll(clients);
        notifyDataSetChanged();
    }


    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        TextView name;
        TextView user_name;
        TextView last_name;
        TextView lastLoginTime;
        private ClientListAdapter mAdapter;


        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemLayoutView, ClientListAdapter adapter) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemLayoutView);
            itemLayoutView.setOnClickListener(this);
            itemLayoutView.setOnLongClickListener(this);
            mAdapter = adapter;
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            user_name = (TextView) itemLayoutView.findViewById(android.R.id.text2);
            name = (TextView) itemLayoutView.findViewById(android.R.id.text1);
            last_name = (TextView) itemLayoutView.findViewById(R.id.last_name);
            lastLoginTime = (TextView) itemLayoutView.findViewById(R.id.last_login);
            // Only the first name is bold, and the other fields use the regular face.
            name.setTypeface(tf, Typeface.BOLD);
            last_name.setTypeface(tf);
            user_name.setTypeface(tf);
            lastLoginTime.setTypeface(tf);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            mAdapter.onItemHolderLongClick(this);
            return true;
        }
    }
}
