/*
 * Shows the contacts of one phonebook group, read from the local store through UserService, and
 * lets the user call, message, delete, move or copy them. onCreate reads the group from the Intent
 * and runs init, and each onResume rebuilds the list through setContentOfGroup and loadList.
 * Checked rows are gathered in selectedContactList. The Delete, Move and Copy tasks send those
 * rows to ApisClass on a background thread and then run fetchPhoneBook, which rewrites the whole
 * local store from the server before the list is read again. Scrolling to the end of a group whose
 * store holds fewer rows than its count fetches the remaining contacts.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.ContactListAdapter;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.dtos.PhonebookGroupDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.CalibriTypefaceSpan;
import com.lanvemex.android.view.LoadMoreListView;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListActivity extends ActionBarActivity {
    /**
     * targetGroupId is set by the group-picker dialog just before MoveContacts or CopyContacts
     * starts, and their background work reads it.
     */
    String groupId, groupName, groupCount, targetGroupId;
    /**
     * selectedContactList mirrors the checked rows of the action mode. The tasks read it on their
     * worker thread and clear it only in onPostExecute.
     */
    ArrayList<PhonebookDto> contactList, selectedContactList;
    ArrayList<PhonebookGroupDto> groupList;
    ContactListAdapter adapter;
    LoadMoreListView list;
    FloatingActionButton fab;
    TextView empty;
    Context context;
    /**
     * Group names in the same order as groupList, so a position picked in the group dialog is also
     * an index into groupList.
     */
    List<String> values;
    /**
     * Non-null while a load-more fetch runs, so further end-of-list events start no second fetch.
     */
    AsyncTask loadingTask = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the Mint session that the Mint.logEvent calls in this class report to.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.contact_list_activity);
        context = this;
        // groupCount is only the count when the group was opened: setContentOfGroup takes the
        // current count from the group's stored rows.
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        groupCount = getIntent().getStringExtra("groupCount");
        // init finds list, empty and fab, so it must run before onResume reaches
        // setContentOfGroup.
        init();
    }

    /*

    Load contact list of the current group

    */
    private void setContentOfGroup() {
        // Reads only the local store; the network is used only by the load-more task and by
        // fetchPhoneBook.
        contactList = UserService.getUserServiceInstance(context).getContactListOfGroup(groupId);
        if (contactList != null && contactList.size() > 0) {
            // A first row with no contact id is the placeholder that fetchPhoneBook stores for a
            // group whose count is 0, so the empty view is shown instead of the list.
            if (contactList.get(0).getContactId() == null) {
                empty.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                list.setEnabled(false);
            } else {
                groupCount = contactList.get(0).getGroupCount();
                loadList();
                // Example: fetchPhoneBook stored 22 rows for a group whose count is "50", so 22 <
                // 50 and the load-more listener is installed. With 50 stored rows the footer is
                // hidden instead.
                if (contactList.size() < Integer.parseInt(groupCount)) {
                    list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            if (loadingTask == null) {
                                Mint.logEvent("Load All Contacts scroll");
                                loadingTask = new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // Fetches the whole contact list of the group, not only
                                        // the missing part.
                                        String groupContactResponse = ApisClass.getInstance(context).getContactList(groupId);
                                        if (groupContactResponse != null) {
                                            try {
                                                JSONArray jsonArray1 = new JSONArray(groupContactResponse);
                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                                    if (jsonObject1.has("name")) {
                                                        String name = jsonObject1.getString("name");
                                                        String number = String.valueOf(jsonObject1.getLong("number"));
                                                        String contactid = jsonObject1.getString("contactid");
                                                        // A contact is added only if its contactid matches
                                                        // no row already shown, so the first rows are not
                                                        // stored twice. Each new id costs a full scan of
                                                        // contactList.
                                                        boolean notPresent = true;
                                                        for (PhonebookDto dto : contactList) {
                                                            if (dto.getContactId().equals(contactid)) {
                                                                notPresent = false;
                                                                break;
                                                            }
                                                        }
                                                        if (notPresent) {
                                                            // The new row carries the same group id, name and
                                                            // count as the stored rows.
                                                            PhonebookDto pb = new PhonebookDto(contactid, name, number, groupId, groupName, groupCount);
                                                            UserService.getUserServiceInstance(context).addContact(pb);
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        // Reads the store again on the UI thread, so the list
                                        // shows the added rows with a fresh adapter.
                                        contactList = UserService.getUserServiceInstance(context).getContactListOfGroup(groupId);
                                        loadList();
                                        list.onLoadMoreComplete();
                                        list.hideFooterLayout();
                                        // Clearing the task allows the next end-of-list event to
                                        // fetch again.
                                        loadingTask = null;
                                    }
                                }.execute();
                            }
                        }
                    });
                } else {
                    // All of the group's rows are already stored, so no loading footer is needed.
                    list.hideFooterLayout();
                }

                fab.attachToListView(list);

            }

        }
    }

    /**
     * Builds a new adapter over the current contactList and registers every list listener again.
     * List positions in these listeners index contactList, the same list the adapter was given.
     */
    void loadList() {
        empty.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        list.setEnabled(true);
        adapter = new ContactListAdapter(contactList, context);
        list.setAdapter(adapter);
        // In multiple-modal mode, checking a row opens the contextual action bar, which is handled
        // by the listener set below.
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // A plain tap checks the row, which starts or extends the selection rather than
                // opening the contact.
                list.setItemChecked(pos, true);
            }

        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                View dialogContactClient = View.inflate(context, R.layout.client_contact_dialog, null);
                final AlertDialog contactDialog = new AlertDialog.Builder(context).create();
                contactDialog.setView(dialogContactClient);
                TextView dialogTitle = (TextView) dialogContactClient.findViewById(R.id.dialog_title);
                TextView callText = (TextView) dialogContactClient.findViewById(android.R.id.text1);
                TextView messageText = (TextView) dialogContactClient.findViewById(android.R.id.text2);
                dialogTitle.setText(contactList.get(position).getContactName());
                // Numbers are stored as the digits of a long, so "+" is put in front for display
                // and for the call and message links.
                callText.setText("Call +" + contactList.get(position).getContactNumber());
                messageText.setText("Message +" + contactList.get(position).getContactNumber());
                dialogContactClient.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener(){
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
                        String uri = "tel:+" + contactList.get(position).getContactNumber();
                        // ACTION_CALL dials at once without showing the dialer first.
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
                        // An "sms" URI opens a messaging app addressed to the number.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", contactList.get(position).getContactNumber(), null)));
                    }
                });
                contactDialog.show();


                return true;
            }
        });

        list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Here you can do something when items are
                // selected/de-selected,
                // such as update the title in the CAB
                final int checkedCount = list.getCheckedItemCount();
                // Set the CAB title according to total checked items
                mode.setTitle(checkedCount + " Selected");
                // Calls toggleSelection method from
                // ContactListAdapter Class
                adapter.toggleSelection(position);

                // Rows are added and removed by object, so unchecking removes the same object that
                // checking added.
                if (checked) {
                    selectedContactList.add(contactList.get(position));

                } else {
                    selectedContactList.remove(contactList.get(position));

                }
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

                // Stays false for items this switch does not know, so those are left to the
                // framework.
                boolean handled = false;
                View dialogGroupList = View.inflate(context, R.layout.group_select_dialog, null);

                final AlertDialog groupDialog = new AlertDialog.Builder(context).create();
                groupDialog.setView(dialogGroupList);
                ListView listView = (ListView) dialogGroupList.findViewById(R.id.list);
                // Built from values, so position p in this dialog is groupList.get(p).
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
                        (context, R.layout.group_list_item, values);
                listView.setAdapter(arrayAdapter);

                switch (item.getItemId()) {
                    case R.id.cut:
                        //Do stuff when cut is clicked
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                Mint.logEvent("Moving Contacts", MintLogLevel.Info, String.valueOf(selectedContactList.size()), groupList.get(position).getGroupId());
                                // The target must be set before execute, because the task reads it
                                // on its worker thread.
                                targetGroupId = groupList.get(position).getGroupId();
                                new MoveContacts().execute();
                                // Finishing the mode clears the adapter's highlight in
                                // onDestroyActionMode but not selectedContactList, which the
                                // started task still needs.
                                mode.finish(); // Action picked, so close the CAB
                                groupDialog.dismiss();
                            }
                        });
                        dialogGroupList.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                groupDialog.dismiss();
                            }
                        });
                        groupDialog.show();

                        handled = true;
                        break;
                    case R.id.copy:
                        //Do stuff when copy is clicked
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                Mint.logEvent("Copying Contacts", MintLogLevel.Info, String.valueOf(selectedContactList.size()), groupList.get(position).getGroupId());
                                targetGroupId = groupList.get(position).getGroupId();
                                new CopyContacts().execute();
                                mode.finish(); // Action picked, so close the CAB
                                groupDialog.dismiss();
                            }
                        });
                        dialogGroupList.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                groupDialog.dismiss();
                            }
                        });
                        groupDialog.show();
                        handled = true;
                        break;
                    // Delete needs no target group and acts on the selected rows at once, without
                    // a dialog.
                    case R.id.delete:
                        //Do stuff when delete is clicked
                        Mint.logEvent("Deleting Contacts", MintLogLevel.Info, String.valueOf(selectedContactList.size()), groupId);
                        new DeleteContacts().execute();
                        mode.finish(); // Action picked, so close the CAB
                        handled = true;
                        break;
                    default:
                        break;
                }
                return handled;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                // The menu supplies the cut, copy and delete items handled in onActionItemClicked.
                inflater.inflate(R.menu.action_mode_items_contacts, menu);
                // A new selection starts empty, whatever an earlier closed bar left.
                selectedContactList.clear();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Remove selection after the CAB is closed
                adapter.removeSelection();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Here you can perform updates to the CAB due to
                // an invalidate() request
                return false;
            }
        });


    }

    /**
     * Finds the views, titles the action bar with groupName in the Calibri span, and builds
     * groupList and values from the stored groups.
     */
    void init() {
        list = (LoadMoreListView) findViewById(R.id.list);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        empty = (TextView) findViewById(android.R.id.empty);
        groupList = new ArrayList<PhonebookGroupDto>();
        contactList = new ArrayList<PhonebookDto>();
        selectedContactList = new ArrayList<PhonebookDto>();
        SpannableString s = new SpannableString(groupName);
        // The span covers the whole title, from 0 to its length.
        s.setSpan(new CalibriTypefaceSpan(context, "calibri.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the group id is passed; the new contact appears when onResume reads the
                // store again.
                startActivity(new Intent(ContactListActivity.this, AddContactActivity.class).putExtra("groupId", groupId));
            }
        });

        values = new ArrayList<String>();
        // Replaces the empty list made above with every stored group; values is then filled in the
        // same order.
        groupList = UserService.getUserServiceInstance(context).getAllGroups();
        for (PhonebookGroupDto dto : groupList) {
            values.add(dto.getGroupName());
        }

    }


    /**
     * Only Up is acted on, but true is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Mint.logEvent("Back pressed");
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false keeps the options menu from showing.
        return false;
    }


    /*

    Refresh contact list after any change
    */
    void fetchPhoneBook() {
        // Runs on a task's worker thread. It fetches all groups, deletes every stored contact,
        // then stores each group's contacts again. A null group response leaves the store
        // unchanged, and a JSON error partway through leaves only the groups stored so far.
        String groupListResponse = ApisClass.getInstance(context).getGroupList();
        if (groupListResponse != null) {
            try {
                JSONArray jsonArray = new JSONArray(groupListResponse);
                // Every group is rewritten, not only this one, so moved or copied rows also land
                // in their target group's store.
                UserService.getUserServiceInstance(context).deleteAllContacts();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);//Contacts Folder Object
                    String groupName = jsonObject.getString("name");
                    String groupId = jsonObject.getString("id");
                    String groupCount = String.valueOf(jsonObject.getInt("count"));
                    // The group's contacts are fetched even when its count is 0, and the
                    // placeholder row is stored only if that fetch returned something.
                    String groupContactResponse = ApisClass.getInstance(context).getContactList(jsonObject.getString("id"));
                    if (groupContactResponse != null) {
                        if (groupCount.equals("0")) {
                            // A row with null id, name and number records an empty group;
                            // setContentOfGroup tests for the null id.
                            UserService.getUserServiceInstance(context).addContact(new PhonebookDto(null, null, null, groupId, groupName, groupCount));

                        } else {
                            //if group has non zero count
                            try {
                                JSONArray jsonArray1 = new JSONArray(groupContactResponse);
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                    if (jsonObject1.has("name")) {
                                        String name = jsonObject1.getString("name");
                                        // The number is read as a long and turned into its digit
                                        // string, so leading zeros or a plus sign are not kept.
                                        String number = String.valueOf(jsonObject1.getLong("number"));
                                        String contactid = jsonObject1.getString("contactid");
                                        PhonebookDto pb = new PhonebookDto(contactid, name, number, groupId, groupName, groupCount);
                                        UserService.getUserServiceInstance(context).addContact(pb);
                                    }
                                    // only the first contacts are stored; the rest load on scroll
                                    if (j > 20) {
                                        // Trace: at j = 21, after that entry is handled, j becomes
                                        // the array length and the loop ends, so indices 0 to 21
                                        // (at most 22 contacts) are stored.
                                        j = jsonArray1.length();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reads the store again each time the screen returns, so changes made by
        // AddContactActivity or by the tasks show up; the Delete and Move tasks call onResume
        // directly for this.
        setContentOfGroup();
    }

    /*

    Delete contacts
    */
    class DeleteContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonClass.show_PDialog(context, "Deleting..");
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < selectedContactList.size(); i++) {
                // One request per contact; the responses are not checked.
                ApisClass.getInstance(context).deleteContact(selectedContactList.get(i).getContactId());
            }
            // The store must be refreshed before onPostExecute reads it again through onResume.
            fetchPhoneBook();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            selectedContactList.clear();
            CommonClass.dialog.dismiss();
            CommonClass.showSuperToast(context, "Contacts deleted");
            // Called directly so that setContentOfGroup reads the refreshed store.
            onResume();
        }
    }


    /*

    Move contacts to new group
    */
    class MoveContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonClass.show_PDialog(context, "Moving..");
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A move adds the same name and number to targetGroupId, then deletes the contact from
            // this group only once the add succeeded, one contact at a time.
            for (int i = 0; i < selectedContactList.size(); i++) {
                String added = ApisClass.getInstance(context).addContact(targetGroupId, selectedContactList.get(i).getContactName(), selectedContactList.get(i).getContactNumber());
                try {
                    // Example: a response of {"msg_type":"success"} allows the delete. A null
                    // response, another msg_type or a missing key keeps the contact in this group,
                    // and a missing key logs a JSONException.
                    if (added != null && new JSONObject(added).getString("msg_type").equals("success"))
                        ApisClass.getInstance(context).deleteContact(selectedContactList.get(i).getContactId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            fetchPhoneBook();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            selectedContactList.clear();
            CommonClass.dialog.dismiss();
            CommonClass.showSuperToast(context, "Contacts moved");
            onResume();
        }
    }

    /*

    Copy contacts to new group
    */
    class CopyContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonClass.show_PDialog(context, "Copying..");
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < selectedContactList.size(); i++) {
                // Each add's response is ignored, so a failed copy is not reported.
                ApisClass.getInstance(context).addContact(targetGroupId, selectedContactList.get(i).getContactName(), selectedContactList.get(i).getContactNumber());
            }
            fetchPhoneBook();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            selectedContactList.clear();
            CommonClass.dialog.dismiss();
            // Unlike the other two tasks, no onResume call follows, so the list keeps showing the
            // rows it already had.
            CommonClass.showSuperToast(context, "Contacts copied");

        }
    }
}
