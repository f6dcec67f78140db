/*
 * Shows one client's stored details and lets the user turn the client on or off, add to or reduce
 * its promotional or transactional SMS balance, set a new validity date and set a new password.
 * onCreate reads the client id and names from the launching intent. init then loads the client
 * record by that id and binds every view, setDetails fills the views, and only then are listeners
 * attached, because both steps dereference the views and the record. Three overlapping panels
 * (first, second and balance) are swapped with animations, and onBackPressed steps back through
 * them before leaving the screen. Each server call runs in an AsyncTask: it shows CommonClass's
 * shared progress dialog, calls ApisClass off the main thread, and on completion updates the
 * views, the record and the local store through UserService.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.NumberToWord;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientDetailActivity extends AppCompatActivity
{
    /**
     * Tag under which the date picker fragment is added to the support fragment manager.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    Button promoButton, transButton;
    private Button btnUpdateValidity, btnUpdatePassword;
    TextView moreButton, lessButton, nameLabel, name, emailLabel, email, industryLabel, mobileNo,
            companyLabel, company, countryLabel, country, addressLabel, address, actionBarSubtitle,
            actionBarTitle, balanceLabel, currentBalance, finalAddButton, finalReduceButton, finalAmount, switchLabel,tvNoInWords;
    EditText noOfSMS, pricePerSMS, description;
    RelativeLayout firstLayout, secondLayout, balanceLayout;
    Typeface calibri;
    /**
     * Balance route for the next transfer, set by the balance buttons: "4" after the transactional
     * button, "1" after the promotional one. It is sent with the transfer and also decides which
     * balance field of dto gets the server's new balance.
     */
    String route;
    /**
     * Client record loaded in init from the local store by clientID. It is changed in place and
     * written back through UserService after a status change or a successful transfer.
     */
    ClientListDto dto;
    SwitchCompat enableSwitch;
    /**
     * The activity itself, kept so that anonymous listeners and tasks can pass it to dialogs,
     * toasts and ApisClass.
     */
    Context context;
    /**
     * Copied from the intent extras "clientName", "clientId", "clientUsername" and
     * "clientValidity". Each may be null if the caller left it out; only clientCurrentValidity is
     * checked for that.
     */
    String clientName,clientID,clientUserName; String clientCurrentValidity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the crash and event reporting session, which the later Mint.logEvent calls record
        // into.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.layout_client_detail);
        context = this;
        clientName=getIntent().getStringExtra("clientName");
        clientID=getIntent().getStringExtra("clientId");
        clientUserName=getIntent().getStringExtra("clientUsername");
        clientCurrentValidity=getIntent().getStringExtra("clientValidity");
        // init must run first: it loads dto and binds the views that setDetails and every listener
        // below use.
        init();
        setDetails();
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Back pressed");
                onBackPressed();
            }
        });

        // Moves from the first panel to the second: the first panel animates away and becomes GONE
        // while the second slides in.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slide_up = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                Animation slide_back_up = AnimationUtils.loadAnimation(context, R.anim.slide_back_up);
                firstLayout.startAnimation(slide_back_up);
                firstLayout.setVisibility(View.GONE);
                secondLayout.startAnimation(slide_up);
                secondLayout.setVisibility(View.VISIBLE);
                Mint.logEvent("Client more button");
            }
        });

        // Reverse of the more button, the same transition onBackPressed runs when the second panel
        // is showing.
        lessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slide_down = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                Animation slide_back_down = AnimationUtils.loadAnimation(context, R.anim.slide_back_down);
                firstLayout.startAnimation(slide_down);
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.startAnimation(slide_back_down);
                secondLayout.setVisibility(View.GONE);
                Mint.logEvent("Client less button");
            }
        });

        // Opens the balance panel for the transactional balance: it shows dto's transactional
        // figure, styles the panel in the transactional colour and sets route to "4" for the next
        // transfer.
        transButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation fade_out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                Animation fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                currentBalance.setText(dto.getTransBalance());
                firstLayout.startAnimation(fade_out);
                firstLayout.setVisibility(View.GONE);
                balanceLayout.startAnimation(fade_in);
                balanceLayout.setVisibility(View.VISIBLE);
                // Disables every control in the hidden first panel and enables the balance
                // panel's, so only the panel now in front responds to taps.
                disableEnableControls(false,firstLayout);
                disableEnableControls(true,balanceLayout);
                route = "4";
                balanceLayout.bringToFront();
                balanceLabel.setText("Transactional");
                balanceLabel.setTextColor(getResources().getColor(R.color.sms_trans_color));
                currentBalance.setTextColor(getResources().getColor(R.color.sms_trans_color));
                finalAddButton.setBackgroundResource(R.drawable.trans_add_selector);
            }
        });

        // Same as the transactional button, but for the promotional balance and route "1".
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation fade_out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                Animation fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                currentBalance.setText(dto.getPromoBalance());
                firstLayout.startAnimation(fade_out);
                firstLayout.setVisibility(View.GONE);
                balanceLayout.startAnimation(fade_in);
                balanceLayout.setVisibility(View.VISIBLE);
                disableEnableControls(false,firstLayout);
                disableEnableControls(true,balanceLayout);
                balanceLayout.bringToFront();
                route = "1";
                balanceLabel.setText("Promotional");
                balanceLabel.setTextColor(getResources().getColor(R.color.sms_promo_color));
                currentBalance.setTextColor(getResources().getColor(R.color.sms_promo_color));
                finalAddButton.setBackgroundResource(R.drawable.promo_add_selector);
            }
        });

        // Changes the client's status on the server. Each branch posts the new status code and, on
        // failure, puts the switch back to where it was.
        enableSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Client status switch");
                // By the time onClick runs the switch has already toggled, so unchecked here means
                // the user just turned it off and status "2" is requested.
                if(!enableSwitch.isChecked())
                {
                    new AsyncTask<Void,Void,Void>(){

                        String response=null;
                        String message=null;
                        Boolean switchBack=false;
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            CommonClass.show_PDialog(context,"Switching..");
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            response = ApisClass.getInstance(context).manageClient(clientID,"2");
                            if(response!=null){
                                try {
                                    JSONObject jsonObject=new JSONObject(response);
                                    // Only msgType "success" leaves switchBack false. Any other
                                    // msgType becomes the toast text and reverts the switch.
                                    if(jsonObject.getString("msgType").equals("success"))
                                        message=jsonObject.getString("msg");
                                   else {
                                        message = jsonObject.getString("msgType");
                                        switchBack=true;
                                    }
                                } catch (JSONException e) {
                                    // On a parse failure message stays null, which onPostExecute
                                    // treats the same as no response.
                                    e.printStackTrace();
                                }
                            }else {
                                // A null response means the call produced nothing, so the switch
                                // is reverted.
                                switchBack=true;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // A null message covers both a missing response and unparsable JSON.
                            // Either one forces switchBack and a connectivity toast.
                            if(message!=null)
                                CommonClass.showSuperToast(context, message);
                            else{
                                switchBack=true;
                                CommonClass.showSuperToast(context,"Internet connection required");
                            }
                            // On failure the switch is set back to checked so it matches the
                            // unchanged server state. On success the stored record is updated and
                            // both balance buttons are disabled while the client is off.
                            if(switchBack){
                                enableSwitch.setChecked(true);
                                switchLabel.setText("Enabled");
                            }
                            else {
                                switchLabel.setText("Disabled");
                                dto.setStatus("2");
                                promoButton.setEnabled(false);transButton.setEnabled(false);
                                UserService.getUserServiceInstance(context).addClient(dto);
                            }
                            // Closes the progress dialog opened in onPreExecute;
                            // CommonClass.dialog is the shared instance that show_PDialog set.
                            CommonClass.dialog.dismiss();
                        }
                    }.execute();
                }
                else
                {
                    // Mirror of the branch above for turning the client on: it requests status
                    // "1", re-enables the balance buttons on success, and sets the switch back to
                    // unchecked on failure.
                    new AsyncTask<Void,Void,Void>(){

                        String response=null;Boolean switchBack=false;String message=null;
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            CommonClass.show_PDialog(context,"Switching..");
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            response = ApisClass.getInstance(context).manageClient(clientID,"1");
                            if(response!=null){
                                try {
                                    JSONObject jsonObject=new JSONObject(response);
                                    if(jsonObject.getString("msgType").equals("success"))
                                        message=jsonObject.getString("msg");
                                    else {
                                        message = jsonObject.getString("msgType");
                                        switchBack=true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                switchBack=true;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                          if(message!=null)
                              CommonClass.showSuperToast(context, message);
                            else {
                                switchBack=true;
                                CommonClass.showSuperToast(context,"Internet connection required");
                            }
                            if(switchBack){
                                enableSwitch.setChecked(false);
                                switchLabel.setText("Disabled");
                            }
                          else {
                              dto.setStatus("1");
                              switchLabel.setText("Enabled");
                              promoButton.setEnabled(true);transButton.setEnabled(true);
                              UserService.getUserServiceInstance(context).addClient(dto);
                          }
                            CommonClass.dialog.dismiss();
                        }
                    }.execute();
                }
            }
        });

        // The SMS count drives both the spelled-out figure under the field and the amount shown by
        // calculateTax.
        noOfSMS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0) {
                    // Shows the typed count in words; when the field is emptied the words are
                    // cleared.
                    tvNoInWords.setText(NumberToWord.convertNumberToWords(Integer.parseInt(s.toString())));
                }
                else
                    tvNoInWords.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the amount after every edit, so the amount line always reflects the
                // current count and price.
                calculateTax();
            }
        });

        pricePerSMS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Collapses a double dot, for example "0..5" becomes "0.5". setText fires this
                // watcher again, and the second pass finds no ".." and only recalculates.
                if(s.toString().contains(".."))
                {   pricePerSMS.setText(s.toString().replace("..","."));}
                calculateTax();
            }
        });

        // Both buttons submit the same form; "1" is sent as the transfer type for the add button
        // and "2" for the reduce button, together with the current route.
        finalAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performTransfer("1");
            }
        });

        finalReduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performTransfer("2");
            }
        });

        // The validity button shows the client's current validity when the intent supplied one,
        // and otherwise keeps its layout text.
        if (clientCurrentValidity!=null&&!clientCurrentValidity.isEmpty()){
            btnUpdateValidity.setText(clientCurrentValidity);
        }

        btnUpdateValidity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the validity dialog each time the button is tapped, so every opening
                // starts fresh from a suggestion six months ahead.
                View validityDialog = View.inflate(context, R.layout.update_validity_dialog, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                final Calendar calendar= Calendar.getInstance();
                // The base calendar uses a fixed GMT-offset zone. It supplies the starting year
                // for the picker's year range and the base date for the suggestion.
                calendar.setTimeZone(TimeZone.getTimeZone("GMT+0530"));
                alertDialog.setView(validityDialog);
                final TextView tvNewValidity= (TextView) validityDialog.findViewById(R.id.new_validity);
                TextView tvCurrentValidity = (TextView) validityDialog.findViewById(R.id.current_validity);
                ImageView ivAdd,ivRemove;
                ivAdd=(ImageView)validityDialog.findViewById(R.id.add_month);
                ivRemove=(ImageView)validityDialog.findViewById(R.id.reduce_month);
                final Calendar suggested = (Calendar) calendar.clone();
                // Calendar.add keeps the day of month where it can, so 15 January gives 15 July; a
                // day the new month lacks is clamped to that month's last day.
                suggested.add(Calendar.MONTH, 6);
                // Calendar months run from 0, so 1 is added. Dates are written as month/day/year
                // without padding, the same order the add and remove handlers read back.
                tvNewValidity.setText(suggested.get(Calendar.MONTH) + 1 + "/" + suggested.get(Calendar.DATE) + "/" + suggested.get(Calendar.YEAR));
                final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                                // Builds today at midnight so that the comparison below works on
                                // whole days rather than the current time of day.
                                Calendar c = Calendar.getInstance();
                                c.set(Calendar.HOUR_OF_DAY, 0);
                                c.set(Calendar.MINUTE, 0);
                                c.set(Calendar.SECOND, 0);
                                c.set(Calendar.MILLISECOND, 0);
                                Date today = c.getTime();
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, month);
                                c.set(Calendar.DATE, day);
                                Date dateSpecified = c.getTime();
                                // Both today and any earlier day are rejected, so the earliest
                                // accepted date is tomorrow. The label changes only when a date is
                                // accepted.
                                if (dateSpecified.before(today) || dateSpecified.equals(today)) {
                                    CommonClass.showSuperToast(context, "No one can change past!\n Please select a future expiry date.");
                                } else {
                                    tvNewValidity.setText(month + 1 + "/" + day + "/" + year);
                                }
                            }
                        }, suggested.get(Calendar.YEAR), suggested.get(Calendar.MONTH), suggested.get(Calendar.DATE), false);
                // Tapping the date text opens the picker at the suggested date.
                tvNewValidity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker offers years from the current one up to 18 years ahead, and
                        // refuses any past 2037.
                        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), Math.min(calendar.get(Calendar.YEAR) + 18, 2037));
                        datePickerDialog.setCloseOnSingleTapDay(false);
                        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                    }
                });
                // Moves the date one month earlier, but only while the result is still after the
                // present moment. For example, with the label one month and a few days ahead, one
                // tap is accepted and the next is refused.
                ivRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                            DateTime date = formatter.parseDateTime(tvNewValidity.getText().toString());
                            DateTime datemonth=date.minusMonths(1);
                            if (datemonth.isAfter(new DateTime())) {
                                tvNewValidity.setText(datemonth.getMonthOfYear() + "/" + datemonth.dayOfMonth().get() + "/" + datemonth.getYear());
                            } else {
                                CommonClass.showSuperToast(context,"Date must in future");
                            }
                        }catch (Exception e)
                        {
                            CommonClass.showSuperToast(ClientDetailActivity.this,"Invalid Range, Click on Date to select");
                        }
                    }
                });

                // Moves the date one month later. There is no upper limit here, unlike the
                // picker's year range.
                ivAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                            DateTime date = formatter.parseDateTime(tvNewValidity.getText().toString());
                            DateTime datemonth=date.plusMonths(1);
                            tvNewValidity.setText(datemonth.getMonthOfYear() + "/" + datemonth.dayOfMonth().get() + "/" + datemonth.getYear());
                        }catch (Exception e)
                        {
                            CommonClass.showSuperToast(ClientDetailActivity.this,"Invalid Range, Click on Date to select");
                        }
                    }
                });

                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
                tvCurrentValidity.setTypeface(tf);
                // This reads the "validity" extra, a different key from the "clientValidity" extra
                // shown on the button. When it is absent the current-validity line is hidden.
                if(getIntent().getStringExtra("validity")!=null) {
                    tvCurrentValidity.setText("CURRENT VALIDITY"+getIntent().getStringExtra("validity"));
                }
                else{
                    tvCurrentValidity.setVisibility(View.GONE);
                }
                validityDialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mint.logEvent("Logout Cancel");
                        alertDialog.dismiss();
                    }
                });

                validityDialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mint.logEvent("Update Validity");
                        // Sends the date text exactly as shown in the label, with the client's
                        // username. The server's reply string is shown as a toast unchanged.
                        new AsyncTask<Void, Void, Void>() {
                            String result = "";
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The input dialog closes before the progress dialog appears, so
                                // the two never show at the same time.
                                alertDialog.dismiss();
                                CommonClass.show_PDialog(context, "Requesting..");
                            }
                            @Override
                            protected Void doInBackground(Void... voids) {
                                  result = ApisClass.getInstance(context).updateValidity(tvNewValidity.getText().toString(),
                                        clientUserName);
                                return null;
                            }
                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                CommonClass.dialog.dismiss();
                                CommonClass.showSuperToast(context,result);
                                alertDialog.dismiss();
                            }
                        }.execute();

                    }
                });
                alertDialog.show();
            }});

        btnUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the validity dialog layout for a password change: it shows the password
                // field and hides the validity row and the current-validity line.
                View passwordDialog = View.inflate(context, R.layout.update_validity_dialog, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setView(passwordDialog);
                final EditText etPassword= (EditText) passwordDialog.findViewById(R.id.password);
                etPassword.setVisibility(View.VISIBLE);
                passwordDialog.findViewById(R.id.layout_validity).setVisibility(View.GONE);
                passwordDialog.findViewById(R.id.current_validity).setVisibility(View.GONE);
                passwordDialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                passwordDialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mint.logEvent("Update Password");
                        // Sends the typed password with the client's username. The returned string
                        // becomes the toast, and the input dialog is already closed by
                        // onPreExecute.
                        new AsyncTask<Void, Void, Void>() {
                            String result = "";
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                alertDialog.dismiss();
                                CommonClass.show_PDialog(context, "Requesting..");
                            }
                            @Override
                            protected Void doInBackground(Void... voids) {
                                result = ApisClass.getInstance(context).updatePassword(etPassword.getText().toString(), clientUserName);
                                return null;
                            }
                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                CommonClass.dialog.dismiss();
                                CommonClass.showSuperToast(context, result);
                                alertDialog.dismiss();
                            }
                        }.execute();

                    }
                });
                alertDialog.show();
            }

        });
    }

    /**
     * Validates the transfer form and, when it passes, sends the credit transfer for the current
     * route and the given type. The three outcomes are a server call, a price-range toast, or a
     * fill-all-details toast.
     */
    void performTransfer(final String type)
    {
        // The count, price and description must all be non-empty. The price must not be a lone "."
        // and must be at least two characters long, so "0.5" passes but "1" does not, and it must
        // parse below 2.
        if(!noOfSMS.getText().toString().equals("")&&!pricePerSMS.getText().toString().equals("")&&
                !pricePerSMS.getText().toString().equals(".")&&pricePerSMS.getText().toString().length()>1&&Float.parseFloat(pricePerSMS.getText().toString())<2&&!description.getText().toString().equals("")){

            new AsyncTask<Void,Void,Void>(){
                String response=null,message=null;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    CommonClass.show_PDialog(context,"Transferring..");
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Sends the client id, count, route, type, price and description as the raw
                    // field texts.
                    response = ApisClass.getInstance(context).transferCredit(clientID,noOfSMS.getText().toString(),route,type,pricePerSMS.getText().toString(),description.getText().toString());
                    if(response!=null){
                        JSONObject jsonObject= null;
                        try {
                            jsonObject = new JSONObject(response);
                            // msg is read before msgType is checked, so a failure reply's msg is
                            // still shown to the user.
                            message=jsonObject.getString("msg");
                            if (jsonObject.getString("msgType").equals("success")){
                                // On success the new balance goes into the promotional field when
                                // route is "1" and into the transactional field otherwise, and the
                                // record is saved locally.
                                if(route.equals("1"))
                                    dto.setPromoBalance(jsonObject.getString("userBalance"));
                                else
                                    dto.setTransBalance(jsonObject.getString("userBalance"));
                                UserService.getUserServiceInstance(context).addClient(dto);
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
                    CommonClass.dialog.dismiss();
                    // Logs the outcome, with the message and the raw response as extra data.
                    Mint.logEvent("Client balance transfer",MintLogLevel.Info,message," "+response);
                    // Refreshes both balance buttons from dto. It runs whether or not the transfer
                    // succeeded, so after a failure they show the unchanged values.
                    promoButton.setText(dto.getPromoBalance());transButton.setText(dto.getTransBalance());
                    // A null message means no reply or an unparsable one. onBackPressed then
                    // closes the balance panel, because that panel is the one showing.
                    CommonClass.showSuperToast(context,message != null ? message : "Transfer not confirmed"); onBackPressed();
                }
            }.execute();

        }
        else if(!pricePerSMS.getText().toString().equals(".")&&pricePerSMS.getText().toString().length()>1&&Float.parseFloat(pricePerSMS.getText().toString())>=2){
            // Reached when the form failed validation but the price itself parses as 2 or more, so
            // the range message is shown instead of the generic one.
            CommonClass.showSuperToast(context,"Price should be between 0 and 2");
        }
        else {
            // Any other validation failure, including empty fields or a price too short to be
            // accepted.
            CommonClass.showSuperToast(context,"Please fill all details");
        }
    }

    /**
     * Shows count times price on the amount line. It uses the same validity rules as
     * performTransfer, and any input that fails them shows an amount of 0.
     */
    void calculateTax()
    {
        float finalPrice =0;
        if(!noOfSMS.getText().toString().equals("") && !pricePerSMS.getText().toString().equals("") &&
                !pricePerSMS.getText().toString().equals(".") && pricePerSMS.getText().toString().length() > 1 && Float.parseFloat(pricePerSMS.getText().toString()) < 2){
            // Parsed as a long before multiplying, so the product is computed in float. For
            // example, 7 times 0.33 gives about 2.31, and 23.1 rounds to 23, so 2.3 is shown.
            long smsCount = Long.parseLong(noOfSMS.getText().toString());
            float smsPrice =Float.parseFloat(pricePerSMS.getText().toString());
            float priceWithoutTax = smsCount * smsPrice;
            finalPrice=priceWithoutTax;
        }
        // Rounded to one decimal place
        finalAmount.setText("Amount: "+ Math.round(finalPrice*10)/10.0f);

    }

    /**
     * Fills the labels and client fields from dto. It relies on init having loaded dto and bound
     * the views, and on dto's status being non-null.
     */
    void setDetails()
    {
        actionBarSubtitle.setText("Edit Balance");
        actionBarTitle.setText(clientName);
        // Status "1" means enabled. The switch, its label and the balance buttons are all derived
        // from that one value, so the buttons can only be used for an enabled client.
        enableSwitch.setChecked(dto.getStatus().equals("1"));
        if(enableSwitch.isChecked())
            switchLabel.setText("Enabled");
        else switchLabel.setText("Disabled");
        if(dto.getStatus().equals("1")){
            promoButton.setEnabled(true);transButton.setEnabled(true);}
        else {
            promoButton.setEnabled(false);transButton.setEnabled(false);}
        name.setText(dto.getFirstName() + " " + dto.getLastName());
        email.setText(dto.getEmail());
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a mail chooser addressed to the client's email with a preset subject when
                // the email text is tapped.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto",dto.getEmail(), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MSG91");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
        // Each optional field shows "Not available" when it is null or empty rather than leaving a
        // blank line.
        if(dto.getMobileNumber()!=null&&!dto.getMobileNumber().equals(""))
            mobileNo.setText(dto.getMobileNumber());
        else mobileNo.setText("Not available");
        if(dto.getCompany()!=null&&!dto.getCompany().equals(""))
            company.setText(dto.getCompany());
        else company.setText("Not available");
        if(dto.getAddress()!=null&&!dto.getAddress().equals(""))
            address.setText(dto.getAddress());
        else address.setText("Not available");
        if(dto.getCountry()!=null&&!dto.getCountry().equals(""))
            country.setText(dto.getCountry());
        else country.setText("Not available");
    }

    /**
     * Loads the client record first, then finds every view and applies the bundled font. Each
     * later method assumes these fields are set.
     */
    void init()
    {
        // Looked up by the id from the intent. setDetails and the listeners dereference the result
        // without a null check.
        dto=UserService.getUserServiceInstance(context).getClientDetails(clientID);
        calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        actionBarSubtitle = (TextView) findViewById(R.id.action_bar_subtitle);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        switchLabel = (TextView) findViewById(R.id.enable_switch_label);
        firstLayout = (RelativeLayout) findViewById(R.id.first_layout);
        secondLayout = (RelativeLayout) findViewById(R.id.second_layout);
        balanceLayout = (RelativeLayout) findViewById(R.id.balance_layout);
        moreButton = (TextView) findViewById(R.id.more);
        lessButton = (TextView) findViewById(R.id.less);
        nameLabel = (TextView) findViewById(R.id.name_label);
        name = (TextView) findViewById(R.id.name);
        emailLabel = (TextView) findViewById(R.id.email_label);
        email = (TextView) findViewById(R.id.email);
        mobileNo = (TextView) findViewById(R.id.mobile_no);
        industryLabel = (TextView) findViewById(R.id.industry_label);
        companyLabel = (TextView) findViewById(R.id.company_label);
        company = (TextView) findViewById(R.id.company);
        countryLabel = (TextView) findViewById(R.id.country_label);
        country = (TextView) findViewById(R.id.country);
        addressLabel = (TextView) findViewById(R.id.address_label);
        address = (TextView) findViewById(R.id.address);
        enableSwitch = (SwitchCompat) findViewById(R.id.enable_switch);
        promoButton = (Button) findViewById(R.id.promo_balance);
        transButton = (Button) findViewById(R.id.trans_balance);
        btnUpdateValidity= (Button) findViewById(R.id.update_validity);
        balanceLabel = (TextView) findViewById(R.id.balance_label);
        currentBalance = (TextView) findViewById(R.id.current_balance);
        finalAddButton = (TextView) findViewById(R.id.final_add_button);
        tvNoInWords = (TextView) findViewById(R.id.sms_in_words);
        finalReduceButton = (TextView) findViewById(R.id.final_reduce_button);
        finalAmount = (TextView) findViewById(R.id.final_amount);
        btnUpdatePassword = (Button) findViewById(R.id.update_password);
        noOfSMS = (EditText) findViewById(R.id.no_of_sms);
        pricePerSMS = (EditText) findViewById(R.id.price_per_sms);
        description = (EditText) findViewById(R.id.description);

        // The same font is applied to every bound text view and field. The promotional and
        // transactional buttons are set twice, with the same result.
        actionBarTitle.setTypeface(calibri);
        actionBarSubtitle.setTypeface(calibri);
        switchLabel.setTypeface(calibri);
        moreButton.setTypeface(calibri);
        lessButton.setTypeface(calibri);
        nameLabel.setTypeface(calibri);
        tvNoInWords.setTypeface(calibri);
        promoButton.setTypeface(calibri);
        transButton.setTypeface(calibri);
        name.setTypeface(calibri);
        emailLabel.setTypeface(calibri);
        email.setTypeface(calibri);
        industryLabel.setTypeface(calibri);
        mobileNo.setTypeface(calibri);
        companyLabel.setTypeface(calibri);
        company.setTypeface(calibri);
        countryLabel.setTypeface(calibri);
        country.setTypeface(calibri);
        addressLabel.setTypeface(calibri);
        address.setTypeface(calibri);
        promoButton.setTypeface(calibri);
        transButton.setTypeface(calibri);
        balanceLabel.setTypeface(calibri);
        currentBalance.setTypeface(calibri);
        finalAddButton.setTypeface(calibri);
        finalReduceButton.setTypeface(calibri);
        finalAmount.setTypeface(calibri);
        noOfSMS.setTypeface(calibri);
        pricePerSMS.setTypeface(calibri);
        description.setTypeface(calibri);
    }

    /**
     * Refreshes the balance button labels from dto each time the screen returns to the front; this
     * also covers the first display after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        promoButton.setText(dto.getPromoBalance());transButton.setText(dto.getTransBalance());
    }

    // Recursively enables or disables every child view of the group
    private void disableEnableControls(boolean enable, ViewGroup vg){
        for (int i = 0; i < vg.getChildCount(); i++){
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup){
                disableEnableControls(enable, (ViewGroup)child);
            }
        }
    }

    /**
     * Back navigation follows the panel stack: the balance panel returns to the first panel, the
     * second panel slides back to the first, and only from the first panel does the activity
     * itself handle back.
     */
    @Override
    public void onBackPressed() {
        if(balanceLayout.getVisibility()==View.VISIBLE){
            Animation fade_out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            Animation fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            // Reverses the control enabling done by the balance buttons, so the first panel's
            // controls respond again and the balance panel's do not.
            disableEnableControls(false,balanceLayout);
            disableEnableControls(true,firstLayout);
            firstLayout.bringToFront();
            firstLayout.startAnimation(fade_in);firstLayout.setVisibility(View.VISIBLE);
            balanceLayout.startAnimation(fade_out);balanceLayout.setVisibility(View.GONE);

        }
        else if(secondLayout.getVisibility()==View.VISIBLE){
            // Same transition as the less button, without logging an event.
            Animation slide_down = AnimationUtils.loadAnimation(context, R.anim.slide_down);
            Animation slide_back_down = AnimationUtils.loadAnimation(context, R.anim.slide_back_down);
            firstLayout.startAnimation(slide_down);
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.startAnimation(slide_back_down);
            secondLayout.setVisibility(View.GONE);
        }
        else
        super.onBackPressed();
    }
}
