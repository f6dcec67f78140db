/*
 * Shows the user's SMS campaigns in a list and sends taps to other screens. onCreateView inflates
 * the layout, binds the view fields through initFrag and wires the toolbar overflow menu. onResume
 * then reloads the campaigns from UserService each time the screen returns, sorts them by last
 * message time, and builds a fresh CampaignAdapter: a tap opens the campaign details and a long
 * press offers deletion. A null or empty result hides the list and shows an empty-state message
 * and arrow instead. initFrag must run before onResume, because onResume uses the view fields it
 * assigns.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.CampaignAdapter;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.CampaignDto;
import com.lanvemex.android.userService.UserService;
import com.splunk.mint.Mint;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The view fields are assigned once per created view by initFrag, while campaignList and adapter
 * are replaced on every onResume.
 */
public class SMSFragment extends Fragment {
    RecyclerView campaignRecyclerView;
    TextView actionBarTitle;
    TextView empty;
    ImageView emptyArrow;
    CampaignAdapter adapter;
    FloatingActionButton fab;
    ArrayList<CampaignDto> campaignList;
    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads its
     * arguments.
     */
    public static SMSFragment newInstance() {
        SMSFragment fragment = new SMSFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Starts a Mint session each time the view is created, before the layout is inflated.
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        View view = inflater.inflate(R.layout.sms_fragment, container, false);
        // Binds the view fields, sets fonts and the layout manager; the menu listener below and
        // onResume rely on these fields being set.
        initFrag(view);


        /****************** Overflow menu on tool bar button (3 dots) *******************/

        view.findViewById(R.id.top_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here view is the clicked button, and findViewById on a view also matches that
                // view itself, so the popup is anchored to the tapped button.
                PopupMenu popup = new PopupMenu(getActivity(), view.findViewById(R.id.top_more_button));
                
		      	/*Check if it is a white label app*/
                if("whitelabel".equals("whitelabel")){
                	/*For white label*/
                    popup.getMenuInflater().inflate(R.menu.home_overflow_menu_white_label, popup.getMenu());
                    
                }
                else{
                	/*For normal version*/
                    popup.getMenuInflater().inflate(R.menu.home_overflow_menu, popup.getMenu());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.account:
                                // Opens the account screen from the menu.
                                startActivity(new Intent(getActivity(), AccountActivity.class));
                                break;

                            case R.id.intercom_help:
				    /*Intercom chat window
				    implementation*/
                                Intercom.client().registerIdentifiedUser(new Registration().withUserId(Prefs.getName(getActivity())));
                                // Registers the user with Intercom under the name stored in Prefs
                                // before opening the conversation list, so the conversations shown
                                // are tied to that user.
                                Intercom.client().displayConversationsList();
                                break;
                                }
                        // Returns true for every item, including ids not handled by the switch, so
                        // each menu click counts as handled.
                        return true;

                    }
                });
                popup.show();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from UserService on every resume, so campaigns created or deleted on other
        // screens show up when the user comes back.
        campaignList=UserService.getUserServiceInstance(getActivity()).getAllCampaignDetails();
        if (campaignList != null && campaignList.size() > 0) {
            campaignRecyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            emptyArrow.setVisibility(View.GONE);

            // Sorts the loaded list in place, so adapter positions follow this sorted order.
            Collections.sort(campaignList, new Comparator<CampaignDto>() {
                @Override
                public int compare(CampaignDto lhs, CampaignDto rhs) {
                    // A missing time is written back onto the DTO as "0", so the comparison never
                    // meets null and that campaign sorts as the string "0".
                    if(lhs.getLastMessageTime()==null)
                        lhs.setLastMessageTime("0");
                    if(rhs.getLastMessageTime()==null)
                        rhs.setLastMessageTime("0");
                    // Comparing rhs to lhs gives descending order; the compare is by string,
                    // ignoring case, so "b" comes before "a".
                    return rhs.getLastMessageTime().compareToIgnoreCase(lhs.getLastMessageTime());
                }
            });

            adapter = new CampaignAdapter(campaignList, getActivity());
            // Keeps a final reference to the current list so the anonymous click listener can read
            // it by position.
            final ArrayList<CampaignDto> finalCampaignList = campaignList;
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	Mint.logEvent("Campaign click");
                    Intent intent = new Intent(getActivity(), CampaignDetailActivity.class);
                    // Passes the tapped campaign's name, sender, route and recipient lists to the
                    // detail screen as extras.
                    intent.putExtra("campaignName", finalCampaignList.get(position).getName());
                    intent.putExtra("senderID", finalCampaignList.get(position).getSenderId());
                    intent.putExtra("route", finalCampaignList.get(position).getRoute());
                    intent.putExtra("numberList",finalCampaignList.get(position).getNumberList());
                    intent.putExtra("groupIdList",finalCampaignList.get(position).getGroupIdList());
                    intent.putExtra("groupNameList", finalCampaignList.get(position).getGroupNameList());
                    getActivity().startActivity(intent);
                }
            });

            adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int position, long id) {
                    // Builds the confirmation dialog from a custom layout whose title and subtitle
                    // use the platform text1 and text2 ids.
                    View deleteDialogView = View.inflate(getActivity(), R.layout.delete_campaign_dialog, null);
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setView(deleteDialogView);

                    TextView title = (TextView) deleteDialogView.findViewById(android.R.id.text1);
                    TextView subTitle = (TextView) deleteDialogView.findViewById(android.R.id.text2);
                    Button okButton = (Button) deleteDialogView.findViewById(R.id.ok_button);
                    // Route "1" gets the promo button style and any other route the trans style,
                    // matching the campaign's route.
                    if(campaignList.get(position).getRoute().equals("1"))
                        okButton.setBackgroundResource(R.drawable.promo_add_selector);
                    else
                        okButton.setBackgroundResource(R.drawable.trans_add_selector);


                    title.setText("Delete campaign " + campaignList.get(position).getName() + "?");
                    subTitle.setText("All your campaign details will be deleted.");
                    deleteDialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // Deletes by campaign name, taken from the list shown when the long
                            // press happened.
                            UserService.getUserServiceInstance(getActivity()).deleteCampaign(campaignList.get(position).getName());
                            Toast.makeText(getActivity(), "Campaign Deleted", Toast.LENGTH_SHORT).show();
                            // Calls onResume directly to reload from UserService and rebuild the
                            // adapter, so the deleted campaign leaves the list, or the empty state
                            // appears once the last one is gone.
                            onResume();
                        }
                    });
                    alertDialog.show();

                    // Reports the long press as handled.
                    return true;
                }
            });
            campaignRecyclerView.setAdapter(adapter);
        } else {
            campaignRecyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            emptyArrow.setVisibility(View.VISIBLE);
        }

        // Runs on both branches, so the button tracks the list even when it is hidden; its click
        // listener is set again on each resume.
        fab.attachToRecyclerView(campaignRecyclerView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the new-campaign screen without a transition; when the user returns,
                // onResume reloads the list.
                getActivity().startActivity(new Intent(getActivity(), CampaignNewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));

            }
        });
    }

    void initFrag(View view) {
        campaignRecyclerView = (RecyclerView) view.findViewById(R.id.campaign_list);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        actionBarTitle = (TextView) view.findViewById(R.id.action_bar_title);
        empty = (TextView) view.findViewById(android.R.id.empty);
        emptyArrow = (ImageView) view.findViewById(R.id.empty_arrow);

        // Loads the font from assets each time the view is created and applies it to the title and
        // the empty-state text.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");
        actionBarTitle.setTypeface(tf);
        empty.setTypeface(tf);
        campaignRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with an empty list so the field is not null before onResume replaces it.
        campaignList = new ArrayList<>();
    }
}
