/*
 * Shows the signed-in user's clients in a list that can be searched and ordered by four bottom
 * tabs: name, recent sign-ups, last login and balance. onResume reloads the clients from
 * UserService into mList, attaches a fresh adapter, restores the tab saved in onPause and calls
 * showFilterClients to sort or filter mList and hand the result to the adapter. The search box,
 * the tabs and the reverse-order toggle all read from that shared mList. The adapter, mList and
 * the layout manager exist only after onCreateView and onResume have run, so the listeners assume
 * that order. Taps and long taps on rows open the client's detail screen or a call/message dialog.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.ClientListAdapter;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.view.BottomNavigationViewEx;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Fragment holding the client list, its search box and its sort tabs, plus the overflow menu and
 * the add-client button.
 */
public class ClientsFragment extends Fragment {

    RecyclerView clientList;
    TextView empty;
    /**
     * Full client list loaded in onResume and re-sorted in place by showFilterClients; null or
     * empty means there are no clients to show.
     */
    ArrayList<ClientListDto> mList;
    ClientListAdapter clientListAdapter;
    FloatingActionButton fab;
    TextView actionBarTitle;
    SearchView searchViewClient;
    LinearLayoutManager linearLayoutManager;
    /**
     * Shared by every tab through changeListOrder: each call flips it and picks the list
     * direction.
     */
    Boolean aToZRev = false;
    Boolean latestRev = false;
    Boolean lastLoginRev = false;
    Boolean balanceRev = false;

    BottomNavigationViewEx clientNavigationBar;

    /**
     * Tab index saved in onPause so onResume can reopen it; -1 means the fragment has not paused
     * yet, so tab 0 is used.
     */
    int lastTabBeforePause = -1;


    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Starts a Mint session each time the view is built, before any Mint.logEvent call in the
        // listeners.
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        View view = inflater.inflate(R.layout.client_fragment, container, false);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");
        actionBarTitle = (TextView) view.findViewById(R.id.action_bar_title);
        clientList = (RecyclerView) view.findViewById(R.id.client_list);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        empty = (TextView) view.findViewById(R.id.empty);

        clientNavigationBar = (BottomNavigationViewEx) view.findViewById(R.id.navigation_client);
        clientNavigationBar.setIconVisibility(false);
        clientNavigationBar.enableAnimation(false);
        clientNavigationBar.enableShiftingMode(false);
        clientNavigationBar.enableItemShiftingMode(false);
        clientNavigationBar.setTextVisibility(true);
        // The layout manager is kept in a field because changeListOrder flips its reverse and
        // stack-from-end settings later.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        clientList.setLayoutManager(linearLayoutManager);
        clientList.setItemAnimator(new DefaultItemAnimator());
        mList = new ArrayList<>();
        actionBarTitle.setTypeface(tf);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddClientActivity.class));
            }
        });


        // The overflow button opens a popup menu with an account screen and Intercom help.
        view.findViewById(R.id.top_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v.findViewById(R.id.top_more_button));
                if ("whitelabel".equals("whitelabel")) {
                    popup.getMenuInflater().inflate(R.menu.home_overflow_menu_white_label, popup.getMenu());
                } else {
                    popup.getMenuInflater().inflate(R.menu.home_overflow_menu, popup.getMenu());
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.account:
                                startActivity(new Intent(getActivity(), AccountActivity.class));
                                break;
                            case R.id.intercom_help:
                                // Registers the user with Intercom under the name stored in Prefs
                                // before opening the conversation list, so the conversations
                                // belong to that user.
                                Intercom.client().registerIdentifiedUser(new Registration().withUserId(Prefs.getName(getActivity())));
                                Intercom.client().displayConversationsList();
                                break;
                        }
                        return true;
                    }
                });

                popup.show();

            }
        });

        clientList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state, such as the start of a drag, closes the soft
                // keyboard so it does not cover the list.
                hideKeyPad();

            }
        });
        searchViewClient = (SearchView) view.findViewById(R.id.search_client);
        searchViewClient.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searches the whole of mList, not only the subset the current tab shows, and
                // replaces the adapter's rows with the matches.
                ArrayList<ClientListDto> filteredModelList = filter(mList, newText);
                // The adapter is null until onResume finds at least one client, so typing before
                // that changes nothing.
                if (filteredModelList != null && clientListAdapter != null) {
                    clientListAdapter.setFilter(filteredModelList);
                }
                return true;
            }
        });


        clientNavigationBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // For each tab, the list is rebuilt only if the bar's current item differs from
                // the tapped tab, while changeListOrder runs on every tap. So tapping the tab
                // already shown only flips the list's direction.
                switch (item.getItemId()) {
                    case R.id.tab_az:
                        if (clientNavigationBar.getCurrentItem() != 0)
                            showFilterClients(0);

                        changeListOrder();
                        break;
                    case R.id.tab_latest:
                        if (clientNavigationBar.getCurrentItem() != 1)
                            showFilterClients(1);

                        changeListOrder();
                        break;
                    case R.id.tab_last_login:
                        if (clientNavigationBar.getCurrentItem() != 2)
                            showFilterClients(2);

                        changeListOrder();
                        break;
                    case R.id.tab_balance:
                        if (clientNavigationBar.getCurrentItem() != 3)
                            showFilterClients(3);

                        changeListOrder();
                        break;
                }
                return true;
            }
        });


        return view;
    }

    /**
     * Case-insensitive substring search over first name, last name, mobile number and user name
     * joined by spaces. A query can match across fields: for "ann lee 555 annl", the query "lee 5"
     * matches. An empty query matches every client. Order follows the input list.
     */
    private ArrayList<ClientListDto> filter(ArrayList<ClientListDto> models, String query) {
        final String lowerCase = query.toLowerCase();


        final ArrayList<ClientListDto> filteredModelList = new ArrayList<>();
        for (ClientListDto model : models) {
            final String fullText = model.getFirstName().toLowerCase() + " " + model.getLastName().toLowerCase() + " " + model.getMobileNumber().toLowerCase() + " " + model.getUserName().toLowerCase();
            if (fullText.contains(lowerCase)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the tab before the fragment is hidden so the same ordering comes back in onResume.
        lastTabBeforePause = clientNavigationBar.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the clients from the service on every resume, so clients added in
        // AddClientActivity appear on return.
        mList = UserService.getUserServiceInstance(getActivity()).getAllClientList();
        if (mList != null && mList.size() > 0) {
            // A new adapter starts empty; showFilterClients below fills it for the restored tab.
            clientListAdapter = new ClientListAdapter(new ArrayList<ClientListDto>(), getActivity());
            clientList.setAdapter(clientListAdapter);
            // Lists with fewer than 10 clients hide the search box.
            if (mList.size() < 10)
                searchViewClient.setVisibility(View.GONE);
            if (lastTabBeforePause == -1) {
                clientNavigationBar.setCurrentItem(0);
                showFilterClients(0);
            } else {
                clientNavigationBar.setCurrentItem(lastTabBeforePause);
                showFilterClients(lastTabBeforePause);
            }
            clientListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the row from the adapter, not from mList, because the adapter holds
                    // the filtered or sorted rows the user sees.
                    Mint.logEvent("Opening Client", MintLogLevel.Info, clientListAdapter.getItem(position).getUserName(), clientListAdapter.getItem(position).getUserId());
                    Intent intent = new Intent(getActivity(), ClientDetailActivity.class);
                    // clientName and clientUsername both carry the user name, and clientValidity
                    // and validity both carry the expiry.
                    intent.putExtra("clientName", clientListAdapter.getItem(position).getUserName());
                    intent.putExtra("clientId", clientListAdapter.getItem(position).getUserId());
                    intent.putExtra("clientUsername", clientListAdapter.getItem(position).getUserName());
                    intent.putExtra("clientValidity", clientListAdapter.getItem(position).getExpiry());
                    intent.putExtra("validity", clientListAdapter.getItem(position).getExpiry());
                    startActivity(intent);
                }
            });
            // A long press opens a dialog to call or text the client, using the number stored for
            // that row.
            clientListAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    final View dialogContactClient = View.inflate(getActivity(), R.layout.client_contact_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final AlertDialog contactDialog = builder.create();
                    contactDialog.setView(dialogContactClient);
                    TextView dialogTitle = (TextView) dialogContactClient.findViewById(R.id.dialog_title);
                    TextView callText = (TextView) dialogContactClient.findViewById(android.R.id.text1);
                    TextView messageText = (TextView) dialogContactClient.findViewById(android.R.id.text2);
                    dialogTitle.setText(clientListAdapter.getItem(position).getFirstName() + " " + clientListAdapter.getItem(position).getLastName());
                    // The stored mobile number has no leading plus, so "+" is added for display
                    // and in the tel: URI below.
                    callText.setText("Call +" + clientListAdapter.getItem(position).getMobileNumber());
                    messageText.setText("Message +" + clientListAdapter.getItem(position).getMobileNumber());
                    dialogContactClient.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contactDialog.dismiss();
                        }
                    });
                    callText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Mint.logEvent("Calling Client");
                            contactDialog.dismiss();
                            String uri = "tel:+" + clientListAdapter.getItem(position).getMobileNumber();
                            // ACTION_CALL dials directly instead of opening the dialer, and
                            // Android requires the CALL_PHONE permission for it.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);
                        }
                    });
                    messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Mint.logEvent("Message Client");
                            contactDialog.dismiss();
                            // The sms URI uses the number without the added plus.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts(
                                    "sms", clientListAdapter.getItem(position).getMobileNumber(), null)));
                        }
                    });
                    contactDialog.show();
                    return true;
                }
            });
        } else {
            // With no clients the list is hidden, the empty message is shown, and no adapter is
            // attached.
            clientList.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orders or filters mList for tab 0 to 3 and pushes the result to the adapter, or shows the
     * empty message when there are no clients. Any other tab number only shows the list after the
     * name sort.
     */
    private void showFilterClients(int tabNo) {
        final ArrayList<ClientListDto> filteredList=new ArrayList<>();
        if (mList != null && mList.size() > 0) {
            clientList.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            // Every tab first sorts mList by first name, ignoring case. Collections.sort is
            // stable, so the tab sorts below keep that name order among equal keys.
            Collections.sort(mList, new Comparator<ClientListDto>() {
                @Override
                public int compare(ClientListDto s1, ClientListDto s2) {
                    return s1.getFirstName().compareToIgnoreCase(s2.getFirstName());
                }
            });
            if (tabNo == 0) {

                clientListAdapter.setClientList(mList);

            } else if (tabNo == 1) {

                // Stores each client's whole days since sign-up on the client itself, then keeps
                // only those at 15 days or less. For example, a client who signed up 3 days ago
                // gets "3" and is kept, while one at 20 days is dropped.
                for (ClientListDto clientListDto : mList) {
                    DateTime now = DateTime.now();
                    // Sign-up dates must be in yyyy-MM-dd HH:mm:ss form for parseDateTime to read
                    // them.
                    DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                    DateTime dateTime = formatter.parseDateTime(clientListDto.getDate());
                    Days days = Days.daysBetween(dateTime, now);
                    clientListDto.setNoDaysFromSignUp(String.valueOf(days.getDays()));
                    if (days.getDays() <= 15) {
                        filteredList.add(clientListDto);
                    }
                }

                // When no one signed up within 15 days, the empty message replaces the list even
                // though clients exist.
                if (filteredList.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                    clientList.setVisibility(View.GONE);
                } else {
                    Collections.sort(filteredList, new Comparator<ClientListDto>() {
                        @Override
                        public int compare(ClientListDto lhs, ClientListDto rhs) {
                            // Sorts by the stored day count as a number, so the newest sign-ups
                            // come first: 2 comes before 10, where a text sort would put "10"
                            // first.
                            return Integer.valueOf(lhs.getNoDaysFromSignUp()).compareTo(Integer.valueOf(rhs.getNoDaysFromSignUp()));
                        }
                    });
                    clientListAdapter.setClientList(filteredList);
                }

            } else if (tabNo == 2) {
                try {
                    // Clients marked "Never logged in" come first. The rest are compared by their
                    // last-login text, so this order matches time order only if the text sorts
                    // like a date.
                    Collections.sort(mList, new Comparator<ClientListDto>() {
                        @Override
                        public int compare(ClientListDto s1, ClientListDto s2) {
                            if (s1.getLastLogin().equals("Never logged in")) {
                                if (s2.getLastLogin().equals("Never logged in")) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            } else if (s2.getLastLogin().equals("Never logged in")) {
                                return 1;
                            }
                            return s1.getLastLogin().compareTo(s2.getLastLogin());
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                clientListAdapter.setFilter(mList);

            } else if (tabNo == 3) {
                Collections.sort(mList, new Comparator<ClientListDto>() {
                    @Override
                    public int compare(ClientListDto o1, ClientListDto o2) {
                        // Descending by balance parsed as an integer: with balances 500 and 200,
                        // 200 - 500 = -300, so the 500 client comes first.
                        return Integer.valueOf(o2.getTransBalance()) - Integer.valueOf(o1.getTransBalance());
                    }
                });
                clientListAdapter.setFilter(mList);
            }

        } else {
            empty.setVisibility(View.VISIBLE);
            clientList.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && !isVisibleToUser)//View is currently visible and is being hidden
        {
            hideKeyPad();
        }
    }

    /**
     * Each call flips direction. The first call lays out top to bottom and sets aToZRev, and the
     * next call reverses the layout and stacks from the end so the list starts at its last item.
     */
    private void changeListOrder() {
        if (aToZRev) {
            linearLayoutManager.setReverseLayout(true);
            linearLayoutManager.setStackFromEnd(true);
            aToZRev = false;
        } else {
            aToZRev = true;
            linearLayoutManager.setReverseLayout(false);
            linearLayoutManager.setStackFromEnd(false);
        }

    }

    /**
     * Uses the window token of the activity's focused view; when nothing has focus there is no
     * keyboard to close, so nothing is done.
     */
    private void hideKeyPad() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
