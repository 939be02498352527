/*
 * Bottom popup with four share items that all report to one click listener from the caller, which
 * tells them apart by view id. This code does not dismiss the popup on a click.
 */
package com.example.administrator.feituapp.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.administrator.feituapp.R;

/**
 * 底部分享弹窗：微信好友、朋友圈、复制链接、取消，点击交给调用者的监听处理。
 */
public class SharePopwin extends PopupWindow {
    private Context mContext;

    public SharePopwin(Context mContext, View.OnClickListener itemclick) {
        // The layout is inflated with no parent, then sized to full width and content height.
        super(LayoutInflater.from(mContext).inflate(R.layout.share_popwin_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mContext = mContext;
        View mView = getContentView();
        mView.findViewById(R.id.text_share_to_wechatfriend).setOnClickListener(itemclick);
        mView.findViewById(R.id.text_share_to_pengyouquan).setOnClickListener(itemclick);
        mView.findViewById(R.id.text_copy_the_link).setOnClickListener(itemclick);
        mView.findViewById(R.id.text_share_cancle).setOnClickListener(itemclick);
        // A background together with focusable and outside-touchable lets taps outside and the
        // back key close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.bottom_menu_animation);
    }

    /**
     * 在当前界面的底部显示
     */
    public void showPopupWindow() {
        // The context must be an Activity or this cast fails; the decor view anchors the popup to
        // the window's bottom edge.
        View parent = ((Activity) mContext).getWindow().getDecorView();
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
