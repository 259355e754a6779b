package com.evratec.guanhubao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Lets the user pick an attachment from the camera, the gallery or the files (each source can be
 * switched off), and turns the picker's result back into a local file path.
 */
public class FileAdder {
    /**
     * Returned to the activity's onActivityResult; they must not clash with its other request
     * codes.
     */
    public static final int REQUEST_CAMERA = 301;
    public static final int REQUEST_GALLERY = 302;
    public static final int REQUEST_FILE = 303;

    Activity activity;
    boolean camera, gallery, file;
    /**
     * Holds the camera's output between start and getResultFilePath; the constructor takes it so a
     * new FileAdder can still find the photo.
     */
    File cameraFile;

    public FileAdder(Activity activity, boolean camera, boolean gallery, boolean file, File cameraFile) {
        this.activity = activity;
        this.camera = camera;
        this.gallery = gallery;
        this.file = file;
        this.cameraFile = cameraFile;
    }

    /** Offers the enabled sources in a list and starts the chosen one for a result. */
    public void getFile() {
        final List<String> names = new ArrayList<>();
        final List<Integer> codes = new ArrayList<>();
        if (camera) {
            names.add("拍照");
            codes.add(REQUEST_CAMERA);
        }
        if (gallery) {
            names.add("从相册选择");
            codes.add(REQUEST_GALLERY);
        }
        if (file) {
            names.add("选择文件");
            codes.add(REQUEST_FILE);
        }
        // which indexes names, and codes is built in the same order, so each entry starts its own
        // source; with every source off the list is empty.
        new AlertDialog.Builder(activity).setTitle("添加附件")
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        start(codes.get(which));
                    }
                }).show();
    }

    void start(int requestCode) {
        Intent intent;
        if (requestCode == REQUEST_CAMERA) {
            if (!CommonUtils.isExitsSdcard()) {
                ToastUtils.showToast("无SD卡");
                return;
            }
            // A fresh name per shot from the time in ms; the file appears only when the camera
            // writes it.
            cameraFile = CommonUtils.createFileByName(System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        } else if (requestCode == REQUEST_GALLERY) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        }
        try {
            // With no app for the intent this throws ActivityNotFoundException, and the toast
            // below is shown instead.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ToastUtils.showToast("没有可用的程序");
        }
    }

    /**
     * The local path of the picked file: the Uri in the result (a file Uri, or a content Uri whose
     * DATA column names the file, or else a copy of its content, such as the document picker's),
     * or, when the result carries no Uri, the camera's output file. Null when no existing file is
     * found.
     */
    public String getResultFilePath(Intent data) {
        Uri uri = data == null ? null : data.getData();
        String path = null;
        if (uri == null) {
            if (cameraFile != null) {
                path = cameraFile.getAbsolutePath();
            }
        } else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            try {
                Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // a provider without a DATA column gives no local path
            }
            // Also reached when the DATA value was null, the cursor was empty or the query threw.
            if (path == null) {
                path = copyToCache(uri);
            }
        }
        // A camera shot that was cancelled leaves no file, so this gives null.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return path;
    }

    /**
     * Copies a content Uri's stream under its display name into a cache folder named from the Uri,
     * so the same document always gets the same path; null when it can't be read.
     */
    private String copyToCache(Uri uri) {
        String name = "file";
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            // no name: the copy keeps the plain one
        }
        // The folder is a name-based UUID of the Uri string, so picking the same document again
        // overwrites its earlier copy.
        File copy = new File(new File(activity.getCacheDir(), UUID.nameUUIDFromBytes(uri.toString().getBytes()).toString()), name);
        copy.getParentFile().mkdirs();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
