/*
 * Shows the result of an ID card read. The root view is inflated once and kept in a field, so
 * later onCreateView calls return the same widgets and wire the listeners only once. setInfo and
 * handleReturnErrorMsg write into widgets that only onCreateView assigns, so both must be called
 * after the view exists. The two buttons only show a toast, and the two image listeners have empty
 * bodies.
 */
package com.evratec.guanhubao.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletro.icardreader.model.IdentityCardZ;
import com.evratec.guanhubao.R;
import com.evratec.guanhubao.utils.ToastUtils;

/**
 * ShimingActivity's content: the ID card reader's results (status tip, name and card number). Its
 * buttons only show a placeholder toast.
 */
public class IdCardFragment extends Fragment {

    /**
     * Cached root view. Once it is non-null, the inflation and findViewById block in onCreateView
     * is skipped for this fragment instance.
     */
    View view;

    TextView tip;
    EditText name;
    EditText cardNo;

    ImageView pic1;
    ImageView pic2;
    Button tab1_submit;
    Button tab1_submit2;
    TextView common_title_tv;
    RelativeLayout common_left_menu;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            // The layout is inflated with no parent, so its root layout params are not resolved
            // against the container. The cast requires the layout's root to be a LinearLayout.
            view = (LinearLayout) inflater.inflate(R.layout.tab1_, null);

            tip = (TextView) view.findViewById(R.id.tip);
            name = (EditText) view.findViewById(R.id.name);
            cardNo = (EditText) view.findViewById(R.id.cardNo);
            pic1 = (ImageView) view.findViewById(R.id.pic1);
            pic2 = (ImageView) view.findViewById(R.id.pic2);
            tab1_submit = (Button) view.findViewById(R.id.tab1_submit);
            tab1_submit2 = (Button) view.findViewById(R.id.tab1_submit2);
            common_title_tv = (TextView) view.findViewById(R.id.common_title_tv);
            // The shared title bar in this layout gets a fixed title, and its left menu area is
            // hidden but still takes up space.
            common_title_tv.setText("首页");
            common_left_menu = (RelativeLayout) view.findViewById(R.id.common_left_menu);
            common_left_menu.setVisibility(View.INVISIBLE);
            tab1_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getText().toString() never returns null here, so the null half of the check
                    // always passes. The length test only separates numbers longer than 15
                    // characters.
                    String cardNo_=cardNo.getText().toString();
                    if(cardNo_!=null&&cardNo_.length()>15){
                        ToastUtils.showToast("正在开发中...");
                    }else{
                        ToastUtils.showToast("正在开发中...");
                    }

                }
            });
            tab1_submit2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToast("正在开发中...");
                }
            });
            pic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            pic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        return view;
    }

    /**
     * Puts the reader's name and card number into the editable fields and sets the success tip.
     * mIdentityCardZ must not be null.
     */
    public void setInfo(IdentityCardZ mIdentityCardZ) {
        tip.setText("身份证信息读取成功");
        name.setText(mIdentityCardZ.name);
        cardNo.setText(mIdentityCardZ.cardNo);
    }

    public void handleReturnErrorMsg(Message message) {
        // Codes 1 and 20000002 are handled alike and show the reading tip. Any other code shows
        // the text of message.obj.
        switch (message.what) {
            case 1:
            case 20000002:
                tip.setText("正在读卡...");
                break;
            default:
                // If obj is null, toString throws, and the empty catch leaves the previous tip
                // text unchanged.
                try {
                    Object err = message.obj;
                    tip.setText(err.toString());
                } catch (Exception e) {
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
