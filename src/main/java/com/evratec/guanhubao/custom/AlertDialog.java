/*
 * Wraps a framework Dialog around an inflated layout with a title, a message and negative and
 * positive buttons. builder() must be called first: it finds the views, hides the title and both
 * buttons, and creates the dialog that the other setters use. A title or button appears only once
 * its setter runs. Both buttons share setButton's click path: listener first, then dismiss.
 */
package com.evratec.guanhubao.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evratec.guanhubao.R;

/**
 * A confirm dialog with a title, a message and two buttons; each button runs its listener and
 * closes the dialog. Use: new AlertDialog(context).builder().setMsg(...).setPositiveButton(...).show().
 */
public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_neg;
    private Button btn_pos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        txt_title = (TextView) view.findViewById(R.id.alert_dialog_title);
        txt_msg = (TextView) view.findViewById(R.id.alert_dialog_msg);
        btn_neg = (Button) view.findViewById(R.id.alert_dialog_neg);
        btn_pos = (Button) view.findViewById(R.id.alert_dialog_pos);
        // These stay hidden until set, so a dialog given only setMsg shows no title and no
        // buttons.
        txt_title.setVisibility(View.GONE);
        btn_neg.setVisibility(View.GONE);
        btn_pos.setVisibility(View.GONE);
        dialog = new Dialog(context);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(btn_pos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(btn_neg, text, listener);
        return this;
    }

    /**
     * Shared by both buttons. Calling it again for the same button replaces its text and its
     * listener.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button still closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
