/*
 * Launch screen that decides where the app goes next, based on the stored token, name and route
 * settings. It may open the main screen, run a data sync first, ask for registration or show the
 * intro video. When a sync is needed, checkNetwork starts performSync, whose background task calls
 * the fetch methods in a fixed order, each storing server data in Prefs or the UserService store.
 * A fetch that gets a null response posts to the UI thread a handler that cancels the shared
 * asyncTask and shows the retry view, so the main screen is not opened, and tapping that view
 * calls checkNetwork again.
 */
package com.lanvemex.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.splunk.mint.Mint;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity{


    Context context;
    /**
     * True when at least one device account of this app's account type exists; set once in
     * onCreate and read only there.
     */
    public boolean checkAccount = false;
    /**
     * Name of the first matching account, set only when checkAccount is true, and used to rebuild
     * that Account for removal.
     */
    String account_name;
    LinearLayout networkError;
    TextView networkErrorText;
    ProgressBar progressBar;

    /**
     * The sync task currently or last run; null until the first sync. The tap listener reads its
     * status to block retries while it runs, and each fetch failure handler cancels it.
     */
    AsyncTask asyncTask;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if("whitelabel".equals("whitelabel")){
            setContentView(R.layout.activity_splash_scrren_white_label);
        }else {
            setContentView(R.layout.activity_splash_scrren);
        }

        // Starts the Mint session before any of the Mint.logEvent calls made during the sync.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        context = this;

        networkError = (LinearLayout) findViewById(R.id.network_error);
        networkErrorText = (TextView) findViewById(R.id.network_error_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);


        /*Account check*/
        AccountManager mAccountManager = AccountManager.get(this);
        // Only accounts registered under this type string are counted.
        Account[] accArray = mAccountManager.getAccountsByType("com.lanvemex.android");
        checkAccount = accArray.length > 0;

        if (checkAccount) {
            account_name = accArray[0].name;
        }
        // With no account, the stored password and name are cleared, so the name checks below
        // route the user to registration or to the intro video.
        if (!checkAccount) {
            Prefs.setPassword(SplashScreen.this, "");
            Prefs.setName(SplashScreen.this, "");
        }
        // An account exists but no name is stored, so the account is removed; the deprecated
        // overload gets a null callback and handler, and its result is not awaited.
        if (Prefs.getName(context).equals("") && checkAccount) {
            Account account = new Account(account_name, "com.lanvemex.android");
            //noinspection deprecation
            mAccountManager.removeAccount(account, null, null);
        }

        networkError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both error texts contain "Network", while the progress texts do not, so taps
                // during a sync are ignored and only a shown error triggers a retry, once the
                // failed sync's later steps have ended (their errors would cancel the new one).
                if(networkError.getVisibility() == View.VISIBLE && networkErrorText.getText().toString().contains("Network")
                        && (asyncTask == null || asyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    checkNetwork();
                }
            }
        });

        // Routing: a token leads to the main screen, a sync or registration depending on stored
        // data; otherwise the intro video is shown.
        if (Prefs.getToken(context) != null && (!Prefs.getToken(context).equals("") || "whitelabel".equals("whitelabel"))) {
            // Both route settings come from fetchSenderIdSettings on an earlier sync. When they
            // and the name are all stored, the sync is skipped and the main screen opens after
            // 2000 ms.
            if (Prefs.getRoute1Settings(context) != null && !Prefs.getRoute1Settings(context).equals("") && Prefs.getRoute4Settings(context) != null && !Prefs.getRoute4Settings(context).equals("") && Prefs.getName(context) != null && !Prefs.getName(context).equals("")) {
                // The error view also carries the sync progress text, so it is hidden on this
                // path, where no sync runs.
                networkError.setVisibility(View.GONE);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        startActivity(new Intent(SplashScreen.this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    }
                }, 2000);
            }
            else if (Prefs.getName(context) != null && !Prefs.getName(context).equals("")){
                // A name is stored but route settings are missing, so a full sync runs before the
                // main screen opens.
                checkNetwork();
            }else {
                // No stored name: registration opens at once, without the 2000 ms delay used by
                // the other paths.
                finish();
                startActivity(new Intent(this, RegisterActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
        } else {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // No token: the intro video opens after the same 2000 ms splash delay.
                    finish();
                    startActivity(new Intent(SplashScreen.this, IntroVideoActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                }
            }, 2000);
        }

    }

    /**
     * Returns false and shows the retry view when there is no connection. With a connection it
     * returns true and starts a sync only if a name is stored; with no name it does nothing else.
     */
    Boolean checkNetwork(){

        if (!CommonClass.isNetworkAvailable(context)) {
            Mint.logEvent("No network");
            networkError.setVisibility(View.VISIBLE);
            // Enabling the view makes it take taps again, since a running sync disables it.
            networkError.setEnabled(true);
            networkErrorText.setText("Network not available \n Try Again?");
            return false;
        } else {
            if (Prefs.getName(context) != null && !Prefs.getName(context).equals("")){
                // Disabled so the view ignores taps while the sync runs; a failure handler enables
                // it again.
                networkError.setEnabled(false);
                performSync();
            }
            return true;
        }
    }

    void performSync(){
        // Called on the calling thread before the background task starts; its result is not used
        // here.
        UserService.getUserServiceInstance(context).getAllGroups();
        // The steps run one after another on a background thread, moving the bar through 5, 20,
        // 40, 60, 80 and 100. A cancel does not stop them, because doInBackground never checks
        // isCancelled between steps.
        asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Log.d("Sync AsyncTask ", "Syncronizing...");
                Mint.logEvent("Load Start");
                // A failed step posts its cancel ahead of the later steps' texts, which check it,
                // so no progress text replaces the error that the retry tap needs.
                progressBar.setProgress(5);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) networkErrorText.setText("Fetching user details...");
                    }
                });
                // Runs first because it stores the user type that the next check reads.
                fetchUserDetails();
                progressBar.setProgress(20);
                // User type "3" skips the client list, so the bar goes from 20 straight to the
                // values set by fetchPhoneBook.
                if (!Prefs.getUserType(context).equals("3")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCancelled()) networkErrorText.setText("Fetching client details...");
                        }
                    });
                    fetchClientList();
                    progressBar.setProgress(40);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) networkErrorText.setText("Fetching phonebook...");
                    }
                });
                // Moves the bar on from 40 by 2 per group before it is set to 60.
                fetchPhoneBook();
                progressBar.setProgress(60);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) networkErrorText.setText("Fetching sender ID settings...");
                    }
                });
                fetchSenderIdSettings();
                // Shares the sender ID progress text, since it sets none of its own.
                fetchUserBalance();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) networkErrorText.setText("Fetching executive summary...");
                    }
                });
                progressBar.setProgress(80);
                fetchExecutiveSummary();
                Mint.logEvent("Load Complete");
                progressBar.setProgress(100);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                finish();
                startActivity(new Intent(SplashScreen.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }.execute();
    }

    /**
     * Replaces the stored client list with the server's list, filling defaults for optional keys
     * and cutting the decimal part off both balances.
     */
    void fetchClientList(){
        String clientListResponse = ApisClass.getInstance(context).getClientList();
        if (clientListResponse != null) {
            try {
                JSONArray jsonArray = new JSONArray(clientListResponse);
                // Old clients are deleted only once the response parses as an array; a response
                // that does not parse keeps the old list.
                UserService.getUserServiceInstance(context).deleteAllClients();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject value = jsonArray.getJSONObject(i);

                    String user_fname = "";
                    if(value.has("user_fname")){
                        user_fname = value.getString("user_fname");
                    }
                    String user_lname = "";
                    if(value.has("user_lname")){
                        user_lname = value.getString("user_lname");
                    }
                    String user_uname = "";
                    if(value.has("user_uname")){
                        user_uname = value.getString("user_uname");
                    }
                    String user_mobno = "";
                    if(value.has("user_mobno")){
                        user_mobno = value.getString("user_mobno");
                    }
                    String user_email = "";
                    if(value.has("user_email")){
                        user_email = value.getString("user_email");
                    }
                    // user_type, user_pid and user_status are required. A missing one throws,
                    // ending the loop, and the clients added before it stay stored.
                    String user_type = value.getString("user_type");
                    // The date stays null when absent, while the name, contact and email fields
                    // default to an empty string.
                    String user_date = null;
                    if(value.has("user_date")){
                        user_date =value.getString("user_date");
                    }
                    String user_route1_bal = "0";
                    if(value.has("1_bal")) {
                        user_route1_bal = value.getString("1_bal");
                        // Keeps the text before the last dot, so "1500.75" becomes "1500"; a value
                        // without a dot such as "1500" is kept as is.
                        int endIndex = user_route1_bal.lastIndexOf(".");
                        if (endIndex != -1)
                        {
                            user_route1_bal = user_route1_bal.substring(0, endIndex);
                        }
                    }
                    String user_route4_bal = "0";
                    if(value.has("4_bal")) {
                        user_route4_bal = value.getString("4_bal");
                        int endIndex = user_route4_bal.lastIndexOf(".");
                        if (endIndex != -1)
                        {
                            user_route4_bal = user_route4_bal.substring(0, endIndex);
                        }
                    }
                    String user_pid = value.getString("user_pid");
                    String user_status = value.getString("user_status");
                    // Company, industry, address and country default to a single space rather than
                    // an empty string.
                    String user_company = " ";
                    if(value.has("user_company"))
                        user_company = value.getString("user_company");
                    String user_industry = " ";
                    if(value.has("user_industry"))
                        user_industry = value.getString("user_industry");
                    String user_address = " ";
                    if(value.has("user_address"))
                        user_address = value.getString("user_address");
                    String user_country = " ";
                    if(value.has("user_country"))
                        user_country = value.getString("user_country");

                    String last_login = "Never logged in";
                    if(value.has("last_login"))
                        last_login = value.getString("last_login");


                    // The tenth constructor argument is always passed as null here.
                    UserService.getUserServiceInstance(context).addClient(new ClientListDto(user_pid, user_fname, user_lname, user_uname, user_mobno, user_company, user_industry, user_address, user_country, null, user_email, user_type, user_date, user_status, user_route1_bal, user_route4_bal, last_login));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // A null response is treated as a network failure. The handler runs on the UI thread,
            // cancels the sync so the main screen is not opened, logs the event, shows the retry
            // text containing "Network" and resets the bar; each fetch method below repeats this
            // handler.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            });
        }

    }

    /**
     * Rebuilds the stored phonebook: one request for the group list, then one contact request per
     * group, storing each contact with its group's id, name and count.
     */
    void fetchPhoneBook(){
        String groupListResponse = ApisClass.getInstance(context).getGroupList();

        if (groupListResponse != null) {
            try {
                JSONArray jsonArray = new JSONArray(groupListResponse);
                // All contacts are deleted only after the group list parses; if it does not parse,
                // the old phonebook stays.
                UserService.getUserServiceInstance(context).deleteAllContacts();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each group needs name, id and an integer count; a missing one throws into
                    // the outer catch and ends the group loop.
                    String groupName = jsonObject.getString("name");
                    String groupId = jsonObject.getString("id");
                    String groupCount = String.valueOf(jsonObject.getInt("count"));

                    // Contacts are requested per group with a limit argument of "20".
                    String groupContactResponse = ApisClass.getInstance(context).getContactList(jsonObject.getString("id"), "20");
                    // If the contact request for a group returns null, that group is not stored at
                    // all and no error is shown.
                    if (groupContactResponse != null) {
                        // A group with count 0 is stored as one row with null contact fields, so
                        // an empty group still appears.
                        if(groupCount.equals("0")){
                            UserService.getUserServiceInstance(context).addContact(new PhonebookDto(null, null, null, groupId, groupName, groupCount));
                        }else {
                            try {
                                JSONArray jsonArray1 = new JSONArray(groupContactResponse);
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                    // Entries without a name are skipped.
                                    if (jsonObject1.has("name")) {
                                        String name = jsonObject1.getString("name");
                                        // The number is read as a long, so it must be numeric.
                                        // Otherwise the JSONException ends only this group's
                                        // contacts.
                                        String number = String.valueOf(jsonObject1.getLong("number"));
                                        String contactid = jsonObject1.getString("contactid");
                                        PhonebookDto pb = new PhonebookDto(contactid, name, number, groupId, groupName, groupCount);
                                        UserService.getUserServiceInstance(context).addContact(pb);
                                    }
                                    // After entry 21 is handled, j is set to the array length and
                                    // the loop ends, so at most 22 contacts per group are stored,
                                    // whatever the server returns.
                                    if ( j > 20){
                                        //noinspection UnusedAssignment
                                        j = jsonArray1.length();
                                    }
                                }
                            } catch (JSONException e) {
                                // Only the rest of this group is skipped; the outer loop goes on
                                // to the next group.
                                e.printStackTrace();

                            }

                        }
                    }
                    // Group index 0 sets 40 and group 10 sets 60, so the bar passes 60 once there
                    // are more than ten groups, until performSync sets 60.
                    progressBar.setProgress(40 + (2 * i));
                }

            } catch (JSONException e) {
                // A group-level parse error ends the loop; groups stored before it remain.
                e.printStackTrace();

            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            });

        }

    }

    /**
     * Stores the route "1" and "4" sender ID settings as JSON text. onCreate checks these values
     * to skip the sync on a later launch.
     */
    void fetchSenderIdSettings(){
        String senderIdSettingsAll = ApisClass.getInstance(context).fetchSenderIdSettings();
            if (senderIdSettingsAll != null) {
                try {
                    JSONObject senderIdSettingsAllJson = new JSONObject(senderIdSettingsAll);

                    // A missing route key leaves the value stored earlier in place; a key that is
                    // not a JSON object throws and skips the rest.
                    if (senderIdSettingsAllJson.has("1")) {
                        JSONObject jsonObjectRoute1 = senderIdSettingsAllJson.getJSONObject("1");
                        Prefs.setRoute1Settings(context, jsonObjectRoute1.toString());
                    }
                    if (senderIdSettingsAllJson.has("4")) {
                        JSONObject jsonObjectRoute4 = senderIdSettingsAllJson.getJSONObject("4");
                        Prefs.setRoute4Settings(context, jsonObjectRoute4.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        asyncTask.cancel(true);
                        Mint.logEvent("Network Issues");
                        networkError.setVisibility(View.VISIBLE);
                        networkError.setEnabled(true);
                        networkErrorText.setText("Network issues \n Try Again?");
                        progressBar.setProgress(0);
                    }
                });
            }
    }

    /**
     * The value returned by getUserBalance is not used in this class.
     */
    public void fetchUserBalance(){
        ApisClass.getInstance(context).getUserBalance();

    }

    /**
     * Stores the user's profile, reseller and optional account manager contacts, route balances,
     * user type and last login in Prefs.
     */
    public void fetchUserDetails(){
        String userDetailsResponse = ApisClass.getInstance(context).getUserDetails();
        if (userDetailsResponse != null) {
            try {
                JSONObject userDetailsResponseJson = new JSONObject(userDetailsResponse);
                // First and last name are joined with one space. A missing required key throws,
                // and every setting after that point keeps its old value.
                Prefs.setUserFullName(context, userDetailsResponseJson.getString("user_fname") + " " + userDetailsResponseJson.getString("user_lname"));
                // The mobile number and the reseller number are stored with a "+" in front.
                Prefs.setUserNumber(context, "+" + userDetailsResponseJson.getString("user_mobno"));
                Prefs.setUserEmail(context, userDetailsResponseJson.getString("user_email"));
                // Route 1 start and end times are stored only for country code "91"; for other
                // codes the times stored earlier remain.
                if(userDetailsResponseJson.has("user_country_code") && userDetailsResponseJson.getString("user_country_code").equals("91")){
                    JSONObject route1json = userDetailsResponseJson.getJSONObject("routes").getJSONObject("1");
                    Prefs.setRoute1StartTime(context, route1json.getString("start_time"));
                    Prefs.setRoute1EndTime(context, route1json.getString("end_time"));
                }
                Prefs.setResellerFullName(context, userDetailsResponseJson.getString("resName"));
                Prefs.setResellerNumber(context, "+" + userDetailsResponseJson.getString("resMobileNo"));
                Prefs.setResellerEmail(context, userDetailsResponseJson.getString("resEmail"));
                if (userDetailsResponseJson.has("accMngName")) {
                    Prefs.setAccountManagerFullName(context, userDetailsResponseJson.getString("accMngName"));
                    Prefs.setAccountManagerNumber(context, userDetailsResponseJson.getString("accMngMobileNo"));
                    Prefs.setAccountManagerEmail(context, userDetailsResponseJson.getString("accMngEmail"));
                }
                // Both route balances are cut at their last dot as in fetchClientList, so "250.50"
                // becomes "250".
                String r1BalTemp = userDetailsResponseJson.getString("route_1");
                String r4BalTemp = userDetailsResponseJson.getString("route_4");
                int endIndex = r1BalTemp.lastIndexOf(".");
                if (endIndex != -1)
                {
                    r1BalTemp = r1BalTemp.substring(0, endIndex);
                }
                endIndex = r4BalTemp.lastIndexOf(".");
                if (endIndex != -1)
                {
                    r4BalTemp = r4BalTemp.substring(0, endIndex);
                }

                // After that cut, ".00" can only remain if the value had more than one dot, so the
                // replace has no effect on a single-decimal value.
                Prefs.setRoute1Balance(context, r1BalTemp.replace(".00",""));
                Prefs.setRoute4Balance(context, r4BalTemp.replace(".00",""));
                // Stored near the end, so a JSON error in an earlier key leaves the old user type
                // for performSync's type check.
                Prefs.setUserType(context, userDetailsResponseJson.getString("user_type"));
                Prefs.setLastLogin(context, userDetailsResponseJson.getString("lastLogin"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            });
        }
    }

    void fetchExecutiveSummary(){
        // joda-time-android must be initialised before LocalDate.now, which uses the default time
        // zone.
        JodaTimeAndroid.init(context);


        // LocalDate.toString gives ISO yyyy-MM-dd text, which is what each request passes as its
        // start and end dates.
        LocalDate now = LocalDate.now();
        LocalDate yesterday = now.minusDays(1);
        LocalDate week = now.minusDays(7);
        // The month range runs from 30 days before today through today, and the week range from 7
        // days before.
        LocalDate month = now.minusDays(30);

        // All four requests are made before any result is checked, so one failure does not stop
        // the others.
        String executiveSummaryDataToday =  ApisClass.getInstance(context).executiveSummary(now.toString(), now.toString());
        String executiveSummaryDataYesterday =  ApisClass.getInstance(context).executiveSummary(yesterday.toString(), yesterday.toString());
        String executiveSummaryDataWeek =  ApisClass.getInstance(context).executiveSummary(week.toString(), now.toString());
        String executiveSummaryDataMonth =  ApisClass.getInstance(context).executiveSummary(month.toString(), now.toString());



        // Each null result posts its own failure handler, so up to four may run. The ones after
        // the first call cancel on a task already cancelled, which changes nothing, and they set
        // the same text.
        if (executiveSummaryDataToday != null) {
            Prefs.setTodaySummary(context, executiveSummaryDataToday);
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            });
        }

        if (executiveSummaryDataYesterday != null) {
            // Stored separately from today's summary, and only when that request succeeded.
            Prefs.setYesterdaySummary(context, executiveSummaryDataYesterday);
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            });
        }

        if (executiveSummaryDataWeek != null) {
            // Covers the range from 7 days back through today.
            Prefs.setWeekSummary(context, executiveSummaryDataWeek);
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            });
        }


        if (executiveSummaryDataMonth != null) {
            // Covers the range from 30 days back through today; a null result keeps the summary
            // stored earlier.
            Prefs.setMonthSummary(context, executiveSummaryDataMonth);

        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            });
        }

    }

}
