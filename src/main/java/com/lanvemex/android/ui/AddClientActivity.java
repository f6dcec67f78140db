/*
 * Runs the screen for creating a client: `init` finds the views, applies the font and prepares a
 * date picker whose default expiry is six months ahead. The done button checks the network, then
 * checks that the required fields are filled. It then posts the client through `ApisClass` in an
 * `AsyncTask` and reads `msg_type` and `msg_arr` from the reply. On success a second task runs
 * `fetchClientList`, which replaces the clients stored through `UserService`, and only after that
 * does the screen close. `onDateSet` is the picker's callback: it either writes a future date into
 * `expiry` or clears it, and a cleared field blocks submission.
 */
package com.lanvemex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.splunk.mint.Mint;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddClientActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    public static final String DATEPICKER_TAG = "datepicker";
    TextView expiry;
    /**
     * Created in `init` with a fixed +05:30 offset. Only its current year is read later, as the
     * lower bound of the picker's year range.
     */
    Calendar calendar;
    EditText fullName,uName,countryCode,mobileNumber,eMail,companyName,industry;
    DatePickerDialog datePickerDialog;
    TextView actionBarTitle;
    ImageButton doneButton;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "MINT_API_KEY");
        setContentView(R.layout.layout_new_client);
        context=this;
        // `init` has to run before the listeners are attached, because they dereference the view
        // fields and `datePickerDialog` that it assigns.
        init();
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Back pressed");
                onBackPressed();
            }
        });
        expiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selectable years run from the current year to 18 years ahead, 2037 at most.
                // They are set again on every tap because the same dialog instance is reused.
                datePickerDialog.setYearRange(calendar.get(Calendar.YEAR),Math.min(calendar.get(Calendar.YEAR)+18, 2037));
                datePickerDialog.setCloseOnSingleTapDay(false);
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CommonClass.isNetworkAvailable(context)){
                // Every field except `industry` must be non-empty. `expiry` is included, so a past
                // date picked in `onDateSet`, which clears the field, stops the form from being
                // sent.
                if(fullName.getText().toString()!=null && !fullName.getText().toString().equals("") && uName.getText().toString()!=null && !uName.getText().toString().equals("") && countryCode.getText().toString()!=null && !countryCode.getText().toString().equals("") && mobileNumber.getText().toString()!=null && !mobileNumber.getText().toString().equals("") && eMail.getText().toString()!=null &&  !eMail.getText().toString().equals("") && expiry.getText().toString()!=null && !expiry.getText().toString().equals("") && companyName.getText().toString()!=null &&  !companyName.getText().toString().equals("")){
                    new AsyncTask<Void,Void,Void>(){
                        String addClientResponse=null;
                        String message=null;
                        Boolean doExit=false;
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            CommonClass.show_PDialog(context, "Creating client profile..");
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            // The view texts are read here on the background thread, so they are
                            // the values at the moment the task runs, not at the moment of the
                            // tap.
                            addClientResponse= ApisClass.getInstance(context).addClient(fullName.getText().toString(),uName.getText().toString(),eMail.getText().toString(),countryCode.getText().toString(),mobileNumber.getText().toString(),companyName.getText().toString(),industry.getText().toString(),expiry.getText().toString());
                            if(addClientResponse!=null){
                                try {
                                    JSONObject jsonObject=new JSONObject(addClientResponse);
                                    JSONObject jsonObject1=jsonObject.getJSONObject("msg_arr");
                                    // `message` first holds the `msg_arr` object as JSON text. If
                                    // `msg_arr` is missing, `getJSONObject` throws before this
                                    // point, `message` stays null, and `onPostExecute` shows
                                    // "Client not added".
                                    message=jsonObject1.toString();
                                    if(jsonObject.getString("msg_type").equals("success")){
                                        doExit=true;
                                        message="success";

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
                            // message is null when the reply could not be read. The progress
                            // dialog is dismissed either way.
                            CommonClass.showSuperToast(context, message != null ? message : "Client not added");
                            // `CommonClass.dialog` is the progress dialog shown in `onPreExecute`,
                            // so it closes only after the toast has been queued.
                            CommonClass.dialog.dismiss();
                            if(doExit) {
                                // Refresh the stored client list before leaving the screen
                                new AsyncTask<Void,Void,Void>(){

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // The second task runs on a background thread because
                                        // `fetchClientList` makes a blocking network call.
                                        // `onBackPressed` runs only after the stored list has been
                                        // rebuilt.
                                        fetchClientList();
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        Mint.logEvent("Client Added");
                                        onBackPressed();
                                    }
                                }.execute();
                            }
                        }
                    }.execute();
                }else{
                    CommonClass.showSuperToast(context,"Please fill all details");
                }}else{
                    CommonClass.showSuperToast(context, "Internet connection required");
                }
            }
        });



    }

    /**
     * Computes the default expiry by cloning `calendar` and adding six months. `Calendar` clamps
     * the day to the end of a shorter target month, so the 31st becomes the 30th, or the last day
     * of February.
     */
    void init(){
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        actionBarTitle = (TextView)findViewById(R.id.action_bar_title);
        expiry=(TextView)findViewById(R.id.expiry);
        fullName=(EditText)findViewById(R.id.full_name);
        uName=(EditText)findViewById(R.id.user_name);
        countryCode=(EditText)findViewById(R.id.user_country_code);
        mobileNumber=(EditText)findViewById(R.id.mob_no);
        eMail=(EditText)findViewById(R.id.user_email);
        companyName=(EditText)findViewById(R.id.user_company_name);
        industry=(EditText)findViewById(R.id.user_industry);
        doneButton=(ImageButton)findViewById(R.id.done_button);
        actionBarTitle.setTypeface(tf);
        expiry.setTypeface(tf);
        fullName.setTypeface(tf);
        uName.setTypeface(tf);
        countryCode.setTypeface(tf);
        mobileNumber.setTypeface(tf);
        companyName.setTypeface(tf);
        industry.setTypeface(tf);
        eMail.setTypeface(tf);
        calendar= Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0530"));
        Calendar suggested = (Calendar) calendar.clone();
        suggested.add(Calendar.MONTH, 6);
         // The picker opens on the suggested date, not today. The `false` is passed through
         // unchanged to `DatePickerDialog.newInstance`.
         datePickerDialog= DatePickerDialog.newInstance(this, suggested.get(Calendar.YEAR), suggested.get(Calendar.MONTH), suggested.get(Calendar.DAY_OF_MONTH), false);
        // The month is zero-based, so index 6 prints as 7. Unlike `onDateSet`, no leading zero is
        // added here, so the default text reads like "7/15/…" while a picked date reads like
        // "07/15/…".
        expiry.setText((suggested.get(Calendar.MONTH) + 1) + "/" + suggested.get(Calendar.DAY_OF_MONTH) + "/" + suggested.get(Calendar.YEAR));
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        String temp;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date today = c.getTime();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        Date dateSpecified = c.getTime();
        // Only dates after today are accepted as expiry
        int doUpdate = (dateSpecified.before(today)||dateSpecified.equals(today)) ? 0 : 1;
        if (doUpdate == 0) {
            CommonClass.showSuperToast(context, "No one can change past!\n Please select a future expiry date.");
            expiry.setText("");
        }else{
            // Only the month gets a leading zero. Month index 2 with day 5 becomes "03/5/"
            // followed by the year, while index 10 becomes "11/…".
            if ((month + 1) < 10) {
                temp = "0" + (month + 1) + "/" + day + "/" + year;
            } else {
                temp = month + 1 + "/" + day + "/" + year;
            }
            if (temp != null) {
                expiry.setText(temp);
            }
        }

            }

    /**
     * Runs a blocking request on the calling thread and is called only from a background task. The
     * stored clients are deleted only after the reply parses as a JSON array, and one
     * `ClientListDto` is then added per element. Any exception ends the loop, so the store keeps
     * only the elements added before the failure.
     */
    public void fetchClientList(){
        String clientListResponse=ApisClass.getInstance(context).getClientList();
        if(clientListResponse!=null) {
            try {
                JSONArray jsonArray=new JSONArray(clientListResponse);
                UserService.getUserServiceInstance(context).deleteAllClients();
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    String first_name="";
                    if(jsonObject.has("user_fname"))
                        first_name=jsonObject.getString("user_fname");
                    String last_name="";
                    if(jsonObject.has("user_lname"))
                        last_name=jsonObject.getString("user_lname");
                    String username="";
                    if(jsonObject.has("user_uname"))
                        username=jsonObject.getString("user_uname");
                    String mobile="";
                    if(jsonObject.has("user_mobno"))
                        mobile=jsonObject.getString("user_mobno");
                    String email="";
                    if(jsonObject.has("user_email"))
                        email=jsonObject.getString("user_email");
                    // Unlike most fields, `user_type`, `user_pid` and `user_status` are read
                    // without a `has` check. An element missing any of them throws and ends the
                    // whole import.
                    String user_type=jsonObject.getString("user_type");
                    String expiry=null;
                    if(jsonObject.has("user_date"))
                        expiry= jsonObject.getString("user_date");
                    // Balances are stored without their decimal part
                    String route1="0";
                    if(jsonObject.has("1_bal")) {
                        route1 = jsonObject.getString("1_bal");
                        // The decimal part is dropped by cutting at the last dot: "1500.75"
                        // becomes "1500", and a value with no dot is kept as is. The same is done
                        // for `4_bal` below.
                        int endIndex = route1.lastIndexOf(".");
                        if (endIndex !=-1) {
                            route1 = route1.substring(0, endIndex);
                        }
                    }
                    String route4="0";
                    if(jsonObject.has("4_bal")) {
                        route4=jsonObject.getString("4_bal");
                        int endIndex=route4.lastIndexOf(".");
                        if(endIndex!=-1) {
                            route4=route4.substring(0,endIndex);
                        }
                    }
                    String user_pid=jsonObject.getString("user_pid");
                    String user_status=jsonObject.getString("user_status");
                    // Missing company, industry, address and country are stored as a single space,
                    // not as an empty string. A missing last login is stored as the text "Never
                    // logged in".
                    String company=" ";
                    if(jsonObject.has("user_company"))
                        company= jsonObject.getString("user_company");
                    String industry=" ";
                    if(jsonObject.has("user_industry"))
                        industry= jsonObject.getString("user_industry");
                    String address=" ";
                    if(jsonObject.has("user_address"))
                        address= jsonObject.getString("user_address");
                    String country=" ";
                    if(jsonObject.has("user_country"))
                        country= jsonObject.getString("user_country");
                    String lastLogin="Never logged in";
                    if(jsonObject.has("last_login"))
                        lastLogin= jsonObject.getString("last_login");
                    // The arguments are matched to the `ClientListDto` constructor by position
                    // only. The order here, including the `null` in tenth place, must follow that
                    // constructor.
                    ClientListDto clientListDto=new ClientListDto(user_pid,first_name,last_name,username,mobile,company,industry,address,country,null,email,user_type,expiry,user_status,route1,route4,lastLogin);
                    UserService.getUserServiceInstance(context).addClient(clientListDto);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    }
        }
