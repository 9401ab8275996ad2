/*
 * Holds a description and a list of text comments and prints them as a numbered report. toString
 * writes the same report into a StringWriter, so both outputs match. getDefault builds an instance
 * whose description is "ignore".
 */
package com.brilaro.wdg.internal.exif2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class FormatCompliance {
    private final List<String> comments = new ArrayList<>();

    public static FormatCompliance getDefault() {
        return new FormatCompliance("ignore", false);
    }

    @Override
    public String toString() {
        StringWriter sw = new StringWriter();
        dump(new PrintWriter(sw));
        return sw.getBuffer().toString();
    }

    public void dump(PrintWriter pw) {

        // Report layout: a header line, then one tab-indented line per comment numbered from 1, or
        // "No comments." when the list is empty, then a blank line.
        pw.println("Format Compliance: " + description);

        if (comments.isEmpty()) {
            pw.println("\tNo comments.");
        } else {
            for (int i = 0; i < comments.size(); i++) {
                String comment = comments.get(i);
                pw.println("\t" + (i + 1) + ": " + comment);
            }
        }
        pw.println("");

        // Flushing here makes the text reach the StringWriter before toString reads its buffer.
        pw.flush();
    }

    private final String description;

    public FormatCompliance(String description, boolean strict) {
        // Only the description is kept; it is what the report header prints.
        this.description = description;
    }
}
