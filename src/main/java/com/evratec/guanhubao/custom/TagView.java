/*
 * Shows a flow of grey rounded tag chips, each a TextView whose view tag and text are the tag
 * name, with a delete icon drawn at its right. addTag refuses names that are already present, and
 * clicking a chip removes it. A grey hint sits in the layout only while no chips remain:
 * changeVisibityOfHint detaches it after an add and reattaches it once the last chip is removed.
 */
package com.evratec.guanhubao.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratec.guanhubao.utils.Apis;

public class TagView extends FlowLayout implements View.OnClickListener {
    TextView hint;

    public TagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addHint();
    }

    void addHint() {
        hint = new TextView(getContext());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(10, 10, 10, 10);
        hint.setLayoutParams(p);
        hint.setTextColor(Color.parseColor("#cccccc"));
        hint.setGravity(Gravity.CENTER);
        hint.setText("请点击按钮添加");
        addView(hint);
    }

    public void setHint(String text) {
        hint.setText(text);
    }

    /**
     * Returns false and adds nothing when a chip with the same name exists; the comparison is
     * exact string equality.
     */
    public boolean addTag(String tagName) {
        boolean added = false;
        if (!checkIfIsIn(tagName)) {
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(10, 10, 10, 10);
            textView.setLayoutParams(p);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(20);
            gradientDrawable.setColor(Color.parseColor("#cccccc"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView.setBackground(gradientDrawable);
            } else {
                textView.setBackgroundDrawable(gradientDrawable);
            }
            Drawable deleteBtn = getContext().getResources().getDrawable(android.R.drawable.ic_menu_delete);
            // The icon's bounds run from 10px to 15dp across and from 0 to 15dp down, and it is
            // drawn to the right of the text.
            deleteBtn.setBounds(10, 0, (int) Apis.dpToPX(getContext(), 15), (int) Apis.dpToPX(getContext(), 15));
            textView.setCompoundDrawables(null, null, deleteBtn, null);
            textView.setTextColor(Color.WHITE);
            textView.setOnClickListener(this);
            textView.setTag(tagName);
            textView.setText(tagName);
            textView.setPadding(10, 10, 15, 10);
            addView(textView);
            changeVisibityOfHint();
            added = true;
        }
        return added;
    }

    /**
     * The hint has no view tag, so it is skipped and never counts as a match.
     */
    private boolean checkIfIsIn(String tagName) {
        boolean found = false;
        int childCount = getChildCount();
        int i;
        for (i = 0; i < childCount; i++) {
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().equals(tagName)) {
                found = true;
                break;
            }
        }
        return found;
    }

    void changeVisibityOfHint() {
        // Any chip makes the count nonzero, so the hint is removed. The hint is added back only
        // once the last chip is gone and the count drops to zero.
        if (getChildCount() == 0){
            addView(hint);
        } else {
            removeView(hint);
        }
    }

    @Override
    public void onClick(View v) {
        // The whole chip is the click target, not just the icon. Because addTag keeps names
        // unique, the first child with a matching tag is the clicked chip itself.
        if (v.getTag() == null) return;
        int i;
        String tagName = v.getTag().toString();
        int childCount = getChildCount();
        for (i = 0; i < childCount; i++) {
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().equals(tagName)) {
                removeViewAt(i);
                break;
            }
        }
        changeVisibityOfHint();
    }
}
