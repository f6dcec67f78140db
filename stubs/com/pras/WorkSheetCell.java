/*
 * Stand-in for the spreadsheet client library (not served): small working client written for
 * this app; see Authenticator.
 */
package com.pras;

public class WorkSheetCell {

    private final String value;

    WorkSheetCell(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
