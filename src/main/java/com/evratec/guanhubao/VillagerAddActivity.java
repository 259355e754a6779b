/*
 * Collects one household, a head and any number of family members, in stacked copies of the same
 * form and sends it in one request. initViews adds the head form first, and each tap on the add
 * button appends a family form, numbers its title and scrolls to it. The title-bar menu calls
 * submit, which reads the fields by child position. In each form, child 0 is the title and
 * children 1 to 3 are rows whose second child is the EditText.
 */
package com.evratec.guanhubao;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VillagerAddActivity extends BaseActivity implements View.OnClickListener {

//    UI

    ScrollView villager_add_scrollview;
    /**
     * Holds the forms in the order they were added; child 0 is always the head form.
     */
    LinearLayout villager_add_container;
    LinearLayout villager_add_btn;

//    data

    int index = 0;
    int dp8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_villager_add);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();

        common_title_tv.setText("添加村民信息");
        common_right_tv.setText("提交");
        common_right_tv.setVisibility(View.VISIBLE);

        villager_add_container = (LinearLayout) findViewById(R.id.villager_add_container);
        villager_add_btn = (LinearLayout) findViewById(R.id.villager_add_btn);
        villager_add_scrollview = (ScrollView) findViewById(R.id.villager_add_scrollview);

        dp8 = (int) Apis.dpToPX(this, 8);

        // The head form goes in before any listener is set, so it is always child 0 and gets index
        // 0.
        addForm("户主信息");
        villager_add_btn.setOnClickListener(this);
        common_right_menu.setOnClickListener(this);
    }

    void addForm(String title) {
        LinearLayout villager_form = (LinearLayout) View.inflate(this, R.layout.villager_form, null);

        // The first form keeps the plain title. Later forms get their number appended, so the
        // second form shows "家属信息(1)", and their first row label is replaced.
        if(index == 0) {
            ((TextView) villager_form.getChildAt(0)).setText(title);
        } else {
            ((TextView) villager_form.getChildAt(0)).setText(title + "(" + index + ")");
            ((TextView)((LinearLayout) villager_form.getChildAt(1)).getChildAt(0)).setText("家属姓名");
        }

        villager_add_container.addView(villager_form);

        // Scrolling waits briefly, posted on the button's handler, so the new form has been laid
        // out before the scroll view moves to the bottom.
        villager_add_btn.postDelayed(new Runnable() {
            @Override
            public void run() {
                villager_add_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 111);

        // index counts the forms added so far and is read only for their titles.
        index++;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.villager_add_btn:
                addForm("家属信息");
                break;
            case R.id.common_right_menu:
                submit();
                break;
        }
    }

    /** The text of field row (1 name, 2 ID number, 3 phone) of one form. */
    String field(LinearLayout form, int row) {
        return ((EditText) ((LinearLayout) form.getChildAt(row)).getChildAt(1)).getText().toString().trim();
    }

    /**
     * Sends the household: the head's fields, and the family members with a name as a JSON array.
     */
    void submit() {
        LinearLayout head = (LinearLayout) villager_add_container.getChildAt(0);
        // Only the head's name is required; the ID number and phone may be empty.
        if (field(head, 1).length() == 0) {
            ToastUtils.showToast("请填写户主姓名");
            return;
        }
        JSONArray family = new JSONArray();
        try {
            // Starts at 1 to skip the head. Family forms with an empty name are left out, so three
            // family forms with the middle one blank send an array of two.
            for (int i = 1; i < villager_add_container.getChildCount(); i++) {
                LinearLayout form = (LinearLayout) villager_add_container.getChildAt(i);
                if (field(form, 1).length() > 0) {
                    family.put(new JSONObject().put("name", field(form, 1)).put("idcard", field(form, 2)).put("phone", field(form, 3)));
                }
            }
        } catch (Exception e) {
            // A JSONException from put ends submit without a request or a message.
            return;
        }
        RequestParams requestParams = new RequestParams(Apis.server() + "/app/villager/add.shtml");
        requestParams.addBodyParameter("name", field(head, 1));
        requestParams.addBodyParameter("idcard", field(head, 2));
        requestParams.addBodyParameter("phone", field(head, 3));
        // The family list goes as JSON text, which is "[]" when no family form has a name.
        requestParams.addBodyParameter("family", family.toString());
        requestParams.addBodyParameter("userid", "" + ((MyApplication) x.app()).getUserid());
        alertDialog.show();
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                alertDialog.dismiss();
                // optBoolean yields false when status is missing, which counts as failure. Only
                // success closes the screen.
                if (result.optBoolean("status")) {
                    ToastUtils.showToast("提交成功");
                    finish();
                } else {
                    ToastUtils.showToast("提交失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                alertDialog.dismiss();
                ToastUtils.showToast("提交失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
