/*
 * Builds the profile tab once and returns the same inflated view on later calls, filling it with
 * the version, head image, user ID and name from the application object. Row taps either start
 * other screens or open a password dialog. The dialog checks its three fields and passes the old
 * and new password to changePwd, which posts them to the server while the shared progress dialog
 * shows. A local broadcast receiver is registered on first inflation and unregistered in
 * onDestroy; when user info changes, it stores the new head path and reloads the head image.
 */
package com.evratec.guanhubao.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.evratec.guanhubao.FeedBackActivity;
import com.evratec.guanhubao.LoginActivity;
import com.evratec.guanhubao.MyApplication;
import com.evratec.guanhubao.TaskListActivity;
import com.evratec.guanhubao.R;
import com.evratec.guanhubao.SettingsActivity;
import com.evratec.guanhubao.UserInfoActivity;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.SPUtils;
import com.evratec.guanhubao.utils.ToastUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One instance listens for clicks on all six rows; onClick tells them apart by view id.
 */
public class Tab4Fragment extends Fragment implements View.OnClickListener {
    /**
     * Cached root view, null only before the first onCreateView; once set, later calls skip
     * inflation and receiver registration.
     */
    View view;
    android.widget.LinearLayout tab3_userinfo;
    android.widget.LinearLayout tab3_settings;
    android.widget.LinearLayout tab3_about;
    android.widget.LinearLayout tab3_share;
    android.widget.LinearLayout tab3_help;
    android.widget.LinearLayout tab3_feedback;
    TextView tab3_version;
    ImageView common_left_iv;

    TextView common_title_tv;
    TextView tab3_user_name;
    TextView tab3_user_phone;
    ImageView tab3_user_head;

    /**
     * Created once in onCreateView and shown by changePwd; only the request's onSuccess and
     * onError dismiss it.
     */
    ProgressDialog loading;
    //本地广播管理器
    LocalBroadcastManager mLocalBroadcastManager;
    //本地广播接收器
    private MyLocalBroadcastReceiver mLocalBroadcastReceiver;
    //意图过滤器
    IntentFilter mIntentFilter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Everything inside runs once per fragment instance, so the receiver is registered at most
        // once and the view keeps its bound data when the tab is shown again.
        if (view == null) {
            //获取本地广播实例
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            // With a null root the layout's own root layout params are not applied against
            // container.
            view = inflater.inflate(R.layout.tab4, null);

            common_left_iv=(ImageView)view.findViewById(R.id.common_left_iv);

            tab3_user_head = (ImageView) view
                    .findViewById(R.id.tab3_user_head);
            tab3_version = (TextView) view.findViewById(R.id.tab3_version);
            common_title_tv= (TextView) view.findViewById(R.id.common_title_tv);
            tab3_user_name = (TextView) view.findViewById(R.id.tab3_user_name);
            tab3_user_phone = (TextView) view
                    .findViewById(R.id.tab3_user_phone);
            tab3_userinfo = (android.widget.LinearLayout) view
                    .findViewById(R.id.tab3_userinfo);
            tab3_settings = (android.widget.LinearLayout) view
                    .findViewById(R.id.tab3_settings);
            tab3_about = (android.widget.LinearLayout) view
                    .findViewById(R.id.tab3_about);
            tab3_feedback = (android.widget.LinearLayout) view
                    .findViewById(R.id.tab3_feedback);

            loading = new ProgressDialog(getActivity());
            loading.setMessage("请稍等");


            tab3_help=(android.widget.LinearLayout)view.findViewById(R.id.tab3_help);
            tab3_share=(android.widget.LinearLayout)view.findViewById(R.id.tab3_share);
            tab3_userinfo.setOnClickListener(this);
            tab3_about.setOnClickListener(this);
            tab3_feedback.setOnClickListener(this);
            tab3_help.setOnClickListener(this);
            tab3_share.setOnClickListener(this);
            tab3_settings.setOnClickListener(this);



            // INVISIBLE hides the back icon but keeps its space in the title bar, unlike GONE.
            common_left_iv.setVisibility(View.INVISIBLE);

            tab3_version.setText(Apis.getVersion(getActivity()));
            common_title_tv.setText("");
            // The image URL is the server base with the stored head path appended, so the stored
            // path must begin with the separator the base lacks.
            x.image().bind(tab3_user_head, Apis.server() + ((MyApplication) x.app()).getHead(), ((MyApplication) x.app()).getHeadImageOptions());
            // The ID text is filled, but the next line removes the row from layout with GONE.
            tab3_user_phone.setText("ID:" + ((MyApplication) x.app()).getUserid());
            tab3_user_phone.setVisibility(View.GONE);
            tab3_user_name.setText(((MyApplication) x.app()).getUsername());


            //初始化意图过滤器，增加过滤动作
            mIntentFilter = new IntentFilter("com.evratec.zghc.update_userinfo");
            //实例化本地广播接收器
            mLocalBroadcastReceiver = new MyLocalBroadcastReceiver();
            //注册本地广播接收器和意图过滤器
            mLocalBroadcastManager.registerReceiver(mLocalBroadcastReceiver, mIntentFilter);

            // getStatus must be non-null here; a status equal to 领导 in any letter case hides the
            // share row.
            if (((MyApplication) x.app()).getStatus().equalsIgnoreCase("领导")) {
                tab3_share.setVisibility(View.GONE);
            }
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered once with the kept view in onCreateView, so it is unregistered with the fragment.
        if (mLocalBroadcastManager != null) {
            // mLocalBroadcastManager is set only inside onCreateView, so a fragment destroyed
            // before its view was created skips this call.
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // tab3_help has a listener but no case, so its taps reach default and do nothing.
        switch (v.getId()) {
            case R.id.tab3_userinfo:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.tab3_settings:

                startActivity(new Intent(getActivity(), SettingsActivity.class));

                break;
            // The share row starts the task list screen rather than showShare.
            case R.id.tab3_share:
                startActivity(new Intent(getActivity(), TaskListActivity.class));
                break;
            case R.id.tab3_feedback:
                //意见反馈
                startActivity(new Intent(getActivity(),FeedBackActivity.class));

                break;
            case R.id.tab3_about:
                //修改密码
                showChangePwdForm();
                break;
            default:
                break;
        }
    }

    /**
     * Configures a one-key share with fixed title, text, link and image, plus a local image path,
     * then opens the share UI on the host activity.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle("智慧工厂");


        oks.setTitleUrl("http:www.share-site.example/info/252.jspx");
        oks.setText("智慧工厂");

        oks.setImageUrl("http:www.share-site.example/uploads/1/image/public/201612/20161213164042_rkb6qjnurm.png");


        oks.setImagePath("/sdcard/test.jpg");

        oks.setUrl("http:www.share-site.example/info/252.jspx");
        oks.setComment("智慧工厂");

        oks.setSite("智慧工厂");

        oks.setSiteUrl("http:www.share-site.example/info/252.jspx");



        // 启动分享GUI
        oks.show(getActivity());

    }

    /**
     * Builds the dialog content in code: a padded vertical layout holding three password fields,
     * read back by the positive-button listener.
     */
    void showChangePwdForm() {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setPadding(10, 10, 10, 10);

        final EditText oldpwdEditText = new EditText(getActivity());
        final EditText newpwdEditText1 = new EditText(getActivity());
        final EditText newpwdEditText2 = new EditText(getActivity());

        oldpwdEditText.setHint("原密码");
        newpwdEditText1.setHint("新密码");
        newpwdEditText2.setHint("确认密码");
        // TEXT_VARIATION_PASSWORD only takes effect combined with TYPE_CLASS_TEXT; together they
        // mask the typed characters.
        oldpwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newpwdEditText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newpwdEditText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        linearLayout.addView(oldpwdEditText);
        linearLayout.addView(newpwdEditText1);
        linearLayout.addView(newpwdEditText2);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null negative listener makes 取消 just close the dialog.
        builder.setTitle("修改密码").setIcon(android.R.drawable.ic_secure).setView(linearLayout).setNegativeButton("取消", null);
        // The dialog closes after this listener returns whatever the checks decide, so after a
        // failed check the user must open it again.
        builder.setPositiveButton("修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String oldpwd = oldpwdEditText.getText().toString();
                String newpwd = newpwdEditText1.getText().toString();
                String newpwd2 = newpwdEditText2.getText().toString();

                // isEmpty is true only for zero length, so a field of one space passes this check.
                if (TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(newpwd) || TextUtils.isEmpty(newpwd2)) {
                    ToastUtils.showToast("请填写完整");
                    return;
                }

                // Exact, case-sensitive comparison: "Abc" and "abc" are treated as different and
                // give the mismatch toast.
                if (!newpwd.equals(newpwd2)) {
                    ToastUtils.showToast("两次输入不一致");
                } else {

                    changePwd(oldpwd, newpwd);
                }
            }
        });
        builder.show();
    }

    /**
     * The login name only decides whether a request is sent; the request identifies the user by
     * userid.
     */
    void changePwd(String oldpwd, String newpwd) {
        String loginname = ((MyApplication) x.app()).getLoginname();
        // With no stored login name, the user is sent to the login screen and the host activity is
        // finished instead of posting.
        if (TextUtils.isEmpty(loginname)) {
            ToastUtils.showToast("需要重新登录");
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        } else {
            RequestParams requestParams = new RequestParams(Apis.server() + "/app/police/pwdedit.shtml");
            // Concatenating with "" turns the user id into a string whatever type getUserid
            // returns.
            requestParams.addBodyParameter("policeid", "" + ((MyApplication) x.app()).getUserid());
            requestParams.addBodyParameter("oldpwd", oldpwd);
            requestParams.addBodyParameter("pwd", newpwd);
            // Shown before posting so the user sees progress until a callback runs.
            loading.show();
            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    loading.dismiss();

                    try {
                        // optBoolean yields false when status is missing or unparsable, so those
                        // replies also give the wrong-password toast; a string "true" counts as
                        // true.
                        if (!jsonObject.optBoolean("status")) {
                            ToastUtils.showToast("修改失败，密码错误");
                        } else {
                            ToastUtils.showToast("修改成功，以后请使用新密码登录");
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    loading.dismiss();
                    // Any network failure or unparsable reply ends here with the same generic
                    // toast.
                    ToastUtils.showToast("操作失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }


    /**
     * Inner class so it can reach tab3_user_head of the fragment that registered it.
     */
    class MyLocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent mIntent) {
            if (mIntent != null) {
                // getAction must be non-null; the filter admits only this action, so the check
                // matches what was registered.
                if (mIntent.getAction().equals("com.evratec.zghc.update_userinfo")) {
                    try {
                        String userinfo = mIntent.getStringExtra("userinfo");
                        // Expects a JSON string extra "userinfo" with an object "user"; if "user"
                        // is absent, optJSONObject returns null and the next line throws into the
                        // catch.
                        JSONObject jsonObject = new JSONObject(userinfo);
                        JSONObject user = jsonObject.optJSONObject("user");

                        String head = user.optString("head");

                        // Keeps the head path from the first "/" at index 3 or later; with no such
                        // slash indexOf gives -1, substring throws and the catch shows the error.
                        head = head.substring(head.indexOf("/", 3));
                        ((MyApplication) x.app()).setHead(head);
                        // The trimmed path is also written through SPUtils under the key "head",
                        // besides the in-memory copy above.
                        SPUtils.put(x.app(), "head", head);
                        x.image().bind(tab3_user_head, Apis.server() + head, ((MyApplication) x.app()).getHeadImageOptions());

                    } catch (Exception e) {
                        // Every parse or substring failure is reported to the user as the
                        // exception text.
                        ToastUtils.showToast(e.toString());
                    }
                }
            }
        }

    }
}
