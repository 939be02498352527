/*
 * Holds a centred dialog with a title and two buttons whose texts come from the constructor. Every
 * click is routed to one OnCenterItemClickListener, after which the dialog closes itself. onCreate
 * sizes the window from the Activity's display and sets the three texts on views with the ids
 * tetle, dialog_cancel and dialog_sure, so the dialog's content must contain all three.
 * setForceButton can hide the cancel button for a forced update.
 */
package com.example.administrator.feituapp.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

/**
 * 这一页面是用来放推荐更新，强制更新，和无网络页面的自定义dialog的
 * */

public class UpdateDialog  extends Dialog implements View.OnClickListener {

    /**
     * Each of the three ids, the title included, receives a text and this dialog as click
     * listener, so tapping the title also reaches the listener and closes the dialog.
     */
    private int [] listenedItems ={R.id.tetle,R.id.dialog_cancel,R.id.dialog_sure};

    private OnCenterItemClickListener listener; // 自定义点击事件的监听器

    private  Context  context ; // 默认的上下文
    private  String title; // 标题
    private String posTitle;
    private String naTiele;




    /**
     * This constructor leaves all three texts null and uses the default dialog theme.
     */
    public UpdateDialog(@NonNull Context context) {
        super(context);
        this.context=context;
    }
   /**
    * Arguments come in this order: the title, then the cancel button's label, then the confirm
    * button's label.
    */
   public UpdateDialog(@NonNull Context context,String title,String posTitle,String naTiele){
        // 上下文 标题  确定 取消
       super(context ,R.style.dialog_custom);

       this.context=context;
       this.title =title;
       this.posTitle =posTitle;
       this.naTiele =naTiele;

   }

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置居中

         Window dialogWindow =getWindow();
         dialogWindow.setGravity(Gravity.CENTER); // 设置居中显示
         // 手动设置Dialog的宽度
         WindowManager wm =((Activity)context).getWindowManager(); // 获取屏幕的宽和高
         Display d =wm.getDefaultDisplay();
         WindowManager.LayoutParams p = getWindow().getAttributes();
         p.width=d.getWidth()*4/5; // 设置宽度 占屏幕80%
         getWindow().setAttributes(p);
         // onCreate runs on the first show(), so a setCanceledOnTouchOutside(false) called before
         // that is overridden here.
         setCanceledOnTouchOutside(true);
         // 用for循环 让确定和取消按键有点击事件

         for (int id : listenedItems) { // 判断中文文字的文本框
             if (id==R.id.tetle) {
                 ((TextView)findViewById(R.id.tetle)).setText(title);
                 Log.e("title文本框","onCreate: "+title);
             }
             if (id==R.id.dialog_cancel){
               ((TextView)findViewById(R.id.dialog_cancel)).setText(posTitle);
             }

             if (id==R.id.dialog_sure){
              ((TextView)findViewById(R.id.dialog_sure)).setText(naTiele);
             }

             findViewById(id).setOnClickListener(this);
         }


     }

    @Override
    public void onClick(View view) {
        // Runs for whichever of the three views was clicked; a listener must have been set before
        // the first click.
        listener.OnCenterItemClick(this,view);
        dismiss();

    }

    /**
     * Unlike the version in MyCenterDialog, this one does not call setCancelable(false); it only
     * hides the cancel button.
     */
    public  void  setForceButton(boolean force){ // 判断是强收更新还是推荐更新
        if (force) {
            ((RadioButton)findViewById(R.id.dialog_cancel)).setVisibility(View.GONE);
            RadioButton sure =(RadioButton) findViewById(R.id.dialog_sure);
            // The sizes are raw pixels, because TextView.setHeight and setWidth take pixels.
            sure.setHeight(44);
            sure.setWidth(107);

        }
    }


    public interface OnCenterItemClickListener{
        void OnCenterItemClick(UpdateDialog dialog , View view); // 点击事件 传过来了view
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener){ // 用这种方法进行赋值

        this.listener =listener;

    }




}
