/*
 * onCreate reads the campaign's send settings from the launching intent and wires the input box
 * and the buttons. onResume restores the draft, reloads the campaign's messages from UserService
 * and, when the network is up, starts DeliveryReportTask to refresh their counts. Every edit goes
 * into a per-campaign draft map in Prefs. Next passes the settings, the text and a GSM-or-unicode
 * flag on to PreviewMessageActivity.
 */
package com.lanvemex.android.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvemex.android.R;
import com.lanvemex.android.adapter.MessageAdapter;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The messages of one campaign with their delivery reports, and the box for its next message.
 * The typed message is kept as the campaign's draft.
 */
public class CampaignDetailActivity extends AppCompatActivity {

    /**
     * Characters of the GSM 7-bit alphabet, its extension table included; any other character
     * makes the message unicode.
     */
    private static final String GSM_CHARACTERS = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
            + "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà^{}\\[~]|€\f";

    /**
     * These are copied from the launching intent and handed on unchanged to
     * PreviewMessageActivity; campaignName also keys the draft map and the message query.
     */
    String campaignName, senderId, route, numberList, groupIdList, groupNameList;
    /**
     * Loaded in onResume and then read by DeliveryReportTask on its background thread.
     */
    ArrayList<MessageDto> messages;
    RecyclerView messageList;
    EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campaign_detail_activity);
        campaignName = getIntent().getStringExtra("campaignName");
        senderId = getIntent().getStringExtra("senderID");
        route = getIntent().getStringExtra("route");
        numberList = getIntent().getStringExtra("numberList");
        groupIdList = getIntent().getStringExtra("groupIdList");
        groupNameList = getIntent().getStringExtra("groupNameList");

        ((TextView) findViewById(R.id.action_bar_title)).setText(campaignName);
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        messageList = (RecyclerView) findViewById(R.id.message_list);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageInput = (EditText) findViewById(R.id.message);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every keystroke and also when onResume calls setText, so the stored
                // draft always follows the box; clearing the box removes the draft.
                saveDraft(s.toString());
            }
        });

        findViewById(R.id.action_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = messageInput.getText().toString();
                // Whitespace-only text is refused, but any other message is passed on exactly as
                // typed, surrounding spaces included.
                if (message.trim().isEmpty()) {
                    CommonClass.showSuperToast(CampaignDetailActivity.this, "Please type a message");
                    return;
                }
                saveDraft(message);
                // The extras use the same keys that onCreate reads, so the preview gets the
                // settings this screen was started with. unicode is "0" for all-GSM text and "1"
                // otherwise: "Hello" gives "0", while a message containing an emoji gives "1".
                startActivity(new Intent(CampaignDetailActivity.this, PreviewMessageActivity.class)
                        .putExtra("route", route)
                        .putExtra("campaignName", campaignName)
                        .putExtra("senderID", senderId)
                        .putExtra("numberList", numberList)
                        .putExtra("message", message)
                        .putExtra("groupIdList", groupIdList)
                        .putExtra("groupNameList", groupNameList)
                        .putExtra("unicode", isGsm(message) ? "0" : "1"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored draft, or nothing once a send has removed it.
        HashMap<String, String> drafts = Prefs.getMessageDraftList(this);
        // setText fires the watcher, which writes this same text back; when there is no draft, the
        // null shows as an empty box and the key is removed again.
        messageInput.setText(drafts == null ? null : drafts.get(campaignName));
        // The messages are reloaded on every resume rather than once in onCreate, so the list
        // reflects the store each time the screen returns.
        messages = UserService.getUserServiceInstance(this).getAllCampaignMessages(campaignName);
        messageList.setAdapter(new MessageAdapter(messages, this));
        // When offline, the rows show whatever counts are already stored.
        if (CommonClass.isNetworkAvailable(this)) {
            new DeliveryReportTask().execute();
        }
    }

    /**
     * Checks each char against GSM_CHARACTERS and stops at the first miss; an emoji's surrogate
     * halves or the rupee sign make it false. Empty text returns true, but the Next button never
     * passes empty text.
     */
    static boolean isGsm(String message) {
        for (int i = 0; i < message.length(); i++) {
            if (GSM_CHARACTERS.indexOf(message.charAt(i)) < 0) return false;
        }
        return true;
    }

    /**
     * Reads the whole map, changes only this campaign's entry and writes the map back. An empty
     * string removes the entry instead of storing "", so onResume later finds no draft.
     */
    void saveDraft(String message) {
        HashMap<String, String> drafts = Prefs.getMessageDraftList(this);
        if (drafts == null) drafts = new HashMap<>();
        if (message.isEmpty()) {
            drafts.remove(campaignName);
        } else {
            drafts.put(campaignName, message);
        }
        Prefs.setMessageDraftList(this, drafts);
    }

    /**
     * Asks the gateway for the delivery counts of each message and stores them in the delivery
     * map that MessageAdapter reads.
     */
    class DeliveryReportTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Starts from the stored map, so a message whose request gets no answer or bad JSON
            // keeps its earlier counts.
            HashMap<String, HashMap<String, String>> deliveryMap = Prefs.getDeliveryReport(CampaignDetailActivity.this);
            if (deliveryMap == null) deliveryMap = new HashMap<>();
            for (MessageDto message : messages) {
                // Makes one blocking request per message, in list order; a null response means
                // there is nothing to store for that message.
                String response = ApisClass.getInstance(CampaignDetailActivity.this).getDeliveryReport(message.getRequest_id_());
                if (response == null) continue;
                try {
                    JSONObject report = new JSONObject(response);
                    HashMap<String, String> counts = new HashMap<>();
                    // Copies every key as text, so {"delivered":2,"failed":"1"} becomes delivered
                    // → "2" and failed → "1".
                    for (Iterator<String> keys = report.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        counts.put(key, report.getString(key));
                    }
                    // Keyed by request id, so a new report replaces that message's whole earlier
                    // entry.
                    deliveryMap.put(message.getRequest_id_(), counts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The map is written once after all requests, so a task that stops midway stores
            // nothing.
            Prefs.setDeliveryReport(CampaignDetailActivity.this, deliveryMap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A new adapter makes every row read the freshly stored counts.
            messageList.setAdapter(new MessageAdapter(messages, CampaignDetailActivity.this));
        }
    }
}
