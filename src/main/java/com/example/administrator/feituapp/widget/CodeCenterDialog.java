/*
 * Builds a centred dialog from code_layout with a title, a hidden message line and two
 * radio-button actions. Its size comes from the screen width of the Activity it was created with.
 * onCreate runs when the dialog is first shown and finds the views that every setter here reads,
 * so those setters only work after that point. A tap on any of the four listened views goes to the
 * OnCenterItemClickListener and then closes the dialog, so the listener must be set before the
 * first tap.
 */
package com.example.administrator.feituapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

public class CodeCenterDialog extends Dialog implements View.OnClickListener {
    private OnCenterItemClickListener listener;
    private RadioButton cancelButton;
    private RadioButton posText;
    private TextView textView;
    private Context context;
    private String title;
    private String posTitle;
    private String naTiele;
    private int layoutResID = R.layout.code_layout;
    /**
     * Clicks on all four views, including the message and title text, reach onClick and so close
     * the dialog.
     */
    private int[] listenedItems = {R.id.textdz, R.id.tetle, R.id.dialog_cancel, R.id.dialog_sure};

    public CodeCenterDialog(@NonNull Context context) {
        super(context);
    }


    /**
     * context must be an Activity, because onCreate casts it to read the screen size.
     */
    public CodeCenterDialog(@NonNull Context context, String title,String posTitle,String naTiele) {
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
        // Both sizes come from the display width, and each multiplies before the integer division:
        // a 1080-pixel-wide screen gives 1080*3/4 = 810 wide and 1080*2/3 = 720 high.
        lp.width = display.getWidth() *3/4; //设置宽度
        lp.height = display.getWidth()*2/3;
        getWindow().setAttributes(lp);
        // A tap outside closes this dialog without going through onClick, so the listener is not
        // called in that case.
        setCanceledOnTouchOutside(true);
        initText(); //初始化所有按键
        // Runs after setContentView and initText, since findViewById needs the inflated layout.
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
        // posTitle labels the dialog_cancel button and naTiele labels dialog_sure.
        cancelButton = (RadioButton) findViewById(R.id.dialog_cancel);
        cancelButton.setText(posTitle);
        posText = (RadioButton) findViewById(R.id.dialog_sure);
        posText.setText(naTiele);
    }


    public void setPosTitle(String Title) {
        posText.setText(Title);
    }

    public String getPosTitle() {
        String posText_title = posText.getText().toString();
        // Both branches give the sure button's current text; an empty label yields the empty
        // string.
        if (!TextUtils.isEmpty(posText_title)) {
            return posText.getText().toString();
        } else return "";
    }


    public interface OnCenterItemClickListener {
        void OnCenterItemClick(CodeCenterDialog dialog, View view);
    }

    @Override
    public void onClick(View view) {
        // The listener receives the tapped view so it can tell the four apart, and it runs before
        // dismiss while the dialog is still showing.
        listener.OnCenterItemClick(this, view);
        dismiss();
    }


    public void setTextContent(String content) {
        // Reveals the message line that initText hides.
        textView.setVisibility(View.VISIBLE);
        textView.setText(content);
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }


    public void calcelButtonShow(boolean show){
        if(show){
            cancelButton.setVisibility(View.VISIBLE);
            return;
        }
        // GONE also frees the button's space in the layout, unlike INVISIBLE.
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * 默认样式
     */
    public void sureBtDefaultBackgroud(){
        posText.setBackgroundResource(R.drawable.btn_corner);
        posText.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Alternative to sureBtDefaultBackgroud: a plain white fill replaces the btn_corner drawable,
     * and the text takes the colour #54BAED.
     */
    public void sureBtBackgroud(){
        posText.setBackgroundColor(Color.parseColor("#ffffff"));
        posText.setTextColor(Color.parseColor("#54BAED"));
    }

}
