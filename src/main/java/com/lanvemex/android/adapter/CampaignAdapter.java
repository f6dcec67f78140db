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
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.CampaignDto;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists campaigns with their message count, the last message or a saved draft, and a name colour
 * by route.
 */
public class CampaignAdapter extends
        RecyclerView.Adapter<CampaignAdapter.ViewHolder> {
    private ArrayList<CampaignDto> campaignList;
    Context context;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

    public CampaignAdapter(ArrayList<CampaignDto> campaignList, Context context) {
        this.campaignList = campaignList;
        this.context = context;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sms_list_item, parent, false);

        // Return a new holder instance
        return new ViewHolder(itemLayoutView,this);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Get the data model based on position
        viewHolder.name.setText(campaignList.get(position).getName() + " (" +campaignList.get(position).getCount()+ ")");
        if(campaignList.get(position).getLastMessage()!=null){
            viewHolder.message.setText(campaignList.get(position).getLastMessage());
            // The last message time must be epoch milliseconds as a decimal string, because
            // parseLong throws otherwise.
            viewHolder.time.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(campaignList.get(position).getLastMessageTime()), System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_RELATIVE ));
        } else {
            viewHolder.message.setText("No messages sent");
            viewHolder.time.setText("");
        }
        // A saved draft stored under the campaign name replaces the last-message text shown above.
        if(viewHolder.draftMap!=null && viewHolder.draftMap.size()>0 && viewHolder.draftMap.containsKey(campaignList.get(position).getName())){
            viewHolder.message.setText(viewHolder.draftMap.get(campaignList.get(position).getName()));
        }
        // The colour is set on every bind because holders are recycled across rows.
        viewHolder.message.setTextColor(context.getResources().getColor(R.color.black_light));
        // Route "1" gets the promotional colour and every other route the transactional one. A
        // null route throws here.
        if (campaignList.get(position).getRoute().equals("1")) {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.sms_promo_color));
        } else {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.sms_trans_color));
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return campaignList.size();
    }

    /**
     * Listeners are read at click time, so they can be set after the holders exist. A null
     * listener ignores clicks.
     */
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
        TextView message;
        private CampaignAdapter mAdapter;
        TextView time;
        HashMap<String,String> draftMap;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemLayoutView, CampaignAdapter adapter) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemLayoutView);
            itemLayoutView.setOnClickListener(this);
            itemLayoutView.setOnLongClickListener(this);
            mAdapter = adapter;
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            name = (TextView) itemLayoutView.findViewById(android.R.id.text1);
            message = (TextView) itemLayoutView.findViewById(android.R.id.text2);
            time = (TextView) itemLayoutView.findViewById(android.R.id.edit);
            // Drafts are read once per holder at creation, so drafts saved later show only in
            // holders created afterwards.
            draftMap = Prefs.getMessageDraftList(context);
            // Prefs may give null, and the empty map keeps the lookup in bind free of null checks.
            if(draftMap==null){
                draftMap = new HashMap<String, String>();
            }
            name.setTypeface(tf);
            message.setTypeface(tf);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            mAdapter.onItemHolderLongClick(this);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }



}
