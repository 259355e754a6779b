/*
 * Keeps printer settings as an ordered key-to-value map and converts it to and from
 * semicolon-separated "key=value" text. setFlag stores a single entry, flatten joins the entries
 * in insertion order, and unflatten replaces the whole map with what it parses.
 */
package com.renletro.printer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Printer settings as "key=value;key=value" text, read through PosPrinter2.getSettings and written
 * back through setSettings. "flag" is the printer's status flag (0 or 1).
 */
public class PrinterSettings {
    private final PosPrinter2 printer;
    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public PrinterSettings(PosPrinter2 printer) {
        this.printer = printer;
    }

    public void setFlag(int flag) {
        values.put("flag", String.valueOf(flag));
    }

    /**
     * Example: entries flag=1 then x=2 give "flag=1;x=2", and an empty map gives "".
     */
    public String flatten() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /**
     * The map is cleared before parsing, so null text leaves it empty. A pair with no '=' or with
     * '=' first (an empty key) is dropped. A repeated key keeps its last value but its first
     * position.
     */
    public void unflatten(String text) {
        values.clear();
        if (text == null) {
            return;
        }
        for (String pair : text.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }
}
