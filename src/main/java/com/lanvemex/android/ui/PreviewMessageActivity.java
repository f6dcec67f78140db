/*
 * Shows a composed SMS campaign for a final check and sends it. onCreate reads the campaign fields
 * from the launching intent and themes the screen by route. It then wires the schedule control
 * (date picker, then time picker through onDateSet and onTimeSet), the flash toggle, the signature
 * toggle and editor, and the done button. Done checks the promotional time slot and posts through
 * ApisClass in an AsyncTask; on success it records the message, and with no network or no response
 * it falls back to sendLongCodeMessage, which hands the text to the phone's messaging app. The
 * fields date, time, flash, isSignatureSet and signMessage carry state between these handlers.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.view.TypefaceTextView;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.splunk.mint.Mint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewMessageActivity extends ActionBarActivity implements
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    TextView actionBarTitle, campaignNameTV, senderIdTV, messageTV, scheduleLabel, flashLabel, signatureLabel, messageCount;
    Button doneButton;
    LinearLayout scheduleFrame, flashFrame, signatureFrame;
    ImageView scheduleView, flashView, signatureView;
    /**
     * flash is null when off and "1" when on. date and time stay null until a schedule is picked.
     * signMessage is always rebuilt from message plus a blank line and the signature, so adding a
     * signature again replaces the old one instead of stacking it. uniCode selects the credit
     * formula in updateMessage.
     */
    String campaignName, senderId, numberList = null, message, groupIdList = null, groupNameList = null, flash = null, date = null, time = null, route, uniCode = "0", signMessage;
    Toolbar toolbar;
    Context context;
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    /**
     * Snapshot taken once in onCreate in the GMT+0530 zone; it seeds the picker defaults and is
     * the reference for the past-time check in onTimeSet, so that check compares against creation
     * time, not the moment of picking.
     */
    Calendar calendar;
    /**
     * dateIsGreater is set by onDateSet when the chosen day is after today and cleared once
     * onTimeSet accepts a time, so each scheduling round starts from false.
     */
    Boolean dateIsGreater = false, isSignatureSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be chosen before super.onCreate and setContentView inflate any views, so
        // route is read first. The intent must carry a route extra, since equals is called on it
        // directly; "1" picks the promotional theme and any other value the transactional one.
        route = getIntent().getStringExtra("route");
        if (route.equals("1")) {
            setTheme(R.style.SMSThemePromo);
        } else {
            setTheme(R.style.SMSThemeTrans);
        }
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        setContentView(R.layout.preview_message_activity);

        context = this;

        campaignName = getIntent().getStringExtra("campaignName");
        senderId = getIntent().getStringExtra("senderID");
        numberList = getIntent().getStringExtra("numberList");
        message = getIntent().getStringExtra("message");
        groupIdList = getIntent().getStringExtra("groupIdList");
        groupNameList = getIntent().getStringExtra("groupNameList");
        // This replaces the "0" default with the extra; updateMessage calls equals on uniCode, so
        // the launching intent has to supply "unicode".
        uniCode = getIntent().getStringExtra("unicode");

        // init binds the views and must run after setContentView, and before updateMessage and the
        // listeners below, which use those views.
        init();

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mint.logEvent("Back pressed");
                onBackPressed();
            }
        });

        senderIdTV.setText(Html.fromHtml("<font color='#333333'>" + senderId + "</font>"));
        // Shows the unsigned message and its credit count; the signature handlers call
        // updateMessage again to swap in signMessage.
        updateMessage(message);
        messageTV.setMovementMethod(new ScrollingMovementMethod());

        if (route.equals("1")) {
            doneButton.setBackgroundResource(R.drawable.promo_add_selector);
        } else {
            doneButton.setBackgroundResource(R.drawable.trans_add_selector);
        }

        calendar = Calendar.getInstance();
        // Setting the zone makes the following get calls return hour, minute and date as seen in
        // GMT+0530, which become the pickers' initial values.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0530"));
        datePickerDialog = DatePickerDialog.newInstance(PreviewMessageActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = TimePickerDialog.newInstance(PreviewMessageActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);

        scheduleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mint.logEvent("Schedule Click");
                // Acts as a toggle: with no full schedule it opens the date picker, whose callback
                // opens the time picker; with both date and time set, a tap clears the schedule
                // and restores the label and icon.
                if (date == null || time == null) {
                    // Limits the picker to the current year and the next one; onDateSet still
                    // rejects earlier days within that range.
                    datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 1);
                    datePickerDialog.setCloseOnSingleTapDay(false);
                    datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);

                } else {
                    scheduleView.setImageResource(R.drawable.sch_off);
                    date = null;
                    time = null;
                    scheduleLabel.setText("Schedule");
                }

            }
        });

        flashFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mint.logEvent("Flash Click");
                // flash is sent as-is to sendSMS and stored in MessageDto, so null means a normal
                // message.
                if (flash == null) {
                    flash = "1";
                    flashView.setImageResource(R.drawable.flash_on);
                } else {
                    flashView.setImageResource(R.drawable.flash_off);
                    flash = null;
                }
            }
        });

        signatureFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removing restores the original message, because signMessage is only shown while
                // isSignatureSet is true and the unsigned text is still held in message.
                if (isSignatureSet) {
                    updateMessage(message);
                    CommonClass.showSuperToast(context, "Signature removed");
                    signatureView.setImageResource(R.drawable.sign_off);
                    isSignatureSet = false;
                } else {

                    final String sign = Prefs.getMessageSignature(context);

                    // With no stored signature the user must type one in the dialog first; with
                    // one stored it is appended at once without a dialog.
                    if (sign == null || sign.equals("")) {
                        View addSignatureView = View.inflate(context, R.layout.add_signature_dialog, null);
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setView(addSignatureView);

                        final EditText editText = (EditText) addSignatureView.findViewById(android.R.id.edit);
                        final Button addButton = (Button) addSignatureView.findViewById(R.id.add_button);

                        if (sign != null) {
                            editText.setText(sign);
                            editText.setSelection(sign.length());
                        }

                        addSignatureView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });

                        if (route.equals("1")) {
                            addButton.setBackgroundResource(R.drawable.promo_add_selector);
                        } else {
                            addButton.setBackgroundResource(R.drawable.trans_add_selector);
                        }

                        addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String newSign = editText.getText().toString();
                                // An empty entry keeps the dialog open with a prompt and leaves
                                // the stored signature unchanged.
                                if (!newSign.equals("")) {

                                    Prefs.setMessageSignature(context, newSign);
                                    signMessage = message + "\n\n" + newSign;
                                    updateMessage(signMessage);
                                    signatureView.setImageResource(R.drawable.sign_on);
                                    isSignatureSet = true;
                                    CommonClass.showSuperToast(context, "Signature added");
                                    alertDialog.dismiss();
                                } else {
                                    CommonClass.showSuperToast(context, "Enter signature");
                                }

                            }
                        });
                        alertDialog.show();
                    } else {
                        Prefs.setMessageSignature(context, sign);
                        signMessage = message + "\n\n" + sign;
                        updateMessage(signMessage);
                        signatureView.setImageResource(R.drawable.sign_on);
                        isSignatureSet = true;
                        CommonClass.showSuperToast(context, "Signature added");
                    }
                }
            }


        });

        // Long press always opens the editor prefilled with the stored signature, so an existing
        // signature can be changed. Returning true consumes the event, so the click toggle above
        // does not also run.
        signatureFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                View addSignatureView = View.inflate(context, R.layout.add_signature_dialog, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setView(addSignatureView);

                final EditText editText = (EditText) addSignatureView.findViewById(android.R.id.edit);
                final Button addButton = (Button) addSignatureView.findViewById(R.id.add_button);

                if (Prefs.getMessageSignature(context) != null) {
                    editText.setText(Prefs.getMessageSignature(context));
                    editText.setSelection(Prefs.getMessageSignature(context).length());
                }

                addSignatureView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });


                if (route.equals("1")) {
                    addButton.setBackgroundResource(R.drawable.promo_add_selector);
                } else {
                    addButton.setBackgroundResource(R.drawable.trans_add_selector);
                }

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String sign = editText.getText().toString();
                        // Saving here both stores the new signature and applies it to the message,
                        // even when a signature was already on.
                        if (!sign.equals("")) {

                            Prefs.setMessageSignature(context, sign);
                            signMessage = message + "\n\n" + sign;
                            updateMessage(signMessage);
                            signatureView.setImageResource(R.drawable.sign_on);
                            isSignatureSet = true;
                            alertDialog.dismiss();
                        } else {
                            CommonClass.showSuperToast(context, "Enter signature");
                        }

                    }
                });
                alertDialog.show();
                return true;
            }
        });


        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean sendIt = true;
                String schFinalDateTime = null;
                // A date chosen without an accepted time leaves time null; both are cleared here
                // so the message goes out unscheduled and is checked against the current time
                // below.
                if (date == null || time == null) {
                    date = null;
                    time = null;
                }

                if (date != null) {
                    // For example, date "Y-03-5" and time "9:05:00" give "Y-03-5 9:05:00", the
                    // schedule string sent to the API and saved with the message.
                    schFinalDateTime = date + " " + time;
                    System.out.println(time);

                }

                // Promotional route: block sending outside the allowed time slot
                if (route.equals("1") && Prefs.getRoute1StartTime(context) != null && !Prefs.getRoute1StartTime(context).equals("")) {
                    String startTime = Prefs.getRoute1StartTime(context);
                    String endTime = Prefs.getRoute1EndTime(context);
                    try {
                        // Parsing only hours and minutes puts both slot ends on the same default
                        // day, so the before/after tests below compare times of day only.
                        Date slotStartTime = new SimpleDateFormat("HH:mm").parse(startTime);
                        Date slotEndTime = new SimpleDateFormat("HH:mm").parse(endTime);
                        if (time == null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            // Rebuilds the current hour and minute as text and parses it with the
                            // same pattern, so the current time lands on that same base day. For
                            // example, 9:05 becomes "9:5", which parses to the same instant as
                            // "09:05".
                            Date now = new SimpleDateFormat("HH:mm").parse(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
                            if ((now.after(slotEndTime))
                                    || (now.before(slotStartTime))) {
                                sendIt = false;
                                CommonClass.showSuperToast(context, "Promotional SMS can only be sent between\n " + startTime + " hrs and " + endTime + " hrs");
                            }
                        } else {
                            // A scheduled send is checked by its chosen time of day instead of
                            // now. The slot ends are inclusive; for a 09:00 to 21:00 slot,
                            // 21:00:00 passes and 21:01 is blocked.
                            Date slotTime = new SimpleDateFormat("HH:mm:ss").parse(time);
                            if ((slotTime.after(slotEndTime))
                                    || (slotTime.before(slotStartTime))) {
                                sendIt = false;
                                CommonClass.showSuperToast(context, "Promotional SMS can only be sent between\n " + startTime + " hrs and " + endTime + " hrs");
                            }
                        }
                        System.out.println("Parse Success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (sendIt) {
                    if (CommonClass.isNetworkAvailable(context)) {
                        // The anonymous task needs a final copy, because schFinalDateTime is a
                        // local that is reassigned.
                        final String finalScheduleTime = schFinalDateTime;
                        new AsyncTask<Void, Void, Void>() {
                            String response = null, requestId = null, messageText = null;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                CommonClass.show_PDialog(context, "Sending SMS..");
                            }

                            @Override
                            protected Void doInBackground(Void... params) {

                                // Runs off the main thread; the signed or the plain text is chosen
                                // by the same flag the preview uses.
                                if (isSignatureSet) {
                                    response = ApisClass.getInstance(context).sendSMS(numberList, groupIdList, signMessage, senderId, route, flash, finalScheduleTime, campaignName, uniCode);
                                } else
                                    response = ApisClass.getInstance(context).sendSMS(numberList, groupIdList, message, senderId, route, flash, finalScheduleTime, campaignName, uniCode);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // Closes the progress dialog opened in onPreExecute, using the
                                // dialog that show_PDialog keeps in CommonClass.
                                CommonClass.dialog.dismiss();

                                if (response != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // On success the "message" field carries the request id.
                                        // That id keys both the stored MessageDto and a new empty
                                        // entry in the delivery-report map, and the draft saved
                                        // under this campaign name is removed.
                                        if (jsonObject.getString("type").equals("success")) {
                                            messageText = jsonObject.getString("type");
                                            requestId = jsonObject.getString("message");
                                            if (isSignatureSet) {
                                                UserService.getUserServiceInstance(context).addMessage(new MessageDto(campaignName, groupNameList, groupIdList, numberList, senderId, route, requestId, signMessage, flash, finalScheduleTime, String.valueOf(System.currentTimeMillis())));
                                            } else
                                                UserService.getUserServiceInstance(context).addMessage(new MessageDto(campaignName, groupNameList, groupIdList, numberList, senderId, route, requestId, message, flash, finalScheduleTime, String.valueOf(System.currentTimeMillis())));
                                            HashMap<String, HashMap<String, String>> deliveryMap = new HashMap<>();
                                            if (Prefs.getDeliveryReport(context) != null) {
                                                deliveryMap = Prefs.getDeliveryReport(context);
                                            }
                                            deliveryMap.put(requestId, new HashMap<String, String>());
                                            Prefs.setDeliveryReport(context, deliveryMap);
                                            Mint.logEvent("Message sent from preview");
                                            HashMap<String, String> draftList = Prefs.getMessageDraftList(context);
                                            draftList.remove(campaignName);
                                            Prefs.setMessageDraftList(context, draftList);
                                        } else {
                                            // A non-success reply is shown as type and message
                                            // joined by a space, and the screen still closes.
                                            messageText = jsonObject.getString("type") + " " + jsonObject.getString("message");
                                        }
                                        CommonClass.showSuperToast(context, messageText);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // finish runs after any non-null response, even when the JSON
                                    // could not be parsed; only a null response keeps the screen
                                    // open for the long-code fallback.
                                    finish();

                                } else {
                                    // A null response is handled like a missing network: the user
                                    // is offered sending through the phone's own messaging app.
                                    sendLongCodeMessage();
                                }


                            }
                        }.execute();

                    } else {
                        sendLongCodeMessage();
                    }

                }

            }
        });

    }

    /**
     * Shows the text and its credit count. In the "0" mode the first credit covers 160 characters
     * and each further one 153, so 320 characters give ceil(160/153)+1 = 3. Otherwise the limits
     * are 70 and 67, so 150 characters give ceil(80/67)+1 = 3. Text at or under the first limit
     * always costs 1.
     */
    void updateMessage(String newMessage) {
        messageTV.setText(newMessage);
        if (uniCode.equals("0")) {
            if (newMessage.length() <= 160) {
                messageCount.setText("Credit 1");
            } else {
                int cCount = (int) Math.ceil((newMessage.length() - 160) / 153.0) + 1;
                messageCount.setText("Credit " + cCount + " ");
            }
        } else {
            if (newMessage.length() <= 70) {
                messageCount.setText("Credit 1");
            } else {
                int cCount = (int) Math.ceil((newMessage.length() - 70) / 67.0) + 1;
                messageCount.setText("Credit " + cCount + " ");
            }

        }
    }

    /**
     * Fallback send through the handset. It builds the encoded request text, asks for confirmation
     * with an SMS estimate, and on OK saves the message, starts the listener service and opens the
     * messaging app with the text filled in.
     */
    void sendLongCodeMessage() {

        String schFinalDateTime = null;
        // Unlike the done handler, this leaves date and time untouched and simply omits the
        // schedule when either is missing.
        if (date != null && time != null) {
            schFinalDateTime = date + " " + time;
        }

        // The encoded text covers the same fields as the API call except the unicode flag, and
        // uses the signed text when a signature is on.
        final String longNumberMsg = ApisClass.getInstance(context).getEncodedUrl(numberList, groupIdList, isSignatureSet ? signMessage : message, senderId, route, flash, schFinalDateTime, campaignName);
        final String finalScheduleTime = schFinalDateTime;
        View confirmDialog = View.inflate(context, R.layout.long_code_confirm_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(confirmDialog);
        TypefaceTextView textView = ((TypefaceTextView) confirmDialog.findViewById(R.id.message_count));
        // Estimates one SMS per 160 characters of encoded text, plus one: 350 characters give
        // 350/160 + 1 = 3, and exactly 160 already gives 2.
        textView.setText("We can still process and " + ((longNumberMsg.length() / 160) + 1) + " SMS will be sent from your mobile.");

        confirmDialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mint.logEvent("LongCode Cancel");
                alertDialog.dismiss();
            }
        });

        confirmDialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mint.logEvent("LongCode SMS Sent");
                alertDialog.dismiss();

                if (isSignatureSet) {
                    // The request id is null because no server reply exists; the saved MessageDto
                    // is stored for LongCodeListenerService, which is started just below.
                    Prefs.setLastLongCodeMessage(context, new MessageDto(campaignName, groupNameList, groupIdList, numberList, senderId, route, null, signMessage, flash, finalScheduleTime, String.valueOf(System.currentTimeMillis())));
                } else
                    Prefs.setLastLongCodeMessage(context, new MessageDto(campaignName, groupNameList, groupIdList, numberList, senderId, route, null, message, flash, finalScheduleTime, String.valueOf(System.currentTimeMillis())));

                Intent i = new Intent(context, LongCodeListenerService.class);
                context.startService(i);
                CommonClass.showSuperToast(context, "Click on send buton in your messaging app");
                // Clears the current task and restarts at SplashScreen before the messaging app is
                // opened, so this screen is gone when the user returns.
                startActivity(new Intent(getApplicationContext(), SplashScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                // The smsto: URI with ACTION_SENDTO opens a messaging app addressed to the stored
                // long-code number; the sms_body extra prefills the encoded text behind a keyword
                // prefix.
                Uri uri = Uri.parse("smsto:" + Prefs.getLongCodeNumber(getApplicationContext()));

                Intent it = new Intent(Intent.ACTION_SENDTO, uri);

                if ("whitelabel".equals("whitelabel")) {
                    it.putExtra("sms_body", "BLKSMS " + longNumberMsg);
                } else {
                    it.putExtra("sms_body", "MSGAPP " + longNumberMsg);
                }

                startActivity(it);

            }
        });
        alertDialog.show();


    }

    /**
     * Binds every view field used by the handlers and applies the calibri font from assets to the
     * text views and the done button.
     */
    void init() {

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        campaignNameTV = (TextView) findViewById(R.id.campaign_name);
        scheduleFrame = (LinearLayout) findViewById(R.id.schedule_frame);
        flashFrame = (LinearLayout) findViewById(R.id.flash_frame);
        signatureFrame = (LinearLayout) findViewById(R.id.signature_frame);
        scheduleView = (ImageView) findViewById(R.id.schedule_button);
        flashView = (ImageView) findViewById(R.id.flash_button);
        signatureView = (ImageView) findViewById(R.id.signature_button);
        senderIdTV = (TextView) findViewById(R.id.sender_id);
        messageTV = (TextView) findViewById(R.id.message);
        messageCount = (TextView) findViewById(R.id.message_count);
        scheduleLabel = (TextView) findViewById(R.id.schedule_label);
        flashLabel = (TextView) findViewById(R.id.flash_label);
        signatureLabel = (TextView) findViewById(R.id.signature_label);
        doneButton = (Button) findViewById(R.id.action_approve);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBarTitle.setTypeface(tf);
        campaignNameTV.setTypeface(tf);
        senderIdTV.setTypeface(tf);
        messageTV.setTypeface(tf);
        messageCount.setTypeface(tf);
        scheduleLabel.setTypeface(tf);
        flashLabel.setTypeface(tf);
        signatureLabel.setTypeface(tf);
        doneButton.setTypeface(tf);
        messageCount.setTypeface(tf);

    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        Calendar c = Calendar.getInstance();
        // Zeroing the time fields makes today midnight of the current day, and setting the date
        // fields on that same Calendar makes dateSpecified midnight of the chosen day, so choosing
        // today compares as equal rather than before.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date today = c.getTime();

        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        Date dateSpecified = c.getTime();

        if (dateSpecified.before(today)) {
            CommonClass.showSuperToast(context, "No one can change past!\n Please select a future time in schedule.");
            dateIsGreater = false;
        } else {
            // Only a later day lets any time through; for today onTimeSet refuses a past time.
            dateIsGreater = dateSpecified.after(today);
            int monthNumber = month + 1;
            if (monthNumber < 10) {
                // Only the month is zero-padded: month index 2 and day 5 give "-03-5" after the
                // year.
                date = year + "-0" + monthNumber + "-" + day;
            } else date = year + "-" + monthNumber + "-" + day;
            timePickerDialog.setCloseOnSingleTapMinute(false);
            timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {


        if (hourOfDay * 60 + minute <= calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) && !dateIsGreater) {
            CommonClass.showSuperToast(context, "No one can change past!\n Please select a future time in schedule.");
        } else {
            dateIsGreater = false;
            // Minutes are padded and hours are not, so 9:05 becomes "9:05:00"; the done handler
            // parses this with "HH:mm:ss" for the slot check.
            time = hourOfDay + ":" + minute + ":00";
            if (minute < 10)
                time = hourOfDay + ":0" + minute + ":00";
            scheduleView.setImageResource(R.drawable.sch_on);
            scheduleLabel.setText(date + " " + time);
        }
    }

}
