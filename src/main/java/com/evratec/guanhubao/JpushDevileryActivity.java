/*
 * Lets the user write a push message, choose recipients, and post the title, content and
 * recipients' loginnames to the server's send endpoint. Recipients are picked one at a time: each
 * tap on the receiver row starts SelectPersonActivity for a result. onActivityResult then adds the
 * returned loginname to usersSelectedLoginName and the name to the receiver text. The right
 * title-bar button runs send, which checks all three inputs before posting and closes the screen
 * when the server returns a true "result".
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 消息推送: sends a push message (title and content) to the people picked through
 * SelectPersonActivity. The server pushes it to their JPush tags, which are their loginnames.
 */
public class JpushDevileryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that ties a SelectPersonActivity result back to onActivityResult.
     */
    static final int XUANREN = 111;

    EditText jpush_delivery_title, jpush_delivery_content;
    LinearLayout jpush_delivery_receiver;
    TextView jpush_delivery_receiver_tv;
    /**
     * Loginnames of the chosen recipients, in the order they were picked; onActivityResult keeps
     * duplicates out.
     */
    ArrayList<String> usersSelectedLoginName = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpush_delivery);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText("消息推送");
        common_right_tv.setVisibility(View.VISIBLE);
        common_right_tv.setText("发送");
        common_right_menu.setOnClickListener(this);
        jpush_delivery_title = (EditText) findViewById(R.id.jpush_delivery_title);
        jpush_delivery_content = (EditText) findViewById(R.id.jpush_delivery_content);
        jpush_delivery_receiver = (LinearLayout) findViewById(R.id.jpush_delivery_receiver);
        jpush_delivery_receiver_tv = (TextView) findViewById(R.id.jpush_delivery_receiver_tv);
        jpush_delivery_receiver.setOnClickListener(this);
    }

    void send() {
        String title = jpush_delivery_title.getText().toString().trim();
        String content = jpush_delivery_content.getText().toString().trim();
        // The checks run in the order title, content, recipients, and only the first one that
        // fails is reported. Nothing is sent until all three pass.
        if (title.length() == 0) {
            ToastUtils.showToast("请输入推送标题");
        } else if (content.length() == 0) {
            ToastUtils.showToast("请输入推送内容");
        } else if (usersSelectedLoginName.size() == 0) {
            ToastUtils.showToast("请选择接收人");
        } else {
            // Joins the loginnames with commas, then drops the trailing comma: ["a", "b"] builds
            // "a,b," and is sent as "a,b". The recipient check above guarantees at least one name,
            // so the substring end is never negative.
            String sendTag = "";
            for (String s : usersSelectedLoginName) {
                sendTag += s + ",";
            }
            RequestParams requestParams = new RequestParams(Apis.server() + "/app/jpush/send.shtml");
            requestParams.addBodyParameter("title", title);
            requestParams.addBodyParameter("content", content);
            requestParams.addBodyParameter("sendTag", sendTag.substring(0, sendTag.length() - 1));
            requestParams.addBodyParameter("loginname", ((MyApplication) getApplication()).getLoginname());
            // alertDialog is dismissed on success, error and cancel, so it does not stay up after
            // the request ends.
            alertDialog.show();
            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    alertDialog.dismiss();
                    // Only a true "result" counts as sent, and finish closes the screen. A false
                    // or missing value keeps the input on screen for another try.
                    if (result.optBoolean("result")) {
                        ToastUtils.showToast("推送成功");
                        finish();
                    } else {
                        ToastUtils.showToast("推送失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    alertDialog.dismiss();
                    ToastUtils.showToast("推送失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    alertDialog.dismiss();
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jpush_delivery_receiver:
                startActivityForResult(new Intent(this, SelectPersonActivity.class), XUANREN);
                break;
            case R.id.common_right_menu:
                send();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or from a cancelled pick, are ignored.
        if (resultCode == RESULT_OK && requestCode == XUANREN) {
            String loginname = data.getStringExtra("loginname");
            // A loginname that is already chosen is refused with a toast, so the tag list never
            // names a person twice.
            if (usersSelectedLoginName.contains(loginname)) {
                ToastUtils.showToast("此人已选，请选择其他人员");
            } else {
                usersSelectedLoginName.add(loginname);
                // Each new name is added on its own line after the text already shown, so the row
                // lists recipients in pick order.
                jpush_delivery_receiver_tv.setText(jpush_delivery_receiver_tv.getText() + "\n" + data.getStringExtra("name"));
            }
        }
    }
}
