/*
 * A framework AlertDialog whose only content is a ProgressBar. It is made non-cancelable at
 * construction, so the back key and outside taps leave it open and code must dismiss it.
 */
package com.evratec.guanhubao.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * The waiting dialog shown while a request runs.
 */
public class SpotsDialog extends AlertDialog {

    public SpotsDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
