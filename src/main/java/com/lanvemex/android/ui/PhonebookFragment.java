/*
 * Shows the user's phonebook groups as a list and lets them create a group from an inline text
 * field or delete one with a long press. onCreateView inflates the page and wires the floating
 * button, which opens and closes the entry row and the soft keyboard. Submitting the field sends
 * the name to the server in a background task; a reply carrying grpId stores the group locally and
 * appends it to the list. onResume reloads every group from the local store and builds a fresh
 * adapter with open and delete handlers, or shows the empty text when there are none. The entry
 * row, button, keyboard manager and field are static so hideLayout and getLayoutVisibility work
 * without an instance; they hold the newest fragment's views and need onCreateView to have run
 * first.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.PhonebookGroupAdapter;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.dtos.PhonebookGroupDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.view.TypefaceTextView;
import com.splunk.mint.Mint;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonebookFragment extends Fragment {
     RecyclerView groupRecyclerView;
    /**
     * Static together with fab, imm and addEditText so the static helpers can reach them; every
     * onCreateView overwrites them with that fragment's views.
     */
    static LinearLayout newLayout;
    static FloatingActionButton fab;
    /**
     * The click handlers read this list by row position, so its order has to match the adapter's
     * rows; onResume replaces it with the store's groups.
     */
    ArrayList<PhonebookGroupDto> list;
    TypefaceTextView empty;
    TextView actionBarTitle;
    static InputMethodManager imm;
    static EditText addEditText;
    /**
     * Stays null until an onResume finds at least one group; the create task checks it for exactly
     * that case.
     */
    PhonebookGroupAdapter adapter;

    /**
     * True while the new-group entry row is visible; reads the static row, so a fragment view must
     * already exist.
     */
    public static boolean getLayoutVisibility() {
        return newLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the entry row exactly as the button's close branch does: it hides the row, restores
     * the add icon and dismisses the keyboard.
     */
    public static void hideLayout() {
        newLayout.setVisibility(View.GONE);
        fab.setImageResource(R.drawable.ic_action_new);
        imm.hideSoftInputFromWindow(addEditText.getWindowToken(), 0);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        View view = inflater.inflate(R.layout.phonebook_fragment, container, false);
        // initFrag must run before the listeners below, because it assigns the fab and addEditText
        // they attach to.
        initFrag(view);
        // Kept static so hideLayout can use the same keyboard manager as the listeners here.
        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is a toggle: from GONE it opens the row, shows the cancel icon,
                // focuses the field and raises the keyboard; otherwise it closes the row as
                // hideLayout does.
                if (newLayout.getVisibility() == View.GONE) {
                    newLayout.setVisibility(View.VISIBLE);
                    fab.setImageResource(R.drawable.ic_action_cancel);
                    addEditText.requestFocus();
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                } else {
                    newLayout.setVisibility(View.GONE);
                    fab.setImageResource(R.drawable.ic_action_new);
                    imm.hideSoftInputFromWindow(addEditText.getWindowToken(), 0);
                }
            }
        });

        addEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter reports its key down and its key up: only the down creates.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) return true;
                addEditText.clearFocus();
                // The row is open while the field is being edited, so this click runs the close
                // branch and swaps the icon back.
                fab.performClick();
                imm.hideSoftInputFromWindow(addEditText.getWindowToken(), 0);
                // Without a network only a toast is shown; the typed name stays in the field.
                if (CommonClass.isNetworkAvailable(getActivity())) {
                    new AsyncTask<Void,Void,Void>(){

                        // Raw server reply; it stays null when the call yields nothing, and
                        // onPostExecute then does nothing at all.
                        String response;
                        // The activity at the start: by the end the fragment may be detached from it.
                        Context context = getActivity();

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // onPostExecute dismisses CommonClass.dialog, so this call and that
                            // dismissal have to stay paired.
                            CommonClass.show_PDialog(getActivity(),"Creating group..");
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            // The field is read on the worker thread at the moment the request is
                            // built.
                            response = ApisClass.getInstance(context).addGroup(addEditText.getText().toString());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            CommonClass.dialog.dismiss();
                            if(response!=null){
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // Only a reply with grpId counts as a created group, but msg
                                    // is toasted in every case; a reply without msg throws
                                    // JSONException and is only printed.
                                    if(jsonObject.has("grpId")){
                                        // Appends at the end: with three groups lastIndex is 3,
                                        // the group goes in at index 3 and notifyItemInserted(3)
                                        // animates just that new row.
                                        int lastIndex = list.size();
                                        // Stored locally as a PhonebookDto with no contact fields
                                        // and a count of "0", so the next onResume reload still
                                        // finds the group.
                                        UserService.getUserServiceInstance(context).addContact(new PhonebookDto(null, null, null,
                                                jsonObject.getString("grpId"), jsonObject.getString("grpName"), "0"));
                                        list.add(lastIndex, new PhonebookGroupDto(jsonObject.getString("grpId"), jsonObject.getString("grpName"), "0"));
                                        if(adapter!=null){
                                            adapter.notifyItemInserted(lastIndex);
                                        } else {
                                            // The page had no groups, so no adapter: build the list
                                            // from the store as on resume.
                                            onResume();
                                        }
                                    }

                                    CommonClass.showSuperToast(context,jsonObject.getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.execute();
                }else{
                    CommonClass.showSuperToast(getActivity(),"Internet Connection Required");
                }
                // Returning true consumes the editor action on every path, with or without a
                // network.
                return true;
            }
        });

        view.findViewById(R.id.top_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The popup is anchored to the overflow button that was tapped.
                PopupMenu popup = new PopupMenu(getActivity(), view.findViewById(R.id.top_more_button));
                if("whitelabel".equals("whitelabel")) {
                    popup.getMenuInflater().inflate(R.menu.home_overflow_menu_white_label, popup.getMenu());
                } else popup.getMenuInflater().inflate(R.menu.home_overflow_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items other than account and help do nothing but are still reported as
                        // handled.
                        switch (item.getItemId()) {
                            case R.id.account:
                                startActivity(new Intent(getActivity(), AccountActivity.class));
                                break;
                            case R.id.intercom_help:
                                // Registers the user with Intercom under the name saved in Prefs
                                // before opening the conversation list.
                                Intercom.client().registerIdentifiedUser(new Registration().withUserId(Prefs.getName(getActivity())));
                                Intercom.client().displayConversationsList();
                        }
                        return true;
                    }
                });



                popup.show();
            }
        });

        // User type "3" colours the side strip with the summary colour; every other value,
        // including unknown ones, gets the client colour.
        if(!Prefs.getUserType(getActivity()).equals("3"))
            view.findViewById(R.id.side_color).setBackgroundColor(getActivity().getResources().getColor(R.color.client_color));
        else view.findViewById(R.id.side_color).setBackgroundColor(getActivity().getResources().getColor(R.color.summary_color));

        return view;
    }

    /**
     * Looks up the views from the inflated layout and prepares the entry field; list starts empty
     * and is filled by onResume.
     */
    void initFrag(View view) {
        groupRecyclerView = (RecyclerView) view.findViewById(R.id.pb_group_list);
        newLayout = (LinearLayout) view.findViewById(R.id.new_entry_layout);

        groupRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        actionBarTitle = (TextView) view.findViewById(R.id.action_bar_title);
        empty = (TypefaceTextView) view.findViewById(android.R.id.empty);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/calibri.ttf");
        actionBarTitle.setTypeface(tf);

        fab.setImageResource(R.drawable.ic_action_new);
        addEditText = (EditText) view.findViewById(R.id.new_group_ed);
        addEditText.setBackgroundResource(R.drawable.bottom_line_light);
        // These padding values are raw pixels, not dp.
        addEditText.setPadding(24, 24, 24, 24);

        list = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the store on every resume, so changes made on other screens show up; a null
        // result is handled like an empty one.
        list = UserService.getUserServiceInstance(getActivity()).getAllGroups();
        if (list != null && list.size() > 0) {
            empty.setVisibility(View.GONE);
            groupRecyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built on each resume and bound to the freshly loaded list.
            adapter = new PhonebookGroupAdapter(list, getActivity());
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped group's name, id and count are passed to the contact list screen.
                    Intent intent = new Intent(getActivity(), ContactListActivity.class);
                    intent.putExtra("groupName", list.get(position).getGroupName());
                    intent.putExtra("groupId", list.get(position).getGroupId());
                    intent.putExtra("groupCount", list.get(position).getGroupCount());
                    getActivity().startActivity(intent);

                }
            });

            adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                    // The confirmation uses a custom layout with its own cancel and ok buttons
                    // instead of the dialog's built-in buttons.
                    View deleteDialogView = View.inflate(getActivity(), R.layout.delete_group_dialog, null);
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setView(deleteDialogView);

                    TextView title = (TextView) deleteDialogView.findViewById(android.R.id.text1);
                    title.setText("Are you sure you want to delete " + list.get(position).getGroupName() + "?");

                    deleteDialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    deleteDialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes first, so the network check and the request run
                            // with it already gone.
                            alertDialog.dismiss();
                            if (CommonClass.isNetworkAvailable(getActivity())) {
                                new AsyncTask<Void, Void, Void>() {

                                    String response;
                                    // The activity at the start: by the end the fragment may be detached from it.
                                    Context context = getActivity();

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        CommonClass.show_PDialog(getActivity(), "Deleting group..");
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // The server delete uses the id of the group at the
                                        // long-pressed position.
                                        response = ApisClass.getInstance(context).deleteGroup(list.get(position).getGroupId());
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        CommonClass.dialog.dismiss();
                                        if (response != null) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);

                                               // Only msgType "success" removes anything locally;
                                               // msg is toasted whatever the outcome.
                                               if(jsonObject.getString("msgType").equals("success")){
                                                   // remove the deleted group locally and from the list
                                                   for(int i=0;i<list.size();i++){
                                                       // Each entry whose id matches the long-pressed group
                                                       // is deleted from the store, then from the list,
                                                       // then from the adapter, in that order.
                                                       if(list.get(position).getGroupId().equals(list.get(i).getGroupId())){
                                                           UserService.getUserServiceInstance(context).deleteGroup(list.get(i).getGroupId());
                                                           list.remove(i);
                                                           adapter.notifyItemRemoved(i);
                                                       }
                                                   }
                                               }

                                                CommonClass.showSuperToast(context, jsonObject.getString("msg"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.execute();
                            } else {
                                CommonClass.showSuperToast(getActivity(), "Internet Connection Required");
                            }
                        }
                    });

                    alertDialog.show();
                    return true;
                }
            });

           // The adapter is attached only after both listeners are set on it.
           groupRecyclerView.setAdapter(adapter);


            // Lets the floating button hide and show as the group list scrolls.
            fab.attachToRecyclerView(groupRecyclerView);
        } else {
            // With no groups the empty text takes the list's place.
            empty.setVisibility(View.VISIBLE);
            groupRecyclerView.setVisibility(View.GONE);
        }
    }

}
