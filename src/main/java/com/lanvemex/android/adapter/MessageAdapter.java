/*
 * Renders sent messages as chat bubbles in a RecyclerView, showing each message's sent or
 * scheduled time, its delivery percentage, and a flash icon when a message type is set. Each
 * ViewHolder loads the delivery-report map from Prefs once, when it is created. onBindViewHolder
 * then looks up that snapshot by request id to pick the percent text and the bubble style. Route
 * "1" gets the promo colours and any other route gets the transactional ones. Row clicks and long
 * clicks go from the holder through the adapter to the listeners set with the two setters.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.MessageDto;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    /**
     * The adapter keeps the caller's list reference, not a copy, and reads it by position on each
     * bind.
     */
    private ArrayList<MessageDto> msgList;
    Context context;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

    public MessageAdapter(ArrayList<MessageDto> msgList, Context context) {
        this.msgList = msgList;
        this.context = context;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);

        // Return a new holder instance
        return new ViewHolder(itemLayoutView, this);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Get the data model based on position
        viewHolder.message.setText(msgList.get(position).getMessage_text());
        // With no schedule time, getTime() must hold epoch milliseconds as a numeric string;
        // anything else makes Long.parseLong throw. The relative time is rounded to whole minutes.
        if (msgList.get(position).getSchedule_time() == null) {
            viewHolder.time.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(msgList.get(position).getTime()), System.currentTimeMillis(), 60 * 1000));
            viewHolder.time.setTextColor(context.getResources().getColor(R.color.black_light));
        } else {
            // Scheduled messages show their time relative to the schedule time, which
            // CommonClass.formatDateTime turns into milliseconds.
            viewHolder.time.setText(DateUtils.getRelativeTimeSpanString(CommonClass.formatDateTime(msgList.get(position).getSchedule_time()), System.currentTimeMillis(), 60 * 1000));
            // A schedule still in the future gets phonebook_color; a past or current one gets
            // black_light.
            if (CommonClass.formatDateTime(msgList.get(position).getSchedule_time()) > System.currentTimeMillis()) {
                viewHolder.time.setTextColor(context.getResources().getColor(R.color.phonebook_color));
            } else {
                viewHolder.time.setTextColor(context.getResources().getColor(R.color.black_light));
            }
        }

        // isDark is set only when the delivery is exactly 100%. isGrey is set for an API failure,
        // for a report with no delivered count, and for a missing report. isFailed is set only for
        // an API failure.
        Boolean isDark = false;
        Boolean isGrey = false;
        Boolean isFailed = false;
        // If there is no entry for this request id, the map stays empty and the row falls through
        // to "Reports pending..".
        HashMap<String, String> map = new HashMap<String, String>();
        if (viewHolder.map.get(msgList.get(position).getRequest_id_()) != null) {
            map = viewHolder.map.get(msgList.get(position).getRequest_id_());
        }
        if (map != null && map.size() > 0) {
            if (map.containsKey("Delivered")) {
                int percent = 0;
                try {
                    // Integer division rounds down. For example, Delivered "7" of total "9" gives
                    // 700 / 9 = 77, shown as "77%". A total of "0" or a missing or non-numeric
                    // value throws; the exception is logged to Mint and percent stays 0.
                    percent = (Integer.parseInt(map.get("Delivered")) * 100) / Integer.parseInt(map.get("total"));
                } catch (Exception e) {
                    Mint.logEvent("ArithmeticException Exception handled");
                    Mint.logException(e);
                }
                viewHolder.percent.setText(percent + "%");
                // Only exactly 100 counts as fully delivered. A delivered count above the total
                // gives more than 100 and keeps the light bubble.
                if (percent == 100)
                    isDark = true;
            } else if (map.containsKey("failedApi")) {
                isGrey = true;
                isFailed = true;
                viewHolder.percent.setText("Api Failed");
            } else {
                // A report that has neither key is shown as 0% with a grey bubble.
                isGrey = true;
                viewHolder.percent.setText("0%");
            }
        } else {
            isGrey = true;
            viewHolder.percent.setText("Reports pending..");
        }
        // Any message not fully delivered first gets the light bubble for its route. A null route
        // here throws NullPointerException.
        if (!isDark) {
            if (msgList.get(position).getRoute().equals("1")) {
                viewHolder.percent.setTextColor(context.getResources().getColor(R.color.sms_promo_color));
                viewHolder.message.setTextColor(context.getResources().getColor(R.color.black_light));
                viewHolder.message.setBackgroundResource(R.drawable.promo_bubble_light);
            } else {
                viewHolder.percent.setTextColor(context.getResources().getColor(R.color.sms_trans_color));
                viewHolder.message.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.message.setBackgroundResource(R.drawable.trans_bubble_light);
            }
        } else {
            if (msgList.get(position).getRoute().equals("1")) {
                viewHolder.percent.setTextColor(context.getResources().getColor(R.color.sms_promo_color));
                viewHolder.message.setTextColor(context.getResources().getColor(R.color.black_light));
                viewHolder.message.setBackgroundResource(R.drawable.promo_bubble_dark);
            } else {
                viewHolder.percent.setTextColor(context.getResources().getColor(R.color.sms_trans_color));
                viewHolder.message.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.message.setBackgroundResource(R.drawable.trans_bubble_dark);
            }
        }
        // This block must run after the light/dark choice, because it overrides that bubble and
        // text colour with the grey style.
        if (isGrey) {
            if (msgList.get(position).getRoute().equals("1")) {
                viewHolder.percent.setTextColor(context.getResources().getColor(R.color.sms_promo_color));
            } else {
                viewHolder.percent.setTextColor(context.getResources().getColor(R.color.sms_trans_color));
            }
            viewHolder.message.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.message.setBackgroundResource(R.drawable.chat_bubble_grey);
        }
        // Runs last, so red replaces the route colour that the grey block just set on the percent
        // text.
        if (isFailed){
            viewHolder.percent.setTextColor(context.getResources().getColor(R.color.red_500));
        }

       // The icon depends only on the type being non-null, not on its value. Both branches set
       // visibility because recycled holders keep the previous row's state.
       if(msgList.get(position).getType_of_message()!=null){
           viewHolder.flashIcon.setVisibility(View.VISIBLE);
       } else {
           viewHolder.flashIcon.setVisibility(View.GONE);
       }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return msgList.size();
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // Passing null disables click handling, because onItemHolderClick checks for null.
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Passing null disables long-click handling in the same way.
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    // We handle the row-clicks here
    private void onItemHolderClick(ViewHolder itemHolder) {
        // The AdapterView parent is passed as null, so listeners must not use that argument. The
        // id is RecyclerView.NO_ID unless stable ids are enabled.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(ViewHolder itemHolder) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        TextView message;
        TextView time;
        ImageView flashIcon;
        /**
         * Maps a request id to that message's report entries, such as "Delivered", "total" or
         * "failedApi". It is a snapshot taken at holder creation, so reports saved later are not
         * seen by existing holders.
         */
        HashMap<String, HashMap<String, String>> map;
        TextView percent;
        private MessageAdapter mAdapter;


        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemLayoutView, MessageAdapter adapter) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemLayoutView);
            itemLayoutView.setOnClickListener(this);
            itemLayoutView.setOnLongClickListener(this);
            mAdapter = adapter;
            // The font is read from assets once per holder created.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            message = (TextView) itemLayoutView.findViewById(android.R.id.text1);
            time = (TextView) itemLayoutView.findViewById(android.R.id.text2);
            percent = (TextView) itemLayoutView.findViewById(android.R.id.edit);
            flashIcon = (ImageView) itemLayoutView.findViewById(R.id.flash_icon);
            message.setTypeface(tf);
            time.setTypeface(tf);
            percent.setTypeface(tf);
            // Starts from an empty map, so a null report from Prefs leaves every row showing
            // "Reports pending..".
            map = new HashMap<String, HashMap<String, String>>();
            if (Prefs.getDeliveryReport(context) != null)
                map = Prefs.getDeliveryReport(context);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            mAdapter.onItemHolderLongClick(this);
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            return true;
        }
    }
}
