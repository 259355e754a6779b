/*
 * Shows the signed-in user's details held by the application object, lets the user replace the
 * avatar, and signs out. Tapping the avatar row opens a sheet that starts the camera or the
 * gallery. onActivityResult turns the returned picture into a file path, and showPicture previews
 * it, keeps the path in the avatar ImageView's tag and at once calls submit. submit reads that tag
 * back, posts the file as multipart, and on success forwards the server reply as a local broadcast
 * and sets the same file as the messaging avatar. The tag is the only link between picking and
 * uploading, so it must be set before submit runs.
 */
package com.evratec.guanhubao;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.evratec.guanhubao.custom.ActionSheetDialog;
import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.CommonUtils;
import com.evratec.guanhubao.utils.SPUtils;
import com.evratec.guanhubao.utils.ToastUtils;

import java.io.File;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    Button do_logout;
    /**
     * Request codes that let onActivityResult tell the two sources apart: selectPIC for the
     * gallery intent, PAIZHAO for the camera intent. They only need to differ from each other.
     */
    private static final int selectPIC = 111;
    private static final int PAIZHAO = 112;
    /**
     * Target file for the camera picture, created in selectPicFromCamera before the camera starts.
     * The PAIZHAO result is read from this path, not from the returned intent.
     */
    File cameraFile;
    com.evratec.guanhubao.custom.AlertDialog iosAlertDialog;
    /**
     * Its tag carries the path of the last chosen picture, and submit uploads whatever path is
     * stored there.
     */
    ImageView user_info_head;   // 头像信息
    TextView user_info_name;    // 姓名信息
    TextView user_info_phone;   // 手机号码信息
    TextView user_info_gender;  // 性别信息

    LinearLayout user_info_head_layout;
    Button user_info_submit;
    AlertDialog alertDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();

        common_title_tv.setText("个人信息");

        // Progress dialog shown for the upload and dismissed by the upload callbacks.
        alertDialog = new SpotsDialog(this);

        user_info_head_layout = (LinearLayout) findViewById(R.id.user_info_head_layout);
        user_info_head = (ImageView) findViewById(R.id.user_info_head);
        user_info_submit = (Button) findViewById(R.id.user_info_submit);
        do_logout = (Button) findViewById(R.id.do_logout);
        user_info_name = (TextView) findViewById(R.id.user_info_name);
        user_info_phone = (TextView) findViewById(R.id.user_info_phone);
        user_info_gender = (TextView) findViewById(R.id.user_info_gender);

        user_info_submit.setOnClickListener(this);
        user_info_head_layout.setOnClickListener(this);
        do_logout.setOnClickListener(this);

        // 设置个人信息
        user_info_phone.setText(((MyApplication) x.app()).getUserid() + "");
        user_info_name.setText(((MyApplication) x.app()).getUsername());
        user_info_gender.setText(((MyApplication) x.app()).getGender());


        // A confirm dialog whose positive button opens the gallery with the selectPIC code; the
        // negative listener does nothing.
        iosAlertDialog = new com.evratec.guanhubao.custom.AlertDialog(this).builder();
        iosAlertDialog.setTitle("更改头像");
        iosAlertDialog.setMsg("是否更改头像？");
        iosAlertDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        iosAlertDialog.setPositiveButton("更改", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicFromLocal(selectPIC);
            }
        });

        // Loads the current avatar from the server base address joined with the stored head path,
        // using the application's shared image options.
        x.image().bind(user_info_head, Apis.server() + ((MyApplication) x.app()).getHead(),
                ((MyApplication) x.app()).getHeadImageOptions());
    }

    /**
     * 从图库获取图片
     */
    public void selectPicFromLocal(int reqCode) {
        Intent intent;
        // Before KitKat a GET_CONTENT picker filtered to images is used. From KitKat on,
        // ACTION_PICK on the external MediaStore images returns a media URI that setPicByUri can
        // query for its file path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker or camera, are ignored, and the
        // tag keeps its previous path.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case selectPIC:
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            setPicByUri(selectedImage);
                        }
                    }
                    break;
                case PAIZHAO:
                    // The camera writes into cameraFile, so the picture is accepted only if that
                    // file now exists.
                    if (cameraFile != null && cameraFile.exists()) {
                        showPicture(cameraFile.getAbsolutePath());
                    } else {
                        ToastUtils.showToast("获取文件失败");
                    }
                default:
                    break;
            }
        }
    }

    private void setPicByUri(Uri selectedImage) {
        // Queries the URI with all columns. A null cursor falls to the else branch, which treats
        // the URI path itself as a file path.
        Cursor cursor = getContentResolver().query(selectedImage, null,
                null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The path stays null when the cursor has no row or no DATA column, and the error
            // toast below is then shown.
            String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();

            // A literal "null" text is rejected the same way as a null value.
            if (picturePath == null || picturePath.equals("null")) {
                ToastUtils.showToast(R.string.failed_to_get_picture);
                return;
            }
            showPicture(picturePath);
        } else {
            // Without a cursor the URI's path part is used as is, which finds a file only for URIs
            // that point straight into the file system.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                ToastUtils.showToast(R.string.failed_to_get_picture);
                return;
            }
            showPicture(file.getAbsolutePath());
        }
    }

    /**
     * Previews the picture, records its path in the tag and uploads it at once, so choosing a
     * picture needs no further tap on the submit button.
     */
    private void showPicture(String picturePath) {
        x.image().bind(user_info_head, picturePath);
        user_info_head.setTag(picturePath);

        // submit must follow setTag, because it reads the path back from the tag.
        submit();
    }

    public void selectPicFromCamera(int reqCode) {
        // Without external storage the camera is not started, and cameraFile keeps its previous
        // value.
        if (!CommonUtils.isExitsSdcard()) {
            ToastUtils.showToast(R.string.no_sdcard);
            return;
        }
        // A name built from the current milliseconds gives each shot its own file.
        cameraFile = CommonUtils.createFileByName(System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        // The camera receives a file URI for cameraFile through EXTRA_OUTPUT and writes the full
        // picture there.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(cameraFile)), reqCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_submit:
                // Uploads the picture already in the tag again; if none was chosen, submit only
                // shows a toast.
                submit();
                break;
            case R.id.user_info_head_layout:
                // A two-item sheet: the first item starts the camera with PAIZHAO, the second the
                // gallery with selectPIC.
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder();
                actionSheetDialog.setTitle("更换头像");
                actionSheetDialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        selectPicFromCamera(PAIZHAO);
                    }
                });
                actionSheetDialog.addSheetItem("图库", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        selectPicFromLocal(selectPIC);
                    }
                });
                actionSheetDialog.show();
                break;
            case R.id.do_logout:
                // Sign-out order: leave messaging and push, wipe the local account, clear the push
                // tags, finish the open activities, then open the login screen.
                JMessageClient.logout();
                JPushInterface.stopPush(this);

                clearLocalUserInfo();   // 清空本地账户

                ((MyApplication)getApplication()).clearJpushTag();
                ((MyApplication) getApplication()).finishAllActivity();
                // Launched last, after the other activities have been asked to finish.
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    /**
     * 清空本地个人信息
     */
    private void clearLocalUserInfo() {
        ((MyApplication) getApplication()).setUserid(-1);
        ((MyApplication) getApplication()).setMoblie("");
        ((MyApplication) getApplication()).setHead("");
        ((MyApplication) getApplication()).setUsername("");
        ((MyApplication) getApplication()).setGender("");
        // the saved login too, or the next start signs the user in again
        SPUtils.put(this, "userid", -1);
        // Both stored keys are reset to the same values as the in-memory account above: -1 for the
        // id and empty for the name.
        SPUtils.put(this, "username", "");
    }


    //    更新头像
    void submit() {
        // Nothing is sent when no picture was chosen (a null tag) or when the chosen file no
        // longer exists on disk.
        if (user_info_head.getTag() == null || !(new File(user_info_head.getTag().toString())).exists()) {
            ToastUtils.showToast("请选择新的头像再更新");
            return;
        }

        alertDialog.show();
        // The request goes to the server base address plus the avatar upload path, with the file
        // as headFile and the user id as text.
        RequestParams requestParams = new RequestParams(Apis.server() + "/app/police/headUpload.shtml");
        requestParams.addBodyParameter("headFile", new File(user_info_head.getTag().toString()));
        requestParams.addBodyParameter("userid", ((MyApplication) x.app()).getUserid() + "");
        // Multipart is needed so the File parameter is sent as file content.
        requestParams.setMultipart(true);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                alertDialog.dismiss();
                // The server reply is passed on whole, as JSON text under "userinfo", through the
                // local broadcast manager; it is not checked here.
                Intent intent = new Intent("com.evratec.zghc.update_userinfo");
                intent.putExtra("userinfo", result.toString());
                mLocalBroadcastManager.sendBroadcast(intent);

                // The messaging account gets the same file as its avatar, and the result of that
                // call is ignored.
                JMessageClient.updateUserAvatar(new File(user_info_head.getTag().toString()),
                        new BasicCallback() {
                            @Override
                            public void gotResult(int i, String s) {

                            }
                        });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast("更新头像失败");
                alertDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                alertDialog.dismiss();
            }

            @Override
            public void onFinished() {
                alertDialog.dismiss();
            }
        });
    }
}
