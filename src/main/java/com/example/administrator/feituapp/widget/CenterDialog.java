/*
 * Inflates the given layout in onCreate, sizes the window from the screen width and attaches one
 * click handler to the listed ids. Text and listener are set before show(). onCreate runs only on
 * the first show, and it finds posText, so setSureButtonBackgroud works only after that.
 */
package com.example.administrator.feituapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

/**
 * Centered dialog on the layout the caller names; every view id in listenedItems reports its click
 * to the listener and then closes the dialog. The title goes to R.id.tetle and the content to
 * R.id.textdz, each only when the layout has that view.
 */
public class CenterDialog extends Dialog implements View.OnClickListener {
    private OnCenterItemClickListener listener;
    /**
     * Must be an Activity, because onCreate casts it to read the screen size from its
     * WindowManager.
     */
    private Context context;
    /**
     * The layout must contain every id in listenedItems, since each one is looked up and given a
     * click listener.
     */
    private int layoutResID;
    private int[] listenedItems;
    private String title;
    private String content;
    /**
     * R.id.dialog_sure from the layout, or null when the layout lacks it; set in initText.
     */
    private TextView posText;

    public CenterDialog(@NonNull Context context, int layoutResID, int[] listenedItems, String title, String content) {
        // R.style.dialog_custom is passed as the dialog's theme.
        super(context, R.style.dialog_custom);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.title = title;
        this.content = content;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        setContentView(layoutResID);
        //获取屏幕的宽高
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Both sizes come from the display width, with the multiplication done before the integer
        // division. For example, a 1080-px-wide screen gives 810 wide and 720 tall, whatever its
        // height.
        lp.width = display.getWidth() *3/4; //设置宽度
        lp.height = display.getWidth()*2/3;
        getWindow().setAttributes(lp);
        // A touch outside does not close the dialog; the listed views or the back key do.
        setCanceledOnTouchOutside(false);
        initText(); //初始化所有按键
        // Runs after setContentView so the ids resolve in the inflated layout.
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 初始化标题和内容
     */
    private void initText() {
        TextView textTitle = (TextView) findViewById(R.id.tetle);
        if (textTitle != null) {
            textTitle.setText(title);
        }
        TextView textView = (TextView) findViewById(R.id.textdz);
        if (textView != null) {
            textView.setText(content);
        }
        posText = (TextView) findViewById(R.id.dialog_sure);
    }


    public interface OnCenterItemClickListener {
        void OnCenterItemClick(CenterDialog dialog, View view);
    }

    @Override
    public void onClick(View view) {
        // The listener must be set before the first click. dismiss always follows, so every listed
        // view closes the dialog after reporting.
        listener.OnCenterItemClick(this, view);
        dismiss();
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 确定按钮的背景样式，需在show()之后调用
     */
    public void setSureButtonBackgroud() {
        // Uses posText found in initText, so onCreate must have run and the layout must contain
        // R.id.dialog_sure.
        posText.setBackgroundResource(R.drawable.btn_corner);
        posText.setTextColor(Color.parseColor("#ffffff"));
    }

}
