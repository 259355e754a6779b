/*
 * Builds a full-width dialog pinned to the bottom of the screen from an inflated layout, and fills
 * its content column with one text row per added item. builder() must run before every other
 * method, because it creates the dialog and finds the title and content views that setTitle,
 * setCancelable, setCanceledOnTouchOutside, addSheetItem and show use. The cancel view and every
 * row close the same dialog, and a row first runs its listener if one was given.
 */
package com.evratec.guanhubao.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratec.guanhubao.R;

/**
 * A sheet of choices that slides up from the bottom of the screen, with a cancel row below them.
 * Built with builder(), filled with addSheetItem and shown with show().
 */
public class ActionSheetDialog {

    /**
     * Row text colours as hex strings, turned into colour ints by Color.parseColor when a row is
     * added.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private TextView txt_title;
    private LinearLayout lLayout_content;
    /**
     * Rows added so far. It is never reset, so each new row gets the next number up.
     */
    private int itemCount;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        txt_title = (TextView) view.findViewById(R.id.actionsheet_title);
        lLayout_content = (LinearLayout) view.findViewById(R.id.actionsheet_content);
        view.findViewById(R.id.actionsheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no item listener is told.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context);
        // Window features must be requested before setContentView, so the title bar is removed
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The window sits at the bottom-left and then spans the full width, so the sheet covers
        // the bottom edge while its height follows its content.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        // The title view is made visible only here, when a title is actually set.
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Adds a row; its listener gets the row's number, counted from 1. */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
                                         final OnSheetItemClickListener listener) {
        // Pre-increment makes the first row 1 and the third row 3. The final local is captured, so
        // each row reports its own number.
        final int which = ++itemCount;
        TextView textView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.view_actionsheet_item, lLayout_content, false);
        textView.setText(strItem);
        // A null colour falls back to Blue.
        textView.setTextColor(Color.parseColor((color == null ? SheetItemColor.Blue : color).getColor()));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(which);
                }
                // The dialog is dismissed after the listener runs, and also when no listener was
                // given.
                dialog.dismiss();
            }
        });
        lLayout_content.addView(textView);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
