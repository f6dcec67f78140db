/*
 * Receives incoming SMS broadcasts, rebuilds each message from its raw parts, and acts only on
 * those whose sender address contains the expected tag. Such a reply body is parsed as JSON. A
 * "success" reply stamps the returned request id on the message last stored through
 * Prefs.setLastLongCodeMessage, saves it through UserService, adds an empty delivery-report entry,
 * removes the matching draft and posts a status notification. Any other reply type is only shown
 * as a toast. After every non-null reply from that sender it stops LongCodeListenerService and
 * aborts the broadcast, so the sent message must already be stored in Prefs before the reply
 * arrives.
 */
package com.lanvemex.android.commonUtility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.ui.LongCodeListenerService;
import com.lanvemex.android.userService.UserService;
import com.splunk.mint.Mint;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InterceptSMS extends BroadcastReceiver {

    /**
     * Does nothing when the intent has no extras. An exception thrown outside the JSON handling,
     * such as a missing "pdus" entry, is logged by the outer catch and also skips any remaining
     * parts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs;

        if (bundle != null) {
            try {
                // "pdus" holds one byte array per received part, and each part is decoded and
                // handled on its own. A body split over several parts is therefore parsed part by
                // part, not as one joined text.
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];

                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                    String senderNum = msgs[i].getOriginatingAddress();
                    String response = msgs[i].getMessageBody();
                    Log.d("", "" + senderNum);
                    //only handle replies from the MSGAPP sender
                    if (senderNum.contains("MSGAPP")) {
                        //check for null response
                        if(response!=null) {
                            try {
                                // Read before parsing so that the success branch can set the
                                // request id on the stored copy and pass that copy to UserService.
                                MessageDto lastLongCodeMessage = Prefs.getLastLongCodeMessage(context);
                                JSONObject jsonResult = new JSONObject(response);
                                String request_id;
                                String toastMessage;
                                // getString throws JSONException when "type" or "message" is
                                // missing. That skips the toast, but the service is still stopped
                                // and the broadcast still aborted below.
                                if (jsonResult.getString("type").equals("success")) {
                                    //It was a message save it to message database
                                    toastMessage = jsonResult.getString("type");
                                    request_id = jsonResult.getString("message");
                                    lastLongCodeMessage.setRequest_id_(request_id);
                                    UserService.getUserServiceInstance(context).addMessage(lastLongCodeMessage);

                                    // The whole report map is reloaded, extended and written back.
                                    // If the request id is already present, its entry is replaced
                                    // by an empty inner map.
                                    HashMap<String, HashMap<String, String>> map_delivery_report = new HashMap<>();
                                    if (Prefs.getDeliveryReport(context) != null) {
                                        map_delivery_report = Prefs.getDeliveryReport(context);
                                    }
                                    map_delivery_report.put(request_id, new HashMap<String, String>());
                                    Prefs.setDeliveryReport(context, map_delivery_report);

                                    Mint.logEvent("Message sent from preview");
                                    
                                    //remove draft if it was sent
                                    HashMap<String, String> messageDraftList = Prefs.getMessageDraftList(context);
                                    if (messageDraftList != null) {
                                        // Drafts are keyed by campaign name. Removing a name that
                                        // is not in the map leaves the map unchanged, but it is
                                        // still written back.
                                        messageDraftList.remove(lastLongCodeMessage.getCampaign_name());
                                        Prefs.setMessageDraftList(context, messageDraftList);
                                    }
                                    
                                    NotificationUpdater.updateNotification(context, "You message has been sent.");
                                } else {
                                    //any other reply is shown with its type and message
                                    toastMessage = jsonResult.getString("type") + " " + jsonResult.getString("message");
                                }
                                CommonClass.showSuperToast(context, toastMessage);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached for every non-null reply from the sender, even when parsing
                            // failed. abortBroadcast only takes effect for ordered broadcasts,
                            // where it stops lower-priority receivers from getting the message.
                            context.stopService(new Intent(context, LongCodeListenerService.class));
                            abortBroadcast();
                        }
                    }
                }

            } catch (Exception e) {
                Log.d("SmsReceiver", "Exception smsReceiver" + e);
            }
        }
    }
}
