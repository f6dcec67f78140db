/*
 * Stand-in for the spreadsheet client library (not served): small working client written for
 * this app; see Authenticator.
 */
package com.pras;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class SpreadSheet {

    private final SpreadSheetFactory factory;
    private final String id;
    private final String title;

    SpreadSheet(SpreadSheetFactory factory, String id, String title) {
        this.factory = factory;
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Fetches the sheet's worksheets with their cells.
     */
    public List<WorkSheet> getAllWorkSheets() {
        JSONArray sheets = factory.get("/spreadsheets/" + id);
        List<WorkSheet> result = new ArrayList<>();
        try {
            for (int i = 0; i < sheets.length(); i++) {
                result.add(new WorkSheet(sheets.getJSONObject(i).getJSONArray("rows")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
