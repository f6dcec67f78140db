/*
 * Stand-in for the spreadsheet client library (not served): small working client written for
 * this app. It lists a Google-style account's spreadsheets over HTTP from the stand-in server
 * (the host in the system property "spreadsheet.host", else "gateway.host").
 */
package com.pras;

/**
 * Hands the client the account's auth token for a service.
 */
public interface Authenticator {
    String getAuthToken(String service);
}
