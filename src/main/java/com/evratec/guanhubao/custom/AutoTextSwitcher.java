/*
 * A TextSwitcher that steps through a string array on a timer posted to the view. The Runnable
 * next advances index with wrap-around, sets the text with the slide animations, and reschedules
 * itself through schedule(). schedule() posts only while the view is attached and has more than
 * one text. Attaching restarts the timer and detaching removes it, so the rotation stops while the
 * view is off screen.
 */
package com.evratec.guanhubao.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * A one-line headline that shows its texts in turn: each stays for the still time, then the next
 * slides in from below.
 */
public class AutoTextSwitcher extends TextSwitcher {

    /**
     * Starts empty, so the length check in schedule() works before setResources is called.
     */
    private String[] resources = new String[0];
    /**
     * Milliseconds between changes; 3000 by default.
     */
    private int textStillTime = 3000;
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with three texts, index goes 0, 1, 2, 0.
            index = (index + 1) % resources.length;
            setText(resources[index]);
            schedule();
        }
    };

    public AutoTextSwitcher(Context context) {
        this(context, null);
    }

    public AutoTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                TextView text = new TextView(getContext());
                text.setSingleLine(true);
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setTextSize(14);
                text.setTextColor(0xFF212121);
                return text;
            }
        });
        // The new text enters from one view height below (1) to its place (0), and the old text
        // leaves from 0 to one height above (-1).
        setInAnimation(slide(1, 0));
        setOutAnimation(slide(0, -1));
    }

    private Animation slide(float fromY, float toY) {
        // All offsets are relative to the view's own size, so the slide distance matches its
        // height.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(600);
        animation.setInterpolator(new HesitateInterpolator());
        return animation;
    }

    /** The texts to show in turn, starting with the first. */
    public void setResources(String[] resources) {
        this.resources = resources;
        index = 0;
        // setCurrentText shows the first text without an animation.
        setCurrentText(resources.length > 0 ? resources[0] : "");
        schedule();
    }

    /** How long each text stays, in milliseconds. */
    public void setTextStillTime(int textStillTime) {
        this.textStillTime = textStillTime;
        schedule();
    }

    private void schedule() {
        // Removing first keeps at most one change pending, so repeated calls don't speed up the
        // rotation.
        removeCallbacks(next);
        // A null window token means the view is not attached; onAttachedToWindow schedules the
        // timer later.
        if (resources.length > 1 && getWindowToken() != null) {
            postDelayed(next, textStillTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
