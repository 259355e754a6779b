/*
 * Sends a text description with up to four pictures, tagged with the type from the launching
 * intent, and links to the record list for the same type. The ImageSelector view holds the chosen
 * pictures, and onActivityResult hands every successful result to it. submit later reads its paths
 * and attaches each existing file under a name fixed by its position. submit takes a View, the
 * shape of a click handler bound from the layout.
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evratec.guanhubao.custom.ImageSelector;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XiaoFangCommonActivity extends BaseActivity {

    EditText case_desc;
    ImageSelector imageSelector1;

    /**
     * Set from the "type" extra in initViews (0 when absent) and sent with each submission.
     */
    int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_fang_common);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();

        type = getIntent().getIntExtra("type", 0);
        common_title_tv.setText(getIntent().getStringExtra("title"));
        common_right_tv.setVisibility(View.VISIBLE);
        common_right_tv.setText("记录");

        common_right_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XiaoFangCommonActivity.this, XiaoFangDetailActivity.class);
                // The record screen gets the same type, so it lists only records of this kind.
                intent.putExtra("type", getIntent().getIntExtra("type", 0));

                startActivity(intent);
            }
        });

        imageSelector1= (ImageSelector) findViewById(R.id.imageSelector1);
        case_desc = (EditText) findViewById(R.id.case_desc);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            // Every successful result goes to the selector first; a gallery result with a URI is
            // also passed to setPicByUri.
            imageSelector1.handleResoult(data, requestCode);
            if (ImageSelector.selectPIC == requestCode) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        imageSelector1.setPicByUri(selectedImage);
                    }
                }
            }
        }
        // super runs for all results, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void submit(View v) {

        // Only an empty box is rejected; whitespace alone passes.
        if(case_desc.getText().length() == 0) {
            ToastUtils.showToast("请输入内容");
            return;
        }

        RequestParams requestParams = new RequestParams(Apis.server() + "/app/unfire/add.shtml");

        requestParams.addBodyParameter("mark", case_desc.getText().toString());
        // address, moblie and title are sent empty, and the user id goes as police.policeid.
        requestParams.addBodyParameter("address", "");
        requestParams.addBodyParameter("moblie", "");
        requestParams.addBodyParameter("type", type + "");
        requestParams.addBodyParameter("title", "");
        requestParams.addBodyParameter("police.policeid", ((MyApplication) x.app()).getUserid() + "");

        requestParams.setMultipart(true);

        ArrayList<String> imgs = imageSelector1.getImages();
        // Position decides the part name: indexes 0 to 3 become file1 to file4, and later ones are
        // dropped. A missing file is skipped without shifting the others, so if the first path no
        // longer exists, the second still goes as file2.
        for (int i = 0; i < imgs.size(); i++) {
            switch (i) {
                case 0:
                    if (new File(imgs.get(i)).exists()) {
                        requestParams.addBodyParameter("file1", new File(imgs.get(i)));
                    }
                    break;
                case 1:
                    if (new File(imgs.get(i)).exists()) {
                        requestParams.addBodyParameter("file2", new File(imgs.get(i)));
                    }
                    break;
                case 2:
                    if (new File(imgs.get(i)).exists()) {
                        requestParams.addBodyParameter("file3", new File(imgs.get(i)));
                    }
                    break;
                case 3:
                    if (new File(imgs.get(i)).exists()) {
                        requestParams.addBodyParameter("file4", new File(imgs.get(i)));
                    }
                    break;
            }
        }

        alertDialog.show();
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The dialog is hidden on success and on error; the cancel and finish callbacks
                // leave it as it is.
                alertDialog.hide();
                try {
                    String res = result.optString("msg");
                    // Only the msg values "0", "1" and "2" count as success. A missing msg gives
                    // an empty string and counts as failure.
                    if (res.equals("0") || res.equals("1") || res.equals("2")) {
                        ToastUtils.showToast("提交成功");
                    } else {
                        ToastUtils.showToast("操作失败");
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("操作失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                alertDialog.hide();
                ToastUtils.showToast("操作失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
