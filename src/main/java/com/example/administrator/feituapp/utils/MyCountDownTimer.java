/*
 * Counts down on a button: each tick disables it and shows the whole seconds left. When the
 * countdown finishes it restores the label, style and clickability, then notifies the CountFinish
 * listener.
 */
package com.example.administrator.feituapp.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.example.administrator.feituapp.R;

/**
 *   验证码按钮的倒计时
 */
public class MyCountDownTimer extends CountDownTimer {
    private  Button btn_djs;
    private CountFinish countFinish;

    /**
     *  构造方法，获取总的时间
     * @param millisInFuture
     * @param countDownInterval
     */
    public MyCountDownTimer(long millisInFuture, long countDownInterval,Button btn) {
        super(millisInFuture, countDownInterval);
        btn_djs=btn;
    }

    public void setCountFinish(CountFinish finish){
        countFinish =finish;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        btn_djs.setClickable(false);
        // Example: 59,400 ms left shows 59, as integer division truncates.
        btn_djs.setText("重新发送(" + millisUntilFinished / 1000 + ")");

    }

    @Override
    public void onFinish() {

        btn_djs.setText("获取验证码");
        btn_djs.setBackgroundResource(R.drawable.unbt_strokie_style);
        btn_djs.setTextColor(Color.parseColor("#64C2DD"));

        btn_djs.setClickable(true);
        // setCountFinish must be called before the countdown ends, or countFinish is null here.
        countFinish.noUseMessageCode();
    }

    public interface CountFinish{
        void noUseMessageCode();
    }


}
