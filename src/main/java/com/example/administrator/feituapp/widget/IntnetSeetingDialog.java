/*
 * Shows a centred dialog from intnet_layout with a title, a hidden message line and two text
 * actions, sized from the screen width of the Activity passed in. onCreate runs on first show and
 * looks up the views used by setPosTitle, getPosTitle and the text-content methods, so those
 * methods need the dialog to have been created first. A tap on any of the four listened views is
 * sent to OnCenterItemClickListener, and then the dialog dismisses itself. Taps outside do not
 * close it.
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

public class IntnetSeetingDialog extends Dialog implements View.OnClickListener {
    private OnCenterItemClickListener listener;
    private TextView posText;
    private TextView textView;
    private Context context;
    private String title;
    private String posTitle;
    private String naTiele;
    private int layoutResID = R.layout.intnet_layout;
    private int[] listenedItems = {R.id.textdz, R.id.tetle, R.id.dialog_cancel, R.id.dialog_sure};

    public IntnetSeetingDialog(@NonNull Context context) {
        super(context);
    }


    /**
     * onCreate casts context to Activity, so an Activity is required.
     */
    public IntnetSeetingDialog(@NonNull Context context, String title,String posTitle,String naTiele) {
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
        // A 720-pixel-wide display gives 720*3/4 = 540 wide and 720*2/3 = 480 high; the height
        // follows the width, not the display height.
        lp.width = display.getWidth() *3/4; //设置宽度
        lp.height = display.getWidth()*2/3;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
        initText(); //初始化所有按键
        // Listeners are attached only after initText has found and labelled the views.
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 初始化所有按键
     */
    private void initText() {
        textView = (TextView) findViewById(R.id.textdz);
        textView.setVisibility(View.INVISIBLE);
        TextView textTitle=(TextView) findViewById(R.id.tetle);
        textTitle.setText(title);
        // This view is only labelled here, and the dialog keeps no field for it. posTitle goes on
        // dialog_cancel and naTiele on dialog_sure.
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
        // An empty sure label returns the empty string; otherwise the label's text is returned.
        if (!TextUtils.isEmpty(posText_title)) {
            return posText.getText().toString();
        } else return "";
    }


    public interface OnCenterItemClickListener {
        void OnCenterItemClick(IntnetSeetingDialog dialog, View view);
    }

    @Override
    public void onClick(View view) {
        // The listener is called directly, so it must be registered before any tap; the dialog
        // closes right after the listener returns.
        listener.OnCenterItemClick(this, view);
        dismiss();
    }


    public void setTextContent(String content) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(content);
    }

    /**
     * Returns whatever textdz holds, including the layout's own text while the line is still
     * hidden.
     */
    public String  getTextContent() {
        String content = textView.getText().toString();
        return content;
    }


    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

}
