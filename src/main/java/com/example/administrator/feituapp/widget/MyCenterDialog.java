/*
 * Builds a centred confirmation dialog from more_see_layout: a title, a message line hidden until
 * setTextContent is called, and cancel and sure text buttons. Its size comes from the width of the
 * Activity's default display, and a tap outside leaves it open. onCreate runs on first show and
 * finds every view that the public setters and getters touch, so those calls must come after it. A
 * tap on any of the four listened views passes the tapped view to OnCenterItemClickListener, and
 * then the dialog dismisses itself.
 */
package com.example.administrator.feituapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

public class MyCenterDialog extends Dialog implements View.OnClickListener {
    private OnCenterItemClickListener listener;
    private TextView posText;
    private TextView textView;
    private Context context;
    private String title;
    private String posTitle;
    private String naTiele;
    private int layoutResID = R.layout.more_see_layout;
    /**
     * textdz and tetle are listened to as well, so tapping the message or the title also closes
     * the dialog.
     */
    private int[] listenedItems = {R.id.textdz, R.id.tetle, R.id.dialog_cancel, R.id.dialog_sure};

    public MyCenterDialog(@NonNull Context context) {
        super(context);
    }


    /**
     * Needs an Activity context for the screen-size lookup in onCreate; the three texts are
     * applied later in initText.
     */
    public MyCenterDialog(@NonNull Context context, String title,String posTitle,String naTiele) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.title=title;
        this.posTitle=posTitle;
        this.naTiele=naTiele;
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
        lp.width = display.getWidth() *3/4; //设置宽度
        // Height is two thirds of the width: a 1440-pixel-wide display gives 1440*3/4 = 1080 by
        // 1440*2/3 = 960.
        lp.height = display.getWidth()*2/3;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
        initText(); //初始化所有按键
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 初始化所有按键
     */
    private void initText() {
        textView = (TextView) findViewById(R.id.textdz);
        // INVISIBLE keeps the line's space, so showing it later does not shift the buttons.
        textView.setVisibility(View.INVISIBLE);
        TextView textTitle=(TextView) findViewById(R.id.tetle);
        textTitle.setText(title);
        TextView cancelButton = (TextView) findViewById(R.id.dialog_cancel);
        cancelButton.setText(posTitle);
        posText = (TextView) findViewById(R.id.dialog_sure);
        posText.setText(naTiele);
    }


    public void setPosTitle(String Title) {
        posText.setText(Title);
    }

    public String getPosTitle() {
        String posText_title = posText.getText().toString();
        if (!TextUtils.isEmpty(posText_title)) {
            return posText.getText().toString();
        } else return "";
    }


    public interface OnCenterItemClickListener {
        void OnCenterItemClick(MyCenterDialog dialog, View view);
    }

    @Override
    public void onClick(View view) {
        // The listener is invoked directly, so setOnCenterItemClickListener has to come before the
        // first tap.
        listener.OnCenterItemClick(this, view);
        dismiss();
    }


    public void setTextContent(String content) {
        // Visibility and text are set together, so an empty string still shows a blank line.
        textView.setVisibility(View.VISIBLE);
        textView.setText(content);
    }

    public String  getTextContent() {
        String content = textView.getText().toString();
        return content;
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

}
