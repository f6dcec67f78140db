/*
 * Shows the signed-in user's account screen. Profile fields, per-route balances and client counts
 * come from Prefs, Gson-decoded JSON and UserService, and the contact block shows the account
 * manager or falls back to the reseller. onCreate wires every button, and each piece of network or
 * database work runs in an AsyncTask that opens CommonClass's progress dialog in onPreExecute and
 * dismisses CommonClass.dialog in onPostExecute. Contact sync runs createMyAndroid in the
 * background, which finds or creates the "My Android" group, writes the phone's contacts to a
 * cache CSV, uploads it with postFile and reports the returned name through ApisClass. Logout
 * either wipes preferences and local tables or only blanks the stored name and password, then
 * restarts at SplashScreen in a cleared task.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvemex.android.BuildConfig;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.BalanceListAdapter;
import com.lanvemex.android.adapter.RouteSpinnerAdapter;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.BalanceDto;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.CSVWriter;
import com.lanvemex.android.view.SmoothCheckBox;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AppCompatActivity {

    /**
     * Assigned to this in onCreate before init runs, because init passes it to the balance list's
     * layout manager; it is also used by every listener and background task.
     */
    Context context;

    TextView actionBarTitle,
            userName,
            userNumber,
            tvTotalClients,
            tvMonthlySignUP,
            userEmail,
            accLabel,
            buyButton,
            accName,
            accEmail,
            accNumber,
            fullName,
            logoutButton;

    private FrameLayout flViewMore;
    RelativeLayout rlClientsCountLayout;

    SmoothCheckBox pinCheck;
    Button syncContacts,
            btnRequestBalance;

    RecyclerView rvBalanceList;
    /**
     * Decoded from the JSON array kept in Prefs; the same list backs BalanceListAdapter and
     * RouteSpinnerAdapter, so a spinner position is also an index into this list.
     */
    List<BalanceDto> balanceList;
    /**
     * Set by createCSV: true when the contacts query returned at least one row, false when it
     * returned none. createMyAndroid reads it right after createCSV to decide whether to upload.
     */
    private boolean csv_status = false;
    private ArrayList<ClientListDto> mList;

    /**
     * Route sent with a balance request; reset to the first balance entry whenever the request
     * dialog opens, changed by the spinner, and read on the background thread when the request is
     * sent.
     */
    String routeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "YOUR_MINT_APP_ID");
        setContentView(R.layout.account_activity);
        context = this;
        // init looks views up by id, so it must follow setContentView; it must also follow the
        // context assignment above.
        init();

        // The whitelabel build flavor hides the view-more entry entirely.
        if(BuildConfig.FLAVOR.equals("whitelabel")){
            flViewMore.setVisibility(View.GONE);
        }

        // The clients-count block is made visible for every user type except "3"; for that type it
        // keeps whatever visibility the layout gives it.
        if(!Prefs.getUserType(context).equals("3")){
            rlClientsCountLayout.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mint.logEvent("Back pressed");
                onBackPressed();
            }
        });
        pinCheck.setChecked(Prefs.getPinCheck(context));
        userName.setText(Prefs.getName(context));
        fullName.setText(Prefs.getUserFullName(context));
        userNumber.setText(Prefs.getUserNumber(context));
        userEmail.setText(Prefs.getUserEmail(context));

        // The TypeToken keeps the generic element type, so Gson builds BalanceDto objects rather
        // than maps, and the list it returns can be cast to ArrayList for the adapters.
        balanceList = new Gson().fromJson(Prefs.getBalanceJsonArray(context), new TypeToken<List<BalanceDto>>() {
        }.getType());
        rvBalanceList.setAdapter(new BalanceListAdapter((ArrayList<BalanceDto>) balanceList, context));

        mList = UserService.getUserServiceInstance(context).getAllClientList();
        // With no clients both counters are left untouched and keep their layout text.
        if(mList != null && mList.size()>0){
            int monthlySignUp = 0;
            tvTotalClients.setText(""+mList.size());

            // A client counts toward monthly sign-ups only when its "yyyy-MM-dd HH:mm:ss" date has
            // both the current month and the current year. A client dated in this month of last
            // year fails the year check and is not counted.
            for(ClientListDto clientListDto:mList){
                DateTime now = DateTime.now();
                DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                DateTime dateTime = formatter.parseDateTime(clientListDto.getDate());
                if (dateTime.monthOfYear().equals(now.monthOfYear()) && dateTime.getYear() == now.getYear()) {
                    monthlySignUp++;
                }
            }
            tvMonthlySignUP.setText(""+monthlySignUp);
        }
        // An account manager name that is null, empty or a single space means there is no manager,
        // so the reseller's name, number and email are shown instead; in that case the label
        // depends on the build flavor.
        if ((Prefs.getAccountManagerFullName(context) == null) || Prefs.getAccountManagerFullName(context).equals("") || Prefs.getAccountManagerFullName(context).equals(" ")) {
            accName.setText(Prefs.getResellerFullName(context));
            // Each underline span covers the whole string so the number and email read as tappable
            // links.
            SpannableString spanString = new SpannableString(Prefs.getResellerNumber(context));
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            accNumber.setText(spanString);
            SpannableString spanString1 = new SpannableString(Prefs.getResellerEmail(context));
            spanString1.setSpan(new UnderlineSpan(), 0, spanString1.length(), 0);
            accEmail.setText(spanString1);
            if(BuildConfig.FLAVOR.equals("whitelabel"))
                accLabel.setText("Account Manager");
            else
                accLabel.setText("Reseller");
        } else {
            accName.setText(Prefs.getAccountManagerFullName(context));
            SpannableString spanString = new SpannableString(Prefs.getAccountManagerNumber(context));
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            accNumber.setText(spanString);
            SpannableString spanString1 = new SpannableString(Prefs.getAccountManagerEmail(context));
            spanString1.setSpan(new UnderlineSpan(), 0, spanString1.length(), 0);
            accEmail.setText(spanString1);
            accLabel.setText("Account Details");
        }

        // Dials whatever number the view currently shows, so it follows the manager-or-reseller
        // branch chosen above. ACTION_DIAL only opens the dialer prefilled and does not place the
        // call.
        accNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mint.logEvent("Account Manager Call");
                String uri = "tel:" + accNumber.getText();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });
        // Builds a mailto address from the shown email and lets the user pick a mail app through
        // the chooser.
        accEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mint.logEvent("Account Manager Mail");
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", accEmail.getText().toString(), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MSG91");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Buying checks connectivity before getSSOLogin; the view-more tap below calls it
                // without this check, and getSSOLogin checks connectivity again only after its
                // request returns.
                if (CommonClass.isNetworkAvailable(context)) {
                    Mint.logEvent("Payment");
                    getSSOLogin();
                } else
                    CommonClass.showSuperToast(context, "Internet connection required");
            }
        });
        btnRequestBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from the first route so routeName matches the spinner's initial selection
                // even if the user never touches the spinner.
                routeName = balanceList.get(0).getRoute();
                View requestDialog = View.inflate(context, R.layout.request_balance_dialog, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setView(requestDialog);
                final AppCompatSpinner route = (AppCompatSpinner) requestDialog.findViewById(R.id.route_name);
                final EditText amount = (EditText) requestDialog.findViewById(R.id.amount);
                route.setAdapter(new RouteSpinnerAdapter(context, (ArrayList<BalanceDto>) balanceList));
                route.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes balanceList directly, the same list handed to
                        // RouteSpinnerAdapter.
                        routeName = balanceList.get(position).getRoute();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                requestDialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Mint.logEvent("Logout Cancel");
                        alertDialog.dismiss();
                    }
                });
                requestDialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty amount leaves the dialog open with a toast; no other check is
                        // made on the amount text.
                        if(amount.getText().toString().isEmpty()){
                            CommonClass.showSuperToast(context, "Please Fill Amount");
                        }else {
                            Mint.logEvent("Request Balance");
                            new AsyncTask<Void, Void, Void >() {
                                String response;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    // The input dialog is dismissed before the progress dialog
                                    // appears, so only one dialog is shown at a time.
                                    alertDialog.dismiss();
                                    CommonClass.show_PDialog(context, "Requesting..");
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    // The amount text is read here on the background thread, after
                                    // the input dialog has been dismissed.
                                    response = ApisClass.getInstance(context).requestBalance(routeName,amount.getText().toString());
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    CommonClass.dialog.dismiss();
                                    alertDialog.dismiss();
                                    // Any non-null reply counts as a sent request; its content is
                                    // not inspected, and only a null reply is reported as a
                                    // network error.
                                    CommonClass.showSuperToast(context, response != null ? "Request Sent." : "Network Error");
                                }
                            }.execute();
                        }
                    }
                });
                alertDialog.show();
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View logoutDialog = View.inflate(context, R.layout.logout_dialog, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setView(logoutDialog);
                // The layout's checkbox uses the framework id android.R.id.checkbox, not an app
                // id.
                final CheckBox checkbox = (CheckBox) logoutDialog.findViewById(android.R.id.checkbox);
                logoutDialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Mint.logEvent("Logout Cancel");
                        alertDialog.dismiss();
                    }
                });
                logoutDialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Mint.logEvent("Logout OK");
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                alertDialog.dismiss();
                                CommonClass.show_PDialog(context, "Logging out..");
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Checked means a full wipe: every key in "mypref" plus the local
                                // campaigns, contacts and clients. Unchecked only blanks the saved
                                // name and password, so cached data and other preferences survive
                                // to the next login.
                                if (checkbox.isChecked()) {
                                    SharedPreferences preferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
                                    preferences.edit().clear().apply();
                                    UserService.getUserServiceInstance(context).deleteAllCampaigns();
                                    UserService.getUserServiceInstance(context).deleteAllContacts();
                                    UserService.getUserServiceInstance(context).deleteAllClients();
                                } else {
                                    Prefs.setName(context, "");
                                    Prefs.setPassword(context, "");
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                CommonClass.dialog.dismiss();
                                alertDialog.dismiss();
                                // NEW_TASK with CLEAR_TASK drops this activity and the whole back
                                // stack, so Back cannot return to the account screen after logout.
                                startActivity(new Intent(context, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        }.execute();
                    }
                });
                alertDialog.show();
            }
        });
        pinCheck.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                // Each toggle is written to Prefs immediately; the initial state was loaded from
                // Prefs before this listener was attached.
                Prefs.setPinCheck(context, isChecked);
            }
        });
        syncContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        CommonClass.show_PDialog(context, "Creating contacts group..");
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // createMyAndroid does database, network and file work, so it runs in
                        // doInBackground rather than on the main thread.
                        createMyAndroid();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        CommonClass.dialog.dismiss();
                    }
                }.execute();
            }
        });
        flViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSSOLogin();
            }
        });
    }

    /**
     * Fetches the page address from ApisClass.getViewMoreUrl and reads it from the reply's
     * "message" field. A reply that is not valid JSON, or that lacks that field, leaves url empty,
     * which onPostExecute turns into a "Could not open the page" toast.
     */
    private void getSSOLogin() {
        new AsyncTask<Void, Void, Void>(){
            String url = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommonClass.show_PDialog(context, "making request..");
            }

            @Override
            protected Void doInBackground(Void... voids) {
                String response = ApisClass.getInstance(context).getViewMoreUrl();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.has("message")){
                        url = jsonObject.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                CommonClass.dialog.dismiss();
                // Connectivity is checked only after the request has already run; when offline the
                // toast replaces opening the page.
                if(CommonClass.isNetworkAvailable(context)){
                    if(url.isEmpty()){
                        CommonClass.showSuperToast(context, "Could not open the page");
                        return;
                    }
                    Mint.logEvent("ViewMore");
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+url));
                        AccountActivity.this.startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    CommonClass.showSuperToast(context, "Internet connection required");
                }
            }
        }.execute();
    }

    /**
     * Binds every view field and styles them, so it must run after setContentView and before any
     * field is used.
     */
    void init() {
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        userName = (TextView) findViewById(R.id.user_name);
        fullName = (TextView) findViewById(R.id.full_name);
        tvTotalClients = (TextView) findViewById(R.id.no_of_clients);
        tvMonthlySignUP = (TextView) findViewById(R.id.no_of_signup);
        userNumber = (TextView) findViewById(R.id.user_mobile);
        userEmail = (TextView) findViewById(R.id.user_email);
        accLabel = (TextView) findViewById(R.id.acc_label);
        accName = (TextView) findViewById(R.id.acc_name);
        accNumber = (TextView) findViewById(R.id.acc_number);
        accEmail = (TextView) findViewById(R.id.acc_email);
        buyButton = (TextView) findViewById(R.id.buy_button);
        logoutButton = (TextView) findViewById(R.id.logout_button);
        pinCheck = (SmoothCheckBox) findViewById(R.id.pin_check);
        flViewMore = (FrameLayout) findViewById(R.id.view_more);
        syncContacts = (Button) findViewById(R.id.sync_contacts);
        rvBalanceList = (RecyclerView)findViewById(R.id.balance_list);
        btnRequestBalance = (Button) findViewById(R.id.request_balance);
        rlClientsCountLayout = (RelativeLayout) findViewById(R.id.clients_count_layout);

        // The balance list is laid out horizontally, so route balances scroll sideways.
        rvBalanceList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
        rvBalanceList.setItemAnimator(new DefaultItemAnimator());

        // Loads calibri from the app's assets for the title, profile, contact and button texts;
        // buy is drawn bold and logout normal.
        Typeface calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        actionBarTitle.setTypeface(calibri);
        userName.setTypeface(calibri);
        userNumber.setTypeface(calibri);
        userEmail.setTypeface(calibri);
        accLabel.setTypeface(calibri);
        accName.setTypeface(calibri);
        accEmail.setTypeface(calibri);
        accNumber.setTypeface(calibri);
        syncContacts.setTypeface(calibri);
        buyButton.setTypeface(calibri, Typeface.BOLD);
        logoutButton.setTypeface(calibri, Typeface.NORMAL);
    }

    /**
     * Needs a group id before exporting. It first looks the "My Android" group up locally; if none
     * exists, it asks the server to create one and stores the returned grpId locally as a
     * PhonebookDto with that name. The CSV is built and uploaded only once an id is known.
     */
    void createMyAndroid(){
        String groupId = UserService.getUserServiceInstance(context).getGroupIdFromGroupName("My Android");
        if(groupId == null){
            // A null reply, or a reply without "grpId", leaves groupId null, so nothing is written
            // or uploaded on this run.
            String addGroupResponse = ApisClass.getInstance(context).addGroupAndroid();
            if (addGroupResponse != null) {
                try {
                    JSONObject jsonObject = new JSONObject(addGroupResponse);
                    if(jsonObject.has("grpId")){
                        groupId = jsonObject.getString("grpId");
                        UserService.getUserServiceInstance(context).addContact(new PhonebookDto(null,null,null, groupId, "My Android", "0"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(groupId != null){
            createCSV();
            // Upload only happens when createCSV saw at least one contact row.
            if(csv_status)exportCSV(groupId);
        }
    }
    /**
     * Writes the column-name header, then one row per row of ContactsContract Phone data. Because
     * that table holds one row per phone number, a contact with two numbers produces two CSV rows.
     */
    private void createCSV(){
        CSVWriter writer;
        try {
            writer = new CSVWriter(new FileWriter(new File(context.getCacheDir(), "my_android.csv")));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        writer.writeColumnNames();
        Cursor cursor = null;
        try {
            ContentResolver cr = context
                    .getContentResolver();
            cursor = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
                    null, null);

            int hasPhoneNumberIndex = cursor
                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            int nameIndex = cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int numberIndex = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            if (cursor.moveToFirst()) {
                do {
                    // Rows whose HAS_PHONE_NUMBER value ends in "0" are skipped. The others are
                    // written as name and number with every non-digit removed, so "+1 (555)
                    // 010-2000" is written as "15550102000".
                    String has_phone = cursor.getString(hasPhoneNumberIndex);
                    String name = cursor.getString(nameIndex);
                    String number = cursor.getString(numberIndex);

                    // keep only digits of the phone number
                    if (!has_phone.endsWith("0")) {
                        writer.writeNext(new String[]{name, number.replaceAll("[^0-9]", "")});
                    }
                } while (cursor.moveToNext());
                // This is true whenever the cursor had rows, even if every row was skipped and the
                // file holds only the header.
                csv_status = true;
            } else
                csv_status = false;
        } finally {
            // The finally block closes the cursor and the writer on every path, so buffered rows
            // reach the file before exportCSV reads it.
            if (cursor != null) cursor.close();
            try {
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
    /**
     * Reopens the same cache file name that createCSV wrote. The server-side name returned by
     * postFile is then passed with groupId to fileUploadResponse; a null name ends the export
     * without that second call.
     */
    private void exportCSV(String groupId){
        File CSVFile = new File(context.getCacheDir(), "my_android.csv");
        String response = postFile(CSVFile);
        if(response != null){
           String finalResponse = ApisClass.getInstance(context).fileUploadResponse(groupId, response);
            Log.d("", "finalFileResponse: " + finalResponse);
        }
    }

    /**
     * Posts the file as a multipart part named "file2", with the user's token and fixed upload
     * parameters in the query string, and returns the "msg" field of the JSON reply as the stored
     * file's name. Any exception, including a non-JSON reply, is caught and yields null.
     */
    private String postFile(File file) {
        String fileName = null;
        try {
            String postReceiverUrl = "https://"+ApisClass.getHostUrl()+"/api/fileUpload.php?authkey="+Prefs.getToken(context)+"&id=file2&type=3&name=file2&filename=my_android.csv";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(postReceiverUrl);
            FileBody fileBody = new FileBody(file);

            // BROWSER_COMPATIBLE mode writes the part headers the way a browser form upload does.
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("file2", fileBody);

            httpPost.setEntity(reqEntity);

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                String responseStr = EntityUtils.toString(resEntity).trim();
                Log.d("", "Upload Response: " + responseStr);
                if(responseStr != null){
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if(jsonObject.has("msg")){
                        fileName = jsonObject.getString("msg");
                    }
                }
            }
            // Shuts down the client's connection manager, releasing the connection opened for this
            // one-off request.
            httpClient.getConnectionManager().shutdown();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("", "fileName:" + fileName);
        // The local CSV is deleted only after the server has named the upload; otherwise it stays
        // in the cache, and createCSV overwrites it on the next sync.
        if(fileName != null){
            if (file.exists()) file.delete();
        }
        return fileName;
    }

}
