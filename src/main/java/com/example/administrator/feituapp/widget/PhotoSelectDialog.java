/*
 * Bottom dialog whose layout and clickable item ids are passed in. onCreate shows the layout at
 * the bottom at full width with wrapped height, lets outside taps cancel it, and makes itself the
 * click listener of each listed id. A click is passed with its view to the registered listener,
 * then the dialog closes.
 */
package com.example.administrator.feituapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.example.administrator.feituapp.R;

/**
 * 拍照、相册选择的底部弹出框：布局和监听的控件id由调用者给出，点击后回调并关闭。
 */
public class PhotoSelectDialog extends Dialog implements View.OnClickListener {
    private OnCenterItemClickListener listener;
    private int layoutResID;
    private int[] listenedItems;

    public PhotoSelectDialog(@NonNull Context context, int layoutResID, int[] listenedItems) {
        super(context, R.style.dialog_custom);
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        setContentView(layoutResID);
        // 宽度铺满屏幕，高度随内容
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // Each id must name a view in the given layout, or findViewById returns null and this call
        // throws.
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
    }


    public interface OnCenterItemClickListener {
        void OnCenterItemClick(PhotoSelectDialog dialog, View view);
    }

    @Override
    public void onClick(View view) {
        // The listener runs before dismiss and tells items apart by their view; it must be set
        // before the first click.
        listener.OnCenterItemClick(this, view);
        dismiss();
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

}
