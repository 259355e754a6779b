/*
 * Shows a vertical list of attached file names beside an add button, inside a padded horizontal
 * row. Tapping the button calls FileAdder.getFile; addFile then appends an entry for an existing
 * file, storing its path in the public filePaths list and in the entry's tag. Tapping an entry
 * removes both the entry and its path, and the hint text returns when the list empties. The
 * context must be an Activity, since init casts it for FileAdder.
 */
package com.evratec.guanhubao.custom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratec.guanhubao.R;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.FileAdder;

import java.io.File;
import java.util.ArrayList;

public class FileAdderView extends LinearLayout {
    /**
     * Holds one path per shown entry, in the order added; the same path may appear more than once.
     */
    public ArrayList<String> filePaths = new ArrayList<String>();
    public FileAdder fileAdder;
    TextView hintTextView;
    OnAdderClickListener mOnAdderClickListener;
    Drawable deleteBg;
    File cameraFile;
    LinearLayout textviewWrapper;
    /**
     * Ten dp in pixels; each constructor sets it before init, which uses it for padding.
     */
    int dp10;

    public FileAdderView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        dp10 = (int) Apis.dpToPX(getContext(), 10);
        init();
    }

    public FileAdderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        dp10 = (int) Apis.dpToPX(getContext(), 10);
        init();
    }

    public FileAdderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        dp10 = (int) Apis.dpToPX(getContext(), 10);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FileAdderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        dp10 = (int) Apis.dpToPX(getContext(), 10);
        init();
    }

    void init() {
        setPadding(dp10, dp10, dp10, dp10);
        hintTextView = new TextView(getContext());
        hintTextView.setText("添加附件");
        deleteBg = getContext().getResources().getDrawable(R.drawable.del_btn_pre);
        // setCompoundDrawables draws with the bounds as set, so a 52 × 52 pixel size is fixed
        // here; this one drawable is shared by every entry.
        deleteBg.setBounds(0, 0, 52, 52);
        // Throws ClassCastException if the view is created with a context that is not an Activity.
        fileAdder = new FileAdder((Activity) getContext(), true, true, true, cameraFile);
        textviewWrapper = new LinearLayout(getContext());
        textviewWrapper.setOrientation(LinearLayout.VERTICAL);
        // Weight 5 gives the list the row's spare width, pushing the button to the right edge.
        LayoutParams param1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5);
        textviewWrapper.setLayoutParams(param1);
        addView(textviewWrapper);
        ImageButton imageButton = new ImageButton(getContext());
        imageButton.setBackground(getContext().getResources().getDrawable(R.drawable.add));
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fileAdder.getFile();
            }
        });
        addView(imageButton);
        // The hint stands in for the list while no file is attached.
        textviewWrapper.addView(hintTextView);
    }

    public void addFile(final String path) {
        // Paths of files that don't exist are ignored without any signal.
        if (new File(path).exists()) {
            // A no-op when an earlier file already removed the hint.
            textviewWrapper.removeView(hintTextView);
            TextView textView = new TextView(getContext());
            textView.setCompoundDrawables(deleteBg, null, null, null);
            LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mLayoutParams.bottomMargin = 24;
            textView.setLayoutParams(mLayoutParams);
            textView.setSingleLine();
            // Shows only the last path segment, so /storage/docs/report.pdf appears as report.pdf.
            String[] pathParts = path.split("/");
            textView.setText(pathParts[pathParts.length - 1]);
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            textView.setTag(path);
            filePaths.add(path);
            // tapping an entry removes it again
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    textviewWrapper.removeView(v);
                    // List.remove drops the first equal string, so with a duplicate path one copy
                    // stays for the other entry.
                    filePaths.remove(path);
                    // When the last entry goes, the hint returns.
                    if (textviewWrapper.getChildCount() == 0) {
                        textviewWrapper.addView(hintTextView);
                    }
                }
            });
            textviewWrapper.addView(textView);
        }
    }

    void setOnAdderClickListener(OnAdderClickListener mOnAdderClickListener) {
        this.mOnAdderClickListener = mOnAdderClickListener;
    }

    public interface OnAdderClickListener {
        void onAdderClick();
    }
}
