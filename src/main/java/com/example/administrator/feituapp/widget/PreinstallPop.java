/*
 * Shows a centred popup with eight option rows plus an inverse row and a cancel row. Every row
 * sends its clicks to the one View.OnClickListener given by the caller, which receives the tapped
 * view. showPopupWindow inflates new views and a new PopupWindow, wires the clicks, shows the
 * popup and fades the host Activity window from 1.0 to 0.5; a dismiss listener fades it back on
 * any dismissal. setTextContext then labels the eight rows and hides any left empty. Outside
 * touches do not close the popup, and the Context must be an Activity because the fade casts it.
 */
package com.example.administrator.feituapp.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

public class PreinstallPop {
    private Context mContext;
    private View.OnClickListener  onClickListener;
    private TextView tv_20;
    private TextView tv_40;
    private TextView tv_80;
    private TextView tv_160;
    private TextView tv_320;
    private TextView tv_640;
    private TextView tv_1280;
    private TextView tv_2560;
    private TextView tv_inverse;
    private TextView tv_cancel;
    /**
     * These separator views are hidden together with the 1280 and 2560 rows.
     */
    private View view_1280;
    private View view_2560;
    private PopupWindow mPopupWindow;

    public PreinstallPop(Context mContext,View.OnClickListener  onClickListener) {
        this.mContext = mContext;
        this.onClickListener=onClickListener;
    }


    /**
     * Each call inflates new views and a new window, so setTextContext must follow the call it is
     * meant for. A call while the popup shows keeps that popup and its views.
     */
    public  void showPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.preinstall_layout, null);
        tv_20 = (TextView) popupWindow_view.findViewById(R.id.tv_20);
        tv_40 = (TextView) popupWindow_view.findViewById(R.id.tv_40);
        tv_80 = (TextView) popupWindow_view.findViewById(R.id.tv_80);
        tv_160 = (TextView) popupWindow_view.findViewById(R.id.tv_160);
        tv_320 = (TextView) popupWindow_view.findViewById(R.id.tv_320);
        tv_640 = (TextView) popupWindow_view.findViewById(R.id.tv_640);
        tv_1280 = (TextView) popupWindow_view.findViewById(R.id.tv_1280);
        tv_2560 = (TextView) popupWindow_view.findViewById(R.id.tv_2560);
        tv_inverse = (TextView) popupWindow_view.findViewById(R.id.tv_inverse);
        tv_cancel = (TextView) popupWindow_view.findViewById(R.id.tv_cancel);
        view_1280=popupWindow_view.findViewById(R.id.view_1280);
        view_2560=popupWindow_view.findViewById(R.id.view_2560);

        // Every row shares the caller's listener, which has to distinguish the rows by the tapped
        // view.
        tv_20.setOnClickListener(onClickListener);
        tv_40.setOnClickListener(onClickListener);
        tv_80.setOnClickListener(onClickListener);
        tv_160.setOnClickListener(onClickListener);
        tv_320.setOnClickListener(onClickListener);
        tv_640.setOnClickListener(onClickListener);
        tv_1280.setOnClickListener(onClickListener);
        tv_2560.setOnClickListener(onClickListener);
        tv_inverse.setOnClickListener(onClickListener);
        tv_cancel.setOnClickListener(onClickListener);

        // Full width, with the height wrapped to the rows that are still visible.
        mPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        // Restores the alpha however the popup closes, which is why dismiss does not call
        // setWindowAlpa itself.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpa(false);
            }
        });
        // Centres the popup on screen and starts the dim.
        show(popupWindow_view);
        // Returning true consumes touches on the content that no row takes, so they stop at the
        // popup root.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

    }


    /**
     * Must follow showPopupWindow, since it writes to the views created there; a null or empty
     * string hides its row with GONE. For example, empty values for s_1280 and s_2560 hide those
     * two rows and both separators, leaving six options plus inverse and cancel.
     */
    public void setTextContext(String s_20,String s_40,String s_80,String s_160,String s_320,String s_640,String s_1280,String s_2560){
        if(!TextUtils.isEmpty(s_20)){
            // A non-empty label does not make a row visible again; a row hidden by an earlier call
            // comes back only with the fresh views of the next showPopupWindow.
            tv_20.setText(s_20);
        }else { tv_20.setVisibility(View.GONE); }

        if(!TextUtils.isEmpty(s_40)){
            tv_40.setText(s_40);
        }else { tv_40.setVisibility(View.GONE); }

        if(!TextUtils.isEmpty(s_80)){
            tv_80.setText(s_80);
        }else { tv_80.setVisibility(View.GONE); }
        if(!TextUtils.isEmpty(s_160)){
            tv_160.setText(s_160);
        }else { tv_160.setVisibility(View.GONE); }
        if(!TextUtils.isEmpty(s_320)){
            tv_320.setText(s_320);
        }else { tv_320.setVisibility(View.GONE); }
        if(!TextUtils.isEmpty(s_640)){
            tv_640.setText(s_640);
        }else { tv_640.setVisibility(View.GONE); }
        if(!TextUtils.isEmpty(s_1280)){
            tv_1280.setText(s_1280);
        }else { tv_1280.setVisibility(View.GONE);
        view_1280.setVisibility(View.GONE);}
        if(!TextUtils.isEmpty(s_2560)){
            tv_2560.setText(s_2560);
        }else { tv_2560.setVisibility(View.GONE);
        view_2560.setVisibility(View.GONE);}
    }


    /**
     * Does nothing when the popup was never shown or is already closed.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void show(View v) {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }

        // Reached from showPopupWindow only after its early return, so the popup has just been
        // shown when the dim starts.
        setWindowAlpa(true);
    }




    public void setWindowAlpa(boolean isopen) {
        // On API levels below 11 neither the dim flag nor the fade is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Activity activity = (Activity) mContext;
            final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ValueAnimator animator;
            if (isopen) {
                // This dim goes deeper than FavPoP's 0.9: halfway through the 500 ms, the default
                // easing puts alpha at 0.75.
                animator = ValueAnimator.ofFloat(1.0f, 0.5f);
            } else {
                animator = ValueAnimator.ofFloat(0.5f, 1.0f);
            }
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpa = (Float) animation.getAnimatedValue();
                    // The same captured LayoutParams is updated and reapplied on every frame,
                    // ending at exactly the target value.
                    lp.alpha = alpa;
                    activity.getWindow().setAttributes(lp);
                }
            });
            animator.start();
        }
    }

}
