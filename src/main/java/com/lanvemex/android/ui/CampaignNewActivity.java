/*
 * Runs the create-campaign screen: the user picks a route, names the campaign, gives or picks a
 * sender id, and adds recipients from contact tokens, free text, phonebook groups or phone numbers
 * read from a Google spreadsheet. init() reads both routes' settings from Prefs into fields. A
 * route click copies one route's values into the shared category, length and type fields, which
 * setSenderUI and the next button then read. The next button validates the inputs for the current
 * category, joins the recipients into comma-separated strings and calls addCampaign, which stores
 * a MessageDto and opens CampaignDetailActivity. The spreadsheet path runs account picker,
 * authentication, sheet list, then a background cell scan, and adds the numbers found to
 * numberArrayList.
 */
package com.lanvemex.android.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.SpreadSheetsAdapter;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.CampaignDto;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.dtos.Person;
import com.lanvemex.android.dtos.PhonebookGroupDto;
import com.lanvemex.android.spreadsheetclient.AndroidAuthenticator;
import com.lanvemex.android.spreadsheetclient.MySpreadsheetClient;
import com.lanvemex.android.spreadsheetclient.callback.SpreadsheetClientPrepareCallback;
import com.lanvemex.android.spreadsheetclient.callback.SpreadsheetListCallback;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.view.ContactsCompletionView;
import com.pras.SpreadSheet;
import com.pras.WorkSheet;
import com.pras.WorkSheetCell;
import com.pras.WorkSheetRow;
import com.splunk.mint.Mint;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission callback so that granting contact access in onRequestPermissionsResult
 * reloads the contact list that getPhoneList could not read the first time.
 */
public class CampaignNewActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code passed to startActivityForResult in getSpreadSheets and matched in
     * onActivityResult when the account picker returns.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1;
    Context context;

    EditText etCampaignName, etSenderId;
    ImageView ivPickGroup;
    ImageView ivSpreadSheet;
    LinearLayout transactionalRouteLayout;
    LinearLayout promotionalRouteLayout;
    LinearLayout selectRouteLayout;
    TextView tvSenderIdCount, tvSpreadSheetCount;
    RelativeLayout composeLayout;

    TextView nextButton;
    RelativeLayout toolbar;
    TextView actionBarSubtitle, actionBarTitle;
    ContactsCompletionView etGroups;
    ContactsCompletionView groupTokenDisplay;
    Spinner senderIdSpinner;

    /**
     * Holds the array that getPhoneList last built; it is replaced on every call.
     */
    Person[] people;
    /**
     * The contacts that the adapter filters: it keeps this list as its source and reads it again
     * on notifyDataSetChanged.
     */
    ArrayList<Person> peopleList;
    /**
     * Filled with an empty list in init and replaced in onCreate by the stored phonebook groups;
     * the group dialog's item index is a position in this list.
     */
    ArrayList<PhonebookGroupDto> groupList;
    /**
     * Groups ticked in the group dialog, in the order ticked; the next button joins their ids and
     * names for the campaign.
     */
    ArrayList<PhonebookGroupDto> selectedGroupList;
    /**
     * Recipient numbers gathered from contact tokens and from the last spreadsheet scan; the next
     * button joins them into numberList.
     */
    ArrayList<String> numberArrayList;
    /**
     * Numbers from the most recently scanned spreadsheet, kept apart so they can be taken back out
     * of numberArrayList when the sheet is removed or replaced.
     */
    ArrayList<String> numberSheetList;
    TextView promoBalance, transBalance, promoRouteTimings;
    Typeface calibri;
    FrameLayout spreadSheetLayout;
    ImageView ivRemoveSpreadSheet;

    /**
     * Recipient numbers joined with ", ", for example "111, 222, 333"; stays null until the next
     * button sets it and is passed as is to addCampaign.
     */
    String numberList = null;
    String stringGroupIDList = null;
    String stringGroupNameList = null;

    /**
     * Parsed route settings from Prefs: route 1 is the one the promotional layout selects and
     * route 4 the transactional one.
     */
    JSONObject senderIdRoute1json, senderIdRoute4json;
    String route1Category = null, route4Category = null, route1SenderId = null, route4SenderId = null;
    String route1Type=null,route4Type=null, route1SenderMinLength, route4SenderMinLength, route1SenderMaxLength, route4SenderMaxLength;
    /**
     * Values of the active route, copied from the route1 or route4 fields on a route click; the
     * sender id length checks and setSenderUI read these.
     */
    String category, senderMinLength, senderMaxLength, senderID, senderIdType;
    String campaignName;
    ArrayAdapter<Person> adapter;
    ArrayAdapter<String> spinnerArrayAdapter;

    /**
     * Either "1" or "4", set by the route click before setSenderUI runs, because setSenderUI picks
     * the route's sender ids by this value.
     */
    String route;
    /**
     * True while the next button and spreadsheet icon are still hidden; the first text change in
     * the name or sender id field reveals them once and clears it.
     */
    boolean firstTime;

    /**
     * AccountManager handed to AndroidAuthenticator when a spreadsheet account is authenticated.
     */
    AccountManager manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_campaign);
        // Starts a Mint crash and event session before anything else, so the events logged by the
        // back button and addCampaign belong to it.
        Mint.initAndStartSession(CampaignNewActivity.this, "YOUR_MINT_API_KEY");
        context = CampaignNewActivity.this;
        init();

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mint.logEvent("Back pressed");
                onBackPressed();
            }
        });
        // The next button and spreadsheet icon start hidden; the text watchers below reveal them
        // after the first edit.
        nextButton.setVisibility(View.GONE);
        ivSpreadSheet.setVisibility(View.GONE);
        // Each balance label is the stored balance followed by its type, separated by a space.
        promoBalance.setText(Prefs.getRoute1Balance(context) + " " + Prefs.getRoute1BalanceType(context));
        transBalance.setText(Prefs.getRoute4Balance(context) + " " + Prefs.getRoute4BalanceType(context));
        // The promotional timing note is set only when an end time is stored and not empty;
        // otherwise the label keeps its layout text.
        if (Prefs.getRoute1EndTime(context) != null && !Prefs.getRoute1EndTime(context).equals("")) {
            promoRouteTimings.setText("(Promotional SMS can only be sent between\n " + Prefs.getRoute1StartTime(context) + " hrs and " + Prefs.getRoute1EndTime(context) + " hrs)");
        }

        // Set before the watchers are attached, so the first typed character is what reveals the
        // buttons.
        firstTime = true;
        final Animation slide_down = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        final Animation slide_up = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        final Animation slide_back_up = AnimationUtils.loadAnimation(context, R.anim.slide_back_up);
        final Animation slide_back_down = AnimationUtils.loadAnimation(context, R.anim.slide_back_down);
        // The chooser container shows first, with the two route cards sliding in from opposite
        // directions; the compose layout stays hidden until a route is picked.
        selectRouteLayout.setVisibility(LinearLayout.VISIBLE);
        transactionalRouteLayout.startAnimation(slide_down);
        transactionalRouteLayout.setVisibility(LinearLayout.VISIBLE);
        promotionalRouteLayout.startAnimation(slide_up);
        promotionalRouteLayout.setVisibility(LinearLayout.VISIBLE);

        promotionalRouteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Copies route 1's settings into the shared fields, so the later checks and
                // setSenderUI work the same way for either route.
                senderMinLength = route1SenderMinLength;
                senderMaxLength = route1SenderMaxLength;
                category = route1Category;
                senderIdType=route1Type;
                composeLayout.setVisibility(View.VISIBLE);
                toolbar.setBackgroundResource(R.color.sms_promo_color);
                actionBarSubtitle.setText("Promotional Route");
                transactionalRouteLayout.startAnimation(slide_back_up);
                transactionalRouteLayout.setVisibility(LinearLayout.GONE);
                promotionalRouteLayout.startAnimation(slide_back_down);
                promotionalRouteLayout.setVisibility(LinearLayout.GONE);
                // Must be set before setSenderUI, which reads it to choose between route1SenderId
                // and route4SenderId.
                route = "1";
                // Hides the chooser 400 ms later, after the slide-back animations have started,
                // and then asks for the soft keyboard on the campaign name field.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        selectRouteLayout.setVisibility(View.GONE);
                        InputMethodManager keyboard = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(etCampaignName, 0);
                    }
                }, 400);
                // setSenderUI throws JSONException only when the category is "4" and the stored
                // sender ids are not a JSON array; the screen then closes, since no sender id
                // could be offered.
                try {
                    setSenderUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No sender id to pick from, so the route can't be used.
                    CommonClass.showSuperToast(context, "Sender IDs of this route could not be read");
                    finish();
                }
            }
        });

        transactionalRouteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as the promotional click, but with route 4's values, the
                // transactional colour and route "4".
                senderMinLength = route4SenderMinLength;
                senderMaxLength = route4SenderMaxLength;
                category = route4Category;
                senderIdType=route4Type;
                composeLayout.setVisibility(View.VISIBLE);
                toolbar.setBackgroundResource(R.color.sms_trans_color);
                actionBarSubtitle.setText("Transactional Route");
                transactionalRouteLayout.startAnimation(slide_back_up);
                transactionalRouteLayout.setVisibility(LinearLayout.GONE);
                promotionalRouteLayout.startAnimation(slide_back_down);
                promotionalRouteLayout.setVisibility(LinearLayout.GONE);
                // Must be set before setSenderUI, which selects route4SenderId by this value.
                route = "4";
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        selectRouteLayout.setVisibility(View.GONE);
                        InputMethodManager keyboard = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(etCampaignName, 0);
                    }
                }, 400);
                try {
                    setSenderUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No sender id to pick from, so the route can't be used.
                    CommonClass.showSuperToast(context, "Sender IDs of this route could not be read");
                    finish();
                }
            }
        });

        // Keeps the length counter as "typed/max", for example "3/6" with senderMaxLength "6", and
        // on the first change reveals the next button and spreadsheet icon.
        etSenderId.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                tvSenderIdCount.setText(s.length() + "/" + senderMaxLength);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first change animates the buttons in; firstTime stays false afterwards
                // unless setSenderUI resets it.
                if (firstTime) {

                    nextButton.setVisibility(View.VISIBLE);
                    ivSpreadSheet.setVisibility(View.VISIBLE);
                    nextButton.startAnimation(slide_down);
                    ivSpreadSheet.startAnimation(slide_down);
                    firstTime = false;
                }
            }
        });

        etCampaignName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Either field's first edit reveals the buttons, whichever the user types in
                // first.
                if (firstTime) {
                    nextButton.setVisibility(View.VISIBLE);
                    ivSpreadSheet.setVisibility(View.VISIBLE);
                    nextButton.startAnimation(slide_down);
                    ivSpreadSheet.startAnimation(slide_down);
                    firstTime = false;
                }

            }
        });
        // The keyboard's action key in the recipients field runs the same checks and submit as
        // tapping the next button.
        etGroups.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                nextButton.performClick();
                return true;
            }
        });
        // Validates the form for the active category, builds numberList and the group strings, and
        // calls addCampaign only if no check cleared sendReady. All four branches share the same
        // name checks and recipient steps; only the sender id handling differs.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each failing check clears this flag and shows a toast; the first failing check
                // in a branch stops the rest of that branch.
                boolean sendReady = true;
                // category comes from the route click: "1" takes the fixed sender id from the
                // disabled field, "2" checks the typed id's length, "3" and "4" take the spinner's
                // selected item.
                switch (category) {
                    case "1":
                        // The name must be non-empty, longer than two characters and not already
                        // stored; "ab" fails the length check, "abc" passes it.
                        if (!etCampaignName.getText().toString().equals("")) {
                            if (etCampaignName.getText().toString().length() > 2) {
                                campaignName = etCampaignName.getText().toString();
                                // Reuse of a campaign name is refused by asking UserService
                                // whether the name already exists.
                                if (!UserService.getUserServiceInstance(context).checkIfCampaignExists(campaignName)) {
                                    //sender id
                                    senderID = etSenderId.getText().toString();

                                    //recipient
                                    if (numberArrayList.size() == 0 && selectedGroupList.size() == 0) {
                                        // With no tokens and no groups, the free text left in the
                                        // field is the only recipient source, so an empty field
                                        // stops the submit.
                                        if (etGroups.getText() != null) {
                                            if (!etGroups.getText().toString().equals("")) {
                                                // Commas are stripped before use; text "9876543210,"
                                                // becomes "9876543210", which is written back into
                                                // the field and then used as numberList.
                                                etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                                if (numberList != null && numberList.length() > 0) {
                                                    numberList = numberList + ", " + etGroups.getText().toString();
                                                } else {
                                                    numberList = etGroups.getText().toString();
                                                }
                                            } else {
                                                sendReady = false;
                                                Log.d("", "etGroups Text: " + etGroups.getText());
                                                CommonClass.showSuperToast(context, "Please add recipients to send message");
                                            }
                                        } else {
                                            sendReady = false;
                                            Log.d("", "etGroups Text: " + etGroups.getText());
                                            CommonClass.showSuperToast(context, "Please add recipients to send message");
                                        }
                                    } else {
                                        // Tokens are joined first: ["111", "222"] gives numberList
                                        // "111, 222".
                                        if (numberArrayList.size() > 0) {
                                            for (int i = 0; i < numberArrayList.size(); i++) {
                                                if (i == 0) {
                                                    numberList = numberArrayList.get(i);
                                                } else {
                                                    numberList += ", " + numberArrayList.get(i);
                                                }
                                            }
                                        }
                                        // Any free text is appended after the tokens: numberList
                                        // "111, 222" and text "333," give "111, 222, 333".
                                        if (etGroups.getText() != null && !etGroups.getText().toString().equals("")) {
                                            etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                            if (numberList != null && numberList.length() > 0) {
                                                numberList = numberList + ", " + etGroups.getText().toString();
                                            } else {
                                                numberList = etGroups.getText().toString();
                                            }
                                        }
                                        // Groups A (id 5) and B (id 7) give stringGroupIDList "5,
                                        // 7" and stringGroupNameList "A, B", with ids and names in
                                        // the same order.
                                        if (selectedGroupList.size() > 0) {

                                            for (int i = 0; i < selectedGroupList.size(); i++) {
                                                if (i == 0) {
                                                    stringGroupIDList = selectedGroupList.get(i).getGroupId();
                                                    stringGroupNameList = selectedGroupList.get(i).getGroupName();
                                                } else {
                                                    stringGroupIDList += ", " + selectedGroupList.get(i).getGroupId();
                                                    stringGroupNameList += ", " + selectedGroupList.get(i).getGroupName();
                                                }
                                            }
                                            Log.d("", "stringGroupList " + stringGroupNameList);
                                        }
                                    }
                                } else {
                                    CommonClass.showSuperToast(context, "Campaign name already exists");
                                    sendReady = false;
                                }
                            } else {
                                CommonClass.showSuperToast(context, "Campaign name length should be greater than 2 characters");
                                sendReady = false;
                            }
                        } else {
                            CommonClass.showSuperToast(context, "Campaign name cannot be blank");
                            sendReady = false;
                        }
                        break;
                    // Same as category "1", but the typed sender id must be non-empty and its
                    // length within senderMinLength..senderMaxLength inclusive.
                    case "2":
                        if (!etCampaignName.getText().toString().equals("")) {
                            if (etCampaignName.getText().toString().length() > 2) {
                                campaignName = etCampaignName.getText().toString();
                                if (!UserService.getUserServiceInstance(context).checkIfCampaignExists(campaignName)) {
                                    //sender id
                                    if (!etSenderId.getText().toString().equals("")) {
                                        // Both bounds are inclusive: with min "6" and max "6",
                                        // "ABCDEF" passes and "ABCDE" shows the length toast. The
                                        // lengths are parsed from the route settings strings on
                                        // every tap.
                                        if (etSenderId.getText().toString().length() <= Integer.parseInt(senderMaxLength) && etSenderId.getText().toString().length() >= Integer.parseInt(senderMinLength)) {
                                            senderID = etSenderId.getText().toString();

                                            //recipient
                                            if (numberArrayList.size() == 0 && selectedGroupList.size() == 0) {
                                                if (etGroups.getText() != null) {
                                                    if (!etGroups.getText().toString().equals("")) {
                                                        etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                                        if (numberList != null && numberList.length() > 0) {
                                                            numberList = numberList + ", " + etGroups.getText().toString();
                                                        } else {
                                                            numberList = etGroups.getText().toString();
                                                        }
                                                    } else {
                                                        sendReady = false;
                                                        Log.d("", "etGroups Text: " + etGroups.getText());
                                                        CommonClass.showSuperToast(context, "Please add recipients to send message");
                                                    }
                                                } else {
                                                    sendReady = false;
                                                    Log.d("", "etGroups Text: " + etGroups.getText());
                                                    CommonClass.showSuperToast(context, "Please add recipients to send message");
                                                }
                                            } else {
                                                if (numberArrayList.size() > 0) {
                                                    for (int i = 0; i < numberArrayList.size(); i++) {
                                                        if (i == 0) {
                                                            numberList = numberArrayList.get(i);
                                                        } else {
                                                            numberList += ", " + numberArrayList.get(i);
                                                        }
                                                    }
                                                }
                                                if (etGroups.getText() != null && !etGroups.getText().toString().equals("")) {
                                                    etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                                    if (numberList != null && numberList.length() > 0) {
                                                        numberList = numberList + ", " + etGroups.getText().toString();
                                                    } else {
                                                        numberList = etGroups.getText().toString();
                                                    }
                                                }
                                                if (selectedGroupList.size() > 0) {

                                                    for (int i = 0; i < selectedGroupList.size(); i++) {
                                                        if (i == 0) {
                                                            stringGroupIDList = selectedGroupList.get(i).getGroupId();
                                                            stringGroupNameList = selectedGroupList.get(i).getGroupName();
                                                        } else {
                                                            stringGroupIDList += ", " + selectedGroupList.get(i).getGroupId();
                                                            stringGroupNameList += ", " + selectedGroupList.get(i).getGroupName();
                                                        }
                                                    }
                                                    Log.d("", "stringGroupList " + stringGroupNameList);
                                                }
                                            }
                                        } else {
                                            CommonClass.showSuperToast(context, "Sender Id should be " + senderMinLength + " characters long");
                                            sendReady = false;
                                        }
                                    } else {
                                        CommonClass.showSuperToast(context, "Sender Id cannot be blank");
                                        sendReady = false;
                                    }
                                } else {
                                    CommonClass.showSuperToast(context, "Campaign name already exists");
                                    sendReady = false;
                                }
                            } else {
                                CommonClass.showSuperToast(context, "Campaign name length should be greater than 2 characters");
                                sendReady = false;
                            }
                        } else {
                            CommonClass.showSuperToast(context, "Campaign name cannot be blank");
                            sendReady = false;
                        }
                        break;
                    case "3":
                        // The sender id is the spinner item at the selected position, read before
                        // the name checks so it is set even when they fail.
                        senderID = spinnerArrayAdapter.getItem(senderIdSpinner.getSelectedItemPosition());
                        if (!etCampaignName.getText().toString().equals("")) {
                            if (etCampaignName.getText().toString().length() > 2) {
                                campaignName = etCampaignName.getText().toString();
                                if (!UserService.getUserServiceInstance(context).checkIfCampaignExists(campaignName)) {
                                    //recipient
                                    if (numberArrayList.size() == 0 && selectedGroupList.size() == 0) {
                                        if (etGroups.getText() != null) {
                                            if (!etGroups.getText().toString().equals("")) {
                                                etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                                if (numberList != null && numberList.length() > 0) {
                                                    numberList = numberList + ", " + etGroups.getText().toString();
                                                } else {
                                                    numberList = etGroups.getText().toString();
                                                }
                                            } else {
                                                sendReady = false;
                                                Log.d("", "etGroups Text: " + etGroups.getText());
                                                CommonClass.showSuperToast(context, "Please add recipients to send message");
                                            }
                                        } else {
                                            sendReady = false;
                                            Log.d("", "etGroups Text: " + etGroups.getText());
                                            CommonClass.showSuperToast(context, "Please add recipients to send message");
                                        }
                                    } else {
                                        if (numberArrayList.size() > 0) {
                                            for (int i = 0; i < numberArrayList.size(); i++) {
                                                if (i == 0) {
                                                    numberList = numberArrayList.get(i);
                                                } else {
                                                    numberList += ", " + numberArrayList.get(i);
                                                }
                                            }
                                        }
                                        if (etGroups.getText() != null && !etGroups.getText().toString().equals("")) {
                                            etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                            if (numberList != null && numberList.length() > 0) {
                                                numberList = numberList + ", " + etGroups.getText().toString();
                                            } else {
                                                numberList = etGroups.getText().toString();
                                            }
                                        }
                                        if (selectedGroupList.size() > 0) {

                                            for (int i = 0; i < selectedGroupList.size(); i++) {
                                                if (i == 0) {
                                                    stringGroupIDList = selectedGroupList.get(i).getGroupId();
                                                    stringGroupNameList = selectedGroupList.get(i).getGroupName();
                                                } else {
                                                    stringGroupIDList += ", " + selectedGroupList.get(i).getGroupId();
                                                    stringGroupNameList += ", " + selectedGroupList.get(i).getGroupName();
                                                }
                                            }
                                            Log.d("", "stringGroupList " + stringGroupNameList);
                                        }
                                    }
                                } else {
                                    CommonClass.showSuperToast(context, "Campaign name already exists");
                                    sendReady = false;
                                }
                            } else {
                                CommonClass.showSuperToast(context, "Campaign name length should be greater than 2 characters");
                                sendReady = false;
                            }
                        } else {
                            CommonClass.showSuperToast(context, "Campaign name cannot be blank");
                            sendReady = false;
                        }
                        break;
                    case "4":
                        // Same as category "3": the spinner's current item becomes the sender id.
                        senderID = spinnerArrayAdapter.getItem(senderIdSpinner.getSelectedItemPosition());
                        if (!etCampaignName.getText().toString().equals("")) {
                            if (etCampaignName.getText().toString().length() > 2) {
                                campaignName = etCampaignName.getText().toString();
                                if (!UserService.getUserServiceInstance(context).checkIfCampaignExists(campaignName)) {
                                    //recipient
                                    if (numberArrayList.size() == 0 && selectedGroupList.size() == 0) {
                                        if (etGroups.getText() != null) {
                                            if (!etGroups.getText().toString().equals("")) {
                                                etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                                if (numberList != null && numberList.length() > 0) {
                                                    numberList = numberList + ", " + etGroups.getText().toString();
                                                } else {
                                                    numberList = etGroups.getText().toString();
                                                }
                                            } else {
                                                sendReady = false;
                                                Log.d("", "etGroups Text: " + etGroups.getText());
                                                CommonClass.showSuperToast(context, "Please add recipients to send message");
                                            }
                                        } else {
                                            sendReady = false;
                                            Log.d("", "etGroups Text: " + etGroups.getText());
                                            CommonClass.showSuperToast(context, "Please add recipients to send message");
                                        }
                                    } else {
                                        if (numberArrayList.size() > 0) {
                                            for (int i = 0; i < numberArrayList.size(); i++) {
                                                if (i == 0) {
                                                    numberList = numberArrayList.get(i);
                                                } else {
                                                    numberList += ", " + numberArrayList.get(i);
                                                }
                                            }
                                        }
                                        if (etGroups.getText() != null && !etGroups.getText().toString().equals("")) {
                                            etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                            if (numberList != null && numberList.length() > 0) {
                                                numberList = numberList + ", " + etGroups.getText().toString();
                                            } else {
                                                numberList = etGroups.getText().toString();
                                            }
                                        }
                                        if (selectedGroupList.size() > 0) {

                                            for (int i = 0; i < selectedGroupList.size(); i++) {
                                                if (i == 0) {
                                                    stringGroupIDList = selectedGroupList.get(i).getGroupId();
                                                    stringGroupNameList = selectedGroupList.get(i).getGroupName();
                                                } else {
                                                    stringGroupIDList += ", " + selectedGroupList.get(i).getGroupId();
                                                    stringGroupNameList += ", " + selectedGroupList.get(i).getGroupName();
                                                }
                                            }
                                            Log.d("", "stringGroupList " + stringGroupNameList);
                                        }
                                    }
                                } else {
                                    CommonClass.showSuperToast(context, "Campaign name already exists");
                                    sendReady = false;
                                }
                            } else {
                                CommonClass.showSuperToast(context, "Campaign name length should be greater than 2 characters");
                                sendReady = false;
                            }
                        } else {
                            CommonClass.showSuperToast(context, "Campaign name cannot be blank");
                            sendReady = false;
                        }
                        break;
                    default:
                        break;
                }
                // addCampaign runs only after a branch finished with every check passed.
                if (sendReady) {
                    addCampaign();
                }

            }
        });

        // Groups are read once here; with none stored the picker icon stays hidden and disabled.
        groupList = UserService.getUserServiceInstance(context).getAllGroups();
        if (groupList != null && groupList.size() > 0) {
            ivPickGroup.setVisibility(View.VISIBLE);
            ivPickGroup.setEnabled(true);
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // nameList holds the dialog labels, each as "name (count)", for example "Friends
            // (12)"; groupListPerson holds one token per group with the name in both Person
            // fields.
            ArrayList<String> nameList = new ArrayList<String>();
            final ArrayList<Person> groupListPerson = new ArrayList<Person>();
            // names, groupListPerson and selection are built in one loop, so the dialog's "which"
            // index points at the same group in groupList and in groupListPerson.
            for (int i = 0; i < groupList.size(); i++) {
                nameList.add(i, groupList.get(i).getGroupName() + " (" + groupList.get(i).getGroupCount() + ")");
                groupListPerson.add(i, new Person(groupList.get(i).getGroupName(), groupList.get(i).getGroupName()));
            }
            // selection is the dialog's checked state; the click listener keeps it in step, so
            // reopening the same dialog shows earlier ticks.
            final String[] names = nameList.toArray(new String[nameList.size()]);
            final boolean[] selection = new boolean[names.length];
            Arrays.fill(selection, false);
            groupTokenDisplay.setVisibility(View.GONE);
            builder.setTitle("Select groups");
            // Ticking adds the group to selectedGroupList and its token to the display; unticking
            // removes both and hides the display when none are left.
            builder.setMultiChoiceItems(names, selection, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        groupTokenDisplay.setVisibility(View.VISIBLE);
                        selectedGroupList.add(groupList.get(which));
                        groupTokenDisplay.addObject(groupListPerson.get(which));
                        selection[which] = true;
                    } else {
                        // The same groupList element that was added is removed, so the list
                        // removal finds it by reference.
                        selectedGroupList.remove(groupList.get(which));
                        groupTokenDisplay.removeObject(groupListPerson.get(which));
                        selection[which] = false;
                        if (selectedGroupList.size() == 0) {
                            groupTokenDisplay.setVisibility(View.GONE);
                        }
                    }

                }
            });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog is built once here and only shown again on each icon tap, so its checked
            // state lasts for the life of the screen.
            final Dialog dlg = builder.create();


            ivPickGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.show();
                }
            });
        } else {
            ivPickGroup.setVisibility(View.GONE);
            ivPickGroup.setEnabled(false);
        }

        // Spreadsheet import needs the network; without it only a toast is shown.
        ivSpreadSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonClass.isNetworkAvailable(CampaignNewActivity.this)) {
                    getSpreadSheets();
                } else {
                    CommonClass.showSuperToast(CampaignNewActivity.this, "No Internet Connection");
                }
            }
        });
        // Drops the last sheet's numbers from the recipient list and hides the sheet row;
        // numberSheetList itself is kept until the next scan clears it.
        ivRemoveSpreadSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberArrayList.removeAll(numberSheetList);
                spreadSheetLayout.setVisibility(View.GONE);
            }
        });
    } //////////////////onCreate END///////////////////////

    /**
     * Sets up the sender id controls for the active category and route. Category "1" shows the
     * route's fixed sender id in a disabled field, "2" enables typing under a character filter and
     * max length, "3" fills the spinner from a comma-separated list, and "4" fills it from a JSON
     * array. Needs category, route, senderIdType and the length fields set first, which the route
     * click does.
     */
    void setSenderUI() throws JSONException {
        // Each filter checks every character of the inserted text; if any fails its pattern the
        // whole insertion is replaced by "", and returning null keeps the input unchanged.
        InputFilter alphaNumericfilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    String checkMe = String.valueOf(source.charAt(i));

                    // Matching one character at a time against "[...]*" accepts exactly the listed
                    // letters and digits; pasting "AB-1" is rejected as a whole because of the
                    // "-".
                    Pattern pattern = Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890]*");
                    Matcher matcher = pattern.matcher(checkMe);
                    boolean valid = (matcher.matches());
                    if (!valid) {
                        return "";
                    }
                }
                return null;
            }
        };
        InputFilter alphafilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    String checkMe = String.valueOf(source.charAt(i));

                    // Letters only: typing "A1" as one insertion is rejected because "1" fails.
                    Pattern pattern = Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz]*");
                    Matcher matcher = pattern.matcher(checkMe);
                    boolean valid = (matcher.matches());
                    if (!valid) {
                        return "";
                    }
                }
                return null;
            }
        };
        InputFilter numericfilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    String checkMe = String.valueOf(source.charAt(i));

                    // Digits only: "12a" is rejected because "a" fails.
                    Pattern pattern = Pattern.compile("[1234567890]*");
                    Matcher matcher = pattern.matcher(checkMe);
                    boolean valid = (matcher.matches());
                    if (!valid) {
                        return "";
                    }
                }
                return null;
            }
        };
        // Setting the text below fires the sender id watcher, which reveals the buttons and clears
        // firstTime; the resets after it undo that, so the buttons still wait for the user's first
        // edit.
        if (category.equals("1")) {

            etSenderId.setVisibility(View.VISIBLE);
            etSenderId.setEnabled(false);
            tvSenderIdCount.setVisibility(View.GONE);
            tvSenderIdCount.setEnabled(false);
            senderIdSpinner.setVisibility(View.GONE);
            senderIdSpinner.setEnabled(false);
            etSenderId.setText(route.equals("4") ? route4SenderId : route1SenderId);

            firstTime = true;
            nextButton.setVisibility(View.GONE);
            ivSpreadSheet.setVisibility(View.GONE);
        }
        // The counter starts at "0/max"; setLastUsedSenderId may then prefill the field with the
        // sender id of the newest campaign on this route.
        if (category.equals("2")) {
            etSenderId.setVisibility(View.VISIBLE);
            etSenderId.setEnabled(true);
            tvSenderIdCount.setVisibility(View.VISIBLE);
            tvSenderIdCount.setEnabled(true);
            tvSenderIdCount.setText("0/" + senderMaxLength);
            senderIdSpinner.setVisibility(View.GONE);
            setLastUsedSenderId(route);
            senderIdSpinner.setEnabled(false);
            // senderIdType picks the filter: "0" digits with a number keyboard, "1" letters, "2"
            // letters and digits; each is paired with a length filter at senderMaxLength. Any
            // other type leaves the field's filters as they were.
            switch (senderIdType) {
                case "0":
                    etSenderId.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etSenderId.setFilters(new InputFilter[]{
                            numericfilter, new InputFilter.LengthFilter(Integer.parseInt(senderMaxLength))
                    });
                    break;
                case "1":
                    etSenderId.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    etSenderId.setFilters(new InputFilter[]{
                            alphafilter, new InputFilter.LengthFilter(Integer.parseInt(senderMaxLength))
                    });
                    break;
                case "2":
                    etSenderId.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    etSenderId.setFilters(new InputFilter[]{
                            alphaNumericfilter, new InputFilter.LengthFilter(Integer.parseInt(senderMaxLength))
                    });
                    break;
            }

        }
        if (category.equals("3")) {
            etSenderId.setVisibility(View.GONE);
            etSenderId.setEnabled(false);
            tvSenderIdCount.setVisibility(View.GONE);
            tvSenderIdCount.setEnabled(false);
            senderIdSpinner.setVisibility(View.VISIBLE);
            senderIdSpinner.setEnabled(true);
            // The route's sender ids are split on commas, so "ABCDEF,GHIJKL" gives two spinner
            // items; the string is split as stored, with no trimming.
            String split[] = (route.equals("4") ? route4SenderId : route1SenderId).split(",");

            spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.simple_dropdown_item, split);
            senderIdSpinner.setAdapter(spinnerArrayAdapter);
        }
        if (category.equals("4")) {
            etSenderId.setVisibility(View.GONE);
            etSenderId.setEnabled(false);
            tvSenderIdCount.setVisibility(View.GONE);
            tvSenderIdCount.setEnabled(false);
            senderIdSpinner.setVisibility(View.VISIBLE);
            senderIdSpinner.setEnabled(true);

            // Here the stored sender ids must be a JSON array string. A parse failure throws out
            // of this method before the spinner gets an adapter, and the route click closes the
            // screen.
            JSONArray arr = new JSONArray(route.equals("4") ? route4SenderId : route1SenderId);
            // Copies the JSON array entries into a String array for the spinner adapter;
            // ["ABCDEF","GHIJKL"] gives two items in array order.
            String split[] = new String[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                split[i] = arr.getString(i);
            }
            spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.simple_dropdown_item, split);
            senderIdSpinner.setAdapter(spinnerArrayAdapter);
        }
        setNumberAdapter();
    }

    void setNumberAdapter() {
    }

    /**
     * Puts the sender id of the most recent campaign sent on the given route into the sender id
     * field; leaves the field as it is when no campaign used that route.
     */
    void setLastUsedSenderId(String route) {
        ArrayList<CampaignDto> campaigns = UserService.getUserServiceInstance(context).getAllCampaignDetails();
        if (campaigns != null && campaigns.size() > 0) {
            // newest campaign first
            Collections.sort(campaigns, new Comparator<CampaignDto>() {
                public int compare(CampaignDto lhs, CampaignDto rhs) {
                    // A missing last message time is set to "0" on the dto itself, so such
                    // campaigns sort as the oldest.
                    if (lhs.getLastMessageTime() == null) {
                        lhs.setLastMessageTime("0");
                    }
                    if (rhs.getLastMessageTime() == null) {
                        rhs.setLastMessageTime("0");
                    }
                    // Times are compared as strings, ignoring case, with rhs before lhs for
                    // descending order: "200" and "150" sort as "200" first.
                    return rhs.getLastMessageTime().compareToIgnoreCase(lhs.getLastMessageTime());
                }
            });
            // The first match after sorting is the newest campaign on this route; the loop stops
            // there.
            for (CampaignDto dto :
                    campaigns) {
                if (dto.getRoute().equals(route)) {
                    etSenderId.setText(dto.getSenderId());
                    break;
                }
            }
        }
    }

    /**
     * Stores the campaign as a MessageDto through UserService, then opens CampaignDetailActivity
     * with the same values as extras and closes this screen so back does not return to the form.
     */
    void addCampaign() {
        // The trailing five arguments are passed as null; group strings are null when no group was
        // picked, and numberList is null when no number source gave any.
        MessageDto messageDto = new MessageDto(campaignName, stringGroupNameList, stringGroupIDList, numberList, senderID, route, null, null, null, null, null);
        UserService.getUserServiceInstance(context).addMessage(messageDto);
        Mint.logEvent("Campaign created");
        Intent nextScreen = new Intent(this, CampaignDetailActivity.class);
        nextScreen.putExtra("campaignName", campaignName);
        nextScreen.putExtra("senderID", senderID);
        nextScreen.putExtra("route", route);
        nextScreen.putExtra("numberList", numberList);
        nextScreen.putExtra("groupIdList", stringGroupIDList);
        nextScreen.putExtra("groupNameList", stringGroupNameList);
        startActivity(nextScreen);
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Handles only the account picker result; any other request code falls through the switch and
     * does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled picker or a result without extras leaves the stored account
                // untouched and does nothing more.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {

                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    String accountType =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                    if (accountName != null) {
                        // The chosen account is saved so later spreadsheet taps in getSpreadSheets
                        // go straight to authentication without the picker.
                        Prefs.setSpreadsheetAccountName(this, accountName);
                        Prefs.setSpreadsheetAccountType(this, accountType);
                        Account account = new Account(accountName, accountType);
                        authenticateAccount(account);
                    }
                }
                break;
        }
    }


    /**
     * Binds the views, applies the font, parses both routes' settings and sets up the contact
     * token field. Must run before any listener in onCreate is attached, since those use the views
     * and lists created here.
     */
    void init() {
        calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        manager = AccountManager.get(getApplicationContext());
        etCampaignName = (EditText) findViewById(R.id.campaign_name);
        etSenderId = (EditText) findViewById(R.id.sender_id);

        ivPickGroup = (ImageView) findViewById(R.id.contact_picker);
        transactionalRouteLayout = (LinearLayout) findViewById(R.id.transactional_route_layout);
        promotionalRouteLayout = (LinearLayout) findViewById(R.id.promotional_route_layout);
        selectRouteLayout = (LinearLayout) findViewById(R.id.select_route);
        tvSenderIdCount = (TextView) findViewById(R.id.sender_id_count);
        tvSpreadSheetCount = (TextView) findViewById(R.id.spread_sheet_results);
        composeLayout = (RelativeLayout) findViewById(R.id.new_layout);

        nextButton = (TextView) findViewById(R.id.action_next);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        actionBarSubtitle = (TextView) findViewById(R.id.action_bar_subtitle);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        promoBalance = (TextView) findViewById(R.id.promo_balance);
        promoRouteTimings = (TextView) findViewById(R.id.promo_route_timings);
        transBalance = (TextView) findViewById(R.id.trans_balance);
        spreadSheetLayout = (FrameLayout) findViewById(R.id.spread_sheet_layout);
        ivRemoveSpreadSheet = (ImageView) findViewById(R.id.remove_spreadsheet);

        etGroups = (ContactsCompletionView) findViewById(R.id.searchView);
        groupTokenDisplay = (ContactsCompletionView) findViewById(R.id.groups_name);
        senderIdSpinner = (Spinner) findViewById(R.id.sender_id_spinner);
        ivSpreadSheet = (ImageView) findViewById(R.id.spread_sheet);
        etCampaignName.setTypeface(calibri);
        etSenderId.setTypeface(calibri);
        tvSenderIdCount.setTypeface(calibri);
        actionBarTitle.setTypeface(calibri);
        actionBarSubtitle.setTypeface(calibri);
        promoBalance.setTypeface(calibri);
        promoRouteTimings.setTypeface(calibri);
        transBalance.setTypeface(calibri);
        etGroups.setTypeface(calibri);
        groupTokenDisplay.setTypeface(calibri);
        // With duplicates off, the same contact cannot be added twice as a token, so
        // numberArrayList gets each token number once from this field.
        etGroups.allowDuplicates(false);

        // A parse failure stops at the first missing key: fields already read keep their values
        // and the rest stay null.
        try {
            senderIdRoute1json = new JSONObject(Prefs.getRoute1Settings(context));
            senderIdRoute4json = new JSONObject(Prefs.getRoute4Settings(context));

            route1Category = senderIdRoute1json.getString("category");
            route4Category = senderIdRoute4json.getString("category");
            route1Type=senderIdRoute1json.getString("type");
            route4Type=senderIdRoute4json.getString("type");
            // A route whose category is "4" keeps its sender ids under "userSenderId"; every other
            // category reads "senderid".
            if (route1Category.equals("4")) {
                route1SenderId = senderIdRoute1json.getString("userSenderId");
            } else {
                route1SenderId = senderIdRoute1json.getString("senderid");
            }
            if (route4Category.equals("4")) {
                route4SenderId = senderIdRoute4json.getString("userSenderId");
            } else {
                route4SenderId = senderIdRoute4json.getString("senderid");
            }
            route1SenderMinLength = senderIdRoute1json.getString("min_length");
            route4SenderMinLength = senderIdRoute4json.getString("min_length");
            route1SenderMaxLength = senderIdRoute1json.getString("max_length");
            route4SenderMaxLength = senderIdRoute4json.getString("max_length");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The lists are created before the adapter and token listener below, which read and write
        // them.
        groupList = new ArrayList<>();
        selectedGroupList = new ArrayList<>();
        numberArrayList = new ArrayList<>();
        numberSheetList = new ArrayList<>();
        // getPhoneList may ask for the contacts permission; if it is granted later,
        // onRequestPermissionsResult refills peopleList in place.
        peopleList = new ArrayList<>(Arrays.asList(getPhoneList()));
        // The adapter reuses a recycled row when given one and fills the name and email text views
        // from the Person at that position.
        adapter = new FilteredArrayAdapter<Person>(this, R.layout.person_layout, peopleList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.person_layout, parent, false);
                }

                Person p = getItem(position);
                ((TextView) convertView.findViewById(R.id.name)).setText(p.getName());
                ((TextView) convertView.findViewById(R.id.email)).setText(p.getEmail());

                return convertView;
            }

            @Override
            protected boolean keepObject(Person obj, String mask) {
                // A contact stays in the suggestions when its lowercased email field contains the
                // typed mask.
                return obj.getEmail().toLowerCase().contains(mask);
            }
        };
        etGroups.setAdapter(adapter);
        // Keeps numberArrayList in step with the tokens: each added token's string is appended and
        // each removed token's string is removed once.
        etGroups.setTokenListener(new TokenCompleteTextView.TokenListener() {
            @Override
            public void onTokenAdded(Object token) {
                // add number to numberArrayList
                Person p = (Person) token;
                Log.d("Added: ", "" + p.toString());
                numberArrayList.add(p.toString());
            }

            @Override
            public void onTokenRemoved(Object token) {
                // remove number from numberArrayList
                Person p = (Person) token;
                Log.d("Removed: ", "" + p.toString());
                numberArrayList.remove(p.toString());
            }
        });
    }


    /**
     * Uses the saved spreadsheet account when both its name and type are stored; otherwise opens
     * the Google account picker, whose result comes back in onActivityResult.
     */
    private void getSpreadSheets() {
        if (!Prefs.getSpreadsheetAccountName(this).isEmpty() && !Prefs.getSpreadsheetAccountType(this).isEmpty()) {
            Account account = new Account(Prefs.getSpreadsheetAccountName(this), Prefs.getSpreadsheetAccountType(this));
            authenticateAccount(account);
        } else {
            // The picker lists only accounts of type "com.google" and, with the fourth argument
            // true, asks even when there is a single such account.
            Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null,
                    new String[]{"com.google"}, true, null, null, null, null);
            startActivityForResult(googlePicker, REQUEST_ACCOUNT_PICKER);
        }

    }

    /**
     * Only the first grant result is checked; in the request from getPhoneList that is
     * READ_CONTACTS.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Refills the existing list object instead of assigning a new one, so the adapter, which
        // holds this list, sees the contacts after notifyDataSetChanged.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Re-reads the contacts into the adapter's source list.
            peopleList.clear();
            Collections.addAll(peopleList, getPhoneList());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads every phone entry from the contacts provider and returns one Person per entry whose
     * has-phone value does not end in "0", with the number reduced to its digits. Also stores the
     * result in people.
     */
    Person[] getPhoneList() {
        // The request is asynchronous, so the query below still runs on this call even without the
        // permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 0);
        }
        // Rows are collected here first; whatever was added before an exception is still returned.
        ArrayList<Person> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            ContentResolver cr = getContentResolver();
            // Queries the phone data rows with all columns and no selection, so a contact with
            // several numbers gives several rows.
            cursor = cr.query(CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, null);
            int hasPhoneNumberIndex = cursor.getColumnIndex(CommonDataKinds.Phone.HAS_PHONE_NUMBER);

            int nameIndex = cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);

            int numberIndex = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);

            String has_phone;
            String name, number;
            // Any exception during the scan, including a null cursor from the query, ends it and
            // returns the entries read so far.
            while (cursor.moveToNext()) {
                has_phone = cursor.getString(hasPhoneNumberIndex);
                name = cursor.getString(nameIndex);
                number = cursor.getString(numberIndex);
                if (!(has_phone.endsWith("0"))) {
                    // Non-digit characters are removed: "+91 98765-43210" becomes "919876543210".
                    list.add(new Person(name, number.replaceAll("[^0-9]", "")));
                }
            }
        } catch (Exception ignored) {

        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cursor != null) cursor.close();
        }

        this.people = list.toArray(new Person[list.size()]);
        return this.people;
    }

    /**
     * Shows a wait dialog, prepares MySpreadsheetClient with the account, then fetches the
     * account's spreadsheets and shows them in a picker dialog. Every outcome dismisses the wait
     * dialog and either shows the list or a toast.
     */
    private void authenticateAccount(Account account) {
        CommonClass.show_PDialog(this, "Please wait..");
        AndroidAuthenticator androidAuthenticator = new AndroidAuthenticator(this, account, manager);
        // The sheet list is requested only after init reports onPrepared, since the client must be
        // prepared first.
        MySpreadsheetClient.getInstance().init(androidAuthenticator, new SpreadsheetClientPrepareCallback() {
            @Override
            public void onPrepared() {
                MySpreadsheetClient.getInstance().getSpreadsheets(new SpreadsheetListCallback() {
                    @Override
                    public void onResult(final ArrayList<SpreadSheet> spreadSheets) {
                        Log.e("sizesheet", spreadSheets.size() + "");
                        // Each callback posts its UI work through runOnUiThread, so the dialog and
                        // toasts are handled on the main thread whatever thread delivers the
                        // result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonClass.dialog.dismiss();
                                showSpreadSheetsDialog(spreadSheets);
                            }
                        });

                    }

                    @Override
                    public void onError(String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonClass.dialog.dismiss();
                                CommonClass.showSuperToast(context, "Could not load the spreadsheets");
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String message) {
                Log.e("campaign", message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonClass.dialog.dismiss();
                        CommonClass.showSuperToast(context, "Could not open the spreadsheet account");
                    }
                });
            }
        });

    }

    /**
     * Shows the spreadsheets in a searchable list; picking one scans all its worksheets for phone
     * numbers in the background and adds them as recipients.
     */
    private void showSpreadSheetsDialog(final ArrayList<SpreadSheet> spreadSheets) {
        final View listDialogView = View.inflate(this, R.layout.dialog_spread_sheet, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final SpreadSheetsAdapter spreadSheetsAdapter = new SpreadSheetsAdapter(this, spreadSheets);
        alertDialog.setView(listDialogView);
        ListView sheetsView = (ListView) listDialogView.findViewById(R.id.spreadsheets);
        SearchView searchView = (SearchView) listDialogView.findViewById(R.id.search_client);
        sheetsView.setAdapter(spreadSheetsAdapter);
        sheetsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonClass.show_PDialog(CampaignNewActivity.this, "Filtering Numbers");
                final SpreadSheet spreadSheet = (SpreadSheet) parent.getItemAtPosition(position);
                // The scan reads every cell of every worksheet off the main thread; numberFound
                // counts matching cells, duplicates included.
                new AsyncTask<Void, Void, Void>() {
                    int numberFound = 0;

                    @Override
                    protected Void doInBackground(Void... params) {
                        List<WorkSheet> worksheets = spreadSheet.getAllWorkSheets();
                        // Numbers from the previously picked sheet are taken out before this
                        // sheet's are gathered, so picking a second sheet replaces the first
                        // rather than adding to it.
                        numberArrayList.removeAll(numberSheetList);
                        numberSheetList.clear();
                        for (WorkSheet sheet : worksheets) {
                            List<WorkSheetRow> workSheetRows = sheet.getData(false);
                            for (WorkSheetRow workSheetRow : workSheetRows) {
                                List<WorkSheetCell> workSheetCells = workSheetRow.getCells();
                                for (WorkSheetCell workSheetCell : workSheetCells) {
                                    final String valueCell = workSheetCell.getValue();
                                    if (isValidMobile(valueCell)) {
                                        numberFound++;
                                        numberSheetList.add(valueCell);
                                        Log.e("onItemClick: ", valueCell);
                                    }
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        CommonClass.dialog.dismiss();
                        // Numbers join the recipients only when at least one was found; with none
                        // found the sheet row stays as it was.
                        if (numberFound > 0) {
                            spreadSheetLayout.setVisibility(View.VISIBLE);
                            tvSpreadSheetCount.setText(numberFound + " numbers found.");
                            numberArrayList.addAll(numberSheetList);
                        }
                    }
                }.execute();
                // The list dialog closes right away while the scan continues behind the "Filtering
                // Numbers" wait dialog.
                alertDialog.dismiss();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change of the query refilters the full original list, so deleting
                // characters brings back earlier matches.
                final ArrayList<SpreadSheet> filteredModelList = filter(spreadSheets, newText);
                if (filteredModelList != null && spreadSheetsAdapter != null) {
                    spreadSheetsAdapter.setFilter(filteredModelList);
                }
                return true;
            }
        });
        alertDialog.show();
    }

    /**
     * Returns the spreadsheets whose title contains the query, ignoring case; "Lead" keeps "Sales
     * Leads" and drops "Contacts". An empty query keeps every sheet.
     */
    private ArrayList<SpreadSheet> filter(ArrayList<SpreadSheet> models, String query) {
        query = query.toLowerCase();
        final ArrayList<SpreadSheet> filteredModelList = new ArrayList<SpreadSheet>();
        for (SpreadSheet model : models) {
            final String title = model.getTitle().toLowerCase();
            if (title.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * A cell counts as a mobile number when it matches Patterns.PHONE and is 10 to 14 characters
     * long: "9876543210" passes, "12345" fails on length.
     */
    private boolean isValidMobile(String phone) {
        return Patterns.PHONE.matcher(phone).matches() && phone.length() >= 10 && phone.length() < 15;
    }
}
