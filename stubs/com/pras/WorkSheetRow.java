/*
 * Stand-in for the spreadsheet client library (not served): small working client written for
 * this app; see Authenticator.
 */
package com.pras;

import java.util.List;

public class WorkSheetRow {

    private final List<WorkSheetCell> cells;

    WorkSheetRow(List<WorkSheetCell> cells) {
        this.cells = cells;
    }

    public List<WorkSheetCell> getCells() {
        return cells;
    }
}
