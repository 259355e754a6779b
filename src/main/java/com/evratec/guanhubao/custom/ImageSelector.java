/*
 * Lets the user pick up to four photos, shown in a horizontal row of square thumbnails followed by
 * an add button and a grey hint. The add button starts a camera capture into a new file. The host
 * Activity must pass its result to handleResoult, which puts the photo into the first hidden slot
 * through showPicture. Gallery picks work the same way, through selectPicFromLocal and then
 * setPicByUri. Each slot's image view holds its file path as its view tag: getImages reads it back
 * and the delete icon clears it, and resetPicLayout rebalances the add button and hint after every
 * change.
 */
package com.evratec.guanhubao.custom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evratec.guanhubao.R;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.CommonUtils;
import com.evratec.guanhubao.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.xutils.x;

public class ImageSelector extends LinearLayout {
    /**
     * Request code the camera capture is started with; handleResoult acts only when it is given
     * this value.
     */
    public static final int IMAGE_SELECTOR_REQUEST_CODE = 985;

    public static final int selectPIC = 111;
    /**
     * Target of the pending camera capture, set by selectPicFromCamera and cleared by
     * handleResoult once the photo is shown.
     */
    File cameraFile;

    RelativeLayout item1;
    RelativeLayout item2;
    RelativeLayout item3;
    RelativeLayout item4;

    ImageView imageDel1;
    ImageView imageDel2;
    ImageView imageDel3;
    ImageView imageDel4;

    TextView hint;
    RelativeLayout itemAdd;

    /**
     * One params object is shared by all four slots and the add button, so each takes one unit of
     * row weight.
     */
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

    RelativeLayout.LayoutParams imageViewLayoutParams;

    int dp10;

    public ImageSelector(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // dp10 must be set before init, because init sizes every child from it.
        dp10 = (int) Apis.dpToPX(getContext(), 10);
        init();
    }

    public ImageSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        dp10 = (int) Apis.dpToPX(getContext(), 10);
        init();
    }

    public ImageSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        dp10 = (int) Apis.dpToPX(getContext(), 10);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        dp10 = (int) Apis.dpToPX(getContext(), 10);
        init();
    }

    void init() {
        // The delete icon is 20dp square and pinned to the slot's right edge, over the thumbnail.
        RelativeLayout.LayoutParams imageDelLayoutParams = new RelativeLayout.LayoutParams(dp10 * 2, dp10 * 2);
        imageDelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // These margins are raw pixels, not dp. The same params objects are reused by every slot,
        // so changing them here changes all thumbnails at once.
        layoutParams.setMargins(0, 10, 10, 0);
        // Thumbnails are 80dp square.
        imageViewLayoutParams = new RelativeLayout.LayoutParams(dp10 * 8, dp10 * 8);
        imageViewLayoutParams.setMargins(0, 10, 10, 0);

        item1 = new RelativeLayout(getContext());
        item1.setLayoutParams(layoutParams);
        item1.setPadding(dp10, dp10, dp10, dp10);
        ImageView imageView1 = new ImageView(getContext());
        imageView1.setLayoutParams(imageViewLayoutParams);
        imageDel1 = new ImageView(getContext());
        imageDel1.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete5));
        imageDel1.setLayoutParams(imageDelLayoutParams);
        // The thumbnail must be child 0, because showPicture, getImages and the delete handler all
        // fetch it with getChildAt(0).
        item1.addView(imageView1);
        item1.addView(imageDel1);

        item2 = new RelativeLayout(getContext());
        item2.setLayoutParams(layoutParams);
        item2.setPadding(dp10, dp10, dp10, dp10);
        ImageView imageView2 = new ImageView(getContext());
        imageView2.setLayoutParams(imageViewLayoutParams);
        imageDel2 = new ImageView(getContext());
        imageDel2.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete5));
        imageDel2.setLayoutParams(imageDelLayoutParams);
        item2.addView(imageView2);
        item2.addView(imageDel2);

        item3 = new RelativeLayout(getContext());
        item3.setLayoutParams(layoutParams);
        item3.setPadding(dp10, dp10, dp10, dp10);
        ImageView imageView3 = new ImageView(getContext());
        imageView3.setLayoutParams(imageViewLayoutParams);
        imageDel3 = new ImageView(getContext());
        imageDel3.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete5));
        imageDel3.setLayoutParams(imageDelLayoutParams);
        item3.addView(imageView3);
        item3.addView(imageDel3);

        item4 = new RelativeLayout(getContext());
        item4.setLayoutParams(layoutParams);
        item4.setPadding(dp10, dp10, dp10, dp10);
        ImageView imageView4 = new ImageView(getContext());
        imageView4.setLayoutParams(imageViewLayoutParams);
        imageDel4 = new ImageView(getContext());
        imageDel4.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete5));
        imageDel4.setLayoutParams(imageDelLayoutParams);
        item4.addView(imageView4);
        item4.addView(imageDel4);

        itemAdd = new RelativeLayout(getContext());
        itemAdd.setLayoutParams(layoutParams);
        itemAdd.setPadding(dp10, dp10, dp10, dp10);
        ImageView imageView5 = new ImageView(getContext());
        imageView5.setLayoutParams(imageViewLayoutParams);
        imageView5.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_img));
        itemAdd.addView(imageView5);
        // The add button offers only the camera; gallery picks need an outside call to
        // selectPicFromLocal.
        itemAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicFromCamera();
            }
        });

        hint = new TextView(getContext());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        hint.setLayoutParams(p);
        hint.setTextColor(Color.parseColor("#cccccc"));
        hint.setGravity(Gravity.LEFT);
        hint.setText("请点击按钮添加");

        imageDel1.setOnClickListener(new itemDelClick());
        imageDel2.setOnClickListener(new itemDelClick());
        imageDel3.setOnClickListener(new itemDelClick());
        imageDel4.setOnClickListener(new itemDelClick());

        // Slots are added before the add button so filled thumbnails sit to its left. They all
        // start hidden, and resetPicLayout then shows the hint for the empty state.
        addView(item1);
        addView(item2);
        addView(item3);
        addView(item4);
        item1.setVisibility(GONE);
        item2.setVisibility(GONE);
        item3.setVisibility(GONE);
        item4.setVisibility(GONE);
        addView(itemAdd);
        addView(hint);
        resetPicLayout();
    }

    public void handleResoult(Intent intent, int ReqCode) {
        // The intent is ignored because the camera wrote the photo straight to cameraFile.
        // Clearing cameraFile afterwards stops a second call from adding the same picture again.
        if (ReqCode == IMAGE_SELECTOR_REQUEST_CODE && cameraFile != null && cameraFile.exists()) {
            showPicture(cameraFile.getAbsolutePath());
            cameraFile = null;
        }
    }


    public void selectPicFromCamera() {
        // Without external storage the camera app has nowhere to write, so nothing is launched.
        if (!CommonUtils.isExitsSdcard()) {
            ToastUtils.showToast("无SD卡");
            return;
        }

        // The timestamp name gives each capture its own file, and the parent directories are
        // created so the camera app can write into them.
        cameraFile = CommonUtils.createFileByName(System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        // The cast needs an Activity context. The catch covers a device with no app that handles
        // the capture intent.
        try {
            ((Activity) getContext()).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), IMAGE_SELECTOR_REQUEST_CODE);
        } catch (Exception e) {
            ToastUtils.showToast("请安装相机程序");
        }
    }

    public void selectPicFromLocal(int reqCode) {
        Intent intent;
        // Below API 19 a generic image GET_CONTENT request is used; otherwise the pick comes from
        // the external image store. The caller receives the result under reqCode and must hand its
        // Uri to setPicByUri.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) getContext()).startActivityForResult(intent, reqCode);
    }

    public void setPicByUri(Uri selectedImage) {
        Cursor cursor = getContext().getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            // The first row's DATA column holds a file path. No row, a missing column, or a
            // provider that stores the literal text "null", falls into the failure toast below.
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                ToastUtils.showToast(R.string.failed_to_get_picture);
                return;
            }
            showPicture(picturePath);
        } else {
            // With no cursor, the Uri's path is treated as a plain file path, as for a file Uri,
            // and it must name an existing file.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                ToastUtils.showToast(R.string.failed_to_get_picture);
                return;
            }
            showPicture(file.getAbsolutePath());
        }
    }

    private void showPicture(String path) {
        ImageView imageView = null;
        // Slots are filled first-hidden-first, so after the second picture is deleted, the next
        // one lands in that gap.
        if (item1.getVisibility() == GONE) {
            item1.setVisibility(VISIBLE);
            imageView = (ImageView) item1.getChildAt(0);
        } else if (item2.getVisibility() == GONE) {
            item2.setVisibility(VISIBLE);
            imageView = (ImageView) item2.getChildAt(0);
        } else if (item3.getVisibility() == GONE) {
            item3.setVisibility(VISIBLE);
            imageView = (ImageView) item3.getChildAt(0);
        } else if (item4.getVisibility() == GONE) {
            item4.setVisibility(VISIBLE);
            imageView = (ImageView) item4.getChildAt(0);
        }
        resetPicLayout();
        // The path is stored on the tag as well as passed to the loader, so that getImages can
        // read it back later.
        x.image().bind(imageView, path);
        imageView.setTag(path);
    }

    /**
     * Keeps the row at four weight units so each slot stays a quarter of the width, showing the
     * hint only while the row is empty and hiding the add button once all four slots are filled.
     */
    private void resetPicLayout() {
        int visibleNums = 0;
        if (item1.getVisibility() == VISIBLE)
            visibleNums++;
        if (item2.getVisibility() == VISIBLE)
            visibleNums++;
        if (item3.getVisibility() == VISIBLE)
            visibleNums++;
        if (item4.getVisibility() == VISIBLE)
            visibleNums++;
        // With no slot shown, the hint takes weight 3 beside the add button's 1.
        if (visibleNums == 0) {
            hint.setVisibility(VISIBLE);
            itemAdd.setVisibility(VISIBLE);
            hint.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
        } else if (visibleNums < 3) {
            hint.setVisibility(INVISIBLE);
            itemAdd.setVisibility(VISIBLE);
            hint.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4 - visibleNums - 1));
        } else if (visibleNums < 4) {
            hint.setVisibility(GONE);
            itemAdd.setVisibility(VISIBLE);
        } else {
            hint.setVisibility(GONE);
            itemAdd.setVisibility(GONE);
        }
    }


    /**
     * Returns paths in slot order. It skips slots whose tag is missing or empty, meaning never
     * filled or deleted, and files that no longer exist, so the list holds zero to four entries.
     */
    public ArrayList<String> getImages() {
        ArrayList<String> imgs = new ArrayList<>();
        String path1 = item1.getChildAt(0).getTag() == null ? "" : item1.getChildAt(0).getTag().toString();
        String path2 = item2.getChildAt(0).getTag() == null ? "" : item2.getChildAt(0).getTag().toString();
        String path3 = item3.getChildAt(0).getTag() == null ? "" : item3.getChildAt(0).getTag().toString();
        String path4 = item4.getChildAt(0).getTag() == null ? "" : item4.getChildAt(0).getTag().toString();

        if (!TextUtils.isEmpty(path1) && (new File(path1)).exists())
            imgs.add(path1);
        if (!TextUtils.isEmpty(path2) && (new File(path2)).exists())
            imgs.add(path2);
        if (!TextUtils.isEmpty(path3) && (new File(path3)).exists())
            imgs.add(path3);
        if (!TextUtils.isEmpty(path4) && (new File(path4)).exists())
            imgs.add(path4);
        return imgs;
    }

    /**
     * Shared by the four delete icons; each icon's parent is its slot, whose child 0 is the
     * thumbnail.
     */
    class itemDelClick implements OnClickListener {

        /**
         * Only the tag is blanked, not the image: getImages decides by tag, and showPicture
         * rebinds the image when the slot is reused.
         */
        @Override
        public void onClick(View v) {
            ((RelativeLayout) v.getParent()).getChildAt(0).setTag("");
            ((RelativeLayout) v.getParent()).setVisibility(GONE);
            // Hiding a slot can bring the add button and hint back.
            resetPicLayout();
        }

    }
}
