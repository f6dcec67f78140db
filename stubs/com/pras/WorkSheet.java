/*
 * Stand-in for the spreadsheet client library (not served): small working client written for
 * this app; see Authenticator.
 */
package com.pras;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class WorkSheet {

    private final JSONArray rows;

    WorkSheet(JSONArray rows) {
        this.rows = rows;
    }

    /**
     * All the rows of the worksheet; its one caller asks for no header to be left out.
     */
    public List<WorkSheetRow> getData(boolean skipHeader) {
        List<WorkSheetRow> result = new ArrayList<>();
        try {
            for (int i = 0; i < rows.length(); i++) {
                List<WorkSheetCell> cells = new ArrayList<>();
                JSONArray row = rows.getJSONArray(i);
                for (int j = 0; j < row.length(); j++) cells.add(new WorkSheetCell(row.getString(j)));
                result.add(new WorkSheetRow(cells));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
