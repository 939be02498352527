/*
 * Shows a centred update prompt built from update_layout. Its two buttons take their labels from
 * the constructor, and every click goes to one OnCenterItemClickListener before the dialog closes
 * itself. onCreate casts the context to Activity to size the window, so the dialog must be created
 * with an Activity. setForceButton turns the prompt into a forced one by hiding the cancel button
 * and blocking cancellation. It looks views up, so UpdateApkUtils calls it after show().
 */
package com.example.administrator.feituapp.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

/**
 *
 * //控制版本更新弹出的
 * */
public class MyCenterDialog extends Dialog implements View.OnClickListener {

    private  int layoutResID =R.layout.update_layout; // id布局文件的id
    /**
     * Only these two ids receive labels and the click listener in onCreate.
     */
    private int [] listenedItems ={R.id.dialog_cancel,R.id.dialog_sure};

    private OnCenterItemClickListener listener; // 自定义点击事件的监听器
    private String posTitle;
    private String naTiele;

    private Context context;// 上下文

    /**
     * This constructor leaves both labels null and uses the default dialog theme.
     */
    public MyCenterDialog(@NonNull Context context) {
        super(context);
        this.context =context;
    }

    public MyCenterDialog(@NonNull Context context,String posTitle,String naTiele){
        super(context, R.style.dialog_custom);
        this.context= context;
        this.posTitle =posTitle;
        this.naTiele =naTiele;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 居中
        Window dialogWindow =getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        setContentView(layoutResID );//设置视图文件
        // 手动设置Dialog的宽度
        WindowManager wm =((Activity)context).getWindowManager();
        Display d =wm.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Example: a display 1080 pixels wide gives 1080*4/5 = 864 pixels for the dialog.
        p.width=d.getWidth()*4/5;
        getWindow().setAttributes(p);



        // 用for循环 让确定和取消按键有点击事件
        for (int id : listenedItems) { // 判断中文文字的文本框
            // The cancel button gets posTitle, the first label passed in; UpdateApkUtils passes
            // "以后再说" here.
            if (id==R.id.dialog_cancel){
             ((TextView)findViewById(R.id.dialog_cancel)).setText(posTitle);
            }

                if (id==R.id.dialog_sure){
                    ((TextView)findViewById(R.id.dialog_sure)).setText(naTiele);
                }

            // Both buttons share this dialog as listener, and onClick tells them apart only
            // through the view it passes on.
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view)
    {
        // A listener must be registered before the first click, since it is called directly here.
        listener.OnCenterItemClick(this,view);
        dismiss();
    }

    /**
     * Only a true argument has an effect; both buttons are cast to RadioButton, so the layout must
     * use that type.
     */
    public  void  setForceButton(boolean force){ // 判断是强收更新还是推荐更新
        if (force) {
            // 不能点其他区域是否消失
            setCancelable(false);
           ((RadioButton)findViewById(R.id.dialog_cancel)).setVisibility(View.GONE);
            RadioButton sure =(RadioButton) findViewById(R.id.dialog_sure);
            // TextView.setHeight and setWidth take pixels, so 44 and 107 are raw pixel sizes.
            sure.setHeight(44);
            sure.setWidth(107);

        }
    }

   public interface OnCenterItemClickListener{
        void OnCenterItemClick(MyCenterDialog dialog ,View view); // 点击事件 传过来了view
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener){ // 用这种方法进行赋值

        this.listener =listener;

    }


}
