/*
 * Wraps the given Writer in a PrintWriter and builds each row in memory before printing it, ending
 * every row with CRLF.
 */
package com.lanvemex.android.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes contacts as CSV rows of name and number; values with a comma, quote or line break are
 * quoted.
 */
public class CSVWriter {

    private final PrintWriter writer;

    public CSVWriter(Writer writer) {
        this.writer = new PrintWriter(writer);
    }

    public void writeColumnNames() {
        writeNext(new String[]{"name", "number"});
    }

    public void writeNext(String[] values) {
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            String value = values[i] == null ? "" : values[i];
            if (i > 0) row.append(',');
            // (?s) lets . match line breaks, so a newline anywhere is caught. For example, Smith,
            // John becomes "Smith, John" and a"b becomes "a""b".
            if (value.matches("(?s).*[,\"\r\n].*")) {
                value = '"' + value.replace("\"", "\"\"") + '"';
            }
            row.append(value);
        }
        writer.print(row.append("\r\n"));
    }

    public void close() throws IOException {
        writer.close();
        // PrintWriter swallows write errors, and checkError reports them after close, so a failed
        // write surfaces here as an IOException.
        if (writer.checkError()) throw new IOException("CSV not written");
    }
}
