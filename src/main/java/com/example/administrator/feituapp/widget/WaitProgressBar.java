/*
 * Centred wait dialog showing the text given at construction, which onCreate puts into the
 * layout's text view. Outside taps don't close it, and dismiss(int) closes it after a delay
 * through a Handler.
 */
package com.example.administrator.feituapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

/**
 * 加载等待框：转圈加提示文字，点击外部不会关闭。
 */
public class WaitProgressBar extends Dialog {
    private String text;
    /**
     * The Handler is bound to the looper of the thread that creates the dialog, so the delayed
     * close runs there.
     */
    private Handler handler = new Handler();

    public WaitProgressBar(@NonNull Context context, String text) {
        super(context, R.style.dialog_custom);
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.wait_progress_layout);
        setCanceledOnTouchOutside(false);
        TextView waitText = (TextView) findViewById(R.id.wait_progress_tv);
        waitText.setText(text);
    }

    /**
     * 延迟showCompleted毫秒后关闭
     */
    public void dismiss(int showCompleted) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 界面已经关闭时窗口已被系统移除，不再关闭
                Activity owner = getOwnerActivity();
                // With no owner activity known, the dialog is dismissed anyway.
                if (owner != null && owner.isFinishing()) {
                    return;
                }
                dismiss();
            }
        }, showCompleted);
    }
}
