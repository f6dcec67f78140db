/*
 * Stand-in for the spreadsheet client library (not served): small working client written for
 * this app; see Authenticator.
 */
package com.pras;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the spreadsheets that the account's token opens.
 */
public class SpreadSheetFactory {

    public static final String SERVICE = "wise";

    private final String token;

    private SpreadSheetFactory(String token) {
        this.token = token;
    }

    /**
     * Asks the authenticator for the token; it may block, so call it off the UI thread.
     */
    public static SpreadSheetFactory getInstance(Authenticator authenticator) {
        String token = authenticator.getAuthToken(SERVICE);
        if (token == null) throw new IllegalStateException("No auth token for " + SERVICE);
        return new SpreadSheetFactory(token);
    }

    public ArrayList<SpreadSheet> getAllSpreadSheets() {
        JSONArray sheets = get("/spreadsheets");
        ArrayList<SpreadSheet> result = new ArrayList<>();
        try {
            for (int i = 0; i < sheets.length(); i++) {
                result.add(new SpreadSheet(this, sheets.getJSONObject(i).getString("id"),
                        sheets.getJSONObject(i).getString("title")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    JSONArray get(String path) {
        // Requests go to the host in gateway.host, or to localhost:8080 when it is unset. The
        // library reads Google's spreadsheet feeds instead.
        String host = System.getProperty("gateway.host", "localhost:8080");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://" + host + path).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + token);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            in.close();
            return new JSONArray(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
