/*
 * Keeps app settings and session values in one SharedPreferences file, using one fixed key per
 * value. The plain string getters default to "" and the pin flag defaults to false, so a value
 * that was never set reads the same as an empty one. Delivery reports, drafts and the last
 * long-code message are stored as Gson JSON strings and read back as null when never set. Callers
 * change these by reloading the whole structure, editing it and writing it back, as InterceptSMS
 * does. Every write uses apply(), which updates the in-memory values at once and saves to disk in
 * the background.
 */
package com.lanvemex.android.commonUtility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvemex.android.dtos.MessageDto;

import java.lang.reflect.Type;
import java.util.HashMap;

public class Prefs {

    /**
     * Every accessor fetches the preferences again through this method. MODE_MULTI_PROCESS asks
     * the platform to reload the file when another process has changed it.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("mypref", Context.MODE_MULTI_PROCESS);
    }

    /**
     * These four key names are public, so other code can read or write the same entries directly.
     * Changing any key string here makes data already saved under the old name unreachable.
     */
    public static String USER_NAME = "user_name", PASSWORD = "password", AUTH_TOKEN = "auth_token",BALANCE_JSON_ARRAY="balance_array";
    /**
     * The remaining key names are private and are reached only through the accessors below.
     */
    private static String PIN_CHECK = "pin_check", LAST_LONG_CODE_MESSAGE = "last_long_code_message", MESSAGE_DELIVERY_REPORT = "message_delivery_report",MESSAGE_DRAFT_LIST="message_draft_list";
    private static String ROUTE1 = "route_1", ROUTE4 = "route_4",LONG_CODE_NUMBER="long_code_number";
    private static String ROUTE1_BALANCE = "route_1_bal", ROUTE4_BALANCE = "route_4_bal";
    private static String ROUTE1_BALANCE_TYPE = "route_1_bal_type", ROUTE4_BALANCE_TYPE = "route_4_bal_type";
    private static String USER_FULLNAME="user_fullname", USER_NUMBER="user_number", USER_TYPE="user_type", USER_EMAIL="user_email";
    private static String Route1StartTime="1_start_time", Route1EndTime="1_end_time";

    private static String RESELLER_FULLNAME="reseller_name", RESELLER_NUMBER="reseller_number", RESELLER_EMAIL="reseller_email";
    private static String ACCOUNT_MNGR_FULLNAME="acc_mngr_name", ACCOUNT_MNGR_NUMBER="acc_mngr_number", ACCOUNT_MNGR_EMAIL="acc_mngr_email";
    private static String DefaultSenderID = "default_sender_id";
    private static String MESSAGE_SIGNATURE="message_signature";
    private static String SPREADSHEET_ACCOUNT_NAME = "account_name_spreadsheet",SPREADSHEET_ACCOUNT_TYPE="account_type_spreadsheet";
    private static String LAST_LOGIN = "last_login",UPDATE_CONTACTS="update_contacts";
    private static String TODAY_SUMMARY="today_summary", YESTERDAY_SUMMARY="yesterday_summary", WEEK_SUMMARY="week_summary", MONTH_SUMMARY="month_summary";
    
    /**
     * Delivery reports keyed by request id; null if none stored.
     */
    public static HashMap<String, HashMap<String, String>> getDeliveryReport(Context context){
        // A missing entry gives a null string, and Gson.fromJson returns null for null input, so
        // callers must check for null before use.
        String deliveryReport = getPrefs(context).getString(MESSAGE_DELIVERY_REPORT, null);
        // The anonymous TypeToken subclass captures the nested generic type. This lets Gson build
        // HashMaps of strings instead of its own default map type.
        Type type = new TypeToken<HashMap<String, HashMap<String, String>>>() {
        }.getType();

        return new Gson().fromJson(deliveryReport, type);
    }

    public static void setDeliveryReport(Context context, HashMap<String, HashMap<String, String>> deliveryReport) {
        // Gson writes a null map as the text "null", which getDeliveryReport later reads back as
        // null. The stored string always replaces the whole previous map.
        getPrefs(context).edit().putString(MESSAGE_DELIVERY_REPORT, new Gson().toJson(deliveryReport)).apply();
    }

    /**
     * Maps campaign name to draft text, judging by how InterceptSMS removes entries by campaign
     * name. Returns null when no draft list was ever stored.
     */
    public static HashMap<String, String> getMessageDraftList(Context context){
        String draftList = getPrefs(context).getString(MESSAGE_DRAFT_LIST, null);
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        return new Gson().fromJson(draftList, type);
    }

    public static void setMessageDraftList(Context context, HashMap<String, String> draftList) {
        // Writes the whole map, so entries the caller did not load first are lost.
        getPrefs(context).edit().putString(MESSAGE_DRAFT_LIST, new Gson().toJson(draftList)).apply();
    }
    
    /**
     * Last message sent on the long code.
     */
    public static void setLastLongCodeMessage(Context context, MessageDto message) {
        // The whole MessageDto is stored as one JSON object. InterceptSMS reads it back when a
        // reply arrives, so it must be written before the send that triggers that reply.
        getPrefs(context).edit().putString(LAST_LONG_CODE_MESSAGE, new Gson().toJson(message)).apply();
    }

    /**
     * Returns null when nothing is stored. Each call builds a new object from the JSON, so changes
     * to it, such as a new request id, reach storage only if they are written back.
     */
    public static MessageDto getLastLongCodeMessage(Context context) {
        String message = getPrefs(context).getString(LAST_LONG_CODE_MESSAGE, null);
        Type type = new TypeToken<MessageDto>() {
        }.getType();

        return new Gson().fromJson(message, type);
    }
    
    public static String getName(Context context) {
        // Returns "" when no user name was stored, the same as for an empty name.
        return getPrefs(context).getString(USER_NAME, "");
    }

    public static void setName(Context context, String name) {
        getPrefs(context).edit().putString(USER_NAME, name).apply();
    }

    public static String getSpreadsheetAccountName(Context context) {
        // The spreadsheet account name and type are separate entries. Callers that need both must
        // set both.
        return getPrefs(context).getString(SPREADSHEET_ACCOUNT_NAME, "");
    }

    public static void setSpreadsheetAccountName(Context context, String name) {
        getPrefs(context).edit().putString(SPREADSHEET_ACCOUNT_NAME, name).apply();
    }

    public static String getSpreadsheetAccountType(Context context) {
        return getPrefs(context).getString(SPREADSHEET_ACCOUNT_TYPE, "");
    }

    public static void setSpreadsheetAccountType(Context context, String type) {
        getPrefs(context).edit().putString(SPREADSHEET_ACCOUNT_TYPE, type).apply();
    }

    public static String getPassword(Context context) {
        // Stored and returned as given. No transformation happens here.
        return getPrefs(context).getString(PASSWORD, "");
    }

    public static void setPassword(Context context, String password) {
        getPrefs(context).edit().putString(PASSWORD, password).apply();
    }

    public static String getToken(Context context) {
        // "" means no token was stored. This class does not tell that apart from an empty token.
        return getPrefs(context).getString(AUTH_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        getPrefs(context).edit().putString(AUTH_TOKEN, token).apply();
    }


    public static boolean getPinCheck(Context context) {
        // Returns false until setPinCheck stores true.
        return getPrefs(context).getBoolean(PIN_CHECK, false);
    }

    public static void setPinCheck(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(PIN_CHECK, value).apply();
    }

    public static void setDefaultSenderID(Context context, String default_id) {
        // Returns "" until a default sender ID is set.
        getPrefs(context).edit().putString(DefaultSenderID, default_id).apply();
    }

    public static String getDefaultSenderID(Context context) {
        return getPrefs(context).getString(DefaultSenderID, "");
    }

    public static void setMessageSignature(Context context, String name) {
        getPrefs(context).edit().putString(MESSAGE_SIGNATURE, name).apply();
    }

    public static String getMessageSignature(Context context) {
        return getPrefs(context).getString(MESSAGE_SIGNATURE, "");
    }

    public static String getRoute1Settings(Context context) {
        // Route settings are stored as opaque strings. Any parsing is left to the callers.
        return getPrefs(context).getString(ROUTE1, "");
    }

    public static void setRoute1Settings(Context context, String settings) {
        getPrefs(context).edit().putString(ROUTE1, settings).apply();
    }

    public static String getRoute4Settings(Context context) {
        return getPrefs(context).getString(ROUTE4, "");
    }

    public static void setRoute4Settings(Context context, String settings) {
        getPrefs(context).edit().putString(ROUTE4, settings).apply();
    }

    public static String getLongCodeNumber(Context context) {
        // This fixed number is returned only when no long-code number has been stored.
        return getPrefs(context).getString(LONG_CODE_NUMBER, "+910000000000");
    }

    public static void setLongCodeNumber(Context context, String number) {
        getPrefs(context).edit().putString(LONG_CODE_NUMBER, number).apply();
    }

    public static void setUserType(Context context, String user_type) {
        getPrefs(context).edit().putString(USER_TYPE, user_type).apply();
    }

    public static String getUserType(Context context) {
        // User type, full name, number and email are separate entries. A caller updating the
        // profile sets each one in turn.
        return getPrefs(context).getString(USER_TYPE, "");
    }
    public static void setUserFullName(Context context, String user_fullname) {
        getPrefs(context).edit().putString(USER_FULLNAME, user_fullname).apply();
    }

    public static String getUserFullName(Context context) {
        return getPrefs(context).getString(USER_FULLNAME, "");
    }

    public static void setUserNumber(Context context, String user_number) {
        getPrefs(context).edit().putString(USER_NUMBER, user_number).apply();
    }

    public static String getUserNumber(Context context) {
        return getPrefs(context).getString(USER_NUMBER, "");
    }

    public static void setUserEmail(Context context, String user_email) {
        getPrefs(context).edit().putString(USER_EMAIL, user_email).apply();
    }

    public static String getUserEmail(Context context) {
        return getPrefs(context).getString(USER_EMAIL, "");
    }

    public static void setRoute1StartTime(Context context, String route1StartTime) {
        // Start and end times are plain strings. No format is checked here.
        getPrefs(context).edit().putString(Route1StartTime, route1StartTime).apply();
    }

    public static String getRoute1StartTime(Context context) {
        return getPrefs(context).getString(Route1StartTime, "");
    }

    public static void setRoute1EndTime(Context context, String route1EndTime) {
        getPrefs(context).edit().putString(Route1EndTime, route1EndTime).apply();
    }

    public static String getRoute1EndTime(Context context) {
        return getPrefs(context).getString(Route1EndTime, "");
    }

    public static void setResellerFullName(Context context, String user_fullname) {
        // Reseller and account-manager contact details follow the same pattern of one string per
        // field.
        getPrefs(context).edit().putString(RESELLER_FULLNAME, user_fullname).apply();
    }

    public static String getResellerFullName(Context context) {
        return getPrefs(context).getString(RESELLER_FULLNAME, "");
    }

    public static void setResellerNumber(Context context, String user_number) {
        getPrefs(context).edit().putString(RESELLER_NUMBER, user_number).apply();
    }

    public static String getResellerNumber(Context context) {
        return getPrefs(context).getString(RESELLER_NUMBER, "");
    }

    public static void setResellerEmail(Context context, String user_email) {
        getPrefs(context).edit().putString(RESELLER_EMAIL, user_email).apply();
    }

    public static String getResellerEmail(Context context) {
        return getPrefs(context).getString(RESELLER_EMAIL, "");
    }

    public static void setAccountManagerFullName(Context context, String user_fullname) {
        getPrefs(context).edit().putString(ACCOUNT_MNGR_FULLNAME, user_fullname).apply();
    }

    public static String getAccountManagerFullName(Context context) {
        return getPrefs(context).getString(ACCOUNT_MNGR_FULLNAME, "");
    }

    public static void setAccountManagerNumber(Context context, String user_number) {
        getPrefs(context).edit().putString(ACCOUNT_MNGR_NUMBER, user_number).apply();
    }

    public static String getAccountManagerNumber(Context context) {
        return getPrefs(context).getString(ACCOUNT_MNGR_NUMBER, "");
    }

    public static void setAccountManagerEmail(Context context, String user_email) {
        getPrefs(context).edit().putString(ACCOUNT_MNGR_EMAIL, user_email).apply();
    }

    public static String getAccountManagerEmail(Context context) {
        return getPrefs(context).getString(ACCOUNT_MNGR_EMAIL, "");
    }

    public static String getRoute1Balance(Context context) {
        // Balances and their types are kept as strings, so any number parsing and its failures
        // belong to the caller.
        return getPrefs(context).getString(ROUTE1_BALANCE, "");
    }

    public static void setRoute1Balance(Context context, String route1_bal) {
        getPrefs(context).edit().putString(ROUTE1_BALANCE, route1_bal).apply();
    }

    public static String getRoute4Balance(Context context) {
        return getPrefs(context).getString(ROUTE4_BALANCE, "");
    }

    public static void setRoute4Balance(Context context, String route4_bal) {
        getPrefs(context).edit().putString(ROUTE4_BALANCE, route4_bal).apply();
    }

    public static String getRoute1BalanceType(Context context) {
        return getPrefs(context).getString(ROUTE1_BALANCE_TYPE, "");
    }

    public static void setRoute1BalanceType(Context context, String route1_bal_type) {
        getPrefs(context).edit().putString(ROUTE1_BALANCE_TYPE, route1_bal_type).apply();
    }

    public static String getRoute4BalanceType(Context context) {
        return getPrefs(context).getString(ROUTE4_BALANCE_TYPE, "");
    }

    public static void setRoute4BalanceType(Context context, String route4_bal_type) {
        getPrefs(context).edit().putString(ROUTE4_BALANCE_TYPE, route4_bal_type).apply();
    }

    public static String getLastLogin(Context context) {
        // Holds the last-login value exactly as written by the caller.
        return getPrefs(context).getString(LAST_LOGIN, "");
    }

    public static void setLastLogin(Context context, String last_login) {
        getPrefs(context).edit().putString(LAST_LOGIN, last_login).apply();
    }

    public static String getTodaySummary(Context context) {
        // The today, yesterday, week and month summaries are four independent strings. Updating
        // one leaves the others as they were.
        return getPrefs(context).getString(TODAY_SUMMARY, "");
    }

    public static void setTodaySummary(Context context, String summary) {
        getPrefs(context).edit().putString(TODAY_SUMMARY, summary).apply();
    }

    public static String getYesterdaySummary(Context context) {
        return getPrefs(context).getString(YESTERDAY_SUMMARY, "");
    }

    public static void setYesterdaySummary(Context context, String summary) {
        getPrefs(context).edit().putString(YESTERDAY_SUMMARY, summary).apply();
    }

    public static String getWeekSummary(Context context) {
        return getPrefs(context).getString(WEEK_SUMMARY, "");
    }

    public static void setWeekSummary(Context context, String summary) {
        getPrefs(context).edit().putString(WEEK_SUMMARY, summary).apply();
    }

    public static String getMonthSummary(Context context) {
        return getPrefs(context).getString(MONTH_SUMMARY, "");
    }

    public static void setMonthSummary(Context context, String summary) {
        getPrefs(context).edit().putString(MONTH_SUMMARY, summary).apply();
    }

    public static void setBalanceJsonArray(Context context, String balance_array) {
        // The balance array is stored as raw JSON text and returned unparsed, or as "" when it was
        // never set.
        getPrefs(context).edit().putString(BALANCE_JSON_ARRAY, balance_array).apply();
    }

    public static String getBalanceJsonArray(Context context) {
        return getPrefs(context).getString(BALANCE_JSON_ARRAY, "");
    }
}
