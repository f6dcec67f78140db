/*
 * Each public method names one gateway endpoint and its form fields and hands them to post. post
 * builds the HTTPS URL, writes the form body and returns the response text. getUserBalance also
 * copies its result into Prefs, and getEncodedUrl only builds text. The singleton keeps the
 * application context, and authenticated calls read the token from Prefs every time, so a token
 * stored after login is used at once.
 */
package com.lanvemex.android.networkcommunication;

import android.content.Context;

import com.lanvemex.android.commonUtility.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the SMS gateway's HTTPS API. Every call blocks, so it runs off the UI thread, and
 * returns the response body, or null when the request fails. The gateway's host comes from the
 * system property "gateway.host".
 */
public class ApisClass {

    private static ApisClass instance;
    private final Context context;

    private ApisClass(Context context) {
        // The application context outlives any activity, so the singleton keeps no screen alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads can't both see null and build two instances. The first caller's
     * context is the one kept, but only its application context is stored.
     */
    public static synchronized ApisClass getInstance(Context context) {
        if (instance == null) {
            instance = new ApisClass(context);
        }
        return instance;
    }

    /**
     * The gateway's host (and port), without the scheme.
     */
    public static String getHostUrl() {
        // With no such property set, every request goes to localhost:8080.
        return System.getProperty("gateway.host", "localhost:8080");
    }

    public String loginUser(String user, String password) {
        // The only request made without the authkey.
        return post("login", false, "user", user, "password", password);
    }

    public String getUserDetails() {
        return post("userDetails", true);
    }

    /**
     * Stores the balance of every route (Prefs' balance array) and the balance types of routes 1
     * and 4.
     */
    public String getUserBalance() {
        String response = post("balance", true);
        if (response != null) {
            try {
                // The body is parsed before it is stored, so a body that is not a JSON array is
                // never saved; the raw response is still returned.
                JSONArray balances = new JSONArray(response);
                Prefs.setBalanceJsonArray(context, response);
                // Only routes "1" and "4" get a stored type; other routes appear only in the
                // stored array. A missing "route" or "type" key throws and ends the loop, and the
                // types already stored for earlier entries stay.
                for (int i = 0; i < balances.length(); i++) {
                    JSONObject balance = balances.getJSONObject(i);
                    if (balance.getString("route").equals("1")) {
                        Prefs.setRoute1BalanceType(context, balance.getString("type"));
                    } else if (balance.getString("route").equals("4")) {
                        Prefs.setRoute4BalanceType(context, balance.getString("type"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    public String getClientList() {
        return post("clients", true);
    }

    public String getGroupList() {
        return post("groups", true);
    }

    public String getContactList(String groupId) {
        return post("contacts", true, "group_id", groupId);
    }

    public String getContactList(String groupId, String limit) {
        // query drops null values, so getContactList(id, null) sends the same request as
        // getContactList(id).
        return post("contacts", true, "group_id", groupId, "limit", limit);
    }

    public String fetchSenderIdSettings() {
        return post("senderIdSettings", true);
    }

    public String executiveSummary(String fromDate, String toDate) {
        return post("summary", true, "from", fromDate, "to", toDate);
    }

    /**
     * Delivery counts of one send, {"Delivered": n, "total": m}.
     */
    public String getDeliveryReport(String requestId) {
        return post("deliveryReport", true, "request_id", requestId);
    }

    public String addGroup(String name) {
        return post("addGroup", true, "name", name);
    }

    public String deleteGroup(String groupId) {
        return post("deleteGroup", true, "group_id", groupId);
    }

    public String addContact(String groupId, String name, String number) {
        return post("addContact", true, "group_id", groupId, "name", name, "number", number);
    }

    public String deleteContact(String contactId) {
        return post("deleteContact", true, "contact_id", contactId);
    }

    /**
     * Creates the group that the phone's contacts are synced into.
     */
    public String addGroupAndroid() {
        // Posts the same fixed name on every call; whether a second call creates a second group is
        // up to the gateway.
        return addGroup("My Android");
    }

    /**
     * Imports a file stored by the upload (fileUpload.php) into the group.
     */
    public String fileUploadResponse(String groupId, String uploadedFileName) {
        return post("importFile", true, "group_id", groupId, "file", uploadedFileName);
    }

    public String sendSMS(String numberList, String groupIdList, String message, String senderId, String route,
                          String flash, String scheduleDateTime, String campaignName, String unicode) {
        // Any null argument is left out of the form. For example, a null scheduleDateTime sends no
        // schtime field at all.
        return post("sendSMS", true, "mobiles", numberList, "group_id", groupIdList, "message", message,
                "sender", senderId, "route", route, "flash", flash, "schtime", scheduleDateTime,
                "campaign", campaignName, "unicode", unicode);
    }

    /**
     * The text of the SMS that carries a send to the long-code number when the gateway can't be
     * reached; no network is used.
     */
    public String getEncodedUrl(String numberList, String groupIdList, String message, String senderId, String route,
                                String flash, String schedule, String campaignName) {
        // Unlike post, this puts the token into the text itself, and it has no unicode field.
        return query("authkey", Prefs.getToken(context), "mobiles", numberList, "group_id", groupIdList,
                "message", message, "sender", senderId, "route", route, "flash", flash, "schtime", schedule,
                "campaign", campaignName);
    }

    public String manageClient(String clientId, String status) {
        return post("manageClient", true, "client_id", clientId, "status", status);
    }

    public String transferCredit(String clientId, String smsCount, String route, String type, String pricePerSms,
                                 String description) {
        return post("transferCredit", true, "client_id", clientId, "sms", smsCount, "route", route, "type", type,
                "price", pricePerSms, "description", description);
    }

    public String updateValidity(String newValidity, String clientUserName) {
        return post("updateValidity", true, "expiry", newValidity, "client", clientUserName);
    }

    public String updatePassword(String newPassword, String clientUserName) {
        return post("updatePassword", true, "password", newPassword, "client", clientUserName);
    }

    public String addClient(String fullName, String userName, String email, String countryCode, String mobile,
                            String company, String industry, String expiry) {
        return post("addClient", true, "name", fullName, "username", userName, "email", email,
                "country_code", countryCode, "mobile", mobile, "company", company, "industry", industry,
                "expiry", expiry);
    }

    public String requestBalance(String route, String amount) {
        return post("requestBalance", true, "route", route, "amount", amount);
    }

    public String getViewMoreUrl() {
        return post("viewMore", true);
    }

    /**
     * Form-encodes the pairs, leaving out null values.
     */
    private static String query(String... pairs) {
        // Example: query("a", "1 2", "b", null, "c", "x&y") gives "a=1+2&c=x%26y". Names are
        // written unencoded. Pairs must alternate name and value, because an odd count reads past
        // the end of the array and throws ArrayIndexOutOfBoundsException.
        StringBuilder query = new StringBuilder();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] == null) continue;
                if (query.length() > 0) query.append('&');
                query.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached in practice; the
            // checked exception is rethrown as an unchecked one.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private String post(String api, boolean authenticated, String... pairs) {
        HttpURLConnection connection = null;
        try {
            // For example, post("groups", true) requests /api/groups.php on the gateway host over
            // https, with authkey=<token> as the query string and an empty body. If getToken
            // returns null, query leaves the pair out and the URL ends in a bare "?".
            String url = "https://" + getHostUrl() + "/api/" + api + ".php"
                    + (authenticated ? "?" + query("authkey", Prefs.getToken(context)) : "");
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The call allows 15 s to connect and 30 s to read. Running out throws
            // SocketTimeoutException, which is an IOException, so the call returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(query(pairs).getBytes("UTF-8"));
            // The body must be written and closed before getResponseCode, which sends the request
            // and waits for the reply.
            out.close();
            // Any status other than 200 returns null, just as a network failure does, so callers
            // cannot tell the two apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The text is decoded only after the whole body is read, so a multi-byte character
            // split across two 4096-byte reads still decodes correctly.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return and every exception.
            if (connection != null) connection.disconnect();
        }
    }
}
