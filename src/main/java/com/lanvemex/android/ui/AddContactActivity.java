/*
 * Runs the screen that adds one contact to the group whose id arrives in the `groupId` intent
 * extra. The done button requires a number and a network connection. It then calls `addContact` on
 * a background task, and on a `success` reply reloads the whole phonebook through `fetchPhoneBook`
 * in that same task before returning to the previous screen. `fetchPhoneBook` requests the group
 * list, then each group's contacts, and rewrites the contacts stored through `UserService`. An
 * editor action on the name field triggers the same submit path.
 */
package com.lanvemex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.splunk.mint.Mint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContactActivity extends ActionBarActivity {
    EditText name,number;
    TextView actionBarTitle;
    ImageButton doneButton;
    String groupId;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "MINT_API_KEY");
        setContentView(R.layout.add_contact_activity);
        context=this;
        // If the extra is absent, `groupId` is null and is passed to `addContact` as it is.
        groupId=getIntent().getStringExtra("groupId");
        init();

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Back pressed");
                onBackPressed();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the number is required, and an empty name is sent as an empty string. The
                // number is checked before the network, so an empty field is reported first.
                if(number.getText().toString()!=null && !number.getText().toString().equals("")){
                    if(CommonClass.isNetworkAvailable(context)){
                    new AsyncTask<Void,Void,Void>(){
                        String addResponse;
                        Boolean isSuccess=false;
                        String msg=null;
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            CommonClass.show_PDialog(context, "Creating contact..");
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            addResponse=ApisClass.getInstance(context).addContact(groupId,name.getText().toString(),number.getText().toString());
                            if(addResponse!=null){
                                try {
                                    JSONObject jsonObject=new JSONObject(addResponse);
                                    if(jsonObject.getString("msg_type").equals("success")){
                                        isSuccess=true;
                                        // The phonebook reload happens inside `doInBackground`, so
                                        // the progress dialog stays up until every group has been
                                        // fetched. If `msg` is missing after a success,
                                        // `getString` throws after `isSuccess` is set: no toast is
                                        // shown, but the screen still closes.
                                        fetchPhoneBook();
                                    }
                                    msg=jsonObject.getString("msg");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            CommonClass.dialog.dismiss();
                            if(msg!=null){
                                CommonClass.showSuperToast(context, msg);
                            } else if(!isSuccess){
                                // No reply, or one that could not be read: the contact was not added.
                                CommonClass.showSuperToast(context, "Contact not added");
                            }
                            if(isSuccess){
                                Mint.logEvent("Contact Added");
                               onBackPressed();
                            }
                        }
                    }.execute();
                }else{
                        CommonClass.showSuperToast(context, "Internet connection required");
                    }
            }else{
                    CommonClass.showSuperToast(context,"Number cannot be empty");
                }
        }
        });


        // Any editor action on the name field, including Enter, submits the form. A hardware
        // Enter reports its key down and its key up: only the down submits.
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) return true;
                doneButton.performClick();
                return true;
            }
        });

    }

    /**
     * The padding values are in pixels, not dp, so the visible spacing varies with screen density.
     */
    void init(){
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        actionBarTitle = (TextView)findViewById(R.id.action_bar_title);
        name=(EditText)findViewById(R.id.name);
        number=(EditText)findViewById(R.id.number);
        doneButton=(ImageButton)findViewById(R.id.action_approve);
        actionBarTitle.setTypeface(tf);
        name.setTypeface(tf);
        number.setTypeface(tf);
        number.setBackgroundResource(R.drawable.bottom_line_light);
        number.setPadding(24,24,24,24);
        name.setBackgroundResource(R.drawable.bottom_line_light);
        name.setPadding(24,24,24,24);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Makes one request for the group list and then one request per group, all on the calling
     * thread. The stored contacts are cleared only once the group list parses as a JSON array. A
     * group whose contact request returns null is not stored at all, even when its count is zero.
     */
    void fetchPhoneBook(){
        String groupListResponse=ApisClass.getInstance(context).getGroupList();
        if(groupListResponse!=null){
            try {
                JSONArray jsonArray=new JSONArray(groupListResponse);
                UserService.getUserServiceInstance(context).deleteAllContacts();
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    String group_name=jsonObject.getString("name");
                    String group_id=jsonObject.getString("id");
                    // `count` must be numeric in the reply. The string form is what gets compared
                    // with "0" and stored in each `PhonebookDto`.
                    String group_count=String.valueOf(jsonObject.getInt("count"));
                    String groupContactResponse=ApisClass.getInstance(context).getContactList(jsonObject.getString("id"));
                    if(groupContactResponse!=null) {
                        if (group_count.equals("0"))
                        {
                            // Empty groups are stored as a single entry without contact data
                            PhonebookDto pb = new PhonebookDto(null, null,null, group_id, group_name, group_count);
                            UserService.getUserServiceInstance(context).addContact(pb);
                        }
                        else{
                        // This inner catch limits a parse failure to the current group. The outer
                        // loop then moves on to the next group.
                        try {

                            JSONArray jsonArray1 = new JSONArray(groupContactResponse);
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                if (jsonObject1.has("name")) {
                                    String contactName = jsonObject1.getString("name");
                                    // The number is read as a long and turned back into text, so a
                                    // leading zero in the reply does not survive: "0987" is stored
                                    // as "987".
                                    String contactNumber = String.valueOf(jsonObject1.getLong("number"));
                                    String contact_id = jsonObject1.getString("contactid");
                                    PhonebookDto pb = new PhonebookDto(contact_id, contactName, contactNumber, group_id, group_name, group_count);
                                    UserService.getUserServiceInstance(context).addContact(pb);
                                }
                                // Only the first contacts of each group are stored
                                if (j > 20) {
                                    j = jsonArray1.length();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }} catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
