/*
 * Stand-in for the spreadsheet client library (not served): small working client written for
 * this app. It lists a Google-style account's spreadsheets over HTTP from the stand-in server
 * (the host in the system property "gateway.host", as the app's gateway client reads it).
 */
package com.pras;

/**
 * Hands the client the account's auth token for a service.
 */
public interface Authenticator {
    String getAuthToken(String service);
}
