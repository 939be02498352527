/*
 * Shows a dialog offering camera or gallery and, for the tapped item, starts the system camera or
 * image picker for a result. Results return to onActivityResult of the constructor's context with
 * request code 3 for the camera and 2 for the gallery, so that context must be an Activity that
 * handles those codes.
 */
package com.example.administrator.feituapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.widget.PhotoSelectDialog;

/**
 * 选择相片相机的弹出框
 */
public class ShowPhDialogUtil implements PhotoSelectDialog.OnCenterItemClickListener {
    private Context context;
    private static int REQUEST_CAMERA_1 = 3;
    private static int REQUEST_CAMERA_2 = 4;
    private static final int IMAGE = 2;
    private String mFilePath;

    public ShowPhDialogUtil(Context context) {
        this.context = context;
    }

    /**
     * The dialog is built on the context argument, while the started activities report to the
     * constructor's context; the two may differ.
     */
    public void showPhoSeDl(Context context,ImageView ivShowPicture) {
        PhotoSelectDialog photoSelectDialog = new PhotoSelectDialog(context,
                R.layout.photoelect_layout, new int[]{R.id.camea_tv, R.id.photo_tv, R.id.cancall_tv});
        photoSelectDialog.setOnCenterItemClickListener(this);
        photoSelectDialog.show();
    }

    @Override
    public void OnCenterItemClick(PhotoSelectDialog dialog, View view) {
        // Only the camera and gallery ids start anything; the cancel id has no case here.
        switch (view.getId()) {
            case R.id.camea_tv:
                //拍照
                openCamera_1();
                break;
            case R.id.photo_tv:
                //打开相册
                openAlbum();
                break;
        }

    }

    private void openAlbum() {
        //跳转到调用系统图库
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, IMAGE);
    }

    private void openCamera_1() {
        //跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ((Activity) context).startActivityForResult(intent, REQUEST_CAMERA_1);
    }
}
