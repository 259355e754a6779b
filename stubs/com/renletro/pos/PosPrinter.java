package com.renletro.pos;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WangPOS SDK dot-matrix printer: keeps the printed lines of the current job
 * (printed()) and logs them when the job ends; reports "connected" (5) when a listener is set
 * and "ok" (3) after each job.
 */
public class PosPrinter {
    private PrinterStatusListener listener;
    private final List<String> lines = new ArrayList<String>();

    public void setStatusListener(PrinterStatusListener listener) {
        this.listener = listener;
        listener.onStatus(5, "connected");
    }

    public void printText(String text, FontType type, FontSize size, FontStyle style) {
        lines.add(text);
    }

    public void printContent(String[] content, Alignment alignment) {
        for (String line : content) {
            lines.add(line);
        }
    }

    public void finishPrint() {
        for (String line : lines) {
            Log.i("PosPrinter", line);
        }
        if (listener != null) {
            listener.onStatus(3, "ok");
        }
    }

    public List<String> printed() {
        return lines;
    }
}
