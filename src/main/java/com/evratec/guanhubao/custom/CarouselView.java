/*
 * Shows up to six banner views that flip automatically with a slide animation, over a row of dots
 * whose checked dot follows the shown banner. init builds the ViewFlipper and RadioGroup, loads
 * four 500 ms slide animations and adds both views. addBanner adds a banner and shows one dot per
 * banner. Touches on the flipper count as a click, passed to the OnBannerClickListener, or as a
 * swipe that steps back or forward. One AnimationListener on every animation sets isAnimating
 * during a slide and, at its end, restores the forward animations and checks the matching dot.
 */
package com.evratec.guanhubao.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.evratec.guanhubao.R;
import com.evratec.guanhubao.utils.Apis;

public class CarouselView extends FrameLayout {
    Context context;
    ViewFlipper viewFlipper;
    RadioGroup radioGroup;
    OnBannerClickListener mOnBannerClickListener;
    RadioButton radioButton1, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6;
    Animation.AnimationListener animationListener;
    /**
     * Touch x positions in pixels from ACTION_DOWN and ACTION_UP; their difference decides between
     * click and swipe.
     */
    float x1, x2;
    AnimationSet inAnimation;
    AnimationSet outAnimation;
    AnimationSet inAnimationPre;
    AnimationSet outAnimationPre;
    /**
     * True from the start to the end of a slide animation; while true the touch listener drops
     * events.
     */
    boolean isAnimating = false;

    public CarouselView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @SuppressLint("NewApi")
    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    public ViewFlipper getViewFlipper() {
        return viewFlipper;
    }

    /**
     * Only replaces the field; the flipper created in init stays the child view, while the
     * animation listener, touch listener and addBanner use whichever flipper is set here.
     */
    public void setViewFlipper(ViewFlipper viewFlipper) {
        this.viewFlipper = viewFlipper;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    /**
     * The animation listener checks dots in this group, while addBanner toggles the six radio
     * button fields created in init.
     */
    public void setRadioGroup(RadioGroup radioGroup) {
        this.radioGroup = radioGroup;
    }

    private void init() {
        // Shared by all four animations, so onAnimationStart and onAnimationEnd each run twice per
        // slide, once for the incoming and once for the outgoing view.
        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores the non-Pre pair so that after a right swipe the next automatic flip
                // uses the forward animations again.
                viewFlipper.setInAnimation(inAnimation);
                viewFlipper.setOutAnimation(outAnimation);
                ((RadioButton) radioGroup.getChildAt(viewFlipper.getDisplayedChild())).setChecked(true);
                isAnimating = false;
            }
        };
        // The casts need each anim resource to have a set as its root element.
        inAnimation = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        outAnimation = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
        inAnimationPre = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        outAnimationPre = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
        // These 500 ms durations override any duration set in the XML.
        inAnimation.setDuration(500);
        outAnimation.setDuration(500);
        inAnimationPre.setDuration(500);
        outAnimationPre.setDuration(500);
        inAnimation.setAnimationListener(animationListener);
        outAnimation.setAnimationListener(animationListener);
        inAnimationPre.setAnimationListener(animationListener);
        outAnimationPre.setAnimationListener(animationListener);
        // Pixel sizes for the dot margin (3 dp) and dot size (7 dp).
        float dp3 = Apis.dpToPX(context, 3);
        float dp7 = Apis.dpToPX(context, 7);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.checked}, getResources().getDrawable(R.drawable.dot_white));
        drawable.addState(new int[]{-android.R.attr.checked}, getResources().getDrawable(R.drawable.dot_gray));
        viewFlipper = new ViewFlipper(context);
        viewFlipper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        radioGroup = new RadioGroup(context);
        // Automatic flips use the non-Pre pair, the same pair a left swipe uses.
        viewFlipper.setInAnimation(inAnimation);
        viewFlipper.setOutAnimation(outAnimation);
        LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The dot row sits centred along the bottom edge, 3 dp above it.
        mLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mLayoutParams.bottomMargin = (int) dp3;
        radioGroup.setLayoutParams(mLayoutParams);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioButton1 = new RadioButton(context);
        radioButton2 = new RadioButton(context);
        radioButton3 = new RadioButton(context);
        radioButton4 = new RadioButton(context);
        radioButton5 = new RadioButton(context);
        radioButton6 = new RadioButton(context);
        // A transparent button drawable hides the default radio circle, leaving the dot background
        // to show the checked state.
        radioButton1.setButtonDrawable(android.R.color.transparent);
        radioButton2.setButtonDrawable(android.R.color.transparent);
        radioButton3.setButtonDrawable(android.R.color.transparent);
        radioButton4.setButtonDrawable(android.R.color.transparent);
        radioButton5.setButtonDrawable(android.R.color.transparent);
        radioButton6.setButtonDrawable(android.R.color.transparent);
        radioButton1.setBackgroundResource(R.drawable.dot);
        radioButton2.setBackgroundResource(R.drawable.dot);
        radioButton3.setBackgroundResource(R.drawable.dot);
        radioButton4.setBackgroundResource(R.drawable.dot);
        radioButton5.setBackgroundResource(R.drawable.dot);
        radioButton6.setBackgroundResource(R.drawable.dot);
        // One params object, 7 × 7 dp with 3 dp on every side, is shared by all six dots.
        LinearLayout.LayoutParams layoutParams4RadioButton = new LinearLayout.LayoutParams((int) dp7, (int) dp7);
        layoutParams4RadioButton.setMargins((int) dp3, (int) dp3, (int) dp3, (int) dp3);
        radioGroup.addView(radioButton1);
        radioGroup.addView(radioButton2);
        radioGroup.addView(radioButton3);
        radioGroup.addView(radioButton4);
        radioGroup.addView(radioButton5);
        radioGroup.addView(radioButton6);
        radioButton1.setLayoutParams(layoutParams4RadioButton);
        radioButton2.setLayoutParams(layoutParams4RadioButton);
        radioButton3.setLayoutParams(layoutParams4RadioButton);
        radioButton4.setLayoutParams(layoutParams4RadioButton);
        radioButton5.setLayoutParams(layoutParams4RadioButton);
        radioButton6.setLayoutParams(layoutParams4RadioButton);
        // Added after the flipper so the dot row is drawn over the banners.
        addView(viewFlipper);
        addView(radioGroup);
        // Flipping starts before any banner exists; banners added later join the rotation.
        viewFlipper.startFlipping();
        // Dot 1 matches the first banner, index 0, which is shown first.
        radioButton1.setChecked(true);
        viewFlipper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Events arriving during a slide are dropped, though still consumed by the return
                // below.
                if (!isAnimating) {
                    switch (e.getAction()) {
                        // Moves and cancels are ignored, and returning true claims the whole
                        // gesture.
                        case MotionEvent.ACTION_DOWN:
                            x1 = e.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            x2 = e.getX();
                            // a barely moved touch counts as a click, otherwise as a swipe
                            if (Math.abs(x2 - x1) < 8) {
                                if (mOnBannerClickListener != null) {
                                    // Passes the shown banner view and its index, 0 for the first
                                    // banner added.
                                    mOnBannerClickListener.OnBannerClick(viewFlipper.getCurrentView(), viewFlipper.getDisplayedChild());
                                }
                            } else {
                                // Example: down at x=100 and up at 160 moves right, so the
                                // previous banner comes in with the Pre animations; up at 40
                                // instead moves left and shows the next one; up at 105 differs by
                                // 5 and counts as a click.
                                if (x2 > x1) {
                                    // Automatic flipping is stopped for the manual step and
                                    // resumed after it, in both swipe directions.
                                    viewFlipper.stopFlipping();
                                    viewFlipper.setOutAnimation(outAnimationPre);
                                    viewFlipper.setInAnimation(inAnimationPre);
                                    viewFlipper.showPrevious();
                                    viewFlipper.startFlipping();
                                } else if (x2 < x1) {
                                    // A left swipe keeps the forward animations already set.
                                    viewFlipper.stopFlipping();
                                    viewFlipper.showNext();
                                    viewFlipper.startFlipping();
                                }
                            }
                            break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Returns false and adds nothing once six banners are present, since there are only six dots.
     */
    public boolean addBanner(View v) {
        if (viewFlipper.getChildCount() != 6) {
            viewFlipper.addView(v);
            // Shows one dot per banner and hides the rest with GONE, so hidden dots take no space
            // in the centred row; the third banner, for example, makes dots 1 to 3 visible.
            switch (viewFlipper.getChildCount()) {
                case 1:
                    radioButton1.setVisibility(View.VISIBLE);
                    radioButton2.setVisibility(View.GONE);
                    radioButton3.setVisibility(View.GONE);
                    radioButton4.setVisibility(View.GONE);
                    radioButton5.setVisibility(View.GONE);
                    radioButton6.setVisibility(View.GONE);
                    break;
                case 2:
                    radioButton1.setVisibility(View.VISIBLE);
                    radioButton2.setVisibility(View.VISIBLE);
                    radioButton3.setVisibility(View.GONE);
                    radioButton4.setVisibility(View.GONE);
                    radioButton5.setVisibility(View.GONE);
                    radioButton6.setVisibility(View.GONE);
                    break;
                case 3:
                    radioButton1.setVisibility(View.VISIBLE);
                    radioButton2.setVisibility(View.VISIBLE);
                    radioButton3.setVisibility(View.VISIBLE);
                    radioButton4.setVisibility(View.GONE);
                    radioButton5.setVisibility(View.GONE);
                    radioButton6.setVisibility(View.GONE);
                    break;
                case 4:
                    radioButton1.setVisibility(View.VISIBLE);
                    radioButton2.setVisibility(View.VISIBLE);
                    radioButton3.setVisibility(View.VISIBLE);
                    radioButton4.setVisibility(View.VISIBLE);
                    radioButton5.setVisibility(View.GONE);
                    radioButton6.setVisibility(View.GONE);
                    break;
                case 5:
                    radioButton1.setVisibility(View.VISIBLE);
                    radioButton2.setVisibility(View.VISIBLE);
                    radioButton3.setVisibility(View.VISIBLE);
                    radioButton4.setVisibility(View.VISIBLE);
                    radioButton5.setVisibility(View.VISIBLE);
                    radioButton6.setVisibility(View.GONE);
                    break;
                case 6:
                    radioButton1.setVisibility(View.VISIBLE);
                    radioButton2.setVisibility(View.VISIBLE);
                    radioButton3.setVisibility(View.VISIBLE);
                    radioButton4.setVisibility(View.VISIBLE);
                    radioButton5.setVisibility(View.VISIBLE);
                    radioButton6.setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Null clears the listener; the touch listener checks for null before calling it.
     */
    public void setOnBannerClickListener(OnBannerClickListener mOnBannerClickListener) {
        this.mOnBannerClickListener = mOnBannerClickListener;
    }

    public interface OnBannerClickListener {
        /**
         * index is the flipper's displayed child index, counted from 0.
         */
        void OnBannerClick(View v, int index);
    }

}
